/*
 * Runs a first-launch intro: a raw-resource video plays in a SurfaceView while a Handler steps
 * through three animated guide captions, then reveals a start button and a replay link. A
 * shared-preferences flag decides whether the intro shows at all, and goHome clears it and opens
 * HomeActivity. Control passes from surfaceCreated, which builds the MediaPlayer and prepares it
 * asynchronously, to onPrepared, which fits the surface, starts playback and posts message 100.
 * Each caption animation posts the next message when it ends, and message 103 runs the end
 * animation. The back key is swallowed until onCompletion sets videoCompleted, and the player
 * exists only between surfaceCreated and surfaceDestroyed.
 */
package com.albeno.ar.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.sdk.util.Logger;

import java.io.IOException;

/**
 * 闪屏和引导页面
 */
public class SplashActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback, View.OnClickListener{
	
	private TextView guideText;
	private SurfaceView videoSurface;
	private TextView restartText;
	private Button startArButton;
	private RelativeLayout endLayout;
	
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Surface height for a 640:600 frame at full screen width; it is set in initViews before the
	 * video's real size is known.
	 */
	private int videoHeight;
	private AnimatorSet animatorSet;
	
	/**
	 * Set only by onCompletion and reset by the replay link; while false, onKeyDown consumes the
	 * back key.
	 */
	private boolean videoCompleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Logger.LOGD("SplashActivity onCreate");
    	//全屏显示
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.act_splash);
    	/**
    	 * 第一次安装应用则进入闪屏，否则直接到首页
    	 */
    	boolean firstTime = mIdealApp.getSp().getBoolean("pre_show_splash", true);
    	// finish() does not return from onCreate, so initViews still runs on this path.
    	if(!firstTime){
    		// 跳转到HomeActivity
        	Intent intent = new Intent(this,HomeActivity.class);
        	startActivity(intent);
        	finish();
    	}
    	initViews();
    	
	}
	
	private void initViews(){
		endLayout = (RelativeLayout) findViewById(R.id.rl_splash_end);
		startArButton = (Button) findViewById(R.id.btn_guid_start_ar);
		restartText = (TextView) findViewById(R.id.tv_splash_restart);
		guideText = (TextView) findViewById(R.id.tv_splash);
		videoSurface = (SurfaceView) findViewById(R.id.sf_splash);
		
		startArButton.setOnClickListener(this);
		restartText.setOnClickListener(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Integer arithmetic truncates, e.g. width 1080 gives 1080*600/640 = 1012.5, stored as
		// 1012.
		videoHeight = screenWidth * 600 / 640;
		// 结束按钮区域先隐藏
		endLayout.setVisibility(View.GONE);
		// 视频播放区域
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
		params.width = screenWidth;
		params.height = videoHeight;
		videoSurface.setLayoutParams(params);
		
		// The player is created only once this callback reports the surface, so playback cannot
		// begin before the surface exists.
		surfaceHolder = videoSurface.getHolder();
		surfaceHolder.addCallback(this);
	}
	/**
	 * 设置首次安装启动标识和跳转到主界面
	 */
	private void goHome(){
		// commit() writes synchronously, so the flag is stored before HomeActivity starts.
		SharedPreferences.Editor edit = getApp().getSp().edit();
		edit.putBoolean("pre_show_splash", false);
		edit.commit();
		// 跳转到HomeActivity
    	Intent intent = new Intent(this,HomeActivity.class);
    	startActivity(intent);
    	finish();
	}
	/**
	 * 屏蔽返回键直到视频播放完毕
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (!videoCompleted) {
				Logger.LOGD("SplashActivity onback key ignore");
				return true;
			}
			// Once the video has finished, back behaves like the start button and the event still
			// reaches the superclass.
			goHome();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guid_start_ar:
			goHome();
			break;
		case R.id.tv_splash_restart:
			endLayout.setVisibility(View.GONE);
			videoCompleted = false;
			// After playback completes, start() plays again from the beginning.
			mediaPlayer.start();
			// Clears any pending caption step before restarting the chain at message 100, so two
			// chains never run together.
			handler.removeCallbacksAndMessages(null);
			Message message = handler.obtainMessage(100);
			handler.sendMessageDelayed(message, 50);
			break;

		default:
			break;
		}
		super.onClick(v);
	}


	@Override
	public void onSeekComplete(MediaPlayer mp) {


	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		float vWidth = mediaPlayer.getVideoWidth();
	    float vHeight = mediaPlayer.getVideoHeight();
	    float wRatio = (float)screenWidth / vWidth;
	    float hRatio = (float)screenHeight / vHeight;
	    
	    // Scales only when the video is larger than the screen, by the smaller ratio so both sides
	    // fit; e.g. a 1920x1080 video on a 1080x1920 screen gives ratios 0.5625 and 1.78, so the
	    // surface becomes 1080x607.
	    if(vWidth > screenWidth || vHeight > screenHeight) {
	        float ratio = Math.min(wRatio, hRatio);
	        videoSurface.setLayoutParams(
		    		 new RelativeLayout.LayoutParams((int)(vWidth * ratio),(int)(vHeight * ratio))
		    );
	    }
	    // Captions start 50 ms after playback begins. With 500 ms per caption animation and the
	    // 2250, 3300 and 2200 ms gaps, the end animation begins about 9300 ms in.
	    handler.removeCallbacksAndMessages(null);
		Message message = handler.obtainMessage(100);
		handler.sendMessageDelayed(message, 50);
	    mediaPlayer.start();
		
	
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.LOGE("SplashActivity onError " + what);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only unlocks the back key; the buttons appear on the handler's timer, not at completion.
		videoCompleted = true;
		Logger.LOGD("SplashActivity onCompletion");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.LOGD("SplashActivity surfaceCreated");
		// A new player is built each time the surface is created, matching the release in
		// surfaceDestroyed.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		 // 播放本地视频需要使用android.resource://包名/资源id 这个协议
		Uri uri;
		try {
			// The resource id goes into an android.resource URI so setDataSource can read the
			// packaged raw file.
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video);
			mediaPlayer.setDataSource(this, uri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// On any setup failure the player is left unprepared, so onPrepared never runs and no
			// captions are posted.
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// The display must be set before prepareAsync, which later calls onPrepared.
		mediaPlayer.setDisplay(surfaceHolder);
		// 开始异步准备视频资源
		mediaPlayer.prepareAsync();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.LOGD("SplashActivity surfaceDestroyed");
		endLayout.setVisibility(View.GONE);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// 销毁前释放资源
		mediaPlayer.release();
		// Cleared so the next surfaceCreated starts from a fresh player.
		mediaPlayer = null;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message shows one caption, whose end schedules the next message, forming the
			// chain 100, 101, 102, 103.
			switch (msg.what) {
			case 100:
				showGuideTip(101, R.string.view_guid_txt1, 2250);
				break;
			case 101:
				showGuideTip(102, R.string.view_guid_txt2, 3300);
				break;
			case 102:
				showGuideTip(103, R.string.view_guid_txt3, 2200);
				break;
			case 103:
				startEndAnimation();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 显示提示文字，动画结束后延时发送下一条消息
	 * 
	 * @param what
	 *            下一条消息，0表示不再发送
	 * @param resId
	 *            文字资源
	 * @param delayTime
	 *            延时时间
	 */
	private void showGuideTip(final int what, final int resId,
			final int delayTime) {
		Logger.LOGD("SplashActivity startGuidTipAnimation="+what);
		// Fades the caption in while it slides up 500 px to its resting place over 500 ms.
		PropertyValuesHolder pvh_1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
		PropertyValuesHolder pvh_4 = PropertyValuesHolder.ofFloat("translationY", 500f, 0f);
		ObjectAnimator oAnim = ObjectAnimator.ofPropertyValuesHolder(guideText, pvh_1, pvh_4).setDuration(500);
		
		oAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		oAnim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Text is swapped at animation start, so the new caption never shows at the old
				// position.
				guideText.setText(resId);
				guideText.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing all pending messages first keeps at most one step of the chain queued.
				handler.removeCallbacksAndMessages(null);
				// A zero next step ends the chain without posting anything.
				if(what != 0){
					Message message = handler.obtainMessage(what);
					handler.sendMessageDelayed(message, delayTime);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		oAnim.start();
	}
	/**
	 * 显示开始按钮和重新播放的动画
	 */
	private void startEndAnimation() {
		// 按钮能够完全展示的 动画参数
		PropertyValuesHolder pvh_1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
		// Both views drop in from 100 px above; pvh_1 is shared by both animators, while each gets
		// its own translation holder.
		PropertyValuesHolder pvh_2 = PropertyValuesHolder.ofFloat("translationY", -100f, 0f);
		PropertyValuesHolder pvh_3 = PropertyValuesHolder.ofFloat("translationY", -100f, 0f);
		// 开始按钮和重新播放动画和按钮布局占位显示动画
		ObjectAnimator oAnim1 = ObjectAnimator.ofPropertyValuesHolder(startArButton, pvh_1, pvh_2);
		ObjectAnimator oAnim2 = ObjectAnimator.ofPropertyValuesHolder(restartText, pvh_1, pvh_3);
		
		oAnim2.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				guideText.setVisibility(View.GONE);
				restartText.setVisibility(View.VISIBLE);
				// End controls become visible when the replay animation starts, which is after the
				// start button's animation has finished.
				endLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// The duration applies to each child, so the whole sequence lasts about 1000 ms.
		animatorSet.setDuration(500);
		animatorSet.play(oAnim1);
		
		// Orders the two animations one after the other: start button first, then the replay link.
		animatorSet.play(oAnim2).after(oAnim1);
		
		animatorSet.start();
		
	}

}
