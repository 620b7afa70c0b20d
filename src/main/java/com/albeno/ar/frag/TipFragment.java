/*
 * Runs the AR home screen: it fills a weather bar from location callbacks, plays wave and GIF
 * background animations that match the weather, shows a rotating image banner fed from a cache
 * file and the server, and passes taps on to the hosting HomeActivity. Work done off the main
 * thread, the weather lookup and the banner fetch, reports back only by posting messages to
 * messageHandler, which applies them to views. onResume and onHiddenChanged(false) both run
 * resumeTip, which asks for a location and, until a banner list has arrived, for banner images.
 * onPause and onHiddenChanged(true) run pauseTip, which stops animations and hides the menu. The
 * menu's show, hide and bounce AnimatorSets are built once in onCreateView and reused on every
 * toggle.
 */
package com.albeno.ar.frag;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.weather.WeatherLocationListener;
import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherInfo;

import com.bumptech.glide.Glide;
import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.SetActivity;
import com.albeno.ar.huanxinchat.ChatMessageListActivity;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.WeatherImageUtil;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.ar.widget.NSGifView;
import com.albeno.ar.widget.WaveView;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.model.ISARTipImageInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;
import com.youth.banner.transformer.ZoomOutSlideTransformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AR 主页 Fragment
 */
public class TipFragment extends BaseFragment implements View.OnClickListener, WeatherLocationListener {
	/**
	 * Used as the prefix of every Logger line in this class.
	 */
	private static final String TAG = TipFragment.class.getName();
	/**
	 * The public and private message codes together cover 2001 to 2018 with no duplicates; a new
	 * code must avoid all of them, because messageHandler switches on the what value alone.
	 */
	public static final int MSG_SCAN_FAILED_TIP = 2002;
	public static final int MSG_NETWORK_FAILED_TIP = 2003;
	public static final int MSG_SCAN_OUT_AREA = 2004;
	public static final int MSG_NO_CONTENT_FAILED_TIP = 2005;
	public static final int MSG_NEED_PUBLISH_FAILED_TIP = 2006;
	public static final int MSG_SCAN_FAILED_UNITY_DOWNLOAD_ERROR = 2017;
	public static final int MSG_SCAN_FAILED_TIMEOUT = 2016;
	public static final int MSG_SET_RECYCLER_ITEM_DEFAULT_OFFSET = 2018;
	
	/**
	 * Each private code has one case in messageHandler. The Handler is created with the
	 * no-argument constructor while the fragment is built, so it runs on the main looper and may
	 * touch views.
	 */
	private static final int MSG_RESUME_PLAYER = 2001;
	private static final int MSG_WEATHER_ERROR_NETWORK = 2007;
	private static final int MSG_WEATHER_ERROR_LOCATING = 2008;
	private static final int MSG_WEATHER_REFRESHING = 2009;
	private static final int MSG_WEATHER_NORMAL = 2010;
	private static final int MSG_WEATHER_ERROR_WEATHER = 2011;
	private static final int MSG_NET_CONNECT_FAILURE = 2012;
	private static final int MSG_SHOW_BANNER = 2013;
	private static final int MSG_HIDE_TOAST = 2014;
	private static final int MSG_ADD_FLAG_FULLSCREEN = 2015;
	
	/**
	 * Four wave views, each given its own looping shift animator in setWeatherBackground;
	 * setWaveColors recolours only wave2 to wave4.
	 */
	private WaveView wave1;
	private WaveView wave2;
	private WaveView wave3;
	private WaveView wave4;
	/**
	 * Played for SUNNY, RAIN and SNOW and hidden for CLOUDY and EMPTY.
	 */
	private NSGifView gifBackground;
	/**
	 * Null until the first weather result reaches setWeatherBackground; startWaveAnimation starts
	 * it without a null check, so that method must run after setWeatherBackground.
	 */
	private AnimatorSet waveAnimatorSet;
	/**
	 * Keeps startWaveAnimation from restarting a set that is already playing; only stopAnimations
	 * clears it, and only when it cancels a running set.
	 */
	private boolean waveStarted;
	
	/**
	 * Wrapped in a new BitmapDrawable and set as the menu layout background each time the
	 * show-button animation starts.
	 */
	private Bitmap menuBackground;
	/**
	 * Built by initMenuShowAnimations; started one after another by start delays, so the menu
	 * button appears first and the discover text last.
	 */
	private AnimatorSet showButtonSet;
	private AnimatorSet showHelpSet;
	private AnimatorSet showImportPicSet;
	private AnimatorSet showSetSet;
	private AnimatorSet showDiscoverSet;
	/**
	 * Built by initMenuHideAnimations; their end listeners set the menu texts and then the whole
	 * menu layout GONE.
	 */
	private AnimatorSet hideButtonSet;
	private AnimatorSet hideHelpSet;
	private AnimatorSet hideImportPicSet;
	private AnimatorSet hideSetSet;
	private AnimatorSet hideDiscoverSet;
	
	/**
	 * Each set shrinks one menu text and grows it back, then runs that entry's action when the
	 * grow step ends.
	 */
	private AnimatorSet helpBiggerSet;
	private AnimatorSet discoverBiggerSet;
	private AnimatorSet importPicBiggerSet;
	private AnimatorSet setBiggerSet;
	/**
	 * The banner always displays imageUrls; the list is refilled on the main thread by
	 * MSG_SHOW_BANNER before each initBanner call.
	 */
	private Banner banner;
	private List<String> imageUrls;
	
	// 气泡栏
	private RelativeLayout weatherLayout;
	/**
	 * Holds city, temperature and condition. showWeather shows it and hides errorText;
	 * showLocatingError does the reverse, so only one of the two is visible at a time.
	 */
	private LinearLayout weatherContent;
	private TextView cityNameText;
	private TextView temperatureText;
	private TextView weatherText;
	private ImageView weatherIcon;
	private TextView errorText;
	/**
	 * One-time hint. Once MSG_HIDE_TOAST or a weather-bar tap hides it, the
	 * weather_tip_fragment_toast preference is true and showWeather does not show it again.
	 */
	private TextView toastText;
	
