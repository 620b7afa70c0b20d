/*
 * Shows one page of a four-page guide and animates it while the page is visible. The page index
 * read from the arguments picks the layout, the pivot of the picture's zoom and its start and end
 * scale. initAnimation turns these into a three-second linear AnimatorSet that zooms the picture
 * while fading the title and content in. Page 0 plays as soon as its view is made and the other
 * pages start paused, then setUserVisibleHint replays or pauses a page as its visibility changes.
 * Only page index 2 wires a button, and that button opens HomeActivity and finishes the guide.
 */
package com.albeno.ar.frag;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.sdk.util.Logger;

/**
 * 引导图Fragment
 */
public class GuidePictureFragment extends Fragment implements View.OnClickListener{
    private ImageView pictureView = null;
    private TextView titleView = null;
    private TextView contentView = null;
    /**
     * Set once the view and animation exist. setUserVisibleHint can run before onCreateView, and
     * this flag keeps it away from a null animatorSet.
     */
    private boolean created = false;
    private AnimatorSet animatorSet = null;

    /**
     * Cached so later onCreateView calls return the same view instead of inflating and binding
     * again.
     */
    private View rootView = null;
    private int fragIndex = 0;

    /**
     * Filled in onCreateView before initAnimation, because the pivot points are fractions of these
     * sizes.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 根据Index生成对应Fragment
     * @param fragIndex 引导页序号
     * @return GuidePictureFragment
     */
    public static GuidePictureFragment newInstance(int fragIndex) {
        // The index is stored in the arguments under "fragId", which onCreateView reads back;
        // arguments are restored when the system recreates the fragment.
        GuidePictureFragment fragment = new GuidePictureFragment();
        Bundle    bundle      = new Bundle();
        bundle.putInt("fragId", fragIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            fragIndex = getArguments().getInt("fragId");
            rootView = inflater.inflate(getLayoutId(fragIndex), null);
            bindViews(rootView, fragIndex);
            // The screen size has to be read before initAnimation, since getPivotPoint divides it.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            initAnimation();
            created = true;
        }
        // Page 0 is the first one shown, so it plays at once. The other pages start in the paused
        // state until they become visible.
        if(fragIndex == 0) {
            playAnimation();
        } else {
            pauseAnimation();
        }
        return rootView;
    }

    /**
     * 引导页对应的布局
     * @return 布局id
     */
    private int getLayoutId(int fragIndex) {
        // Any index outside 0 to 3 falls back to the first page's layout.
        int id = R.layout.frag_guide_picture1;
        switch (fragIndex) {
        case 0:
            id = R.layout.frag_guide_picture1;
            break;
        case 1:
            id = R.layout.frag_guide_picture2;
            break;
        case 2:
            id = R.layout.frag_guide_picture3;
            break;
        case 3:
            id = R.layout.frag_guide_picture4;
            break;
        default:
            break;
        }
        return id;
    }

    /**
     * 绑定控件，第3页的按钮设置点击监听
     */
    private void bindViews(View view, int fragIndex) {
        pictureView = (ImageView) view.findViewById(R.id.iv_guide_picture);
        titleView = (TextView) view.findViewById(R.id.tv_guide_title);
        contentView = (TextView) view.findViewById(R.id.tv_guide_content);

        switch (fragIndex) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            // Only page index 2 looks up this button and sets this fragment as its click listener.
            View btn = view.findViewById(R.id.iv_guide_btn);
            btn.setOnClickListener(this);
            break;
        case 3:
            break;
        default:
            break;
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // Needs screenWidth, screenHeight and the bound views to be set first.
        PointF pivotPoint = getPivotPoint(fragIndex);
        PointF scale = getScalePoint(fragIndex);
        animatorSet = createAnimatorSet(
                pictureView, titleView, contentView,
                pivotPoint.x, pivotPoint.y, scale.x, scale.y);
        //设置插值:线性
        animatorSet.setInterpolator(new LinearInterpolator());
    }

