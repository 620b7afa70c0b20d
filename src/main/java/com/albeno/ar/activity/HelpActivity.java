/*
 * Plays a bundled guide video on a surface and shows three caption animations, timed by a handler
 * chain, while it plays; it then reveals a start button and a restart link. The media player lives
 * only while the surface exists: surfaceCreated builds and prepares it, onPrepared sizes the view
 * and starts playback together with the caption chain, and surfaceDestroyed stops and releases it.
 * Leaving through the start button, or with the back key after playback completes, stores false
 * under pre_show_splash and opens the home screen.
 */
package com.albeno.ar.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
 * 视频引导界面
 */
public class HelpActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback, View.OnClickListener {

    /** 视频引导文字的动画控件 */
    private TextView      tipText;

    /** 视频播放界面控件 */
    private SurfaceView   videoView;

    /** 视频播放之后显示的动画界面布局 */
    private RelativeLayout endLayout;

    /** startAr按钮 */
    private Button         startButton;

    /** 视频引导界面重新开始按钮 */
    private TextView      restartText;

    /** 视频播放界面 */
    private SurfaceHolder surfaceHolder;

    /** 视频播放控件 */
    private MediaPlayer   mediaPlayer;

    /** 屏幕宽度 */
    private int           screenWidth;

    /** 屏幕高度 */
    private int           screenHeight;

    /** 播放视频的高度（不同设备适配方案是按照视频的宽高比，视频的宽度和视频的高度求出来） */
    private int           videoHeight;

    /** AnimatorSet对象,用来管理操作的动画集 */
    private AnimatorSet   animatorSet;

    /** 视频播放是否完成 */
    private boolean       videoCompleted = false;