	/**
	 * Disabled on tap before the scan starts, so a second tap cannot start a second scan;
	 * resumeTip or setButtonEnable(true) enables it again.
	 */
	private ImageView cameraButton;
	/**
	 * Stored by setTipAnimationShowTime and read in this class only for the onCreateView log line.
	 */
	private int tipAnimationShowTime = 1000;
	/**
	 * Set by the first MSG_SHOW_BANNER, whether it came from the cache file or the server; after
	 * that getImagesFromServer returns at once.
	 */
	private boolean hasGotImage = false;//广告图片是否已经获取过
	/**
	 * While true, resumeTip leaves the camera button disabled; setButtonEnable is the only writer.
	 */
	private boolean needControlCamera = false;
	// 底部按钮
	@ViewInject(R.id.iv_frag_tip_help)
	private ImageView helpButton;
	/**
	 * Assigned and wired to onBottomSetIvClick by ViewUtils.inject at the end of onCreateView, not
	 * by findViewById in initViews.
	 */
	@ViewInject(R.id.iv_frag_tip_set)
	private ImageView setButton;
	private TextView cameraText;
	public TextView mTipBottomUnreadMsgTv;//底部按钮自定未读消息条数
	
	// 菜单栏
	private RelativeLayout menuLayout;
	/**
	 * The show animation rotates it from 0 to 90 degrees; the hide animation only fades it, so the
	 * rotation stays at 90 until hideTipMenu2 or the next show animation sets it back to 0.
	 */
	private ImageButton menuButton;
	private TextView discoverText;
	private TextView importPicText;
	private TextView setText;
	private TextView helpText;
	/**
	 * Set true when the help text's show animation ends and false when its hide animation ends or
	 * hideTipMenu2 runs, so it lags the visible state by the length of those animations.
	 */
	public boolean mIsShowMenuView = false;//菜单是否显示在界面上
	
