/*
 * Shows one image or video full screen inside a dialog, with close and save buttons. The mode is
 * fixed in the constructor, and setParams must run before setContentView, because setContentView
 * wires the views and loads content straight away from the stored path. Image modes decode the
 * file into a ScaleImageView, and theme images are rotated and scaled to the screen width. Video
 * mode waits for the SurfaceView's surface, builds a MediaPlayer that starts once async
 * preparation finishes, and releases it when the surface goes away, on a close tap or on Back. The
 * playbackStopped flag is shared by the player listeners and stopFsMediaPlayer.
 */
package com.albeno.ar.widget.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitazo.ar.R;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.Logger;
import com.albeno.sdk.widget.zoomview.ScaleImageView;

import java.io.IOException;
import java.util.Map;

/**
 * Des: 图片/视频 全屏显示
 */

public class FullScreenDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    public static final String TAG = "Huanshi/FullScreenDialog";

    /**
     * Chooses which layout ids initViews looks up; THEME_IMAGE uses one id set, while IMAGE and
     * VIDEO share the other.
     */
    public enum TypeFlag{
        IMAGE, // 普通图片
        THEME_IMAGE, // AR主题画面
        VIDEO // 视频
    }

    private Context context;

    private String filePath;
    private SurfaceView videoView;
    private ScaleImageView touchImageView;
    private ScaleImageView contentImageView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private TypeFlag type;

    /**
     * Starts true, turns false only in onPrepared, and goes back to true on completion or stop, so
     * stopFsMediaPlayer pauses only a player that was started.
     */
    private boolean playbackStopped = true;

    public FullScreenDialog(Context context, int themeResId , TypeFlag type) {
        super(context, themeResId);

        this.context = context;
        this.type = type;
    }

    /**
     * Reads only the "filePath" entry: a missing key leaves filePath null, and a non-String value
     * throws ClassCastException.
     */
    public void setParams(Map<String, Object> params){
        filePath = (String) params.get("filePath");
    }

    @Override
    public void setContentView(View view) {
        // The immersive flags go on the decor view before the content is attached, hiding the
        // navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        super.setContentView(view);
        // The view passed in must come from the layout that matches type, since the close and save
        // buttons are used without null checks.
        initViews(view);
    }

    private void initViews(View view) {

        if(type == TypeFlag.THEME_IMAGE){
            contentImageView = (ScaleImageView) view.findViewById(R.id.iv_frag_ar_image_content);
            ImageView close = (ImageView)view.findViewById(R.id.iv_frag_ar_image_close);
            ImageView save = (ImageView) view.findViewById(R.id.iv_frag_ar_image_save);

            close.setOnClickListener(this);
            save.setOnClickListener(this);

        }else {
            touchImageView = (ScaleImageView)view.findViewById(R.id.iv_shared_fullscreen_touchview);
            videoView = (SurfaceView) view.findViewById(R.id.sf_shared_fullscreen_video);
            ImageView close = (ImageView)view.findViewById(R.id.iv_shared_fullscreen_close);
            ImageView save = (ImageView) view.findViewById(R.id.iv_shared_fullscreen_save);

            close.setOnClickListener(this);
            save.setOnClickListener(this);
        }

        initContent();
    }

    private void initContent(){

        switch (type){
            case IMAGE:
                touchImageView.setVisibility(View.VISIBLE);

                // decodeFile returns null for a missing or unreadable file; the view then shows
                // nothing and no error is raised.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                touchImageView.setImageBitmap(bitmap);

                touchImageView.setOnClickListener(this);

                break;
            case VIDEO:
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(this);

                // Playback cannot begin until the surface exists, so player setup is deferred to
                // surfaceCreated.
                surfaceHolder = videoView.getHolder();
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        Logger.LOGD("Huanshi/FullScreenDialog surfaceChanged");
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Logger.LOGD("Huanshi/FullScreenDialog surfaceCreated  filePath: " + filePath);
                        initMediaPlayer(filePath);
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Logger.LOGD("Huanshi/FullScreenDialog surfaceDestroyed");
                        // Releasing here nulls mediaPlayer, so a recreated surface gets a fresh
                        // player in initMediaPlayer.
                        stopFsMediaPlayer();
                    }
                });

                break;
            case THEME_IMAGE:

                loadThemeImage();

                contentImageView.setOnClickListener(this);
                break;
        }
    }

    private void loadThemeImage(){

        // The cache is tried first, then the file on disk; if both fail, the view keeps its layout
        // visibility and displayBitmap stays null.
        Bitmap tempBm = ISARBitmapLoader.getInstance().loadBitmapFromCache(filePath);
        if(tempBm == null){
            tempBm = BitmapFactory.decodeFile(filePath);
        }

        if(tempBm == null){
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        contentImageView.setScaleType(ImageView.ScaleType.MATRIX);

        Matrix matrix = new Matrix();
        float scale;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int width = tempBm.getWidth();
        int height = tempBm.getHeight();

        // A landscape bitmap is rotated 90 degrees so that its height becomes the shown width, and
        // scale is the screen width over that side. Example: on a 1080-wide screen, a 1920x1080
        // bitmap rotates to 1080x1920 at scale 1.0, while a 540x960 portrait bitmap gets scale 2.0
        // and becomes 1080x1920.
        if(width > height){
            scale = (float) screenWidth / height;
            matrix.setRotate(90);
            matrix.postScale(scale, scale);

        }else{
            scale = (float) screenWidth / width;
            matrix.postScale(scale, scale);
        }

        contentImageView.setAdjustViewBounds(true);

        // The matrix is applied with filtering into a new bitmap, which is kept in the field so
        // onDismiss can recycle it.
        displayBitmap = Bitmap.createBitmap(tempBm, 0 , 0 ,width , height , matrix ,true);
        contentImageView.setImageBitmap(displayBitmap);

        contentImageView.setVisibility(View.VISIBLE);

    }

    private void initMediaPlayer(String filePath){

        Logger.LOGD("Huanshi/FullScreenDialog initFsMediaPlayer  mFsMediaPlayer: " + mediaPlayer);

        // An existing player is reused, and playVideo resets it before it gets a new source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Video output is bound to the holder captured in initContent.
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);

        Logger.LOGD("Huanshi/FullScreenDialog initFsMediaPlayer  filePath: " + filePath);

        playVideo(filePath);
    }

    private void playVideo(String filePath){

        try {
            // reset returns the player to the idle state, so setDataSource is legal even on a
            // reused player. prepareAsync returns at once, and playback begins in
            // preparedListener. Any exception is only printed, which leaves the player unstarted
            // and the dialog open.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();

            // isPlaying normally logs false here because preparation has not finished yet.
            Logger.LOGD("Huanshi/FullScreenDialog playFsMediaPlayer  filePath: " + filePath
                    + "  mFsMediaPlayer.isPlaying()" + mediaPlayer.isPlaying());

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopFsMediaPlayer() {

        // After release mediaPlayer is null, so a second call does nothing.
        if (mediaPlayer != null) {
            if (!playbackStopped) {
                playbackStopped = true;
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {

        // Both close buttons and a tap on the content itself dismiss the dialog. Video is stopped
        // first so that the player is released before dismissal.
        switch (v.getId()){
            case R.id.iv_frag_ar_image_close:
            case R.id.iv_frag_ar_image_content:
            case R.id.iv_shared_fullscreen_close:
            case R.id.iv_shared_fullscreen_touchview:
            case R.id.sf_shared_fullscreen_video:

                if(type == TypeFlag.VIDEO){
                    stopFsMediaPlayer();
                }

                dismiss();
                break;
            case R.id.iv_shared_fullscreen_save:
            case R.id.iv_frag_ar_image_save:
                // Saving leaves the dialog open. For images the cached bitmap is preferred and the
                // file decode is the fallback, and either result, even null, is passed on as is.
                if(type == TypeFlag.VIDEO){
                    FileUtil.saveVideoFileToAlbum(context, filePath, HanXiangConstants.APP_SCREEN_VIDEO_DIRECTORY);
                }else{
                    Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapFromCache(filePath);
                    if(bitmap == null){
                        bitmap = BitmapFactory.decodeFile(filePath);
                    }
                    FileUtil.saveImgFileToAlbum(context, bitmap, HanXiangConstants.APP_SCREEN_AR_PIC_DIRECTORY);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Video is stopped before the default Back handling runs, which cancels the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(type == TypeFlag.VIDEO){
                Logger.LOGD("Huanshi/FullScreenDialog onKeyDown ");
                stopFsMediaPlayer();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only loadThemeImage sets this field, so in the other modes it stays null.
     */
    Bitmap displayBitmap;
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The field is cleared after recycling so that a later dismiss does not recycle the same
        // bitmap twice.
        if(displayBitmap != null){
            displayBitmap.recycle();
            displayBitmap = null;
        }
    }


    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            Logger.LOGD("Huanshi/FullScreenDialog onPrepared");

            // This starts the field, which is the same player that prepareAsync was called on.
            mediaPlayer.start();
            playbackStopped = false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is kept after completion; the flag only stops stopFsMediaPlayer from
            // pausing a finished player.
            playbackStopped = true;
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.LOGE("Huanshi/FullScreenDialog what=" + what);
            // Returning false makes MediaPlayer call the completion listener next, which marks
            // playback as stopped.
            return false;
        }
    };

}
