/*
 * Records microphone audio into an AAC file with ADTS framing. startAudioRecorder creates the
 * parent directory, then configures and starts a MediaRecorder kept in mRecorder. stopAudioRecoder
 * stops and releases it. A failed start releases the recorder and leaves the field null, so a
 * later stop does nothing.
 */
package com.albeno.sdk.media;

import android.media.MediaRecorder;

import com.albeno.sdk.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 麦克风录音到AAC文件
 */
public class ISARAudioRecorder {

    /**
     * Null until a start succeeds, and reset to null by a failed start or by stop.
     */
    private MediaRecorder mRecorder;

    public ISARAudioRecorder() {
    }

    public void startAudioRecorder(String path) {
        // getParentFile() is null for a bare file name, so path must contain a directory.
        new File(path).getParentFile().mkdirs();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs this order: source, then format, then encoder, then output file, all
        // before prepare.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.LOGW("ISARAudioRecorder start failed: " + e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopAudioRecoder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音时间过短或未录到数据时 stop 抛出异常
                Logger.LOGW("ISARAudioRecorder stop failed: " + e);
            }
            mRecorder.release();
            mRecorder = null;
        }
    }
}
