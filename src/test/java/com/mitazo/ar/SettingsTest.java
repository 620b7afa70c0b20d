/*
 * Drives the settings screens through Robolectric: each test starts activities through AppRun,
 * clicks rows by view id, and checks views, shared preferences, toasts, started intents and the
 * feedback the backend recorded. setUp runs before every test. It prepares the backend, turns the
 * splash flag off so a start through ActivityMain reaches Home, and removes any editor cookie.
 * tearDown logs the chat manager out. The helpers at the end start Home, switch it to the Set tab,
 * count history rows, look for the editor cookie, fill and submit the feedback form, and read the
 * backend's private feedback list by reflection. Tests share state only through preferences, the
 * cookie store and that backend object.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.albeno.ar.activity.AboutActivity;
import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.FeedActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.LoginActivity;
import com.albeno.ar.activity.SetActivity;
import com.albeno.ar.activity.ViewAlbumActivity;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.huanxinchat.ChatMessageListActivity;
import com.albeno.ar.util.CookieUtil;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.sdk.util.HDARConstants;
import com.easemob.chat.EMChatManager;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: Home's Set tab and SetActivity, the about and feedback screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() {
        // Called before any activity starts; the feedback helpers call AppRun.backend() again to
        // reach the same server object.
        AppRun.backend();
        // With pre_show_splash false, ActivityMain leads straight to Home, as StartTest's
        // later-start case shows. commit() writes the value synchronously, before the first
        // activity reads it.
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        // the editor session of an earlier test is gone, as a new run would find it
        CookieUtil.clearEditorCookie(EyegicCookieStore.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // Ends any chat session a test opened, such as the one the personal-entry test reaches, so
        // it does not carry into the next test.
        EMChatManager.getInstance().logout(null);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void cacheSizeShowsInMbAndClearingEmptiesCachesHistoryAndEtags() throws Exception {
        HomeActivity home = startHome();
        File big = new File(HDARConstants.APP_CACHE_DIRECTORY, "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 5 * 512 * 1024 = 2,621,440 bytes, and 2,621,440 / 1,048,576 = 2.5, so the label
            // should read 2.5. setLength sizes the file without writing content.
            f.setLength(5 * 512 * 1024);  // 2.5 MB
        }
        // One history row with only the MD5 column set, so that clearing has a row to delete and
        // historyRows must then drop to 0.
        ContentValues row = new ContentValues();
        row.put(DBHelper.TableColumns.MD5, "abc");
        home.getContentResolver().insert(DBHelper.CONTENT_URI, row);
        Context app = RuntimeEnvironment.getApplication();
        // One entry in the etag preferences file, which clearing must leave empty.
        app.getSharedPreferences("albeno_ar_etag", Context.MODE_PRIVATE).edit().putString("u", "e1").commit();

        setTab(home);
        TextView size = home.findViewById(R.id.tv_set_cachesize);
        // The expected text uses String.format("%.1f", 2.5f), so it follows the default locale's
        // decimal separator. waitFor polls for up to 5000 ms because the label may update after
        // the tab appears.
        assertTrue(AppRun.waitFor(() -> size.getText().toString().equals(String.format("%.1f", 2.5f)), 5000));
        AppRun.report(home, "set-tab");

        // The clear row only opens a confirmation dialog; clicking its OK view starts the
        // clearing.
        home.findViewById(R.id.rl_set_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        // After clearing, the label shows "0" with no decimal place, unlike the one-decimal format
        // of a non-zero size.
        assertTrue(AppRun.waitFor(() -> !big.exists() && size.getText().toString().equals("0"), 5000));
        assertEquals(0, historyRows(home));
        assertTrue(app.getSharedPreferences("albeno_ar_etag", Context.MODE_PRIVATE).getAll().isEmpty());
        // Only the contents go; the cache directory itself must still exist afterwards.
        assertTrue(new File(HDARConstants.APP_CACHE_DIRECTORY).isDirectory());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        HomeActivity home = startHome();
        setTab(home);
        home.findViewById(R.id.rl_set_feedback).performClick();
        // The intent Home started is launched through AppRun, so FeedActivity runs as a live
        // activity rather than only being recorded.
        FeedActivity feed = (FeedActivity) AppRun.launch(shadowOf(home).getNextStartedActivity());
        ((EditText) feed.findViewById(R.id.et_feed_info)).setText("someone@example.com");
        ((EditText) feed.findViewById(R.id.et_feed_content)).setText("The scan is slow");
        feed.findViewById(R.id.btn_feed_done).performClick();

        // Finishing the activity is the success signal; the success toast is checked after it.
        assertTrue(AppRun.waitFor(feed::isFinishing, 5000));
        assertEquals(feed.getString(R.string.view_feed_send_success), ShadowToast.getTextOfLatestToast());
        // The most recent map the backend recorded, with the contact under "email" and the text
        // under "content".
        Map<?, ?> sent = lastFeedback();
        assertEquals("someone@example.com", sent.get("email"));
        assertEquals("The scan is slow", sent.get("content"));
    }

    @Test
    public void aboutShowsVersionAndTenTapsToggleTheErrorRecordIcon() {
        HomeActivity home = startHome();
        setTab(home);
        home.findViewById(R.id.rl_set_about).performClick();
        AboutActivity about = (AboutActivity) AppRun.launch(shadowOf(home).getNextStartedActivity());
        TextView ver = about.findViewById(R.id.tv_about_ver);
        // startsWith allows more text after the formatted system name with version "1.0".
        assertTrue(ver.getText().toString().startsWith(about.getString(R.string.view_about_system_name, "1.0")));

        // Nine taps must leave the flag unset; only the tenth switches it.
        for (int i = 0; i < 9; i++) {
            ver.performClick();
        }
        assertFalse(AppRun.prefs().getBoolean("pre_is_show_error_record_icon", false));
        ver.performClick();
        assertTrue(AppRun.prefs().getBoolean("pre_is_show_error_record_icon", false));
        // Lets pending main-thread work run so the toast from the tenth tap is the latest one.
        AppRun.idle();
        assertEquals(about.getString(R.string.ar_switch_show_tip), ShadowToast.getTextOfLatestToast());
        ver.performClick();  // an 11th quick tap only repeats the state
        assertTrue(AppRun.prefs().getBoolean("pre_is_show_error_record_icon", false));

        // A fresh AboutActivity counts taps from zero, so ten taps there switch the saved true
        // back to false. The default of true in the assertion means a missing key would fail it.
        AboutActivity again = (AboutActivity) AppRun.launch(new Intent(about, AboutActivity.class));
        for (int i = 0; i < 10; i++) {
            again.findViewById(R.id.tv_about_ver).performClick();
        }
        assertFalse(AppRun.prefs().getBoolean("pre_is_show_error_record_icon", true));
    }

    @Test
    public void aboutEditorLogsInThroughLoginActivityAndLogsOut() {
        // Started on its own, without Home, because only the about screen takes part.
        AboutActivity about = (AboutActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        TextView name = about.findViewById(R.id.tv_about_creator_login_name);
        about.findViewById(R.id.rl_about_login).performClick();
        // The recorded intent is kept and passed to receiveResult later so Robolectric can match
        // it to its request code.
        Intent toLogin = shadowOf(about).getNextStartedActivityForResult().intent;
        LoginActivity login = (LoginActivity) AppRun.launch(toLogin);
        ((EditText) login.findViewById(R.id.tv_login_name)).setText("mitazo");
        ((EditText) login.findViewById(R.id.tv_login_password)).setText("mitazo123");
        login.findViewById(R.id.rl_login_btn).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing, 5000));
        // Robolectric does not carry a result from one activity to another by itself, so
        // LoginActivity's result code and intent are handed to About by hand.
        shadowOf(about).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // A successful login shows the name, saves login_result as true and stores an editor_id
        // cookie.
        assertEquals("mitazo", name.getText().toString());
        assertTrue(AppRun.prefs().getBoolean("login_result", false));
        assertTrue(hasEditorCookie(about));

        // When logged in, the same row opens a logout confirmation instead of LoginActivity.
        about.findViewById(R.id.rl_about_login).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dlg_editor_logout_ok).performClick();
        assertTrue(AppRun.waitFor(() -> name.getText().toString().equals(about.getString(R.string.view_set_creator_login)), 5000));
        // The default of true means only a stored false passes.
        assertFalse(AppRun.prefs().getBoolean("login_result", true));
        assertFalse(hasEditorCookie(about));
    }

    @Test
    public void aboutServerChoiceSavesTheSettingAndRestartsHome() {
        // An existing Home is built and set up first, so the restart below has an old task to
        // clear; that Home is destroyed later in the test.
        ActivityController<HomeActivity> old = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        AppRun.idle();
        AboutActivity about = (AboutActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        about.findViewById(R.id.tv_server).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radiogroup)).check(R.id.radiobutton2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        // The null default separates a saved empty string from a missing key; the second radio
        // button stores an empty base_url together with its server_flag value.
        assertEquals("", AppRun.prefs().getString("base_url", null));
        assertEquals("\u79fb\u52a8", AppRun.prefs().getString("server_flag", null));
        Intent restart = shadowOf(about).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly NEW_TASK plus CLEAR_TASK, so Home starts in a fresh task with nothing beneath
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // Android creates the new Home, then destroys the old one (the stand-in answers the new Home)
        AppRun.backend();
        // The new Home exists before the old one is destroyed, so the old one's teardown runs
        // while the new one is live; the checks that follow show the new Home still shows its
        // tabs.
        HomeActivity home = (HomeActivity) AppRun.launch(restart);
        old.pause().stop().destroy();
        AppRun.idle();
        assertTrue(home.findViewById(R.id.iv_home_overlay_set).isShown());
        setTab(home);
        assertTrue(home.findViewById(R.id.rl_set_about).isShown());
    }

    @Test
    public void albumRowOpensViewAlbum() {
        HomeActivity home = startHome();
        setTab(home);
        home.findViewById(R.id.rl_set_fromalbum).performClick();
        assertEquals(ViewAlbumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // SetActivity has its own album row with a different id, rl_set_from_album, which must
        // lead to the same screen.
        SetActivity set = (SetActivity) AppRun.launch(new Intent(home, SetActivity.class));
        set.findViewById(R.id.rl_set_from_album).performClick();
        assertEquals(ViewAlbumActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageSwitchRestartsHomeInTheChosenLocale() {
        SetActivity set = (SetActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        // The language dialog is opened by calling the method directly rather than through a row.
        set.showLanguageDlg();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set_switch_en).performClick();

        // Choosing English stores 3 under app_state_switch_language; the default of 0 makes a
        // missing key fail.
        assertEquals(3, AppRun.prefs().getInt("app_state_switch_language", 0));
        Intent restart = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        Activity home = AppRun.launch(restart);
        assertEquals(HomeActivity.class, home.getClass());
        // The relaunched Home's resource configuration must carry the English locale.
        assertEquals(Locale.ENGLISH, home.getResources().getConfiguration().locale);
    }

    @Test
    public void personalEntryAsksForMobileDataThenLoginAndOpensTheChatList() {
        HomeActivity home = startHome();
        setTab(home);
        home.findViewById(R.id.rl_set_personal).performClick();
        // Lets the click's work run so the connection dialog is showing.
        AppRun.idle();
        // off Wi-Fi: the mobile-data question first; its answer is kept
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dlg_connection_alert_ok).performClick();
        // Answering OK keeps the choice as app_state_use_rate_download = true.
        assertTrue(AppRun.prefs().getBoolean("app_state_use_rate_download", false));
        // The login dialog follows the connection question; assertNotNull checks that it is the
        // login dialog before clicking its option.
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull(login.findViewById(R.id.tv_dlg_comment_login_weixin));
        login.findViewById(R.id.tv_dlg_comment_login_weixin).performClick();

        // Login finishes asynchronously, so the test polls for up to 10000 ms.
        // peekNextStartedActivity does not remove the intent, so getNextStartedActivity still
        // returns it.
        assertTrue(AppRun.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
        assertEquals(ChatMessageListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppRun.prefs().getBoolean("user_login_is_login", false));
    }

    @Test
    public void wifiOnlySwitchIsStoredAndSendsThePersonalEntryToSettings() {
        SetActivity set = (SetActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        // The switch states are stored by calling saveCheckBoxState directly with each key and
        // value.
        set.saveCheckBoxState("app_state_use_wifi_download", true);
        set.saveCheckBoxState("app_state_use_ar_audio_effect", false);
        assertTrue(AppRun.prefs().getBoolean("app_state_use_wifi_download", false));
        assertFalse(AppRun.prefs().getBoolean("app_state_use_ar_audio_effect", true));

        HomeActivity home = startHome();
        setTab(home);
        home.findViewById(R.id.rl_set_personal).performClick();
        AppRun.idle();
        // With Wi-Fi-only on, the connection dialog offers a settings link, and that link must
        // open SetActivity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dlg_connection_tip_set).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ rules and refused cases

    @Test
    public void feedbackRefusesEmptyTextAndBadContact() throws Exception {
        FeedActivity feed = (FeedActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class));
        // The count taken before submitting must be unchanged at the end, so no refused form
        // reaches the backend.
        int before = feedbackCount();
        // Worked cases: empty contact gives the empty-content message, "not-a-contact" and the
        // four digits "1234" give the contact error, and the five digits "12345" pass the contact
        // check while whitespace-only text counts as empty.
        assertEquals(feed.getString(R.string.view_feed_null_content), submit(feed, "", "text"));
        assertEquals(feed.getString(R.string.view_feed_error_email), submit(feed, "not-a-contact", "text"));
        assertEquals(feed.getString(R.string.view_feed_error_email), submit(feed, "1234", "text"));
        assertEquals(feed.getString(R.string.view_feed_null_content), submit(feed, "12345", "  "));
        assertFalse(feed.isFinishing());
        assertEquals(before, feedbackCount());
    }

    @Test
    public void aboutTreatsASavedLoginWithoutCookieAsLoggedOut() {
        // A saved login with a name but no editor cookie, since setUp removed the cookie.
        AppRun.prefs().edit().putBoolean("login_result", true).putString("login_name", "mitazo").commit();
        AboutActivity about = (AboutActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertEquals(about.getString(R.string.view_set_creator_login),
                ((TextView) about.findViewById(R.id.tv_about_creator_login_name)).getText().toString());
        // Opening About resets login_result to false when the cookie is missing.
        assertFalse(AppRun.prefs().getBoolean("login_result", true));
    }

    @Test
    public void rateRowWorksInHomeSetTabAndInSetActivity() {
        HomeActivity home = startHome();
        setTab(home);
        home.findViewById(R.id.rl_set_rate).performClick();
        AppRun.idle();
        // The expected toast is the message for when no market app takes the rating request.
        assertEquals(home.getString(R.string.msg_no_market_app), ShadowToast.getTextOfLatestToast());

        SetActivity set = (SetActivity) AppRun.launch(new Intent(home, SetActivity.class));
        // Cleared so the next check cannot pass on the toast Home already showed.
        ShadowToast.reset();
        set.findViewById(R.id.rl_set_rate).performClick();
        AppRun.idle();
        assertEquals(home.getString(R.string.msg_no_market_app), ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.rl_set_feedback).performClick();
        assertEquals(FeedActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static HomeActivity startHome() {
        // The launcher intent is followed and the result cast to HomeActivity; the cast holds
        // because setUp turned the splash flag off.
        return (HomeActivity) AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
    }

    private static void setTab(HomeActivity home) {
        // The Set overlay icon switches Home to the Set tab; idle lets the tab show before its
        // rows are used.
        home.findViewById(R.id.iv_home_overlay_set).performClick();
        AppRun.idle();
    }

    private static int historyRows(Activity activity) {
        // A null projection and selection count every row; try-with-resources closes the cursor.
        try (Cursor c = activity.getContentResolver().query(DBHelper.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static boolean hasEditorCookie(Context context) {
        // Any cookie named editor_id counts, whatever its value.
        for (Cookie cookie : EyegicCookieStore.getInstance(context).getCookies()) {
            if (cookie.getName().equals("editor_id")) {
                return true;
            }
        }
        return false;
    }

    private static String submit(FeedActivity feed, String contact, String text) {
        ((EditText) feed.findViewById(R.id.et_feed_info)).setText(contact);
        ((EditText) feed.findViewById(R.id.et_feed_content)).setText(text);
        // Each call clicks done and returns the latest toast text, which for a refused form is the
        // reason it was refused.
        feed.findViewById(R.id.btn_feed_done).performClick();
        AppRun.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the server stand-in holds: it keeps the feedback it was sent in memory. */
    private static List<Map<?, ?>> feedback() throws Exception {
        // The field is private, so reflection with setAccessible reads it from the backend object;
        // the cast is unchecked.
        Field f = BackendServer.class.getDeclaredField("feedback");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Map<?, ?>> list = (List<Map<?, ?>>) f.get(AppRun.backend());
        return list;
    }

    private static int feedbackCount() throws Exception {
        return feedback().size();
    }

    private static Map<?, ?> lastFeedback() throws Exception {
        List<Map<?, ?>> list = feedback();
        // Takes the last entry; this throws on an empty list, so a test fails if nothing was sent.
        return list.get(list.size() - 1);
    }
}
