/*
 * Starts HomeActivity on a connected wifi network with camera and audio granted, and makes the
 * camera see a picture file named in the unity.camera.frame system property. It then checks the
 * work page, the scan-failed tip, the album pick, screenshots, recordings, touch actions, the
 * error report and history. Scans are counted from ShadowLog lines of POST requests to
 * /api/resource/scan, so each test can assert how many scan calls a flow made. click waits past
 * the app's 400 ms tap guard, and ShadowLooper.idleMainLooper moves the looper clock on for
 * delayed steps such as retries and the recording length. MediaProvider answers the album query
 * for one image id.
 */
package com.mitazo.ar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.ShareActivity;
import com.albeno.ar.activity.ViewAlbumActivity;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.util.HistoryController;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.EyegicNewDialog;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.activity.ISARPicturePagerActivity;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARBitmapLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a picture from Home (camera and album), opening a work from the list, and the AR
 * page's actions, with the backend and Unity stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Relative to the test's working directory; camera() and the album tests turn it into absolute
     * paths.
     */
    private static final String PICTURES = "stubs/backend/data/pictures/";
    /**
     * The md5 that the app puts in file names, extras and report logs for work 1001 after
     * work_1001.png is scanned or the work is opened.
     */
    private static final String MD5_1001 = "e2211c2813a25b5ce74ead248f683c3b";

    private Application app;
    /**
     * Kept so that the album tests can deliver a new intent to the same Home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        AppRun.backend();
        app = RuntimeEnvironment.getApplication();
        // a fresh phone: mounted storage, nothing in the picture cache
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ISARBitmapLoader.getInstance().clear();
        // Turns on the error-report icon that scanErrorReportWritesItsFiles taps.
        AppRun.prefs().edit().putBoolean("pre_is_show_error_record_icon", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report a connected wifi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setup() runs create, start and resume, so Home is visible before idle lets its first
        // posted tasks run.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home = controller.get();
        AppRun.idle();
    }

    @After
    public void tearDown() {
        // Clears the frame property so that the next test sees no picture until it sets one.
        System.clearProperty("unity.camera.frame");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void cameraScanOfATargetOpensItsWorkPage() {
        openByCamera("work_1001.png");
        AppRun.report(home, "scan-ar");
        assertEquals("红色圆环", text(R.id.tv_frag_ar_title_theme));
        assertEquals("12", text(R.id.tv_frag_ar_bottom_favor_num));
        for (int id : new int[] {R.id.iv_frag_ar_title_back, R.id.iv_frag_ar_title_author_icon,
                R.id.iv_frag_ar_bottom_capscreen, R.id.iv_frag_ar_bottom_record, R.id.iv_frag_ar_bottom_favor,
                R.id.iv_frag_ar_bottom_default_share, R.id.iv_frag_ar_bottom_scan}) {
            // The resource entry name is the assertion message, so a failure names the button that
            // is missing.
            assertTrue(home.getResources().getResourceEntryName(id), shown(id));
        }
        assertFalse(shown(R.id.inc_frag_ar_scan_failed));
        assertEquals(1, scans());

        click(R.id.iv_frag_ar_title_author_icon);
        assertEquals("tag_personalfragment", HistoryController.getInstance().getCurFragmentTagName());
    }

    @Test
    public void pictureMatchingNothingEndsInScanFailedAfterTheRetriesAndRescanStartsAgain() {
        camera("activity.png");
        click(R.id.rl_home_overlay_find_camera);
        // Moves the looper on by 1.5 s before polling, covering the delayed work after the camera
        // button.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(AppRun.waitFor(() -> shown(R.id.inc_frag_ar_scan_failed), 20000));
        assertEquals(10, scans());
        assertEquals(home.getString(R.string.view_home_tip_search_failed), text(R.id.iv_frag_tip_top_text_result));
        assertEquals(home.getString(R.string.btn_rescan), text(R.id.btn_frag_tip_top_text_rescan));

        camera("work_1001.png");
        click(R.id.btn_frag_tip_top_text_rescan);
        assertTrue(AppRun.waitFor(() -> shown(R.id.tv_frag_ar_title_theme), 10000));
        assertFalse(shown(R.id.inc_frag_ar_scan_failed));
        assertEquals(11, scans());
    }

    @Test
    public void openingAWorkFromTheListShowsItWithoutAScan() {
        openFromList();
        assertEquals("红色圆环", text(R.id.tv_frag_ar_title_theme));
        assertEquals("12", text(R.id.tv_frag_ar_bottom_favor_num));
        assertTrue(shown(R.id.iv_frag_ar_bottom_fullscreen));
        assertEquals(0, scans());
    }

    @Test
    public void albumPictureIsHandedBackToHomeAndScanned() {
        String picture = new File(PICTURES + "work_1001.png").getAbsolutePath();
        Intent back = pickFromAlbum(picture);
        assertEquals(picture, back.getStringExtra("album_pic_path"));

        controller.newIntent(back);
        assertTrue(AppRun.waitFor(() -> shown(R.id.tv_frag_ar_title_theme), 10000));
        assertEquals("红色圆环", text(R.id.tv_frag_ar_title_theme));
        assertEquals(1, scans());
    }

    @Test
    public void screenshotMergesUnityCaptureAndOverlayAndOpensShare() {
        AppRun.passKeyCheck(home);
        openByCamera("work_1001.png");
        click(R.id.iv_frag_ar_bottom_capscreen);
        assertTrue(until(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));

        SharedInfo info = shared(ShareActivity.class);
        assertEquals(1, info.getmCurrentMode());
        File merged = new File(info.getmResourceItemPath());
        assertEquals(HanXiangConstants.APP_CACHE_IMAGE_AR, merged.getParent());
        assertTrue(merged.getName().endsWith("md5-" + MD5_1001 + ".jpg"));
        Bitmap picture = BitmapFactory.decodeFile(merged.getPath());
        assertEquals(home.getScreenPicSize()[0], picture.getWidth());
        assertEquals(home.getScreenPicSize()[1], picture.getHeight());
    }

    @Test
    public void recordingGivesAnMp4AndOpensShareInVideoMode() {
        // Registers an AVC encoder on Robolectric's MediaCodec shadow that copies each input
        // buffer to the output, with 1 << 20 = 1,048,576-byte buffers. The 4.5 s recording then
        // opens ShareActivity in mode 4 with a non-empty mp4.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        AppRun.passKeyCheck(home);
        openByCamera("work_1001.png");
        record(4500);
        assertTrue(until(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));

        SharedInfo info = shared(ShareActivity.class);
        assertEquals(4, info.getmCurrentMode());
        File video = new File(info.getmResourceItemPath());
        assertEquals(HanXiangConstants.APP_RECORD_AR_DIRECTORY, video.getParent());
        assertTrue(video.getName().endsWith("md5-" + MD5_1001 + ".mp4"));
        assertTrue(video.length() > 0);
    }

    @Test
    public void fullImageViewShowsTheWorkPictureAndSavesItToTheAlbum() {
        openFromList();
        click(R.id.iv_frag_ar_bottom_fullscreen);
        assertTrue(shown(R.id.inc_frag_ar_image_view));

        File album = new File(HanXiangConstants.APP_SCREEN_AR_PIC_DIRECTORY);
        int before = count(album, ".jpg");
        click(R.id.iv_frag_ar_image_save);
        assertEquals(before + 1, count(album, ".jpg"));
        File[] saved = album.listFiles((d, n) -> n.endsWith(".jpg"));
        java.util.Arrays.sort(saved);
        assertNotNull(BitmapFactory.decodeFile(saved[saved.length - 1].getPath()));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        click(R.id.iv_frag_ar_image_close);
        assertFalse(shown(R.id.inc_frag_ar_image_view));
    }

    @Test
    public void touchActionsReachTheirTargets() {
        openByCamera("work_1001.png");

        assertEquals("tel:10086", touch("{\"type\":0,\"number\":\"10086\"}").getData().toString());
        Intent url = touch("{\"type\":1,\"url\":\"http://example.com/page\"}");
        assertEquals(WebViewActivity.class.getName(), url.getComponent().getClassName());
        assertEquals("http://example.com/page", url.getStringExtra("url"));
        Intent image = touch("{\"type\":7,\"md5\":\"" + MD5_1001 + "\"}");
        assertEquals(ISARPicturePagerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(MD5_1001, image.getStringExtra("pic_json"));
        Intent website = touch("{\"type\":8,\"android_url\":\"www.example.com\"}");
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.example.com", website.getData().toString());
        Intent h5 = touch("{\"type\":19}");
        // Type 19 carries no url; the started intent's url is built on the recognize path with the
        // work's md5.
        assertTrue(h5.getStringExtra("url").contains("/api/resource/recognize?md5=" + MD5_1001));

        String form = AppRun.backend().getBaseUrl() + "/api/app/activity";
        assertNull(touch("{\"type\":22,\"url\":\"" + form + "\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EyegicNewDialog && dialog.isShowing());
        assertEquals(form, shadowOf(((EyegicNewDialog) dialog).getWebView()).getLastLoadedUrl());

        // the picture viewer shows the work's picture from the server
        Activity viewer = AppRun.launch(image);
        // The first child of the viewer's content root is taken as the ImageView; a drawable on it
        // means the picture loaded.
        assertTrue(AppRun.waitFor(() -> ((ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content))
                .getChildAt(0)).getDrawable() != null, 8000));
    }

    @Test
    public void scanErrorReportWritesItsFiles() throws Exception {
        openByCamera("work_1001.png");
        click(R.id.iv_frag_ar_bottom_error_record);

        File[] reports = new File(HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY).listFiles();
        assertEquals(1, reports.length);
        assertTrue(new File(reports[0], MD5_1001 + ".png").exists());
        assertEquals(3, reports[0].list().length);
        String log = new String(Files.readAllBytes(new File(reports[0], "error_log.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("theme_Md5: " + MD5_1001));
    }

    @Test
    public void backFromTheWorkPageReturnsHome() {
        openByCamera("work_1001.png");
        click(R.id.iv_frag_ar_title_back);
        AppRun.idle();
        assertEquals(1, HistoryController.getInstance().getHistoryCount());
        assertFalse(shown(R.id.tv_frag_ar_title_theme));
        assertTrue(shown(R.id.rl_home_overlay_find_camera));
    }

    @Test
    public void aScannedWorkIsListedInTheHistory() {
        openByCamera("work_1001.png");
        click(R.id.iv_frag_ar_title_back);
        AppRun.idle();
        // The call with null and 3003 is expected to open a list that shows the scanned work's
        // title.
        home.onPraisedItemClicked(null, 3003);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(home).contains("红色圆环"), 8000));
        AppRun.report(home, "scan-history");
    }

    // ------------------------------------------------------------------ rules and refused cases

    @Test
    public void recordingShorterThanThreeSecondsIsDropped() {
        // A 1.5 s recording is refused: the short-recording toast shows, no activity starts and
        // the mp4 count stays the same. The extra 800 ms lets any late start or file write appear
        // before the checks.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        openByCamera("work_1001.png");
        File recordings = new File(HanXiangConstants.APP_RECORD_AR_DIRECTORY);
        int before = count(recordings, ".mp4");
        record(1500);
        assertTrue(until(() -> home.getString(R.string.toast_share_record_time_short)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        until(() -> false, 800);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals(before, count(recordings, ".mp4"));
    }

    @Test
    public void albumPictureMatchingNothingOffersOkWhichLeavesThePage() {
        controller.newIntent(pickFromAlbum(new File(PICTURES + "activity.png").getAbsolutePath()));
        assertTrue(AppRun.waitFor(() -> shown(R.id.inc_frag_ar_scan_failed), 10000));
        assertEquals(1, scans());
        assertEquals(home.getString(R.string.view_home_tip_search_failed_more_file), text(R.id.iv_frag_tip_top_text_more));
        assertEquals(home.getString(R.string.btn_ok), text(R.id.btn_frag_tip_top_text_rescan));

        click(R.id.btn_frag_tip_top_text_rescan);
        AppRun.idle();
        assertEquals(1, HistoryController.getInstance().getHistoryCount());
        assertFalse(shown(R.id.inc_frag_ar_scan_failed));
        assertTrue(shown(R.id.rl_set_fromalbum));
        assertEquals(1, scans());
    }

    @Test
    public void withoutCameraPermissionNoScanStarts() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        camera("work_1001.png");
        click(R.id.rl_home_overlay_find_camera);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        AppRun.waitFor(() -> false, 1000);
        assertEquals(0, scans());
        assertEquals(home.getString(R.string.view_home_camera_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    // ------------------------------------------------------------------ helpers

    private void camera(String picture) {
        // Stores the picture's absolute path in the system property that the camera side reads;
        // tearDown clears it.
        System.setProperty("unity.camera.frame", new File(PICTURES + picture).getAbsolutePath());
    }

    /** Home's camera button with the Unity camera looking at the picture; waits for the work page. */
    private void openByCamera(String picture) {
        camera(picture);
        click(R.id.rl_home_overlay_find_camera);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Waits up to ten seconds for the title, which shows once the scan has found the work.
        assertTrue(AppRun.waitFor(() -> shown(R.id.tv_frag_ar_title_theme), 10000));
    }

    /** The first work of Home's discover list, tapped; waits for the work page. */
    private void openFromList() {
        // The list loads after Home starts, so the first cell's picture view may not exist yet.
        assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.iv_item_random_content) != null, 8000));
        click(R.id.iv_item_random_content);
        // Two idles, 200 ms and then 1100 ms, move the looper on in steps so that work posted
        // during the first runs in the second.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(AppRun.waitFor(() -> shown(R.id.tv_frag_ar_title_theme), 10000));
    }

    /**
     * Settings' album entry, the picker answering with the media document of the picture; returns
     * the intent ViewAlbumActivity starts Home with.
     */
    private Intent pickFromAlbum(String picture) {
        // Set before the provider is created, since query() reads it.
        MediaProvider.path = picture;
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        click(R.id.iv_home_overlay_set);
        click(R.id.rl_set_fromalbum);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewAlbumActivity.class.getName(), open.getComponent().getClassName());
        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class, open).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A documents-provider URI for image:42; id 42 is the one MediaProvider answers.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        // Handing this result to ViewAlbumActivity makes it resolve the URI, start Home and
        // finish.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        Intent back = shadowOf(album).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(album.isFinishing());
        return back;
    }

    /** Starts a recording on the work page, lets ms of it pass and stops it. */
    private void record(long ms) {
        click(R.id.iv_frag_ar_bottom_record);
        // The progress view showing marks the recording as started; tapping it after ms of looper
        // time stops the recording.
        assertTrue(AppRun.waitFor(() -> shown(R.id.rpv_frag_ar_bottom_record_progress), 5000));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        click(R.id.rpv_frag_ar_bottom_record_progress);
    }

    /** The Unity scene reports a touch action; returns the activity it started, if any. */
    private Intent touch(String json) {
        // Calls Home's touch handler directly, then returns the next started activity, or null
        // when nothing was started.
        home.onIdealARTouchAction(json);
        AppRun.idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private SharedInfo shared(Class<?> target) {
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(target.getName(), share.getComponent().getClassName());
        // SharedInfo arrives under the app_shared_info_haunshi extra.
        return (SharedInfo) share.getSerializableExtra("app_shared_info_haunshi");
    }

    /** Scan requests the SDK sent to the server. */
    private int scans() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only log lines that contain POST and end with the scan path are counted.
            if (item.msg.contains("POST") && item.msg.endsWith("/api/resource/scan")) {
                count++;
            }
        }
        return count;
    }

    /** A tap, after the app's double-tap guard (400 ms) has passed. */
    private void click(int id) {
        // A 450 ms pause: AppRun.waitFor with a never-true condition. The click result is not
        // asserted.
        AppRun.waitFor(() -> false, 450);
        home.findViewById(id).performClick();
        AppRun.idle();
    }

    /** Waits while main-looper time passes at half the real pace. */
    private static boolean until(BooleanSupplier condition, long timeoutMs) {
        // Each turn moves the looper on by 50 ms and sleeps 100 ms of real time; timeoutMs counts
        // the real side, so 10000 gives 100 turns and 5 s of looper time.
        for (long t = 0; t < timeoutMs; t += 100) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
        return condition.getAsBoolean();
    }

    private static int count(File dir, String suffix) {
        // dir.list returns null for a folder that does not exist, which counts as zero.
        String[] names = dir.list((d, n) -> n.endsWith(suffix));
        return names == null ? 0 : names.length;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        View v = home.findViewById(id);
        // A null view counts as not shown, so ids whose views are not in the hierarchy yet read as
        // false.
        return v != null && v.isShown();
    }

    /** The media store's images table: one picture, id 42 (other tables are empty). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by pickFromAlbum before use; it is static because Robolectric creates the provider
         * instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // args[0] is read only when the URI matches, so other queries get an empty cursor even
            // when they have no arguments.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "42".equals(args[0])) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
