/*
 * Shows a three-page weather tutorial in a ViewPager, with a row of indicator images that marks
 * the current page. onCreate fills the page list through initHooks, gives it to an adapter, and
 * registers this activity as the pager's page-change and touch listener. A press pauses the
 * visible page's animation, a drag starts the neighbouring page's, and a release resumes the
 * visible one, while page selection moves the focused indicator. Clicks either finish, open
 * HomeActivity in weather mode, or act as back.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.frag.WeatherSplashFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 函数描述:天气使用教程
 */
public class WeatherSplashActivity extends FragmentActivity implements OnPageChangeListener,OnClickListener,OnTouchListener{

	
	/**
	 * @field:fragments 天气页面片段
	 */
	private List<Fragment> fragments;
	
	/**
	 * @field:viewPager、indicatorLayout 多片段容器和片段指示器的容器
	 */
	private ViewPager viewPager;
	/**
	 * Its children are the page indicators, one per page and in page order; onPageSelected looks a
	 * child up by page position.
	 */
	private LinearLayout indicatorLayout;
	
	/**
	 * @field:currentIndicator 当前指示器
	 */
	private ImageView currentIndicator;
	
	/**
	 * @field:pagerAdapter 页面适配器
	 */
	private WeatherPagerAdapter pagerAdapter;
	
	/**
	 * @field:guideBackText 返回按钮
	 */
	private TextView guideBackText;
	
	/**
	 * @field:touchDownX 手指按下X方向的坐标
	 */
	private float touchDownX;
	
	/**
	 * @field:typefaceYy、typefaceButton 字体
	 */
	private Typeface typefaceYy,typefaceButton;
	
	
	/**
	 * @field:screenHeight 屏幕高度
	 */
	private int screenHeight;
	
	/**
	 * @field:locale 语言类型
	 */
	private Locale locale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		
		setContentView(R.layout.act_weather_splash);
		
		
		/*初始化view*/
		viewPager = (ViewPager)this.findViewById(R.id.vp_weather_splash);
		indicatorLayout = (LinearLayout)this.findViewById(R.id.ll_weather_indicator);
		
		guideBackText = (TextView)this.findViewById(R.id.tv_weather_guide_back);
		guideBackText.setOnClickListener(this);
		
		// Must run before the adapter is created, because getItem and getCount read the fragments
		// list it fills.
		initHooks();
		
		/*初始化pagerAdapter*/
		pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);
		
		/*初始化字体*/
		typefaceYy = Typeface.createFromAsset(getAssets(), "yy.ttf");
		typefaceButton = Typeface.createFromAsset(getAssets(), "button.ttf");
		
		/*获取屏幕高度，并动态设置指示器距离底部的位置*/
		DisplayMetrics outMetrics0 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics0);
		screenHeight = outMetrics0.heightPixels;
		
		/*locale*/
		locale = this.getResources().getConfiguration().locale;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		// The indicator row sits a tenth of the screen height above the bottom, for example 192
		// pixels on a 1920-pixel screen.
		params.bottomMargin = screenHeight/10;
		
		//初始化指示器
		currentIndicator = (ImageView) indicatorLayout.getChildAt(0);
		// Page 0 is shown first, so its indicator starts focused and is the one onPageSelected
		// later turns back to unfocused.
		currentIndicator.setImageResource(R.drawable.page_indicator_focused);
	}

	/**
	 * Each page is a WeatherSplashFragment built from one raw resource, and list order is page
	 * order.
	 */
	private void initHooks() {
		fragments = new ArrayList<Fragment>();
		fragments.add(WeatherSplashFragment.newInstance(R.raw.weather_splash_1));
		fragments.add(WeatherSplashFragment.newInstance(R.raw.weather_splash_2));
		fragments.add(WeatherSplashFragment.newInstance(R.raw.weather_splash_3));
	}
	
	/**
	 * 页面适配器，为多片段容器提供数据
	 */
	private class WeatherPagerAdapter extends FragmentPagerAdapter {

		public WeatherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if(currentIndicator!=null){
			currentIndicator.setImageResource(R.drawable.page_indicator_unfocused);
		}
		// The newly selected page's indicator becomes focused and is remembered so the next
		// selection can unfocus it.
		currentIndicator = (ImageView) indicatorLayout.getChildAt(position);
		currentIndicator.setImageResource(R.drawable.page_indicator_focused);
	}
	
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				WeatherSplashFragment fragment = (WeatherSplashFragment) fragments.get(viewPager.getCurrentItem());
				fragment.doPause();
				break;
			case MotionEvent.ACTION_MOVE:
				float touchMoveX = event.getX();
				// A rightward drag past the touch slop reveals the previous page, so that page
				// starts playing. With a 16-pixel slop, pressing at x=300 and moving to 320 gives
				// 20 and triggers it. Page 0 has no previous page, so nothing plays.
				if(touchMoveX-touchDownX>ViewConfiguration.get(this).getScaledTouchSlop()){
					WeatherSplashFragment fragment2 = null;
					int index = viewPager.getCurrentItem()-1;
					if(index>=0){
						fragment2 = (WeatherSplashFragment) fragments.get(index);
						fragment2.doPlay();
					}
				}else if(touchMoveX-touchDownX<-ViewConfiguration.get(this).getScaledTouchSlop()){
					WeatherSplashFragment fragment2 = null;
					int index = viewPager.getCurrentItem()+1;
					if(index<fragments.size()){
						fragment2 = (WeatherSplashFragment) fragments.get(index);
						fragment2.doPlay();
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				WeatherSplashFragment fragment1 = (WeatherSplashFragment) fragments.get(viewPager.getCurrentItem());
				fragment1.doPlay();
				break;
		}
		// Returning false leaves the event unconsumed, so the ViewPager still performs its own
		// swiping.
		return false;
	}
	
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.btn_weather_go_home:
			this.finish();
			break;
		case R.id.btn_weather_go_weather:
			intent = new Intent(this, HomeActivity.class);
			// HomeActivity is asked to start in weather mode without adding its tip fragment
			// first. This activity then finishes, so back does not return to the tutorial.
			intent.putExtra("do_weather_mode", true);
			intent.putExtra("add_tip_fragment_first", false);
			this.startActivity(intent);
			WeatherSplashActivity.this.finish();
			break;
		case R.id.tv_weather_guide_back:
			this.onBackPressed();
			break;
		}
	}

}
