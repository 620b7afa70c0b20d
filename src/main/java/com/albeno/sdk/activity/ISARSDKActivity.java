package com.albeno.sdk.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.sdk.model.ISARAnimDownloadRespInfo;
import com.albeno.sdk.model.ISARAppInitInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARScanResponse;
import com.albeno.sdk.server.ISARHttpClient;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARSignUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARUnityTool;
import com.albeno.sdk.util.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zallatia.yixun.redpacketgame.RedpacketGameManager;

/**
 * The AR SDK screen: puts the Unity view on screen and runs the SDK flow. At start the app key is
 * checked and the app init fetched (onIdealKeyAuth); a scan sends the camera frame (or an album
 * picture) to the server, loads the matched work's animation data and template and shows it in
 * Unity, reporting each step through the onIdeal* callbacks. It also answers the AR scene's
 * messages that the app waits for (camera, screen capture, screen recording).
 */
public abstract class ISARSDKActivity extends ISARBaseActivity {

    private static final String TAG = ISARSDKActivity.class.getSimpleName();

    static {
        // The native library is loaded once, when the class is first used, before any instance
        // exists.
        System.loadLibrary("isarpic");
    }

    /** Mean difference per colour channel under which a frame matches a template picture. */
    private static final double LOCAL_MATCH_THRESHOLD = 30.0;
    /** Side of the target picture kept in a template (RGB bytes after its JSON line). */
    private static final int TEMPLATE_PICTURE_SIZE = 64;
    /**
     * Frames per second of a recording; the frame count, timestamps and key-frame spacing all
     * derive from it.
     */
    private static final int RECORD_FRAME_RATE = 10;

    protected String mThemePicMD5;
    protected long mAppStartedTime;
    protected String mBackgroundImgPath;
    protected String mShareBackgroundImgPath;
    protected int[] mScreenPicSize;

    private UnityPlayer mUnityPlayer;
    private ISARAppInitInfo mAppInitInfo;
    private ISARRandomInfo mRandomInfo;
    private String mSimilarMD5;
    private boolean mLocalRecognition;
    private boolean mIsOfflineRecognized;
    private long mRecognizeTime;
    private RedpacketGameManager mRedpacketGameManager;
    /** Raised by every stop: results of a scan started before are dropped. */
    private volatile int mScanSession;
    private Bitmap mRecordScene;
    private long mRecordStartTime;
    private String mRecordDirectory;
    /** The activity the AR scene answers; a newer one takes it over. */
    private static ISARSDKActivity sSceneActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppStartedTime = System.currentTimeMillis();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels at creation. Capture and recording sizes are derived from it.
        mScreenPicSize = new int[] {dm.widthPixels, dm.heightPixels};

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        ISARUnityTool.getInstance().setUnityPlayer(mUnityPlayer);
        // This activity takes the scene over from any earlier one; see onDestroy.
        sSceneActivity = this;
        UnityPlayer.setMessageListener(new UnityPlayer.MessageListener() {
            @Override
            public void onMessage(String obj, String method, String arg) {
                onSceneMessage(method, arg);
            }
        });
        onIdealAddCustomView(mUnityPlayer);

