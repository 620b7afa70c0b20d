/*
 * Robolectric tests of the share page. Home is started through ActivityMain, usually with the key
 * check passed, and a work is opened by a scan. doShareActivity then gets a SharedInfo, and the
 * ShareActivity intent it records is launched. Share buttons are clicked and the results are read
 * from ShareApi.SHARED and from toasts. setUp empties SHARED, turns off the splash and deletes
 * screenshots left by earlier tests. Some tests point the base_url preference at a closed port and
 * then restore it from baseUrl. Picture checksums come from files under
 * stubs/backend/data/pictures.
 */
package com.mitazo.ar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.ShareActivity;
import com.albeno.ar.frag.ShareUploadErrorDialogFragment;
import com.albeno.ar.gallery.ViewPagerGallery;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.share.FullScreenDialog;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.share.ShareApi;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: ShareActivity as HomeActivity.doShareActivity opens it, with the share and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Kept per test so that tests which move base_url elsewhere can restore it and build
        // expected URLs.
        baseUrl = AppRun.backend().getBaseUrl();
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        // SHARED is static, so after this clear index 0 is the first share of the current test.
        ShareApi.SHARED.clear();
        // HanXiangConstants keeps the first test's directories: start each test without screenshots
        File[] shots = new File(HanXiangConstants.APP_CACHE_IMAGE_AR).listFiles();
        // listFiles() returns null when the directory does not exist yet.
        for (File f : shots == null ? new File[0] : shots) {
            f.delete();
        }
    }

    @Test
    public void screenshotSharedToWeChatAndReported() throws Exception {
        HomeActivity home = openWork("work_1001.png");
        // The name is a timestamp, "md5-", the opened work's theme MD5 and ".jpg".
        File shot = picture(HanXiangConstants.APP_CACHE_IMAGE_AR,
                System.currentTimeMillis() + "md5-" + home.getRandomInfo().themePicMd5 + ".jpg");
        // Mode 1 with the screenshot as the item path and no thumbnail.
        ShareActivity share = share(home, 1, shot.getPath(), null);

        click(share, R.id.iv_shared_share_weixin);
        assertTrue(AppRun.waitFor(() -> toast().startsWith("已记录图片分享"), 8000));
        ShareApi.Shared shared = ShareApi.SHARED.get(0);
        assertEquals(SharePlatform.WEIXIN, shared.platform);
        assertEquals(ShareType.SHARE_IMAGE, shared.type);
        // The shared image is the screenshot file itself, by absolute path.
        assertEquals(shot.getAbsolutePath(), shared.content.shareImagePath);
        assertEquals("红色圆环动起来了", shared.content.shareTitle);
    }

    @Test
    public void themePictureDownloadedThenSharedToMoments() throws Exception {
        HomeActivity home = openWork("work_1001.png");
        String shareMd5 = md5("share_1001.png");
        // The share picture is cached under its MD5 plus ".png"; it is deleted first so that the
        // later isFile() check shows a fresh download.
        File cached = new File(HanXiangConstants.APP_SHARE_IMAGE_AR, shareMd5 + ".png");
        cached.delete();
        ShareActivity share = share(home, 2, "", null);
        // The gallery holds one page once the picture has arrived.
        assertTrue(AppRun.waitFor(() -> gallery(share).getAdapter().getCount() == 1, 8000));
        assertTrue(cached.isFile());

        click(share, R.id.iv_shared_share_pyq);
        assertTrue(AppRun.waitFor(() -> toast().startsWith("已记录图片分享"), 8000));
        ShareApi.Shared shared = ShareApi.SHARED.get(0);
        assertEquals(SharePlatform.WEIXIN_PYQ, shared.platform);
        assertEquals(ShareType.SHARE_IMAGE, shared.type);
        // a titled theme picture is shared as the combined picture (item_share_fixed), which
        // shows the work's share picture (its pink ground), not the grey placeholder
        assertTrue(shared.content.shareImagePath.startsWith(HanXiangConstants.APP_COMBINED_AR_PIC_DIRECTORY));
        Bitmap combined = BitmapFactory.decodeFile(shared.content.shareImagePath);
        // Pink is the top-left pixel of the work's share picture; the combined image must hold
        // over 1000 such pixels and none of the opaque grey 0xFFE0E0E0.
        int pink = BitmapFactory.decodeFile("stubs/backend/data/pictures/share_1001.png").getPixel(0, 0);
        assertTrue(count(combined, pink) > 1000);
        assertEquals(0, count(combined, 0xFFE0E0E0));
    }

    @Test
    public void linkSharedToWeibo() throws Exception {
        HomeActivity home = openWork("work_1002.png");
        // the work's H5 share picture is set just after its resource id, off the main thread
        assertTrue(AppRun.waitFor(() -> !"".equals(get(home, "mH5ShareImgPath")), 8000));
        ShareActivity share = share(home, 3, "", null);
        assertTrue(AppRun.waitFor(() -> gallery(share).getAdapter().getCount() == 1, 8000));

        click(share, R.id.iv_shared_share_weibo);
        assertTrue(AppRun.waitFor(() -> toast().startsWith("已记录链接分享"), 8000));
        ShareApi.Shared shared = ShareApi.SHARED.get(0);
        assertEquals(SharePlatform.SINA_WEIBO, shared.platform);
        assertEquals(ShareType.SHARE_LINK, shared.type);
        assertEquals("来扫一扫蓝色方块", shared.content.shareTitle);
        // The target is the backend's recognize path with the MD5 of the work's picture.
        assertEquals(baseUrl + "/api/resource/recognize?md5=" + md5("work_1002.png"), shared.content.shareTargetUrl);
    }

    @Test
    public void videoUploadedWithProgressThenShared() throws Exception {
        HomeActivity home = openWork("work_1001.png");
        ShareActivity share = shareRecording(home);

        click(share, R.id.iv_shared_share_weixin);
        // Checked right after the click, while the upload is still running.
        assertFalse(share.findViewById(R.id.iv_shared_share_weixin).isEnabled());
        assertTrue(AppRun.waitFor(() -> toast().startsWith("已记录视频分享"), 15000));
        ShareApi.Shared shared = ShareApi.SHARED.get(0);
        assertEquals(ShareType.SHARE_VIDEO, shared.type);
        assertTrue(shared.content.shareVideoUrl, shared.content.shareVideoUrl.startsWith(baseUrl + "/api/share/video/"));
        // The progress bar on the first gallery page ends at 100 once the upload is done.
        assertEquals(100, progressBar(share).getProgress());
        assertTrue(share.findViewById(R.id.iv_shared_share_weixin).isEnabled());

        // the same video again: no second upload, the returned URL is shared right away
        click(share, R.id.iv_shared_share_pyq);
        // The second share must appear within 2000 ms and reuse the first URL.
        assertTrue(AppRun.waitFor(() -> ShareApi.SHARED.size() == 2, 2000));
        assertEquals(shared.content.shareVideoUrl, ShareApi.SHARED.get(1).content.shareVideoUrl);
    }

    @Test
    public void uploadFailureOffersRetryThatUploadsAgain() throws Exception {
        HomeActivity home = openWork("work_1001.png");
        ShareActivity share = shareRecording(home);
        // Applied after the recording, so only the upload meets the closed port.
        AppRun.prefs().edit().putString("base_url", "http://127.0.0.1:" + closedPort()).commit();

        click(share, R.id.iv_shared_share_weixin);
        assertTrue(AppRun.waitFor(() -> errorDialog(share) != null, 15000));
        // No share is recorded and the button is enabled again after the failure.
        assertTrue(ShareApi.SHARED.isEmpty());
        assertTrue(share.findViewById(R.id.iv_shared_share_weixin).isEnabled());

        // Restored before retry, so the second upload reaches the backend.
        AppRun.prefs().edit().putString("base_url", baseUrl).commit();
        errorDialog(share).getDialog().findViewById(R.id.tv_dlg_upload_video_error_retry).performClick();
        assertTrue(AppRun.waitFor(() -> toast().startsWith("已记录视频分享"), 15000));
        assertTrue(ShareApi.SHARED.get(0).content.shareVideoUrl.startsWith(baseUrl + "/api/share/video/"));
    }

    @Test
    public void weiboShareOfAnArTouchActionIsReportedAsOther() throws Exception {
        HomeActivity home = openWork("work_1001.png");
        // The picture_share_md5 is the MD5 of share_1001.png; the expected result is an "other"
        // share toast on SINA_WEIBO.
        home.onIdealARTouchAction("{\"type\":26,\"share_way\":2,\"share_type\":0,\"share_title\":\"红色圆环\","
                + "\"share_url\":\"" + baseUrl + "/\",\"picture_share_md5\":\"" + md5("share_1001.png") + "\"}");
        assertTrue(AppRun.waitFor(() -> toast().startsWith("已记录其他分享"), 8000));
        assertEquals(SharePlatform.SINA_WEIBO, ShareApi.SHARED.get(0).platform);
    }

    @Test
    public void galleryListsTheScreenshots() throws Exception {
        HomeActivity home = startHome();
        // Two screenshots with different timestamps; both must be listed even though only the
        // first is passed as the item path.
        File first = picture(HanXiangConstants.APP_CACHE_IMAGE_AR, "1000md5-a.jpg");
        picture(HanXiangConstants.APP_CACHE_IMAGE_AR, "2000md5-a.jpg");
        ShareActivity share = share(home, 1, first.getPath(), null);

        assertEquals(2, gallery(share).getAdapter().getCount());
        AppRun.report(share, "share-gallery");
        assertTrue(AppRun.texts(share).contains(home.getString(R.string.view_share_email_text)));
    }

    @Test
    public void shareOpensWithoutTheAppInit() throws Exception {
        // the key check refused, as at the README start: Home has no app init
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        ShareActivity share = share(home, 1, picture(HanXiangConstants.APP_CACHE_IMAGE_AR, "4000md5-a.jpg").getPath(), null);
        assertTrue(AppRun.texts(share).contains(home.getString(R.string.view_share_email_text)));
    }

    @Test
    public void pictureOpensFullScreen() throws Exception {
        HomeActivity home = startHome();
        File shot = picture(HanXiangConstants.APP_CACHE_IMAGE_AR, "3000md5-a.jpg");
        ShareActivity share = share(home, 1, shot.getPath(), null);

        ((ViewGroup) gallery(share).getChildAt(0)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FullScreenDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.iv_shared_fullscreen_touchview)).getDrawable());
    }

    // ------------------------------------------------------------------ helpers

    /** Home from the start, then what the SDK calls after a passed key check: the app init. */
    private static HomeActivity startHome() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // Simulates the SDK's call after a passed key check, so the app init runs.
        AppRun.passKeyCheck(home);
        return home;
    }

    /** Home with a work shown, opened as the web view's scan does. */
    private static HomeActivity openWork(String picture) throws Exception {
        HomeActivity home = startHome();
        ISARRandomInfo info = new ISARRandomInfo();
        info.themePicMd5 = md5(picture);
        home.scanFromWebView(info);
        // The main looper is moved 1.5 s forward; the resource id is then polled until it is no
        // longer empty.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(AppRun.waitFor(() -> !home.getResourceId().isEmpty(), 8000));
        return home;
    }

    /** ShareActivity as HomeActivity.doShareActivity starts it. */
    private static ShareActivity share(HomeActivity home, int mode, String itemPath, String thumbPath) {
        SharedInfo info = new SharedInfo();
        info.setmCurrentMode(mode);
        info.setmResourceItemPath(itemPath);
        info.setThumbPath(thumbPath);
        home.doShareActivity(info);
        // The intent is taken from what Home recorded; started() drains every start and keeps the
        // last ShareActivity one.
        return (ShareActivity) AppRun.launch(started(home, ShareActivity.class));
    }

    /**
     * A 4 s recording on the work page, the phone playing its part: the H.264 encoder and a blue
     * frame of the recorded file for its thumbnail. The app writes the thumbnail and opens the
     * share page, which shows it.
     */
    private static ShareActivity shareRecording(HomeActivity home) throws Exception {
        // The recording needs RECORD_AUDIO, and the encoder copies each input buffer to the
        // output, with 1 << 20 (1048576) for each of the two sizes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        File dir = new File(HanXiangConstants.APP_RECORD_AR_DIRECTORY);
        // Existing names, so newRecording() can spot the file this recording adds.
        Set<String> before = new HashSet<>(Arrays.asList(dir.list() == null ? new String[0] : dir.list()));
        click(home, R.id.iv_frag_ar_bottom_record);
        AppRun.idle();
        // Four seconds of main-looper time; the later click on the progress view ends the
        // recording.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        click(home, R.id.rpv_frag_ar_bottom_record_progress);
        // the recording arrives off the main thread; its frame is there before the app asks for
        // it (main-looper time stands still: the thumbnail comes 500 ms later)
        String[] now = new String[1];
        // The one-element array carries the found name out of the lambda.
        assertTrue(AppRun.waitFor(() -> (now[0] = newRecording(dir, before)) != null, 10000));
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Registered for the new file's path at time 1, so the thumbnail the app reads from the
        // file is the blue frame.
        ShadowMediaMetadataRetriever.addFrame(new File(dir, now[0]).getPath(), 1, frame);
        Intent[] open = new Intent[1];
        assertTrue(AppRun.waitFor(() -> {
            // Each poll moves the looper 100 ms forward, so the delayed thumbnail step runs and
            // ShareActivity gets started.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (open[0] = started(home, ShareActivity.class)) != null;
        }, 10000));
        ShareActivity share = (ShareActivity) AppRun.launch(open[0]);
        assertEquals(1, gallery(share).getAdapter().getCount());
        SharedInfo info = (SharedInfo) share.getIntent().getSerializableExtra("app_shared_info_haunshi");
        // The pixel is read from the thumbnail file named in the SharedInfo extra, proving the app
        // wrote the blue frame.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(info.getThumbPath()).getPixel(10, 10));
        return share;
    }

    private static String newRecording(File dir, Set<String> before) {
        // Only .mp4 files absent before the recording count as new.
        String[] names = dir.list((d, n) -> n.endsWith(".mp4") && !before.contains(n));
        // Null until a new file appears; with several, the first name listed is used, and list()
        // order is not defined.
        return names == null || names.length == 0 ? null : names[0];
    }

    /** The last activity of the type the app started, or null. */
    private static Intent started(Activity from, Class<?> type) {
        Intent next;
        Intent found = null;
        // Each call takes a start off the queue, so the loop drains it and the last matching
        // intent wins.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Counts exact ARGB matches, alpha included.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private static File picture(String dir, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, name);
        // Creates the directory on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Every click costs 450 ms of wall time.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(450);   // past BtnUtil's 400 ms throttle
        activity.findViewById(id).performClick();
    }

    private static ViewPagerGallery gallery(ShareActivity share) {
        return share.findViewById(R.id.vp_shared_gallery);
    }

    private static ProgressBar progressBar(ShareActivity share) {
        // Only the direct children of the first gallery page are searched, not deeper descendants.
        ViewGroup page = (ViewGroup) gallery(share).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof ProgressBar) {
                return (ProgressBar) page.getChildAt(i);
            }
        }
        throw new AssertionError("no progress bar");
    }

    private static ShareUploadErrorDialogFragment errorDialog(ShareActivity share) {
        // The fragment is looked up by the tag string as written.
        ShareUploadErrorDialogFragment f = (ShareUploadErrorDialogFragment) share.getFragmentManager()
                .findFragmentByTag("upaloadErrorFrag");
        // Null unless the dialog is showing, so waitFor keeps polling until it appears.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Null before any toast; "" keeps the startsWith checks from throwing.
        return text == null ? "" : text;
    }

    private static int closedPort() throws IOException {
        // Port 0 takes a free port, and the socket is closed on return, so the port is left
        // without a listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String md5(String picture) throws Exception {
        // The file is resolved from the working directory; the result is 32 lowercase hex
        // characters.
        byte[] b = Files.readAllBytes(new File("stubs/backend/data/pictures/" + picture).toPath());
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static Object get(Object target, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so a field of a superclass ends in
            // IllegalStateException.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