    /**
     * 图片缩放的中心点
     */
    private PointF getPivotPoint(int fragIndex) {
        PointF up = null;
        switch (fragIndex) {
        case 0:
            // Example on a 1080 by 1920 screen: index 0 gives (1080/6, 1920*5/6) = (180, 1600),
            // near the bottom-left. The integer division happens before the values become floats.
            up = new PointF(screenWidth/6, screenHeight*5/6);
            break;
        case 1:
            up = new PointF(screenWidth/6, screenHeight/6);
            break;
        case 2:
            up = new PointF(screenWidth*5/6, screenHeight/6);
            break;
        case 3:
            up = new PointF(screenWidth/2, screenHeight/2);
            break;
        default:
            // Index 3 and any unknown index zoom around the screen centre.
            up = new PointF(screenWidth/2, screenHeight/2);
            break;
        }
        return up;
    }

    /**
     * 图片缩放的起止比例(x:起始, y:结束)
     */
    private PointF getScalePoint(int fragIndex) {
        PointF up = null;
        switch (fragIndex) {
        // x is the start scale and y the end scale. Pages 0 and 2 zoom out from 1.2 to 1.0, pages
        // 1 and 3 zoom in from 1.0 to 1.2, and unknown indices zoom out.
        case 0:
            up = new PointF(1.2f, 1.0f);
            break;
        case 1:
            up = new PointF(1.0f, 1.2f);
            break;
        case 2:
            up = new PointF(1.2f, 1.0f);
            break;
        case 3:
            up = new PointF(1.0f, 1.2f);
            break;
        default:
            up = new PointF(1.2f, 1.0f);
            break;
        }
        return up;
    }

    /**
     * @return AnimatorSet
     */
    private AnimatorSet createAnimatorSet(View pictureView, View titleView, View contentView,
                                          float pivotX, float pivotY, float scaleFrom, float scaleTo) {
        //图片:缩放
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleFrom, scaleTo);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleFrom, scaleTo);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofPropertyValuesHolder(pictureView, pvhX);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofPropertyValuesHolder(pictureView, pvhY);
        // The pivot is set directly on the view, not animated, so it stays fixed for the whole
        // zoom.
        pictureView.setPivotX(pivotX);
        pictureView.setPivotY(pivotY);

        //标题:透明度
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        ObjectAnimator objectAnimatorTitle = ObjectAnimator.ofPropertyValuesHolder(titleView, pvhAlpha);

        //内容:透明度
        ObjectAnimator objectAnimatorContent = ObjectAnimator.ofPropertyValuesHolder(contentView, pvhAlpha);

        //动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        // A duration set on the AnimatorSet applies to every child, so all four animators run 3000
        // ms.
        animatorSet.setDuration(3000);
        // play().with() starts all four animators at the same moment.
        animatorSet.play(objectAnimatorX)
                .with(objectAnimatorY)
                .with(objectAnimatorTitle)
                .with(objectAnimatorContent);
        return animatorSet;
    }

    /**
     * 播放动画
     */
    private void playAnimation() {
        // A fresh set is built on every play, so a page always starts from its first frame and
        // does not resume where it was paused.
        initAnimation();
        animatorSet.start();
    }

    /**
     * 暂停动画
     */
    private void pauseAnimation() {
        // Starting and then pausing leaves the set stopped near its beginning. Below API 19 there
        // is no pause, so the set runs through to its end.
        animatorSet.start();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animatorSet.pause();    //pause需要API19
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.LOGD("setUserVisibleHint ====== fragIndex:" + fragIndex + ", " + isVisibleToUser);
        // Calls that arrive before onCreateView are skipped through created, and onCreateView then
        // makes the first play or pause itself.
        if(isVisibleToUser) {
            if(created) playAnimation();
        } else {
            if(created) pauseAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Stops the running zoom before leaving the guide.
        if(animatorSet.isRunning()) animatorSet.pause();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
        // Finishing the host removes the guide, so Back from the home screen does not return here.
        getActivity().finish();
    }
}