        ISARHttpClient.INSTANCE.setCachePath(this);
        // The key check and app init block on the network, so they run on the pool. onIdealKeyAuth
        // then runs on the UI thread, after doAppInit has finished when the code is 0.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                String packageName = getPackageName();
                final int code = ISARHttpClient.INSTANCE.checkAppKey(HDARConstants.APP_KEY,
                    packageName, ISARSignUtil.getSignMd5Str(ISARSDKActivity.this, packageName));
                Logger.LOGD(TAG + " checkAppKey code=" + code);
                if (code == 0) {
                    doAppInit();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onIdealKeyAuth(code);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // Only the current owner clears the static reference and the listener, so destroying an
        // older screen does not cut off a newer one.
        if (sSceneActivity == this) {
            sSceneActivity = null;
            UnityPlayer.setMessageListener(null);
        }
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // ------------------------------------------------------------------ app init

    /**
     * The app init fetched after the key check, null until one succeeded.
     */
    public ISARAppInitInfo getAppInitInfo() {
        return mAppInitInfo;
    }

    /**
     * Fetches the app init (blocking) and downloads its activity picture into the bitmap cache.
     */
    public ISARAppInitInfo doAppInit() {
        // Blocking network call. A failed fetch (null) replaces any earlier app init.
        ISARAppInitInfo info = ISARHttpClient.INSTANCE.initResourceUrls();
        if (null != info && !TextUtils.isEmpty(info.mActivityImg)) {
            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(info.mActivityImg);
        }
        mAppInitInfo = info;
        return info;
    }

    // ------------------------------------------------------------------ settings of the AR scene

    public void setPlayARMatchedSound(boolean play) {
        sendToScene("SetMatchedSound", String.valueOf(play));
    }

    /**
     * With local recognition a scan without network is matched against the downloaded templates.
     */
    public void setARLocalRecognition(boolean local) {
        mLocalRecognition = local;
    }

    public void setARObjectSupportFreeMode(boolean support) {
        sendToScene("SetFreeMode", String.valueOf(support));
    }

    public void setARObjectSupportPaging(boolean support) {
        sendToScene("SetPaging", String.valueOf(support));
    }

    public void setARObjectSupportMove(boolean support) {
        sendToScene("SetMove", String.valueOf(support));
    }

    public void setRedpacketGameListener(RedpacketGameManager manager) {
        mRedpacketGameManager = manager;
    }

    /** The red packet game in Unity asks for a WeChat login. */
    public void ISARRedpacketGameAuthor() {
        // Requires setRedpacketGameListener first, because the manager is null until then.
        mRedpacketGameManager.requestAuthor();
    }

    /** The red packet game in Unity asks to share (JSON text, url, image, all_friends). */
    public void ISARRedpacketGameShare(String shareJson) {
        mRedpacketGameManager.requestShare(shareJson);
    }

    // ------------------------------------------------------------------ scan and show a work

    public void startScanARTheme() {
        scanPicture(getArCameraImagePath());
    }

    public void startARThemeFromFilePath(String path) {
        scanPicture(path);
    }

    public void startARThemeFromRandom(final ISARRandomInfo info) {
        // The session is captured now, so a stop before the load finishes makes loadTheme drop the
        // result.
        final int session = mScanSession;
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // A random work is not an offline recognition, so the flag describes this load.
                mIsOfflineRecognized = false;
                loadTheme(info.themePicMd5, session);
            }
        });
    }

    /**
     * Stops the scan and closes the work shown; answered by onIdealARDestroyOk(type).
     */
    public void stopScanARTheme(int type) {
        // The session is raised first so that running scans and loads discard their results and
        // nothing reopens the work after DestroyTheme.
        mScanSession++;
        sendToScene("DestroyTheme", "");
        onIdealThemeStatus(0);
        onIdealARDestroyOk(type);
    }

    public ISARRandomInfo getRandomInfo() {
        return mRandomInfo;
    }

    /** The md5 of the picture the shown work was found by. */
    public String getSimilarMD5() {
        return mSimilarMD5;
    }

    public boolean getIsOfflineRecognized() {
        return mIsOfflineRecognized;
    }

    /** Milliseconds the last recognition took. */
    public long getRecognizeTime() {
        return mRecognizeTime;
    }

    /** The camera frame the scene shows, which a scan sends. */
    public String getArCameraImagePath() {
        return UnityPlayer.getCameraFramePath();
    }

    private void scanPicture(final String path) {
        final int session = mScanSession;
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                String md5 = null;
                int status;
                // Local matching is used only when it is enabled and there is no network. The flag
                // also tells the app how the shown work was found.
                mIsOfflineRecognized = mLocalRecognition && !ISARNetUtil.isNetworkConnected(ISARSDKActivity.this);
                if (mIsOfflineRecognized) {
                    md5 = recognizeLocally(path);
                    // A local match has no server code: 0 means matched, -1 means no match.
                    status = null == md5 ? -1 : 0;
                } else {
                    ISARScanResponse response = ISARHttpClient.INSTANCE.scanImage(path, null, null);
                    // The md5 is read only when the flow code is 0.
                    status = response.getFlowRespCode();
                    if (status == 0) {
                        md5 = response.getScanDetail().getMd5();
                    }
                }
                mRecognizeTime = System.currentTimeMillis() - start;
                Logger.LOGD(TAG + " scan " + path + " status=" + status + " md5=" + md5);
                // The recognition time is kept, but after a stop neither the match nor the load is
                // reported.
                if (session != mScanSession) {
                    return;
                }
                onIdealImageMatched(status);
                if (status == 0) {
                    loadTheme(md5, session);
                }
            }
        });
    }

    /**
     * Loads the work of the picture md5: its animation data, its pictures and its template, then
     * shows it in the scene. Runs on a pool thread.
     */
    private void loadTheme(String md5, int session) {
        ISARAnimDownloadRespInfo resp = ISARHttpClient.INSTANCE.getOnlineAnimationString(this, md5);
        ISARRandomInfo info = resp.getRandomInfo();
        // The session is checked after each blocking step, so a stop during a download drops the
        // result.
        if (session != mScanSession) {
            return;
        }
        if (null == info) {
            int code = resp.getHttpRespCode();
            // Maps the HTTP code to msg. 204 or 404 gives 4, 400 gives 5, and any other code gives
            // 0.
            onIdealGetAnimation(false, null, (code == 204 || code == 404) ? 4 : (code == 400 ? 5 : 0));
            return;
        }
        info = ISARHttpClient.INSTANCE.loadAnimationIcons(this, info);
        // These are set before the template step, so getRandomInfo and getSimilarMD5 describe this
        // work even if its template later fails.
        mRandomInfo = info;
        mSimilarMD5 = md5;
        mBackgroundImgPath = info.themePicPath;
        mShareBackgroundImgPath = info.sharePicPath;
        onIdealGetAnimation(true, info, 0);

        // A template already at APP_TRAC_DIRETCORY/<resourceId>.dat is used without asking.
        // Otherwise the app may veto the download, and a veto ends the load with no timeout and no
        // status 5.
        String template = HDARConstants.APP_TRAC_DIRETCORY + File.separator + info.resourceId + ".dat";
        if (!new File(template).exists()) {
            if (onIdealARNetWorkError()) {
                return;
            }
            onIdealThemeStatus(2);
            template = ISARHttpClient.INSTANCE.getTemplateFilePath(info.resourceId, info.mTemplateUrl);
        }
        if (session != mScanSession) {
            return;
        }
        // Catches a failed download: a null or empty path, or no file at that path.
        if (TextUtils.isEmpty(template) || !new File(template).exists()) {
            onIdealLoadTimeOut(1);
            return;
        }
        sendToScene("LoadTheme", template);
        onIdealThemeStatus(5);
        // The page count is at least 1. A missing or empty float-screen list gives 1, and three
        // urls give 3.
        onIdealARPageCount(null == info.mFloatScreenUrl ? 1 : Math.max(1, info.mFloatScreenUrl.size()));
    }

    /**
     * Without network: the md5 of the downloaded template whose target picture is nearest the
     * frame, or null.
     */
    private String recognizeLocally(String framePath) {
        Bitmap frame = BitmapFactory.decodeFile(framePath);
        File[] templates = new File(HDARConstants.APP_TRAC_DIRETCORY).listFiles();
        // With no readable frame or no template directory, nothing matches.
        if (null == frame || null == templates) {
            return null;
        }
        int size = TEMPLATE_PICTURE_SIZE;
        int[] pixels = new int[size * size];
        // The frame is scaled to 64x64, whatever its aspect ratio, so it can be compared pixel by
        // pixel with a template's picture.
        Bitmap.createScaledBitmap(frame, size, size, true).getPixels(pixels, 0, size, 0, 0, size, size);
        String best = null;
        // Starting at the threshold means only a mean difference below 30 can win. On a tie the
        // earlier template is kept.
        double bestDiff = LOCAL_MATCH_THRESHOLD;
        for (File template : templates) {
            if (!template.getName().endsWith(".dat")) {
                continue;
            }
            try {
                byte[] data = Files.readAllBytes(template.toPath());
                // Template layout is one JSON line, then 64*64*3 RGB bytes. ISO-8859-1 maps each
                // byte to one char, so the newline's char index equals its byte offset, and start
                // is the first picture byte.
                int start = new String(data, StandardCharsets.ISO_8859_1).indexOf('\n') + 1;
                double diff = 0;
                for (int i = 0; i < pixels.length; i++) {
                    for (int c = 0; c < 3; c++) {
                        // For c = 0, 1, 2 the shifts 16, 8, 0 take red, green and blue from the
                        // ARGB pixel and compare them with the template's R, G, B bytes. The 0xff
                        // mask is needed because Java bytes are signed.
                        diff += Math.abs(((pixels[i] >> (16 - 8 * c)) & 0xff) - (data[start + i * 3 + c] & 0xff));
                    }
                }
                // The mean is taken over 64*64*3 = 12288 values. For example, a total of 245760
                // gives 20, which is under the threshold.
                diff /= pixels.length * 3;
                if (diff < bestDiff) {
                    bestDiff = diff;
                    // The JSON line is parsed only for a new best, and its themePicMd5 becomes the
                    // result.
                    best = new ISARRandomInfo(new JSONObject(
                        new String(data, 0, start - 1, StandardCharsets.UTF_8))).themePicMd5;
                }
            } catch (IOException | JSONException e) {
                Logger.LOGW(TAG + " template not read " + template + " " + e);
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ scene control

    public void doOpenFlash() {
        sendToScene("OpenFlash", "");
    }

    public void doCloseFlash() {
        sendToScene("CloseFlash", "");
    }

    public void pauseMusicPlayer() {
        sendToScene("PauseMusic", "");
    }

    public void resumeMusicPlayer() {
        sendToScene("ResumeMusic", "");
    }

    public void pauseUnityPlayer() {
        mUnityPlayer.pause();
        onIdealUnityPlayerPaused(0);
    }

    public void resumeUnitPlayer() {
        mUnityPlayer.resume();
        onIdealUnityPlayerPaused(1);
    }

    /** The Unity view in the view tree under view, or null. */
    public UnityPlayer findUnityView(View view) {
        // Depth-first search; the first UnityPlayer in child order is returned.
        if (view instanceof UnityPlayer) {
            return (UnityPlayer) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                UnityPlayer player = findUnityView(group.getChildAt(i));
                if (null != player) {
                    return player;
                }
            }
        }
        return null;
    }

    private void sendToScene(String method, String arg) {
        // Every setting and command goes to the UnityMessageManager.AR_OBJECT object, and each
        // method name has to match a handler there.
        UnityPlayer.UnitySendMessage(UnityMessageManager.AR_OBJECT, method, arg);
    }

    /**
     * The AR scene's side of the messages whose answer the app waits for; the scene shows the
     * camera frame, so captures and recordings are made of that picture.
     */
    private void onSceneMessage(String method, String arg) {
        switch (method) {
            case "CheckCameraCanOpen":
                // Reports the current runtime permission only; it does not request it.
                ISARCameraCanOpen(checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
                break;
            case "SwitchCamera":
                ISARCameraIsChanged();
                break;
            case "MakeScreenCapture":
                writeCapture();
                break;
            case "StartRecord":
                // Half the screen size, rounded down to a multiple of 16 (& ~15), so the size is
                // even for 4:2:0 and made of whole 16-pixel blocks. A 1080x2340 screen gives
                // 540x1170, which becomes 528x1168.
                mRecordScene = sceneBitmap(mScreenPicSize[0] / 2 & ~15, mScreenPicSize[1] / 2 & ~15);
                // The scene picture is taken once here, and the recording repeats this single
                // frame.
                mRecordDirectory = arg;
                mRecordStartTime = System.currentTimeMillis();
                ISARVideoRecordStarted();
                break;
            case "StopRecord":
                // Because the start time is reset to 0, a StopRecord with no StartRecord before
                // it, or a second one, is ignored.
                if (mRecordStartTime > 0) {
                    final long duration = System.currentTimeMillis() - mRecordStartTime;
                    mRecordStartTime = 0;
                    // Encoding blocks, so it runs on the pool. The finally makes sure the app
                    // always gets ISARVideoRecordComplete, even when writing fails.
                    ISARThreadPool.INSTANCE.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                writeRecording(duration);
                            } finally {
                                ISARVideoRecordComplete();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /** The scene as a picture of the given size: the camera frame, or black without one. */
    private Bitmap sceneBitmap(int width, int height) {
        String framePath = getArCameraImagePath();
        Bitmap frame = null == framePath ? null : BitmapFactory.decodeFile(framePath);
        // With no frame, the new ARGB_8888 bitmap has all pixels 0, which encode as black.
        return null == frame ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            : Bitmap.createScaledBitmap(frame, width, height, true);
    }

    /** Writes the scene at screen size to capture.jpg (complete before the name appears). */
    private void writeCapture() {
        File capture = new File(HDARConstants.APP_PARENT_PATH, "capture.jpg");
        File temp = new File(HDARConstants.APP_PARENT_PATH, "capture.jpg.tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            sceneBitmap(mScreenPicSize[0], mScreenPicSize[1]).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.LOGE(TAG + " capture failed " + e);
            return;
        }
        temp.renameTo(capture);
    }

    /** Encodes the recorded scene as an H.264 mp4 of the given length into the record directory. */
    private void writeRecording(long duration) {
        Bitmap scene = mRecordScene;
        int width = scene.getWidth();
        int height = scene.getHeight();
        // The one frame is converted once and fed for every timestamp.
        byte[] frame = toYuv420(scene);
        // Frame count at 10 fps plus one: 2350 ms gives 23 + 1 = 24 frames, and 0 ms still gives
        // 1.
        int frames = (int) (duration * RECORD_FRAME_RATE / 1000) + 1;
        new File(mRecordDirectory).mkdirs();
        String path = mRecordDirectory + File.separator + System.currentTimeMillis() + ".mp4";
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // The color format must stay YUV420Planar to match the I420 bytes from toYuv420.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            // Two bits per pixel per second: 528x1168 gives 1,233,408 bps.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 2);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, RECORD_FRAME_RATE);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            int queued = 0;
            boolean done = false;
            while (!done) {
                // Queues frames data buffers, then one more (queued == frames) holding only the
                // end-of-stream flag. After that no further input is queued.
                if (queued <= frames) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        // Presentation time is in microseconds: frame n is at n/10 s, so frame 5
                        // is at 500000.
                        long time = queued * 1000000L / RECORD_FRAME_RATE;
                        if (queued == frames) {
                            codec.queueInputBuffer(in, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            ByteBuffer input = codec.getInputBuffer(in);
                            input.clear();
                            input.put(frame);
                            codec.queueInputBuffer(in, 0, frame.length, time, 0);
                        }
                        queued++;
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                // The track can only come from the encoder's output format, so the muxer starts
                // here, before any sample is written.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    // Codec-config buffers (the AVC SPS/PPS) are already in the format given to
                    // addTrack, so they are not written as samples. Nothing is written before the
                    // track exists.
                    if (track >= 0 && info.size > 0
                        && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    // Every output buffer is released, written or not, so the encoder can reuse
                    // it.
                    codec.releaseOutputBuffer(out, false);
                    // The loop ends only when the end-of-stream buffer comes out, after all queued
                    // frames have been drained.
                    done = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // The stops run only after end of stream. After an exception only the releases in
            // finally run.
            codec.stop();
            muxer.stop();
        } catch (IOException | IllegalStateException e) {
            Logger.LOGE(TAG + " recording failed " + e);
        } finally {
            if (null != codec) {
                codec.release();
            }
            if (null != muxer) {
                // A release that throws after a failed recording is only logged, so the method
                // still returns normally.
                try {
                    muxer.release();
                } catch (IllegalStateException e) {
                    Logger.LOGW(TAG + " muxer not released " + e);
                }
            }
        }
    }

    /** The picture as YUV 4:2:0 planar (I420), BT.601. */
    private static byte[] toYuv420(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Layout is a full Y plane followed by quarter-size U and V planes. For 528x1168 that is
        // 616704 Y bytes, then 154176 U and 154176 V, 925056 in all.
        byte[] yuv = new byte[width * height * 3 / 2];
        int u = width * height;
        // u and v are the write positions in their planes and advance as chroma is written.
        int v = u + u / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Luma in the 16..235 range in 8-bit fixed point: coefficients are divided by 256,
                // and +128 rounds. White gives 235 and black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block, without averaging. With
                // even width and height the writes fill each plane exactly.
                if (y % 2 == 0 && x % 2 == 0) {
                    // Each chroma row's coefficients sum to 0, so any gray gives U = V = 128.
                    yuv[u++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[v++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    // ------------------------------------------------------------------ callbacks to the app

    /** The app key check: 0 = accepted (the app init was fetched too). */
    public abstract void onIdealKeyAuth(int code);

    /** The Unity view is on screen. */
    public abstract void onIdealAddCustomView(UnityPlayer view);

    /** 0 work closed, 2 template download started, 5 work shown. */
    public abstract void onIdealThemeStatus(int type);

    /** 0 matched, 3 out of the recognition area, -1 no match, -2 request failed. */
    public abstract void onIdealImageMatched(int status);

    public abstract void onIdealGetRecogniseWays(String way, String url);

    /** 0 paused, 1 resumed. */
    public abstract void onIdealUnityPlayerPaused(int status);

    public abstract void onIdealARPageCount(int count);

    public abstract void onIdealARShowPageIndex(int index);

    /** msg when not found: 4 no such work, 5 bad request, other network. */
    public abstract void onIdealGetAnimation(boolean state, ISARRandomInfo randomInfo, int msg);

    public abstract boolean onIdealARTouchAction(String action);

    /**
     * Called from stopScanARTheme with the type passed to it.
     */
    public abstract void onIdealARDestroyOk(int type);

    /** 0 loading timed out, 1 template download failed. */
    public abstract void onIdealLoadTimeOut(int type);

    /**
     * Asked before a template is downloaded: true when the app stops the download (no network,
     * or a mobile-data question on screen).
     */
    public abstract boolean onIdealARNetWorkError();

    /**
     * Called on the scene's StartRecord, after the frame to record has been taken.
     */
    public abstract void ISARVideoRecordStarted();

    /** The recording is written into HDARConstants.ISARSDK_RECORD_AR_DIRECTORY. */
    public abstract void ISARVideoRecordComplete();

    public abstract void ISARVibrationHandler();

    /**
     * Called on the scene's SwitchCamera message.
     */
    public abstract void ISARCameraIsChanged();

    /**
     * Answers the scene's CheckCameraCanOpen with whether the CAMERA permission is granted.
     */
    public abstract void ISARCameraCanOpen(boolean cameraCanOpen);

    public abstract void PlayFullScreenMovie(String path);
}