	/**
	 * The lint suppression covers the warning that an anonymous Handler subclass keeps a reference
	 * to the fragment while messages wait in the queue.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) { 
			switch (msg.what){
			case MSG_RESUME_PLAYER:
				// A queued message can be handled after the fragment has left its activity, when
				// getActivity returns null.
				if (getActivity() != null){
					((HomeActivity)getActivity()).resumeUnitPlayer();
				}
				break;
				
			case MSG_WEATHER_ERROR_NETWORK:
				// Only shows a toast; onCityEnsure sends MSG_WEATHER_REFRESHING right after this
				// code and keeps fetching the weather.
				ISARTipsUtil.makeToast(getActivity(), getString(R.string.weather_error_tip), Toast.LENGTH_SHORT);
				break;
				
			case MSG_WEATHER_ERROR_LOCATING:
				showLocatingError();
				// Replaces the text that showLocatingError just set, so the visible message is
				// weather_error_position.
				errorText.setText(getText(R.string.weather_error_position));
				break;
				
			case MSG_WEATHER_REFRESHING:
				errorText.setText(getText(R.string.weather_refreshing));
				break;
				
			case MSG_WEATHER_NORMAL:
				// msg.obj is the WeatherInfo that the worker in onCityEnsure attached to the
				// message.
				WeatherInfo weatherInfo = (WeatherInfo)msg.obj;
				showWeather(weatherInfo);
				break;
			
			case MSG_WEATHER_ERROR_WEATHER:
				errorText.setText(getString(R.string.weather_error_weather));
				break;
				
			case MSG_NET_CONNECT_FAILURE:
				errorText.setText(getString(R.string.connect_failuer_toast));
				break;
				
			case MSG_SHOW_BANNER:
				// Can arrive twice per fetch, once for the cache file and once for the server, and
				// each arrival replaces the list. For example, cache [a, b] then server [b, c]
				// gives [a, b] and then [a, b, c].
				hasGotImage = true;
				imageUrls.clear();
				imageUrls.addAll((List<String>) msg.obj);
				initBanner();
				break;
				
			case MSG_HIDE_TOAST:
				// Posted 6000 ms after showWeather shows the hint; saving the flag keeps the hint
				// hidden in later sessions.
				toastText.setVisibility(View.GONE);
				getApp().getSp().edit().putBoolean("weather_tip_fragment_toast", true).apply();
				break;
				
			case MSG_ADD_FLAG_FULLSCREEN:
				// 强制非全屏，显示状态栏
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
				break;
			}
		}; 
	}; 
	
	/**
	 * 显示天气信息
	 * @param info
	 */
	private void showWeather(WeatherInfo info){
		// 未初始化
		if (cityNameText == null){
			return;
		}
		
		// isVisible is false while the fragment is hidden or its view is detached; the update is
		// then dropped, and the next resumeTip asks for a location again.
		Logger.LOGD(TAG + " showWeatherTitle " + isVisible());
		if (!isVisible()){
			Logger.LOGD(TAG + " showWeatherTitle not visible");
			return;
		}
		
		// 显示天气信息
		try {
			// areaName arrives URL-encoded and is decoded as UTF-8, so "%E5..." escapes become
			// characters and '+' becomes a space; UTF-8 is always supported, so the catch branch
			// only keeps the raw text as a fallback.
			String areaName = URLDecoder.decode(info.areaName, "UTF-8");
			cityNameText.setText(areaName);
		} catch (UnsupportedEncodingException e) {
			cityNameText.setText(info.areaName);
		}

		// Shown with the Celsius sign appended, e.g. a temperature of 23 shows as "23℃".
		temperatureText.setText(info.temperature + "℃");
		weatherText.setText(info.condTXT);
		// WeatherImageUtil maps the condition image code to a drawable resource id.
		weatherIcon.setImageResource(WeatherImageUtil.getImageId(info.condImageCode));
		weatherContent.setVisibility(View.VISIBLE);
		weatherIcon.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		
		// 定位出错时提示
		if (getApp().getSp().getBoolean("location_error", false)){
			ISARTipsUtil.showShortToast(mContext, R.string.weather_error_tip);
		}
		
		// Must come before startWaveAnimation, because setWeatherBackground creates the
		// waveAnimatorSet that startWaveAnimation starts.
		setWeatherBackground(WeatherImageUtil.getAnimationType(info.condAnimaCode));
		startWaveAnimation();
		// The hint shows for 6000 ms, and only until it has been dismissed once.
		if (!getApp().getSp().getBoolean("weather_tip_fragment_toast", false)){
			toastText.setVisibility(View.VISIBLE);
			messageHandler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, 6000);
		}
	}
	
	/**
	 * 显示获取位置错误
	 */
	private void showLocatingError(){
		// 未初始化
		if (weatherLayout == null){
			// weatherLayout is assigned in initWeatherViews together with the other weather views,
			// so null means none of them exist yet.
			return;
		}
		
		weatherIcon.setVisibility(View.GONE);
		weatherContent.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(getResources().getString(R.string.weather_error_locating));
	}
	
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) { 
        super.onCreateView(inflater, container, savedInstanceState);
        // Removing first keeps at most one resume-player message in the queue; it is handled after
        // onCreateView returns, once the main loop runs it.
        messageHandler.removeMessages(MSG_RESUME_PLAYER);
        Message msg = messageHandler.obtainMessage(MSG_RESUME_PLAYER);
		messageHandler.sendMessage(msg);
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.frag_home_tip, null);
        ScreenUtils.setTranslucentStatus(getActivity(), view.findViewById(R.id.rl_frag_tip_weather));
        initViews(view);
        // Each init method captures the menu views found by initViews, so they must run after it;
        // hideMenuLayout and hideMenuImmediately depend on every set they touch being non-null.
        initMenuBounceAnimations();
        initMenuHideAnimations();
        initMenuShowAnimations();
        
        Logger.LOGD(TAG + " onCreateView mTipAnimationTime=" + tipAnimationShowTime + ",mHasGotImage=" + hasGotImage);
        
        // Runs last, after initViews has already used helpButton and setButton.
        ViewUtils.inject(this, view);
        return view;
    }
    
    /**
     * 初始化界面
     */
    private void initViews(View view){
    	// 底部按钮
    	cameraButton = (ImageView) view.findViewById(R.id.iv_frag_tip_camera_click);
    	cameraText = (TextView) view.findViewById(R.id.tv_frag_tip_camera_txt);
    	mTipBottomUnreadMsgTv = (TextView) view.findViewById(R.id.tv_frag_tip_unreadmsg);
    	
    	// 菜单
		menuLayout = (RelativeLayout) view.findViewById(R.id.inc_frag_tip_menu);
		menuButton = (ImageButton) view.findViewById(R.id.ib_frag_menu_menu);
		discoverText = (TextView) view.findViewById(R.id.tv_frag_menu_discover);
		importPicText = (TextView) view.findViewById(R.id.tv_frag_menu_import_pic);
		setText = (TextView) view.findViewById(R.id.tv_frag_menu_set);
		helpText = (TextView) view.findViewById(R.id.tv_frag_menu_help);
		banner = (Banner) view.findViewById(R.id.banner);
		// Created here, so getImagesFromServer and MSG_SHOW_BANNER depend on onCreateView having
		// run; the fragment lifecycle calls onCreateView before onResume.
		imageUrls = new ArrayList<String>();
    	
		// getExternalCacheDir() returns null when external storage is unavailable; the log then
		// shows null.
		File externalCacheDir = getApp().getApplicationContext().getExternalCacheDir();
		String appCacheDir = externalCacheDir != null ? externalCacheDir.getAbsolutePath() : null;
		Logger.LOGD(TAG + " initWidget appCacheDir=" + appCacheDir);
		
		// 监听器
		cameraButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		discoverText.setOnClickListener(this);
		importPicText.setOnClickListener(this);
		setText.setOnClickListener(this);
		helpText.setOnClickListener(this);

		//Button按钮点击带缩放效果
		BtnUtil.setClickZoomEffect(helpButton);
		BtnUtil.setClickZoomEffect(menuButton);
		BtnUtil.setClickZoomEffect(setButton);
		
		// 按钮呼吸动画
		Animation cameraCircleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anima_home_camera_circle);
		cameraButton.startAnimation(cameraCircleAnimation);
		
		Animation cameraTextAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anima_home_camera_text);
		cameraText.startAnimation(cameraTextAnimation);
	
		initWeatherViews(view);
		initWaveViews(view);
	}
    
    /**
     * 初始化Weather组件
     * @param view
     */
    private void initWeatherViews(View view){
    	weatherLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_tip_weather);
    	weatherContent = (LinearLayout) view.findViewById(R.id.ll_frag_tip_weather_content);
    	
    	cityNameText = (TextView) view.findViewById(R.id.tv_frag_tip_city_name);
    	temperatureText = (TextView) view.findViewById(R.id.tv_frag_tip_weather_tmp);
    	weatherText = (TextView) view.findViewById(R.id.tv_frag_tip_weather_txt);
    	weatherIcon = (ImageView) view.findViewById(R.id.iv_frag_tip_weather_icon);
    	errorText = (TextView) view.findViewById(R.id.tv_frag_tip_error);
    	toastText = (TextView) view.findViewById(R.id.tv_frag_tip_toast);
    	
    	// Tapping the bar opens weather mode and dismisses the hint; tapping the error text opens
    	// weather mode only.
    	weatherLayout.setOnClickListener(this);
    	errorText.setOnClickListener(this);
    }
    
    /**
     * 初始化 Wave View
     * @param view
     */
    private void initWaveViews(View view){
    	// WaveView and NSGifView are found here, and setWeatherBackground and startWaveAnimation
    	// use them once weather arrives.
    	wave1 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_1);
    	wave2 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_2);
    	wave3 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_3);
    	wave4 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_4);
    	gifBackground = (NSGifView) view.findViewById(R.id.gif_frag_tip_weather_bg);
    }
    
    /**
     * 设置背景图标
     * 动画Type
     */
    private void setWeatherBackground(WeatherImageUtil.HomeWeatherType weatherType){
    	// The path is set before the switch, so even a hidden GIF (CLOUDY, EMPTY) holds the image
    	// for the current weather type.
    	gifBackground.setImagePath(weatherType);
    	// CLOUDY is the only case with the cloudy wave palette; the other four cases use the clear
    	// one.
    	switch(weatherType){
    	case SUNNY:
    		setWaveColors(true);
    		gifBackground.setVisibility(View.VISIBLE);
    		gifBackground.startAnimation();
    		break;
    		
    	case CLOUDY:
    		setWaveColors(false);
    		gifBackground.setVisibility(View.GONE);
    		break;
    		
    	case RAIN:
    		setWaveColors(true);
    		gifBackground.setVisibility(View.VISIBLE);
    		gifBackground.startAnimation();
    		break;
    	
    	case SNOW:
    		setWaveColors(true);
    		gifBackground.setVisibility(View.VISIBLE);
    		gifBackground.startAnimation();
    		break;
    		
    	case EMPTY:
    		setWaveColors(true);
    		gifBackground.setVisibility(View.GONE);
    		break;
    	}
    	
    	// The set is rebuilt only when none is running, so a running set stays referenced here.
    	// Its durations differ (5000, 4000, 3500, 3000 ms) and its directions
    	// alternate, so the waves never line up.
    	if (waveAnimatorSet == null || !waveAnimatorSet.isRunning()){
    		List<Animator> animators = new ArrayList<Animator>();
    		animators.add(createWaveAnimator(wave1, 5000, true));
    		animators.add(createWaveAnimator(wave2, 4000, false));
    		animators.add(createWaveAnimator(wave3, 3500, true));
    		animators.add(createWaveAnimator(wave4, 3000, false));
    		waveAnimatorSet = new AnimatorSet();
    		waveAnimatorSet.playTogether(animators);
    	}
    }
    
    /**
     * 设置不同天气的颜色
     * @param isClear
     */
    private void setWaveColors(boolean isClear){
    	// The two branches pick different colour resources for wave2 to wave4; wave1 keeps
    	// whatever colour it had.
    	if (isClear){
    		wave2.setWaveColor(getResources().getColor(R.color.color_tip_weather_wave2));
        	wave3.setWaveColor(getResources().getColor(R.color.color_tip_weather_wave3));
        	wave4.setWaveColor(getResources().getColor(R.color.color_tip_weather_wave4));
    	}else{
    		wave2.setWaveColor(getResources().getColor(R.color.color_tip_weather_cloudy_wave2));
        	wave3.setWaveColor(getResources().getColor(R.color.color_tip_weather_cloudy_wave3));
        	wave4.setWaveColor(getResources().getColor(R.color.color_tip_weather_cloudy_wave4));
    	}
    }
    
    /**
     * 创建波浪动画
     * @param view
     * @param time
     * @param isForward
     * @return
     */
    private ObjectAnimator createWaveAnimator(WaveView view, int time, boolean isForward){
    	ObjectAnimator animator;
    	if (isForward){
    		// ObjectAnimator drives the view's waveShiftRatio property through its setter. Forward
    		// runs from 0 to 1 and backward from 1 to 0, which gives neighbouring waves opposite
    		// directions.
    		animator = ObjectAnimator.ofFloat(view, "waveShiftRatio", 0.0f, 1.0f);
    	}else{
    		animator = ObjectAnimator.ofFloat(view, "waveShiftRatio", 1.0f, 0.0f);
    	}
    	// Linear timing with endless repeats keeps the speed constant across restarts; wave1
    	// changes its ratio by 0.2 per second, which is 1.0 over 5000 ms.
    	animator.setRepeatCount(ValueAnimator.INFINITE);
    	animator.setDuration(time);
    	animator.setInterpolator(new LinearInterpolator());
    	return animator;
    }
    
    /**
     * 打开帮助Web页
     */
    private void showHelpPage(){
    	// Passes webTouchListener so that "search" and "random" events from the help page reach
    	// handleWebEvent.
    	WebViewActivity.loadUrl(getActivity(), getApp().getApi().getH5StaticUrlForHelp(), getResources().getString(R.string.ar_title_loading), webTouchListener);
    }
    
    @Override 
    public void onDestroyView() { 
        super.onDestroyView();
        Logger.LOGD(TAG + " onDestoryView");
    } 
    
    @Override 
    public void onDestroy() { 
        super.onDestroy(); 
    } 
    
    @Override 
    public void onDetach() {
        super.onDetach();
    } 
    
    @OnClick(R.id.iv_frag_tip_help)
    private void onBottomHelpIvClick(View v){
    	// Reached through ViewUtils' @OnClick binding, so unlike the menu help entry it skips
    	// BtnUtil.isClickValid and the Wi-Fi check.
    	showHelpPage();
    }
    
    @OnClick(R.id.iv_frag_tip_set)
    private void onBottomSetIvClick(View v){
    	// 启动设置界面
		startActivity(new Intent(getActivity(),SetActivity.class));
    }
    
    @Override 
    public void onClick(View v) { 
    	// A click for which BtnUtil.isClickValid returns false is dropped without any action.
    	if (BtnUtil.isClickValid()) {
    		Logger.LOGD(TAG + " onclick id=" + v.getId());
    		switch (v.getId()) { 
        	// 主页面
    		case R.id.iv_frag_tip_camera_click:
    			// Most cases follow one pattern: without Wi-Fi, HomeActivity may show a connection
    			// dialog whose callback repeats the action; if the dialog was shown, the method
    			// returns and lets the callback act, otherwise it falls through and acts at once.
    			if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							// The callback disables the camera button too, as the direct path
							// does.
							cameraButton.setEnabled(false);
							((HomeActivity)getActivity()).doScanMode();
						}
					});
					if (dialogShown){
						return;
					}
    			}
    			// Disabled before doScanMode so that a second tap cannot start another scan;
    			// resumeTip enables it again unless needControlCamera is set.
    			cameraButton.setEnabled(false);
    			((HomeActivity)getActivity()).doScanMode(); 
    			break;
    			
    		case R.id.iv_frag_tip_message:
    			// Same Wi-Fi dialog pattern, and both paths end in openMessageList.
    			if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							openMessageList();
						}
					});
					if (dialogShown){
						return;
					}
    			}
    			openMessageList();
    			break;
    			
    		case R.id.rl_frag_tip_weather:
    			// A weather-bar tap counts as dismissing the hint, in the callback and in the
    			// direct path alike.
    			if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							toastText.setVisibility(View.GONE);
				    		getApp().getSp().edit().putBoolean("weather_tip_fragment_toast", true).apply();
				    		((HomeActivity)getActivity()).doWeatherMode();
						}
					});
					if (dialogShown){
						return;
					}
    			}
    			toastText.setVisibility(View.GONE);
        		getApp().getSp().edit().putBoolean("weather_tip_fragment_toast", true).apply();
        		((HomeActivity)getActivity()).doWeatherMode();
        		break;
        	
        	// 菜单页面
    		case R.id.tv_frag_menu_discover:
    			// The player is paused before discover mode starts, and then the menu fades out.
    			if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							((HomeActivity)getActivity()).pauseUnityPlayer();
				        	((HomeActivity)getActivity()).doDiscoverMode();
				        	hideMenuLayout();
						}
					});
					if (dialogShown){
						return;
					}
    			}
    			((HomeActivity)getActivity()).pauseUnityPlayer();
	        	((HomeActivity)getActivity()).doDiscoverMode();
	        	hideMenuLayout();
	        	break;
			case R.id.tv_frag_menu_import_pic:
				// Opens album scanning and then fades the menu out, with the same Wi-Fi dialog
				// pattern.
				if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							((HomeActivity)getActivity()).doScanAlbum();
				        	hideMenuLayout();
						}
					});
					if (dialogShown){
						return;
					}
    			}
	        	((HomeActivity)getActivity()).doScanAlbum();
	        	hideMenuLayout();
				break;
			// Opening settings has no Wi-Fi check.
			case R.id.tv_frag_menu_set:
				((HomeActivity)getActivity()).doSetMode();
				hideMenuLayout();
				break;
			case R.id.tv_frag_menu_help:
				// Opens the help page, then fades the menu out.
				if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							showHelpPage();
				        	hideMenuLayout();
						}

						
					});
					if (dialogShown){
						return;
					}
    			}
	        	showHelpPage();
	        	hideMenuLayout();
				break;
			
			// Both the menu button and the menu background close the menu.
			case R.id.ib_frag_menu_menu:
			case R.id.inc_frag_tip_menu:
				Logger.LOGD(TAG + " inc_frag_tip_menu clicked.");
				hideMenuLayout();
				break;
				
			// Tapping the error text goes to weather mode, behind the Wi-Fi dialog check.
			case R.id.tv_frag_tip_error:
				if (!ISARNetUtil.isWifiConnected(mContext)){
    				// 提示当前网络状态
    				boolean dialogShown = ((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						
						@Override
						public void onConnectionContinue() {
							((HomeActivity)getActivity()).doWeatherMode();
						}
					});
					if (dialogShown){
						return;
					}
    			}
				((HomeActivity)getActivity()).doWeatherMode();
				break;
			}
    		
    			
    	}
        
    }
    
    /**
	 * 打开消息列表
	 */
    private void openMessageList() {
    	// Three outcomes: logged in to the app and to the chat helper opens the message list;
    	// logged in to the app but not the helper, with a stored id and password, shows the login
    	// loading dialog; anything else shows the login dialog.
    	SharedPreferences sharedPreferences = ((HomeActivity)getActivity()).getSp();
    	if (sharedPreferences.getBoolean("user_login_is_login", false)) {
			// 已登陆,进入聊天室聊天
			if (HuanshiHXSDKHelper.getInstance().isLogined()) {
				getActivity().startActivity(new Intent(getActivity(), ChatMessageListActivity.class));
			} else {
				//未登陆im, 去登陆im
				String userId = sharedPreferences.getString("user_login_id","");
				String loginPwd = sharedPreferences.getString("user_login_pwd","");
				// A missing id or password is handled the same as not being logged in.
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(loginPwd)) {
					((HomeActivity) TipFragment.this.getActivity()).showUserCommentLoginDialog(
							new HomeActivity.CommentLoginCallBack() {
								// The callback is empty, so a successful login from this dialog
								// does not open the message list by itself.
								@Override
								public void onLoginSuccess() {}
							});
				} else {
					((HomeActivity)TipFragment.this.getActivity()).showLoginLoadingDialog();
				}
			}
		} else {
			// 未登录, 显示对话框
			((HomeActivity) TipFragment.this.getActivity()).showUserCommentLoginDialog(
					new HomeActivity.CommentLoginCallBack() {
						@Override
						public void onLoginSuccess() {

						}
					});
		}
	}
    
    /**
     * 隐藏菜单
     */
    public void hideTipMenu2() {
        // Hides at once with no animation and puts the menu button back at 0 degrees, unlike the
        // animated hideMenuLayout.
        mIsShowMenuView = false;
        menuLayout.setVisibility(View.GONE);
        menuButton.setRotation(0);
    }
    
    /**
	 * 停止动画
	 */
	private void stopAnimations(){
		// Cancelling the set and clearing waveStarted lets the next showWeather start the waves
		// again.
		if (waveAnimatorSet != null && waveAnimatorSet.isRunning()){
			waveAnimatorSet.cancel();
			waveStarted = false;
		}	
		
		// gifBackground stays null until initWaveViews has run.
		if (gifBackground != null){
			gifBackground.stopAnimation();
		}
	}
	
	@Override 
    public void onResume() { 
        super.onResume(); 
        // resumeTip is shared with onHiddenChanged, because show and hide transactions change
        // visibility without calling onResume or onPause.
        resumeTip();
    } 
	
	@Override 
	public void onHiddenChanged(boolean hidden) { 
		super.onHiddenChanged(hidden);
		Logger.LOGD(TAG + " onHiddenChanged " + hidden);
		// Hiding and showing mirror pause and resume, so animations and location requests stop
		// while the fragment is hidden.
		if (hidden){
			pauseTip();
		} else {
			resumeTip();
		}
	}

    @Override 
    public void onPause() { 
        super.onPause(); 
        pauseTip();
    }
    
    /**
     * 恢复Tip的状态
     */
    private void resumeTip(){
    	// Paired with pauseTip, which clears the same flag, so the status bar stays forced visible
    	// only while this fragment is showing.
    	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
    	// Removing first also drops the message queued in onCreateView if it has not run yet, so a
    	// create followed by a resume resumes the player once.
    	messageHandler.removeMessages(MSG_RESUME_PLAYER);
        Message msg = messageHandler.obtainMessage(MSG_RESUME_PLAYER);
		msg.sendToTarget();
    	
        Logger.LOGD(TAG + " onResume mIsNeedControlCamera=" + needControlCamera);
        // The button is re-enabled on every resume except while needControlCamera is set.
        if (needControlCamera){
        	cameraButton.setEnabled(false);
        }else{
        	cameraButton.setEnabled(true);
        }
        
        // Location and weather are requested again on every resume; the banner request returns at
        // once after the first success.
        startLocation2();
        getImagesFromServer();
    }
    
    /**
     * 暂停Tip的状态
     */
    private void pauseTip(){
    	// Undoes the window flag that resumeTip added.
    	getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
        Logger.LOGD(TAG + " onPause");
		stopAnimations();
		// The hide animations play even when the menu is already hidden; their end listeners then
		// set the views GONE and mIsShowMenuView false again.
		hideMenuLayout();
    }
    
    /**
     * 获取位置
     */
    private void startLocation2(){
    	// 监听天气信息
    	((HomeActivity)getActivity()).getWeatherManager().setLocationListener(this);
    	((HomeActivity)getActivity()).getWeatherManager().startLocation();
    }
    
    /**
     * Every view change goes through messageHandler, so this callback does not touch views
     * directly.
     */
    @Override
	public void onCityEnsure(final CityInfo cityInfo){
    	if(cityInfo == null){
    		// A null city means locating failed, and the weather fetch is skipped.
    		messageHandler.sendEmptyMessage(MSG_WEATHER_ERROR_LOCATING);
    	}else{
    		// A false location state shows a toast, but the fetch still goes ahead with the city
    		// given.
    		if (!((HomeActivity)getActivity()).getWeatherManager().getLocationState()){
    			messageHandler.sendEmptyMessage(MSG_WEATHER_ERROR_NETWORK);
    		}
    		
    		// The refreshing text is queued before the background fetch, so it shows first.
    		messageHandler.sendEmptyMessage(MSG_WEATHER_REFRESHING);
    		// 记录定位区域，并在后台获取天气信息
    		((HomeActivity)getActivity()).setLocationArea(cityInfo.longitude, cityInfo.latitude);
    		// The activity is captured before the worker starts, because getActivity can return
    		// null once the fragment is detached.
    		final HomeActivity activity = (HomeActivity)getActivity();
    		ISARThreadPool.INSTANCE.execute(new Runnable() {
				
				@Override
				public void run() {
					WeatherInfo weatherInfo = activity.getWeatherManager().getWeatherInfo(cityInfo);
					// A null result is split into no connection at all and a weather lookup
					// failure, and each gets its own error text.
					if (weatherInfo == null){
						// 网络异常
						if (!ISARNetUtil.isNetworkConnected(activity)){
							messageHandler.sendEmptyMessage(MSG_NET_CONNECT_FAILURE);
						}else{
							messageHandler.sendEmptyMessage(MSG_WEATHER_ERROR_WEATHER);
						}
					}else{
						// The WeatherInfo rides in msg.obj to the MSG_WEATHER_NORMAL case.
						Message message = messageHandler.obtainMessage(MSG_WEATHER_NORMAL, weatherInfo);
						message.sendToTarget();
					}
				}
			});
    	}
    	
    	
    }
    
    /**
     * 开始Weather动画
     */
	private void startWaveAnimation(){
		// Expects waveAnimatorSet to exist; showWeather calls setWeatherBackground just before
		// this method.
		if (!waveStarted){
			wave1.setShowWave(true);
			wave2.setShowWave(true);
			wave3.setShowWave(true);
			wave4.setShowWave(true);
			waveAnimatorSet.start();
			waveStarted = true;
		}
	}
	
    @Override 
    public void onStop() { 
        super.onStop();
        Logger.LOGD(TAG + " onStop");
    } 
    
    /**
     * 从服务器获取图片
     */
    public void getImagesFromServer(){
    	// After one successful list arrives, later resumes do not fetch again.
    	if (hasGotImage){
    		Logger.LOGW(TAG + " getImagesFromServer has got image.");
    		return;
    	}
    	
    	// The list is cleared on the calling thread; the worker fills its own list and hands it over.
    	imageUrls.clear();
    	// 开始下载图片
		ISARThreadPool.INSTANCE.execute(new Runnable() {
					
			@Override
			public void run() {
				// Cache and server results are gathered in this one list, so the second post
				// contains both.
				final List<String> urls = new ArrayList<String>();
				try {
					//首先从本地缓存中读取
					File file = new File(HDARConstants.APP_LAST_TIP_IMAGE_CACHE);
					Logger.LOGD(TAG + " getImageFromServer file.exists() =" + file.exists());
					if(file.exists()){
						try {
							FileInputStream fis = new FileInputStream(file);
							byte[] buffer = new byte[8*1024];
							int len;
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							while((len = fis.read(buffer)) != -1){
								baos.write(buffer,0,len);
							}
							fis.close();
							JSONArray ja = new JSONArray(baos.toString());
							for(int i =0, l = ja.length(); i < l; i++){
								Logger.LOGD(TAG + " getImageFromServer read from cache: json:" + ja.getJSONObject(i));
								ISARTipImageInfo info = new ISARTipImageInfo(ja.getJSONObject(i));
								String imageUrl = info.getmMediaSrc();
								if (!TextUtils.isEmpty(imageUrl)){
									urls.add(imageUrl);
								}
							}
							// A copy is posted, so that server URLs added later to urls do not
							// change the list the main thread is using.
							messageHandler.obtainMessage(MSG_SHOW_BANNER, new ArrayList<String>(urls)).sendToTarget();
							baos.close();
						} catch (IOException | JSONException e) {
							e.printStackTrace();
						}
					}
					// Server URLs are added after the cached ones, skipping any already present;
					// e.g. cached [a, b] and server [b, c] give [a, b, c].
					List<ISARTipImageInfo> imageInfos = getApp().getApi().doGetStartupImages(5, HDARConstants.APP_IMEI);
					if (imageInfos != null){
						for (int i = 0; i < imageInfos.size(); i++){
							ISARTipImageInfo info = imageInfos.get(i);
							String imageUrl = info.getmMediaSrc();
							Logger.LOGD(TAG + " getImagesFromServer url=" + imageUrl);
							if (!TextUtils.isEmpty(imageUrl) && !urls.contains(imageUrl)){
								urls.add(imageUrl);
							}
						}
						messageHandler.obtainMessage(MSG_SHOW_BANNER, new ArrayList<String>(urls)).sendToTarget();
					} else {
						Logger.LOGD(TAG + " getImagesFromServer list = null");
					}
				} catch (Exception e) {
					// Failures are only logged; if no list was posted, hasGotImage stays false and
					// the next resume tries again.
					e.printStackTrace();
				}
			}
		});
    }
    
    public void setTipAnimationShowTime(int time){
		Logger.LOGD(TAG + " setTipAnimationShowTime=" + time);
		// Only stored and logged; no other code in this class depends on it.
		tipAnimationShowTime = time;
	}
	
	public void setButtonEnable(boolean enable){
		Logger.LOGD(TAG + " setButtonEnable enable=" + enable);
		// Enabling takes effect at once. Disabling only sets the flag, and the button is disabled
		// at the next resumeTip.
		if (enable){
			needControlCamera = false;
			cameraButton.setEnabled(true);
		}else{
			needControlCamera = true;
		}
	}
	
	/**
     * 初始化广告条幅
     */
    private void initBanner() {
    	// Pages change every 2000 ms. Each call installs the loader again and reloads from
    	// imageUrls.
    	banner.setDelayTime(2000);
    	banner.setImageLoader(new ImageLoaderInterface() {
    	     //自定义的图片加载器
    	     @Override
    	     public void displayImage(Context context, Object path, View imageView) {
    	    	 // The view passed in is the item_banner layout built by createImageView, so
    	    	 // item_iv is looked up inside it before Glide loads the path.
    	    	 ImageView imageVIew = (ImageView) imageView.findViewById(R.id.item_iv);
    	    	 Glide.with(context).load(path).into(imageVIew);
    	     }
    	     
    	     @Override
    	     public View createImageView(Context context) {
    	    	 return LayoutInflater.from(context).inflate(R.layout.item_banner, null);
    	     }
    	});
    
    	// imageUrls itself is passed, and the next MSG_SHOW_BANNER changes that same list before
    	// calling update again.
    	banner.update(imageUrls);
    	//设置banner动画效果
    	banner.setBannerAnimation(ZoomOutSlideTransformer.class);
        // Keeps three pages on each side of the current one alive.
        banner.setOffscreenPageLimit(3);
        // The click listener is empty, so tapping a banner page does nothing.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
    }
    
    
	@Override
	public String getFragmentTagName() {
		// Returns a constant tag string for this fragment.
		return "tag_tipfragment";
	}
	
	/**
     * 主页加载web页
     * @param url
     */
    public void initActivityWebView(String url){
    	// Builds a new listener each call, but it passes page events to handleWebEvent in the same
    	// way as webTouchListener.
    	WebViewActivity.loadUrl(getActivity(), url, getResources().getString(R.string.ar_title_loading), new OnWebTouchEventListener() {
			@Override
			public void doWebTouchEvent(String jsonArgs) {
				Logger.LOGD(TAG + "webview json = " + jsonArgs);
				handleWebEvent(jsonArgs);
			}
		});
    }
    
    /**
	 * 处理前端交互事件
	 * 
	 * @param mJsonStr
	 */
	private void handleWebEvent(String mJsonStr) {
		Logger.LOGI(TAG + " touchEvent->jsonStr:" + mJsonStr);
		
		// Only the exact strings "search" and "random" trigger an action; any other payload is
		// logged and ignored.
		if ("search".equals(mJsonStr)) {
			((HomeActivity)getActivity()).scanFromWebView(null);
		} else if ("random".equals(mJsonStr)) {
			((HomeActivity)getActivity()).doDiscoverMode();
		}
	}
	
	// 内部网页交互界面
	OnWebTouchEventListener webTouchListener = new OnWebTouchEventListener() {
		// Created with the fragment, so showHelpPage can pass it before any view exists.
		@Override
		public void doWebTouchEvent(String jsonArgs) {
			Logger.LOGD(TAG + "webview json = " + jsonArgs);
			handleWebEvent(jsonArgs);
		}
	};
	
    public void hideMenuLayout(){
    	// The discover, import-picture and set bounce sets are cancelled so their end listeners do
    	// not fire an action while the menu closes.
    	discoverBiggerSet.cancel();
    	importPicBiggerSet.cancel();
    	setBiggerSet.cancel();
    	// Timeline: discover fades from 0 to 150 ms, import picture from 50 to 200, set from 100
    	// to 250, help from 150 to 300 (when mIsShowMenuView turns false), and the button from 200
    	// to 350, when menuLayout turns GONE.
    	hideDiscoverSet.start();
    	hideSetSet.start();
    	hideImportPicSet.start();
    	hideHelpSet.start();
    	hideButtonSet.start();
    }
    
    /**
     * 取消所有动画，并直接隐藏菜单
     */
    private void hideMenuImmediately(){
    	// Cancelling first keeps a show animation still waiting out its start delay from making
    	// the texts visible again after they are hidden here.
    	showButtonSet.cancel();
    	showImportPicSet.cancel();
    	showSetSet.cancel();
    	showDiscoverSet.cancel();
    	hideDiscoverSet.cancel();
    	hideSetSet.cancel();
    	hideImportPicSet.cancel();
    	hideButtonSet.cancel();
    	showHelpSet.cancel();
    	hideHelpSet.cancel();
    	discoverBiggerSet.cancel();
    	
    	// The layout and three texts are hidden directly, without waiting for any animation.
    	menuLayout.setVisibility(View.GONE);
    	importPicText.setVisibility(View.GONE);
		setText.setVisibility(View.GONE);
		discoverText.setVisibility(View.GONE);
    }
    
    /**
     * 初始化显示菜单动画
     */
    private void initMenuShowAnimations(){
    	// px feeds only the log line; the animations below use raw pixel offsets.
    	int px = DensityUtil.dip2px(5);
    	Logger.LOGD(TAG + " initMenuShowAnimation px=" + px);
    	PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f,1.0f);
		PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX",0.5f,1f);
		PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY",0.5f,1f);
		PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", -25f,0f);
		PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", 15, 0f);
		PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY", 50f, 0f);
		PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", 0f, 90f);
		
		// Texts fade in and slide from translationX -25 px to 0; the button rotates from 0 to 90
		// degrees, fades in and rises from translationY 50 px to 0.
		ObjectAnimator importPicAnim = ObjectAnimator.ofPropertyValuesHolder(importPicText, alphaHolder, xHolder);
		ObjectAnimator setAnim = ObjectAnimator.ofPropertyValuesHolder(setText, alphaHolder, xHolder);
		ObjectAnimator discoverAnim = ObjectAnimator.ofPropertyValuesHolder(discoverText, alphaHolder, xHolder);
		ObjectAnimator helpAnim = ObjectAnimator.ofPropertyValuesHolder(helpText, alphaHolder, xHolder);
		ObjectAnimator buttonAnim = ObjectAnimator.ofPropertyValuesHolder(menuButton, rotationHolder, alphaHolder, translationYHolder);

		helpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		// The help text becomes visible when its animation starts, and the menu counts as shown
		// when it ends, at 200 ms (50 ms delay plus 150 ms); the later texts are still animating
		// then.
		helpAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				helpText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mIsShowMenuView = true;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		importPicAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		importPicAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				importPicText.setVisibility(View.VISIBLE);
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
		setAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		setAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				setText.setVisibility(View.VISIBLE);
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
		discoverAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		discoverAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				discoverText.setVisibility(View.VISIBLE);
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
		buttonAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		buttonAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// At time 0 the button animation puts the background on the menu layout and shows
				// it, before any text appears.
				menuLayout.setBackground(new BitmapDrawable(getResources(), menuBackground));
				menuLayout.setVisibility(View.VISIBLE);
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
		
		// The set duration replaces the child's own. Timeline: button from 0 to 150 ms, help 50 to
		// 200, set 100 to 250, import picture 150 to 300, discover 200 to 350.
		showButtonSet = new AnimatorSet();
		showButtonSet.setDuration(150);
		showButtonSet.play(buttonAnim);
		
		showHelpSet = new AnimatorSet();
		showHelpSet.setStartDelay(50);
		showHelpSet.setDuration(150);
		showHelpSet.play(helpAnim);
		
		showSetSet = new AnimatorSet();
		showSetSet.setStartDelay(100);
		showSetSet.setDuration(150);
		showSetSet.play(setAnim);
		
		showImportPicSet = new AnimatorSet();
		showImportPicSet.setStartDelay(150);
		showImportPicSet.setDuration(150);
		showImportPicSet.play(importPicAnim);
		
		showDiscoverSet = new AnimatorSet();
		showDiscoverSet.setStartDelay(200);
		showDiscoverSet.setDuration(150);
		showDiscoverSet.play(discoverAnim);
    }
    
    /**
     * 初始化隐藏菜单动画
     */
    private void initMenuHideAnimations(){
    	int px = DensityUtil.dip2px(5);
    	Logger.LOGD(TAG + " initMenuShowAnimation px=" + px);
    	// Holds the reverse of the show values: alpha 1 to 0 and translationX 0 to -25 px.
    	PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f,0.0f);
		PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX",1.0f,0.5f);
		PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY",1.0f,0.5f);
		PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", 0f,-25);
		PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", 0, 15);
		
		ObjectAnimator importPicAnim = ObjectAnimator.ofPropertyValuesHolder(importPicText, alphaHolder, xHolder);
		ObjectAnimator setAnim = ObjectAnimator.ofPropertyValuesHolder(setText, alphaHolder, xHolder);
		ObjectAnimator discoverAnim = ObjectAnimator.ofPropertyValuesHolder(discoverText, alphaHolder, xHolder);
		ObjectAnimator helpAnim = ObjectAnimator.ofPropertyValuesHolder(helpText, alphaHolder, xHolder);
				
		// Only the button's alpha is animated here, so its rotation and translation stay as the
		// show animation left them.
		ObjectAnimator buttonAnim = ObjectAnimator.ofPropertyValuesHolder(menuButton, alphaHolder);

		helpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		helpAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Ends at 300 ms (150 ms delay plus 150 ms) and clears the shown flag.
				helpText.setVisibility(View.GONE);
				mIsShowMenuView = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		importPicAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		importPicAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				importPicText.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		setAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		setAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				setText.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		discoverAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		discoverAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				discoverText.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		buttonAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		buttonAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The last hide animation to end, at 350 ms, hides the whole menu layout.
				menuLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		// Start delays here run discover first and the button last, the reverse of the show order.
		hideDiscoverSet = new AnimatorSet();
		hideDiscoverSet.setDuration(150);
		hideDiscoverSet.play(discoverAnim);
		
		hideImportPicSet = new AnimatorSet();
		hideImportPicSet.setStartDelay(50);
		hideImportPicSet.setDuration(150);
		hideImportPicSet.play(importPicAnim);
		
		hideSetSet = new AnimatorSet();
		hideSetSet.setStartDelay(100);
		hideSetSet.setDuration(150);
		hideSetSet.play(setAnim);
		
		hideHelpSet = new AnimatorSet();
		hideHelpSet.setStartDelay(150);
		hideHelpSet.setDuration(150);
		hideHelpSet.play(helpAnim);
		
		hideButtonSet = new AnimatorSet();
		hideButtonSet.setStartDelay(200);
		hideButtonSet.setDuration(150);
		hideButtonSet.play(buttonAnim);
    }
    
    /**
     * 初始化菜单回弹动画
     */
    private void initMenuBounceAnimations(){
    	// Shrink holders scale from 1.0 to 0.7 with an accelerating curve.
    	PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
    	PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
    	
    	ObjectAnimator discoverAnimator = ObjectAnimator.ofPropertyValuesHolder(discoverText, scaleXHolder, scaleYHolder);
    	ObjectAnimator importPicAnimator = ObjectAnimator.ofPropertyValuesHolder(importPicText, scaleXHolder, scaleYHolder);
    	ObjectAnimator setAnimator = ObjectAnimator.ofPropertyValuesHolder(setText, scaleXHolder, scaleYHolder);
    	ObjectAnimator helpAnimator = ObjectAnimator.ofPropertyValuesHolder(helpText, scaleXHolder, scaleYHolder);
    	
    	discoverAnimator.setInterpolator(new AccelerateInterpolator());
    	importPicAnimator.setInterpolator(new AccelerateInterpolator());
    	setAnimator.setInterpolator(new AccelerateInterpolator());
    	helpAnimator.setInterpolator(new AccelerateInterpolator());
    	 
    	// The variables are reassigned to new holders, so the shrink animators above keep the
    	// 1.0-to-0.7 values while the grow animators get 0.7 to 1.0.
    	scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.0f);
    	scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.0f);
    	ObjectAnimator discoverAnimatorBigger = ObjectAnimator.ofPropertyValuesHolder(discoverText, scaleXHolder, scaleYHolder);
    	ObjectAnimator importPicAnimatorBigger = ObjectAnimator.ofPropertyValuesHolder(importPicText, scaleXHolder, scaleYHolder);
    	ObjectAnimator setAnimatorBigger = ObjectAnimator.ofPropertyValuesHolder(setText, scaleXHolder, scaleYHolder);
    	ObjectAnimator helpAnimatorBigger = ObjectAnimator.ofPropertyValuesHolder(helpText, scaleXHolder, scaleYHolder);
    	discoverAnimatorBigger.setInterpolator(new AccelerateInterpolator());
    	importPicAnimatorBigger.setInterpolator(new AccelerateInterpolator());
    	setAnimatorBigger.setInterpolator(new AccelerateInterpolator());
    	helpAnimatorBigger.setInterpolator(new AccelerateInterpolator());
    	
    	// Discover's grow end hides the menu at once, pauses the player and starts discover mode.
    	discoverAnimatorBigger.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Logger.LOGD(TAG + " animMenuDiscoverBigger end");
				hideMenuImmediately();
				((HomeActivity) getActivity()).pauseUnityPlayer();
				((HomeActivity)getActivity()).doDiscoverMode();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	// Import picture's grow end hides the menu at once, then opens album scanning.
    	importPicAnimatorBigger.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Logger.LOGD(TAG + " animMenuPicBigger end");
				hideMenuImmediately();
				((HomeActivity) getActivity()).doScanAlbum();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	// Set's grow end opens setting mode, then hides the menu at once.
    	setAnimatorBigger.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Logger.LOGD(TAG + " animMenuSetBigger end");
				((HomeActivity)getActivity()).doSetMode();
				hideMenuImmediately();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	// The help grow end runs the same two calls as the set entry: doSetMode, then
    	// hideMenuImmediately.
    	helpAnimatorBigger.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Logger.LOGD(TAG + " animMenuSetBigger end");
				((HomeActivity)getActivity()).doSetMode();
				hideMenuImmediately();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	
    	// play(...).before(...) runs shrink then grow, and setDuration gives each 100 ms, so the
    	// entry's action fires 200 ms after the set starts.
    	discoverBiggerSet = new AnimatorSet();
    	discoverBiggerSet.setDuration(100);
    	discoverBiggerSet.play(discoverAnimator).before(discoverAnimatorBigger);
    	
    	importPicBiggerSet = new AnimatorSet();
    	importPicBiggerSet.setDuration(100);
    	importPicBiggerSet.play(importPicAnimator).before(importPicAnimatorBigger);
    	
    	setBiggerSet = new AnimatorSet();
    	setBiggerSet.setDuration(100);
    	setBiggerSet.play(setAnimator).before(setAnimatorBigger);
    	
    	helpBiggerSet = new AnimatorSet();
    	helpBiggerSet.setDuration(100);
    	helpBiggerSet.play(helpAnimator).before(helpAnimatorBigger);
    }
}
