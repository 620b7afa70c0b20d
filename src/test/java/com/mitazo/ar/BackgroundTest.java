/*
 * Robolectric tests of the app's background paths: push notification clicks, the update dialog and
 * apk download, the download-complete receiver, the activity image, the scan history rows and
 * clearing them, and the red packet game bridge. setUp points the app at the local backend through
 * AppRun before each test. Each test then launches activities and checks intents, preferences,
 * dialogs and the messages sent to Unity. The expected texts, versions and URLs are the ones the
 * local backend serves.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.frag.discover.DiscoverViewModel;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.share.ShareApi;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push, app update (dialog, apk download, download-complete receiver), the activity image, the
 * scan history provider and the red packet game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    private Application app;

    @Before
    public void setUp() {
        // Must come before any launch: it writes base_url, so every request from the app reaches
        // the local server.
        AppRun.backend();
        // With pre_show_splash false, the tests expect ActivityMain to lead on to HomeActivity, as
        // the casts after follow show.
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        app = RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void pushClickOpensHomeForUpdateAndHomeStartsPush() {
        // A click whose custom content asks for an update. The receiver should start Home with the
        // update flag set and the notification's description as the update text.
        app.sendBroadcast(pushClick("{\"need_update\":true}"));
        ShadowLooper.idleMainLooper();

        // The receiver starts Home from the application context, so the intent is read from the
        // app's shadow, not from an activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("need_update", false));
        assertEquals("1.1 is out", started.getStringExtra(HanXiangConstants.APP_UPDATE_CONTENT_KEY));

        Activity home = AppRun.launch(started);
        assertEquals(HomeActivity.class, home.getClass());
        // PushManager.startWork at Home start binds: the receiver's onBind got a success.
        assertTrue(logged("YixunPushMessageReceiver bind success"));
    }

    @Test
    public void optionalUpdateDownloadsTheApkAndHandsItToTheInstaller() throws IOException {
        // Starts Home and passes the key check by hand, so app init is fetched and the update
        // check follows.
        Activity home = startPastTheKeyCheck();
        Dialog dialog = waitForUpdateDialog();
        assertEquals("1.1: 新增天气分享标题，优化扫描速度。",
                ((TextView) dialog.findViewById(R.id.tv_version_update_content)).getText().toString());
        // The yes/no row marks an optional update. In the forced case only the should-update row
        // shows.
        assertTrue(dialog.findViewById(R.id.ll_version_update_yes_no).isShown());

        dialog.findViewById(R.id.btn_update_update).performClick();
        // The download runs in the background, and the installer intent has up to 10 s to appear.
        assertTrue(AppRun.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the fixed apk path. The file must begin with "PK", the zip
        // signature every apk carries.
        File apk = new File(install.getData().getPath());
        assertEquals(HanXiangConstants.APP_UPDATE_APK, apk.getPath());
        assertEquals("PK", firstBytes(apk, 2));
        // Once the file is handed over, progress reads 100% and the dialog is closed.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_version_update_progress)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadCompleteClearsTheUpgradeStateOfItsIdOnly() {
        // Records an upgrade in progress under download id 42.
        AppRun.prefs().edit().putLong("app_state_upgrade_id", 42L)
                .putBoolean("app_state_upgrade_ing", true).commit();

        // A completion for another id, 7, must leave both values untouched.
        app.sendBroadcast(downloadComplete(7L));
        ShadowLooper.idleMainLooper();
        assertEquals(42L, AppRun.prefs().getLong("app_state_upgrade_id", -1));
        assertTrue(AppRun.prefs().getBoolean("app_state_upgrade_ing", false));

        // Only the matching id clears the state. Because the read uses -1 as its default, it shows
        // the id was set to 0, not removed.
        app.sendBroadcast(downloadComplete(42L));
        ShadowLooper.idleMainLooper();
        assertEquals(0L, AppRun.prefs().getLong("app_state_upgrade_id", -1));
        assertFalse(AppRun.prefs().getBoolean("app_state_upgrade_ing", true));
    }

    @Test
    public void upToDateAppShowsTheActivityImageThatOpensItsPage() {
        // At the backend's current version no update dialog is due, so the activity image shows
        // instead.
        HDARConstants.APP_VERSION_NAME = "1.1";
        Activity home = startPastTheKeyCheck();
        assertTrue(AppRun.waitFor(() -> {
            // Each poll advances the looper clock by one second, so delayed posts fire without
            // real waiting.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return home.getFragmentManager().findFragmentByTag("ActivityImgDialogFragment") != null;
        }, 15000));
        assertNull(updateDialog());
        // Shown once per activity update time.
        assertEquals("2024-06-01", AppRun.prefs().getString("pre_show_activity_img", ""));

        DialogFragment img = (DialogFragment) home.getFragmentManager().findFragmentByTag("ActivityImgDialogFragment");
        ImageView picture = img.getDialog().findViewById(R.id.iv_activity_img_img);
        assertTrue(picture.getDrawable() != null);
        // Clicking the picture opens the activity page in WebViewActivity and dismisses the dialog
        // fragment.
        picture.performClick();
        ShadowLooper.idleMainLooper();

        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page URL is built on the same base URL that AppRun wrote to base_url.
        assertEquals(AppRun.backend().getBaseUrl() + "/api/app/activity", web.getStringExtra("url"));
        assertFalse(img.isAdded());
    }

    @Test
    public void historyRowsAreQueriedPagedAndCleared() throws IOException {
        Activity home = AppRun.follow(new Intent(app, ActivityMain.class));
        // The scans write the rows (HomeActivity.onIdealGetAnimation); a work seen again moves up.
        for (String id : new String[] {"1001", "1002", "1003", "1001"}) {
            DBUtils.updateScanHistory(home, work(id));
            // Keeps the writes apart in time, so the newest-first order asserted below cannot tie.
            sleep(5);
        }
        // The history is newest first with repeats merged. The writes 1001, 1002, 1003, 1001 leave
        // 1001, 1003, 1002, so offset 0 with 2 rows gives 1001 and 1003, and offset 2 gives the
        // remaining 1002.
        assertEquals(Arrays.asList("1001", "1003"), ids(DiscoverViewModel.Companion.doGetHisotryData(app, 0, 2)));
        List<ISARRandomInfo> page2 = DiscoverViewModel.Companion.doGetHisotryData(app, 2, 2);
        assertEquals(Arrays.asList("1002"), ids(page2));
        // The title read back shows the row keeps more than the id.
        assertEquals("work 1002", page2.get(0).resourceTagTitle);

        // Settings > clear cache (a downloaded template makes the cache worth clearing).
        try (FileOutputStream out = new FileOutputStream(new File(HDARConstants.APP_TRAC_DIRETCORY, "1001.dat"))) {
            // Writes 200 KB of zeros into the template directory.
            out.write(new byte[200 * 1024]);
        }
        // Opens settings from the Home overlay, then the clear-cache row, then the confirm button
        // of the dialog it shows.
        home.findViewById(R.id.iv_home_overlay_set).performClick();
        AppRun.idle();
        home.findViewById(R.id.rl_set_clear).performClick();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        // Clearing is not finished when the click returns, so the history is polled for up to 5 s
        // until it is empty.
        assertTrue(AppRun.waitFor(() -> DiscoverViewModel.Companion.doGetHisotryData(app, 0, 10).isEmpty(), 5000));
    }

    @Test
    public void redPacketGameAuthorAndShareGoThroughWeChatAndAnswerTheGame() {
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(app, ActivityMain.class));
        // Starts capturing before the game calls, so list positions follow the order of the
        // replies.
        List<String> toGame = listenToGame();
        // SHARED is static and keeps shares from earlier tests, so it is emptied first.
        ShareApi.SHARED.clear();

        // The game in Unity calls the SDK activity.
        home.ISARRedpacketGameAuthor();
        AppRun.idle();
        assertEquals(1, toGame.size());
        // The reply joins the app id and the login code with '*', as onGetAuthorCode builds it.
        // The code is "wx_" followed by 32 hex digits.
        assertTrue(toGame.get(0).matches("RedpacketGame\\.OnAuthorCode:wx_standin_app_id\\*wx_[0-9a-f]{32}"));

        // all_friends true selects the Moments platform. The share is sent as a link whose title
        // is the request's text.
        home.ISARRedpacketGameShare("{\"text\":\"抢红包\",\"url\":\"http://game.example/r/1\",\"all_friends\":true}");
        AppRun.idle();
        assertEquals("RedpacketGame.OnShareResult:success", toGame.get(1));
        ShareApi.Shared shared = ShareApi.SHARED.get(0);
        assertEquals(SharePlatform.WEIXIN_PYQ, shared.platform);
        assertEquals(ShareType.SHARE_LINK, shared.type);
        assertEquals("http://game.example/r/1", shared.content.shareTargetUrl);
        assertEquals("抢红包", shared.content.shareTitle);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void pushWithoutNeedUpdateOpensNothing() {
        // Three clicks: need_update false, no key at all, and no custom content. None of them may
        // start an activity.
        app.sendBroadcast(pushClick("{\"need_update\":false}"));
        app.sendBroadcast(pushClick("{}"));
        app.sendBroadcast(pushClick(null));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedAppKeyLeavesTheAppInitUnfetchedAndShowsNoDialog() {
        // An old version, which after a fetched app init would bring a forced update dialog. Here
        // the key check is refused with code 1 first.
        HDARConstants.APP_VERSION_NAME = "0.8";
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(app, ActivityMain.class));
        assertTrue(AppRun.waitFor(() -> logged("checkAppKey code=1"), 8000));
        // Eight seconds of looper time pass, beyond the 5 s update delay, before checking that
        // nothing appeared.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(home.getAppInitInfo());
        assertNull(updateDialog());
        assertNull(home.getFragmentManager().findFragmentByTag("ActivityImgDialogFragment"));
    }

    @Test
    public void tooOldAppGetsAForcedUpdateDialog() {
        HDARConstants.APP_VERSION_NAME = "0.8";
        startPastTheKeyCheck();
        Dialog dialog = waitForUpdateDialog();
        // In the forced case the should-update row shows without yes/no, and the dialog cannot be
        // cancelled.
        assertTrue(dialog.findViewById(R.id.ll_version_update_should).isShown());
        assertFalse(dialog.findViewById(R.id.ll_version_update_yes_no).isShown());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void redPacketShareFailuresReachTheGame() {
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(app, ActivityMain.class));
        List<String> toGame = listenToGame();
        ShareApi.SHARED.clear();

        // The first request names an image file that does not exist. The second is not JSON and
        // fails in requestShare, which answers with code -1.
        home.ISARRedpacketGameShare("{\"text\":\"抢红包\",\"url\":\"http://game.example/r/1\",\"image\":\"/nope.png\"}");
        home.ISARRedpacketGameShare("not json");
        AppRun.idle();
        assertTrue(toGame.contains("RedpacketGame.OnShareResult:error*1*file not found: /nope.png"));
        // The parse error must be the first message the game gets. The file error only has to
        // appear somewhere in the list.
        assertTrue(toGame.get(0).startsWith("RedpacketGame.OnShareResult:error*-1*"));
        // Neither failed request reaches the share API.
        assertTrue(ShareApi.SHARED.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** Home from the start, then what the SDK calls after a passed key check. */
    private HomeActivity startPastTheKeyCheck() {
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(app, ActivityMain.class));
        // Unlike AppRun.passKeyCheck, this does not wait for app init. Each caller waits for the
        // result it expects instead.
        home.onIdealKeyAuth(0);
        return home;
    }

    private Intent pushClick(String customContent) {
        // The action a push notification click broadcasts. setPackage limits delivery to this
        // app's receivers.
        Intent click = new Intent("com.baidu.android.pushservice.action.NOTIFICATION_CLICKED");
        click.setPackage(app.getPackageName());
        click.putExtra("title", "AR");
        click.putExtra("description", "1.1 is out");
        // A null customContent still adds the extra, with a null value.
        click.putExtra("custom_content", customContent);
        return click;
    }

    private static Intent downloadComplete(long id) {
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        return done;
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only if it contains the update text view. Any
        // other dialog counts as none.
        return dialog != null && dialog.findViewById(R.id.tv_version_update_content) != null ? dialog : null;
    }

    /** The update dialog comes 5 s after app init answered. */
    private static Dialog waitForUpdateDialog() {
        assertTrue(AppRun.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return updateDialog() != null;
        }, 15000));
        return updateDialog();
    }

    /** Messages sent to the Unity scene from now on. */
    private static List<String> listenToGame() {
        List<String> toGame = new ArrayList<>();
        // Each message is recorded as object.method:arg, the form the assertions match.
        UnityPlayer.setMessageListener((obj, method, arg) -> toGame.add(obj + "." + method + ":" + arg));
        return toGame;
    }

    private static boolean logged(String text) {
        // Only DEBUG entries under the ISARSDK tag count, matched by substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ISARSDK")) {
            if (item.type == Log.DEBUG && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static ISARRandomInfo work(String id) {
        // Fields are derived from the id, so 1002 gives the title "work 1002".
        ISARRandomInfo info = new ISARRandomInfo();
        info.resourceId = id;
        info.resourceTagTitle = "work " + id;
        info.themePicMd5 = "md5-" + id;
        return info;
    }

    private static List<String> ids(List<ISARRandomInfo> infos) {
        List<String> out = new ArrayList<>();
        for (ISARRandomInfo info : infos) {
            out.add(info.resourceId);
        }
        return out;
    }

    private static String firstBytes(File file, int n) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[n];
            // Does a single read of at most n bytes, and ISO-8859-1 maps each byte to one char. An
            // empty file makes read return -1, and the String constructor then throws.
            return new String(b, 0, in.read(b), "ISO-8859-1");
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
