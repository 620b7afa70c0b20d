package com.albeno.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video of a work (extra ideal_video_path: a URL or a file) and closes at its end. With
 * ideal_video_float the video plays in a smaller window instead of the full screen.
 */
public class ISARVideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // In the floating case the window is 4/5 of the screen width wide and 9/20 of it high, a
        // 16:9 box; a 1080-pixel-wide screen gives 864 by 486.
        if (getIntent().getBooleanExtra("ideal_video_float", false)) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getWindow().setLayout(dm.widthPixels * 4 / 5, dm.widthPixels * 9 / 20);
        }
        // The listener is set before start, so the end of playback closes the activity.
        videoView.setOnCompletionListener(this);
        videoView.setVideoPath(getIntent().getStringExtra("ideal_video_path"));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }
}
