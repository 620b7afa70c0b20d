/*
 * Plays a raw video resource, given by the id passed to newInstance, on a SurfaceView. The
 * MediaPlayer exists only while the surface does: surfaceCreated builds it and prepares it
 * asynchronously, and surfaceDestroyed releases it. Once the video is prepared, playback starts.
 * After 100 ms the handler pauses it, reports the first pause to the listener and resumes only if
 * the fragment is visible. The host can then resume or pause through doPlay and doPause, and the
 * end of the video is reported through onVideoCompletion.
 */
package com.albeno.ar.frag;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.mitazo.ar.R;

import java.io.IOException;

public class WeatherSplashFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private View rootView;
    private int resourceId;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private OnGuideVideoCompletionListener guideCompletionListener;

    public static WeatherSplashFragment newInstance(int resId) {
        WeatherSplashFragment f = new WeatherSplashFragment();
        Bundle b = new Bundle();
        b.putInt("resourceId", resId);
        f.setArguments(b);
        return f;
    }

    public WeatherSplashFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the arguments bundle written by newInstance, under the same key.
        resourceId = getArguments().getInt("resourceId");
        rootView = inflater.inflate(R.layout.frag_weather_splash, null);
        SurfaceView surfaceView = ((SurfaceView) rootView.findViewById(R.id.sv_weather_splash));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        return rootView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        String splashUri = "android.resource://" + getActivity().getPackageName() + "/" + resourceId;
        Uri uri = Uri.parse(splashUri);
        try {
            mediaPlayer.setDataSource(getActivity(), uri);
            mediaPlayer.setDisplay(this.surfaceHolder);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
        // Nulling the field lets doPause and handler message 2 skip a player that has been
        // released.
        mediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();
        // Message 1 triggers the first-pause step 100 ms after playback starts.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (guideCompletionListener != null) {
            guideCompletionListener.onVideoCompletion();
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Any exception here ends the case, leaving the video paused. Examples are
                        // a missing completion listener or a player that has already been
                        // released.
                        mediaPlayer.pause();
                        guideCompletionListener.onVideoFirstPause();
                        // isVisible requires the fragment to be added, not hidden and showing its
                        // view, so a hidden splash stays paused.
                        if (WeatherSplashFragment.this.isVisible()) {
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 2:
                    // The null check covers doPlay arriving before surfaceCreated or after
                    // surfaceDestroyed.
                    if (mediaPlayer != null && WeatherSplashFragment.this.isVisible()) {
                        mediaPlayer.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void doPlay() {
        // Routing through the handler runs start on the handler's looper thread, with the same
        // visibility check as the first resume.
        handler.sendEmptyMessage(2);
    }

    public void doPause() {
        // Pauses immediately rather than through the handler; a null player, before creation or
        // after release, is ignored.
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public View getRootView() {
        return rootView;
    }

    public void setOnGuideCompletionListener(OnGuideVideoCompletionListener l) {
        guideCompletionListener = l;
    }


    public interface OnGuideVideoCompletionListener {
        void onVideoCompletion();
        void onVideoFirstPause();
    }
}
