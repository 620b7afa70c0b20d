/*
 * Abstract base for the app's fragments: it holds shared tag names, message codes, load types and
 * list-mode constants. In onCreateView it captures the locale, application, application context,
 * screen size, loading animation and resources for subclasses to use. onCreateView returns null,
 * so subclasses call it for these fields and return their own inflated view.
 * initDiscoverFragmentAnimation builds a slide-in AnimatorSet for a given layout, and it must run
 * before showDiscoverFragmentAnimation, which only starts that stored set.
 */
package com.albeno.ar.frag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.util.Logger;

import java.util.Locale;

public abstract class BaseFragment extends Fragment {
    
	public static final String  TAG_AR_FRAGMENT = "tag_arfragment";
    
    public static final String  TAG_DISCOVER_FRAGMENT = "tag_discoverfragment";
    
    public static final String  TAG_PRAISED_FRAGMENT = "tag_praisedfragment";
    
    public static final String  TAG_HISTORY_FRAGMENT = "tag_historyfragment";
    
    public static final String  TAG_PERSONAL_FRAGMENT = "tag_personalfragment";
	
	public static final String  TAG_TIP_FRAGMENT = "tag_tipfragment";
	
	
    /**
     * Data-source codes for subclasses, server versus cache, each with a separate first-load
     * variant.
     */
    protected final static int SERVER_TYPE = 0x0;
    
    protected final static int CACHE_TYPE = 0x01;
    
    protected final static int SERVER_TYPE_FIRST = 0x02;
    
    protected final static int CACHE_TYPE_FIRST = 0x03;
    
    
    
    protected Context mContext;
	
	protected Resources mResources;
	
    protected Locale mLocale;
    
    protected Animation mLoadPgbAnimation;
    
    /**
     * Both stay 0 until onCreateView runs; they are floats so they can feed animator values
     * directly.
     */
    protected float mScreenWidth = 0.0f;
    protected float mScreenHeight = 0.0f;
    
    /**
     * A fixed value that is not read from the device; in this class it is only written to the log.
     */
    protected int mSDKAPI = 18;
    
    
    protected static final int TYPE_LOAD_DATA_INIT = 2000;    //加载数据 初始加载
    protected static final int TYPE_LOAD_DATA_PULL = 2001;    //加载数据 下拉刷新
    protected static final int TYPE_LOAD_DATA_MORE = 2002;    //加载数据 加载更多
    
    
	
	/**
	 * Message codes sit in the 1000 range, apart from the 2000 load types and the 3000 list modes,
	 * so the sets never share a value.
	 */
	protected static final int MSG_RANDOM_LOAD_SUCCESS     = 1003;
    protected static final int MSG_RANDOM_LOAD_FAILD       = 1004;
    protected static final int MSG_RANDOM_LOAD_PRAISED     = 1005;
    protected static final int MSG_RANDOM_LOAD_HISTORY     = 1006;
    protected static final int MSG_RANDOM_LOAD_PERSON      = 1007;
    
    protected static final int MSG_RANDOM_LOAD_NULL      = 1014;
    
    
    
    //记录随机数据列表
    public static final int MODE_RANDOM_LIST_DISCOVER    = 3001;
    public static final int MODE_RANDOM_LIST_FAVORITE    = 3002;
    public static final int MODE_RANDOM_LIST_HISTORY     = 3003;
    public static final int MODE_RANDOM_LIST_PERSONAL    = 3004;
    
    
    
	/**
	 * Built by initDiscoverFragmentAnimation and started by each showDiscoverFragmentAnimation
	 * call; it stays null until the first is called.
	 */
	private AnimatorSet animatorSet = null;
	
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);  
    }
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The superclass result is ignored; this method only fills the shared fields.
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	mLocale = getResources().getConfiguration().locale;
    	
    	// Until this line runs, getApp returns null.
    	mApp = (IdseeARApplication) this.getActivity().getApplication();
    	//获取应用上下文
    	mContext = this.getActivity().getApplicationContext();
    	
    	//获取分辨率大小
    	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        
        //初始化加载数据动画装置
        mLoadPgbAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
       
        //初始化
        mResources = getResources();
        
    	Logger.LOGD( " sdkversion=" + mSDKAPI + " mScreenWidth=" + mScreenWidth + ",mScreenHeight=" + mScreenHeight);
        // Subclasses supply the real view after calling this method for its side effects.
        return null;
    }
    
    
    private IdseeARApplication mApp;
    
    /**
     * Returns null if called before onCreateView has run.
     */
    public IdseeARApplication getApp() {
    	return mApp;
    }
    
    //返回fragment的 标签名字
    public abstract String  getFragmentTagName();
    
    
    protected void initDiscoverFragmentAnimation(RelativeLayout relativeLayout) {
		
		PropertyValuesHolder frameAnimation = PropertyValuesHolder.ofFloat("rotation", 0f, 180f);
	    // Starts the layout one screen width to the right, off screen, and carries it 30 pixels
	    // past its origin to the left; on a 1080-pixel screen that runs from 1080 to -30.
	    PropertyValuesHolder frameAnimation1 = PropertyValuesHolder.ofFloat("translationX", mScreenWidth, -30f);
	    // The second step moves the layout back from -30 to 0, giving a small overshoot and
	    // settle.
	    PropertyValuesHolder frameAnimation2 = PropertyValuesHolder.ofFloat("translationX", -30f, 0f);
	    ObjectAnimator translationXIn = ObjectAnimator.ofPropertyValuesHolder(relativeLayout,frameAnimation1);
	    ObjectAnimator translationXOut= ObjectAnimator.ofPropertyValuesHolder(relativeLayout,frameAnimation2);
	    translationXIn.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	    
	    translationXOut.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});

	    // slide in past the left edge, then settle back to the origin
	    animatorSet = new AnimatorSet();
	    // An interpolator and duration set on an AnimatorSet apply to every child, so each step
	    // takes 350 ms, about 700 ms for both steps.
	    animatorSet.setInterpolator(new DecelerateInterpolator());
	    animatorSet.setDuration(350);
	    // Orders the settle-back step to begin only after the slide-in finishes.
	    animatorSet.play(translationXOut).after(translationXIn);
	    animatorSet.play(translationXIn);
	    
	}
    
    
    protected void showDiscoverFragmentAnimation() {
    	// Throws a NullPointerException unless initDiscoverFragmentAnimation was called first;
    	// calling it again replays the same layout's set.
    	animatorSet.start();
    }
}