    /**
     * Each message starts one caption and names the next message, so 100 leads to 101, 102 and
     * 103, and 103 shows the end buttons. The third argument is the pause after a caption's 500 ms
     * animation before the next step. From the first message, sent 50 ms after preparing, the end
     * animation begins about 50+500+2250+500+3300+500+2200 = 9300 ms later, without waiting for
     * the video to complete.
     */
    private Handler guideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    startGuideTip(101, R.string.view_guid_txt1, 2250);
                    break;
                case 101:
                    startGuideTip(102, R.string.view_guid_txt2, 3300);
                    break;
                case 102:
                    startGuideTip(103, R.string.view_guid_txt3, 2200);
                    break;
                case 103:
                    startEndAnimation();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.LOGD("HelpActivity onCreate");
        // Fullscreen is cleared again in onStop.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        initViews();
    }

    private void initViews() {
        endLayout = (RelativeLayout) findViewById(R.id.rl_splash_end);
        startButton = (Button) findViewById(R.id.btn_guid_start_ar);
        restartText = (TextView) findViewById(R.id.tv_splash_restart);
        tipText = (TextView) findViewById(R.id.tv_splash);
        videoView = (SurfaceView) findViewById(R.id.sf_splash);
        startButton.setOnClickListener(this);
        restartText.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 获取得到当前屏幕的宽度和高度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Gives the view a 640:600 width-to-height shape at full screen width. For example, a
        // screen 1080 px wide gives 1080*600/640 = 1012 px after integer division.
        videoHeight = screenWidth * 600 / 640; // 视频宽高比计算得来

        endLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams videLayout = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        videLayout.width = screenWidth;
        videLayout.height = videoHeight;
        videoView.setLayoutParams(videLayout);

        // Player creation waits for the surface callback, because the player needs a ready surface
        // to draw into.
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * 视频播放完成进入HomeView界面
     */
    private void finishGuide() {
        // commit writes synchronously before the home screen starts. This activity itself is not
        // finished here.
        SharedPreferences.Editor edit = getApp().getSp().edit();
        edit.putBoolean("pre_show_splash", false);
        edit.commit();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is intercepted only after playback completes; either way the key still goes on to
        // the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && videoCompleted == true) {
            finishGuide();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guid_start_ar:
                finishGuide();
                break;

            // Hides the end buttons and calls start() again, which plays a completed player from
            // the beginning. It then restarts the caption chain after clearing any pending step,
            // so two chains never run at once.
            case R.id.tv_splash_restart:
                endLayout.setVisibility(View.GONE);
                videoCompleted = false;
                mediaPlayer.start();
                guideHandler.removeCallbacksAndMessages(null);
                Message msg = guideHandler.obtainMessage(100);
                guideHandler.sendMessageDelayed(msg, 50);
                break;
            default:
                break;
        }
        // The base class handler also receives every click here.
        super.onClick(v);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // do nothing
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // These locals shadow the videoHeight field, which keeps the value set in initViews.
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        float maxWidth = screenWidth;
        float maxHeight = screenHeight;
        // Only scales down, keeping the aspect ratio by taking the smaller ratio. A 1280x720 video
        // on a 1080x1920 screen gets ratio 1080/1280 = 0.84375 and a 1080x607 view. A video that
        // fits both sides keeps the size set in initViews.
        if (videoWidth > maxWidth || videoHeight > maxHeight) { // 视频比窗口大的时候
            float widthRatio = (float) maxWidth / videoWidth;
            float heightRatio = (float) maxHeight / videoHeight;
            float ratio = Math.min(widthRatio, heightRatio);
            videoWidth = videoWidth * ratio;
            videoHeight = videoHeight * ratio;
            int width = (int) videoWidth;
            int height = (int) videoHeight;
            // Replaces the layout params set in initViews with a plain width and height.
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        // Clears any pending caption step before starting the chain, so preparing again on a
        // rebuilt surface does not run two chains.
        guideHandler.removeCallbacksAndMessages(null);
        Message msg = guideHandler.obtainMessage(100);
        guideHandler.sendMessageDelayed(msg, 50);
        mediaPlayer.start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.LOGE("HelpActivity onError " + what);
        // Returning false marks the error as unhandled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only this flag enables the back-key exit; the restart link resets it.
        videoCompleted = true;
        Logger.LOGD("HelpActivity onCompletion");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.LOGD("HelpActivity surfaceCreated");
        // A new player is made for each created surface. The exception handlers print the error
        // and carry on, so setDisplay and prepareAsync still run.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            // Builds an android.resource URI from the package name and the raw resource id.
            Uri mVideoPath = Uri.parse("android.resource://" + getPackageName()
                    + "/" + R.raw.help_video);
            mediaPlayer.setDataSource(this, mVideoPath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setDisplay(surfaceHolder);
        // Prepares without blocking the UI thread; onPrepared then starts playback.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.LOGD("HelpActivity surfaceDestroyed");
        // Pairs with surfaceCreated: the player is released and dropped here, and a new one is
        // made if the surface returns.
        endLayout.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * 视频开始引导文字的动画
     * @param what 提示动画对应的Handle的消息号码
     * @param textResId 文字内容ID
     * @param delay 动画播放完毕之后，启动下一个动画的延迟时间
     */
    private void startGuideTip(final int what, final int textResId, final int delay) {
        Logger.LOGD("HelpActivity startGuidTipAnimation=" + what);

        // Fades the caption in while it rises from 500 px below its place to its layout position,
        // over 500 ms.
        PropertyValuesHolder alphaTip = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder translationYTip = PropertyValuesHolder.ofFloat("translationY", 500f, 0f);

        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tipText, alphaTip,
                translationYTip).setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The text is set as the animation starts, so the new caption replaces the old one
                // just as it begins to slide.
                tipText.setText(textResId);
                tipText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A zero value of what would end the chain here; the shown calls pass 101 to 103.
                guideHandler.removeCallbacksAndMessages(null);
                if (what != 0) {
                    Message msg = guideHandler.obtainMessage(what);
                    guideHandler.sendMessageDelayed(msg, delay);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing
            }
        });
        animator.start();
    }

    /**
     * 视频播放之后的界面动画，包括startAr按钮的动画和“重新开始”文字的动画
     */
    private void startEndAnimation() {
        // One alpha holder is shared by both animators, and each also slides down from 100 px
        // above its place.
        PropertyValuesHolder alphaValue = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder translationValueStartAR = PropertyValuesHolder.ofFloat("translationY",
                -100f, 0f);
        PropertyValuesHolder translationValueRestart = PropertyValuesHolder.ofFloat(
                "translationY", -100f, 0f);
        ObjectAnimator startAR = ObjectAnimator.ofPropertyValuesHolder(startButton, alphaValue,
                translationValueStartAR);
        ObjectAnimator restart = ObjectAnimator.ofPropertyValuesHolder(restartText, alphaValue,
                translationValueRestart);

        restart.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // endLayout becomes visible only here, when the restart animation begins after the
                // start-button animation ends. The tip text is hidden at the same moment.
                tipText.setVisibility(View.GONE);
                restartText.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The set's duration applies to each child, so the two 500 ms animations run one after the
        // other for about 1000 ms in all.
        animatorSet.setDuration(500);
        animatorSet.play(startAR);
        animatorSet.play(restart).after(startAR);
        animatorSet.start();
    }

    @Override
    protected void onStop() {
        // Undoes the fullscreen flag set in onCreate before the screen stops.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onStop();
    }
}
