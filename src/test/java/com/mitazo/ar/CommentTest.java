/*
 * Drives the app's comment features end to end under Robolectric, against a local test backend
 * reached through AppRun. Each test opens real screens, clicks their views and checks toasts,
 * preferences, list rows, map markers or what the server stored. Results between activities are
 * forwarded by hand with receiveResult. The helpers at the bottom either act through the UI (phone
 * sign-in, typing, sending, dragging) or call the backend directly over HTTP (register, comment,
 * post, get) to seed data and read it back. Asynchronous work is waited on with await, which moves
 * the paused main looper on in 100 ms steps while background threads get real time.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.AboutActivity;
import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.LoginActivity;
import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.activity.ThemeCommentActivity;
import com.albeno.ar.activity.ThemeCommentMapActivity;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.util.CookieUtil;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.widget.TouchXListView;
import com.albeno.sdk.model.ISARRandomInfo;
import com.amap.api.location.APSService;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments on a work: logging in from the AR page's comment dialog (phone with SMS
 * code, QQ, Weibo, WeChat), posting a comment, the list and the map of comments, chat from a
 * comment, the editor login; an expired login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

    /**
     * Runs before every test: it gets the backend, fakes a connected Wi-Fi network and makes the
     * location service unbindable.
     */
    @Before
    public void setUp() {
        // The returned backend is not kept here; later steps reach it again through
        // AppRun.backend().
        AppRun.backend();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so code that asks ConnectivityManager for
        // the active network finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // As on a phone: the manifest declares no AMap APSService, so binding to it fails and the
        // AMap client answers each request with an error (Robolectric would connect a null binder).
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), APSService.class));
    }

    @After
    public void tearDown() {
        // Logs out of the chat manager after each test, so a chat login made in one test does not
        // carry over into the next.
        EMChatManager.getInstance().logout(null);
    }

    @Test
    public void phoneLoginFromTheArPageRefusesAWrongCodeThenRegisters() throws Exception {
        HomeActivity home = arPageOf("1001");
        home.ISARClickWatchComponent();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_login_phone).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        PhoneRegistActivity phone = (PhoneRegistActivity) AppRun.launch(request);

        // Builds a fresh number for each run from a prefix and eight zero-padded random digits.
        // For example, Math.random() of 0.0123 gives 1230000, which pads to 01230000, so tel is
        // 13901230000.
        String tel = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        type(phone, tel);
        assertTrue(await(() -> AppRun.backend().lastSmsCode(tel) != null
                && !AppRun.prefs().getString("user_request_code_json", "").isEmpty(), 3000));
        TextView countdown = phone.findViewById(R.id.tv_phone_regist_request);
        // Just after the request, the countdown shows 60 or 59 seconds, depending on whether one
        // second has already ticked.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("重新获取(59|60)s"));
        AppRun.report(phone, "phone-code");
        String code = AppRun.backend().lastSmsCode(tel);

        // Back out and in again a little later: no new code yet, the countdown goes on from the
        // time the server gave (utc_tt, epoch ms).
        phone.findViewById(R.id.btn_phone_regist_header_return).performClick();
        // A real-time pause, so that the seconds left, counted from the server's timestamp, have
        // clearly dropped by the time the screen is opened again.
        Thread.sleep(2000);
        phone = (PhoneRegistActivity) AppRun.launch(request);
        type(phone, tel);
        String left = ((TextView) phone.findViewById(R.id.tv_phone_regist_request)).getText().toString();
        // The 45 to 58 s window leaves room for the 2 s pause plus the time spent in the earlier
        // steps. A value of 59 or 60 would mean the countdown had started over.
        assertTrue(left, left.matches("重新获取(4[5-9]|5[0-8])s"));
        // The code is unchanged, which shows that opening the screen again did not ask the server
        // for a new code.
        assertEquals(code, AppRun.backend().lastSmsCode(tel));

        // Picks a six-digit code that is sure to differ from the real one.
        type(phone, code.equals("000000") ? "111111" : "000000");
        assertTrue(await(() -> "登录失败".equals(latestToast()), 3000));
        // After a refused code, the field stays editable and the screen stays open, so the user
        // can try again.
        assertTrue(phone.findViewById(R.id.et_phone_regist_content).isEnabled());
        assertFalse(phone.isFinishing());

        type(phone, code);
        assertTrue(await(phone::isFinishing, 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        SharedPreferences sp = AppRun.prefs();
        assertTrue(sp.getBoolean("user_login_is_login", false));
        // The default name is the prefix followed by the last four digits of the number. With tel
        // 13901230000, substring(7) is 0000.
        assertEquals("用户" + tel.substring(7), sp.getString("user_login_name", ""));
        String userId = sp.getString("user_login_id", "");
        assertTrue(userId.startsWith("u"));

        // Robolectric does not pass results between activities, so the OK result is handed to the
        // AR page by hand. The page then starts the chat login that the next line waits for.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(await(() -> sp.getBoolean("user_login_is_login_hx", false), 3000));
        // The chat identity is the app's user id, which the server gives with a leading "u".
        assertEquals(userId, IdseeARApplication.getARInstance().getUserName());
        // Once logged in, the AR page opens the comment input dialog without another click.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_comment_input) != null, 3000));
    }

    @Test
    public void commentFromTheArPageShowsInTheListAndAnEmptyOneIsRefused() throws Exception {
        // Saves the zone and restores it in finally, because TimeZone.setDefault changes it for
        // the whole JVM and so for any later test.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            HomeActivity home = arPageOf("1002");
            home.ISARClickWatchComponent();
            AppRun.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
            signInByPhone(home);
            send(home, "");
            // The wait limit is in fake milliseconds, so a large limit costs real time only while
            // the condition is still false.
            assertTrue(await(() -> "请输入内容".equals(latestToast()), 120000));
            // ARFragment's client (its once-only option is never set on it) answers the first
            // request twice here: no permission, then no APSService. Both come at once.
            await(() -> false, 2000);
            // The list for this work must hold no comment id, which shows that the empty text
            // never reached the server.
            assertFalse(get("/api/app_user/comment?resource_id=1002").contains("app_comment_id"));

            home.ISARClickWatchComponent();
            AppRun.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
            // Uses the same pattern as the rows' time text, with two spaces between date and time.
            // The minute is taken both before and after sending, so a minute boundary crossed
            // during the send still matches one of the two.
            SimpleDateFormat minute = new SimpleDateFormat("MM-dd  HH:mm");
            String from = minute.format(new Date());
            send(home, "灯光真好看");
            assertTrue(await(() -> "评论成功".equals(latestToast()), 120000));
            List<String> when = Arrays.asList(from, minute.format(new Date()));

            Thread.sleep(400); // BtnUtil drops clicks less than 400 ms apart
            home.ISARClickWatchComponent();
            AppRun.idle();
            // The home option opens the map screen; its switch button then leads on to the list.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_home).performClick();
            ThemeCommentMapActivity map = (ThemeCommentMapActivity) AppRun.launch(shadowOf(home).getNextStartedActivity());
            map.findViewById(R.id.iv_comment_switch).performClick();
            ThemeCommentActivity list = (ThemeCommentActivity) AppRun.launch(shadowOf(map).getNextStartedActivity());
            assertTrue(await(() -> AppRun.texts(list).contains("灯光真好看"), 3000));
            AppRun.report(list, "comment-list");
            List<String> texts = AppRun.texts(list);
            // Within each row the texts come in the order city, time, content, so the two entries
            // before the content are the ones checked.
            int at = texts.indexOf("灯光真好看");
            assertEquals("北京", texts.get(at - 2));
            // shown in the phone's time zone (UserCommentUtil and the adapter shift by the same offset)
            assertTrue(texts.get(at - 1), when.contains(texts.get(at - 1)));

            TouchXListView rows = list.findViewById(R.id.lv_comment_country_content);
            // Position 1 is the first comment row, after the list header at 0. That row is the
            // user's own comment, so a toast appears and no chat screen starts.
            rows.performItemClick(rows.getChildAt(1), 1, 0);
            assertEquals("不能和自己聊天", latestToast());
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void listPagesOlderCommentsAndShowsTheLookerCount() throws Exception {
        // Seeds data through the backend instead of the UI: twelve comments by one user, then
        // looker records for two different user ids.
        String bob = register("bob");
        for (int i = 1; i <= 12; i++) {
            comment(bob, "1003", "第" + i + "条");
        }
        body(post(bob, "/api/looker/push/data", "resource_id", "1003", "app_user_id", "bob"));
        body(post(bob, "/api/looker/push/data", "resource_id", "1003", "app_user_id", "carol"));
        ThemeCommentActivity list = listOf("1003");
        TouchXListView rows = list.findViewById(R.id.lv_comment_country_content);
        // The first page holds ten rows, newest first, so the twelfth comment sits at index 0. The
        // title note shows the looker count of two.
        assertTrue(await(() -> items(rows).getCount() == 10, 3000));
        assertEquals("第12条", ((CommentInfo) items(rows).getItem(0)).content);
        assertEquals("2人围观", ((TextView) list.findViewById(R.id.tv_common_title_note)).getText().toString());

        // The footer is the last item of the header/footer wrapper, and its first child is the
        // load-more control.
        HeaderViewListAdapter all = (HeaderViewListAdapter) rows.getAdapter();
        ViewGroup footer = (ViewGroup) all.getView(all.getCount() - 1, null, rows);
        footer.getChildAt(0).performClick();
        assertTrue(await(() -> items(rows).getCount() == 12, 3000));
        // The second page appends the two oldest comments, with the first one landing at index 11.
        // The control then hides because nothing is left to load.
        assertEquals("第1条", ((CommentInfo) items(rows).getItem(11)).content);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());

        // the city tab before any location fix: asking it for older comments ends the load
        list.findViewById(R.id.tv_comment_oval_left_tongcheng).performClick();
        TouchXListView city = list.findViewById(R.id.lv_comment_city_content);
        HeaderViewListAdapter cityAll = (HeaderViewListAdapter) city.getAdapter();
        ((ViewGroup) cityAll.getView(cityAll.getCount() - 1, null, city)).getChildAt(0).performClick();
        // isNormalState turning true means the city list has left its loading state, even though
        // it had no location to ask with.
        assertTrue(await(city::isNormalState, 1000));
    }

    @Test
    public void mapShowsCommentMarkersAndSwitchesToTheListAndBack() throws Exception {
        // The comment helper always posts at latitude 31.23 and longitude 121.47, which is the
        // point markerAt looks for below.
        comment(register("bob"), "1004", "上海见");
        ActivityController<ThemeCommentMapActivity> controller = Robolectric.buildActivity(
                ThemeCommentMapActivity.class, screenIntent(ThemeCommentMapActivity.class, "1004")).setup();
        // A phone gives the window focus after onResume (Robolectric does not); the screen sets its
        // camera listener then, and the user's drag makes it ask for the comments in view.
        controller.windowFocusChanged(true);
        ThemeCommentMapActivity map = controller.get();
        AMap aMap = ((MapView) map.findViewById(R.id.comment_mapview)).getMap();
        // A 60-pixel drag is enough to move the camera, so the screen asks the backend for the
        // comments in view.
        drag(map.findViewById(R.id.comment_mapview), 60);
        assertTrue(await(() -> markerAt(aMap, 31.23, 121.47), 15000));
        AppRun.report(map, "comment-map");

        map.findViewById(R.id.iv_comment_switch).performClick();
        Intent toList = shadowOf(map).getNextStartedActivity();
        ThemeCommentActivity list = (ThemeCommentActivity) AppRun.launch(toList);
        assertTrue(await(() -> AppRun.texts(list).contains("上海见"), 3000));
        list.findViewById(R.id.iv_comment_switch).performClick();
        // Switching from the list finishes it, and its result, passed back by hand, leaves the map
        // open.
        assertTrue(list.isFinishing());
        shadowOf(map).receiveResult(toList, shadowOf(list).getResultCode(), null);
        assertFalse(map.isFinishing());

        map.findViewById(R.id.iv_comment_switch).performClick();
        toList = shadowOf(map).getNextStartedActivity();
        ThemeCommentActivity again = (ThemeCommentActivity) AppRun.launch(toList);
        // Leaving the list with the back button gives a result that makes the map finish as well.
        again.findViewById(R.id.ib_common_title_back).performClick();
        shadowOf(map).receiveResult(toList, shadowOf(again).getResultCode(), null);
        assertTrue(map.isFinishing());
    }

    @Test
    public void tappingACommentOpensTheChatWithItsAuthor() throws Exception {
        String bob = register("bob");
        comment(bob, "1001", "找我聊");
        ThemeCommentActivity list = listOf("1001");
        TouchXListView rows = list.findViewById(R.id.lv_comment_country_content);
        assertTrue(await(() -> items(rows).getCount() > 0, 3000));
        CommentInfo first = (CommentInfo) items(rows).getItem(0);
        assertEquals("找我聊", first.content);
        // Position 1 skips the header and matches item 0, as the userId check on the chat extra
        // below confirms.
        rows.performItemClick(rows.getChildAt(1), 1, 0);

        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(first.userId, ((CommentInfo) chat.getSerializableExtra("comment_info")).userId);
        Activity screen = AppRun.launch(chat);
        // The chat screen's title shows the comment author's name.
        assertEquals(first.name, ((TextView) screen.findViewById(R.id.tv_common_title_name)).getText().toString());
        AppRun.report(screen, "comment-chat");
    }

    @Test
    public void editorLogsInWithTheRightPasswordOnlyAndLogsOut() {
        Activity about = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        about.findViewById(R.id.rl_about_login).performClick();
        Intent request = shadowOf(about).getNextStartedActivity();
        LoginActivity login = (LoginActivity) AppRun.launch(request);
        ((EditText) login.findViewById(R.id.tv_login_name)).setText("mitazo");
        ((EditText) login.findViewById(R.id.tv_login_password)).setText("wrong");
        login.findViewById(R.id.rl_login_btn).performClick();
        // Uses AppRun.waitFor here in place of the local await.
        assertTrue(AppRun.waitFor(() -> login.findViewById(R.id.rl_login_error).getVisibility() == View.VISIBLE, 3000));
        assertEquals("用户名或密码错误", ((TextView) login.findViewById(R.id.tv_login_error)).getText().toString());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.tv_login_password)).setText("mitazo123");
        login.findViewById(R.id.rl_login_btn).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing, 3000));
        // Both the result code and the result intent of the login screen are forwarded to the
        // about screen.
        shadowOf(about).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TextView name = about.findViewById(R.id.tv_about_creator_login_name);
        assertEquals("mitazo", name.getText().toString());
        assertTrue(AppRun.prefs().getBoolean("login_result", false));

        about.findViewById(R.id.rl_about_login).performClick();
        // Tapping the login row again while logged in opens a logout dialog, and this confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_editor_logout_ok).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.prefs().getBoolean("login_result", true), 3000));
        // After logout the label goes back to its string resource and the preference turns false.
        assertEquals(about.getString(R.string.view_set_creator_login), name.getText().toString());
    }

    @Test
    public void socialLoginsRegisterThroughTheSignInStandIns() throws Exception {
        HomeActivity home = startHome();
        SharedPreferences sp = AppRun.prefs();
        // A one-element array, so the dialog's callback lambda can count how often it runs.
        int[] done = new int[1];
        int[] ids = {R.id.tv_dlg_comment_login_qq, R.id.tv_dlg_comment_login_weibo, R.id.tv_dlg_comment_login_weixin};
        String[] names = {"QQ用户", "微博用户", "微信用户"};
        for (int i = 0; i < 3; i++) {
            // Resets the flag before each round, so the check at the end proves this round's chat
            // login set it.
            sp.edit().putBoolean("user_login_is_login_hx", false).commit();
            // Opens the login dialog directly with a callback, without going through the AR page.
            home.showUserCommentLoginDialog(() -> done[0]++);
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            Intent request = shadowOf(home).getNextStartedActivity();
            if (request != null) { // QQ and Weibo are the app's own sign-in screens; WeChat answers in place
                Activity signIn = AppRun.launch(request);
                assertTrue(signIn.isFinishing());
                shadowOf(home).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            }
            // Copies the round count for the lambda. done equal to n means the callback ran
            // exactly once in this round.
            final int n = i + 1;
            assertTrue(await(() -> done[0] == n, 3000));
            assertTrue(sp.getString("user_login_name", ""), sp.getString("user_login_name", "").startsWith(names[i]));
            assertTrue(sp.getBoolean("user_login_is_login_hx", false));
        }
    }

    @Test
    public void anExpiredLoginAsksAgain() throws Exception {
        HomeActivity home = arPageOf("1001");
        home.ISARClickWatchComponent();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
        signInByPhone(home);
        // The server no longer knows the session: its cookie has gone.
        CookieUtil.clearCommentCookie(EyegicCookieStore.getInstance(RuntimeEnvironment.getApplication()));
        send(home, "还在吗");
        // The failed send clears the app's login flag, which means the server refused the session.
        assertTrue(await(() -> !AppRun.prefs().getBoolean("user_login_is_login", true), 120000));
        // The comment was not stored under the work.
        assertFalse(get("/api/app_user/comment?resource_id=1001").contains("还在吗"));
        Thread.sleep(400); // BtnUtil drops clicks less than 400 ms apart
        home.ISARClickWatchComponent();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
        // Opening the comment dialog again offers the phone login, because the user now counts as
        // logged out.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_login_phone).isShown());
    }

    // ------------------------------------------------------------------ helpers

    /** What ARFragment and the map screen put in the intent of a comment screen. */
    private static Intent screenIntent(Class<?> screen, String resourceId) throws Exception {
        // Takes the first object of the array that the random endpoint returns for this id; an
        // empty array would throw a JSONException.
        JSONObject work = new JSONArray(get("/api/resource/random/" + resourceId)).getJSONObject(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("resource_id", resourceId);
        intent.putExtra("resource_md5", work.getString("md5"));
        intent.putExtra("theme_icon", work.getString("mediaSrc"));
        intent.putExtra("theme_name", work.getString("resourceTagTitle"));
        intent.putExtra("theme_share", work.getString("look_stats_share_url"));
        intent.putExtra("theme_title", work.getJSONArray("look_share_title").getString(0));
        return intent;
    }

    private static ThemeCommentActivity listOf(String resourceId) throws Exception {
        return (ThemeCommentActivity) AppRun.launch(screenIntent(ThemeCommentActivity.class, resourceId));
    }

    /**
     * Unwraps the header/footer adapter, so counts and getItem indices cover only the comments.
     */
    private static ListAdapter items(TouchXListView rows) {
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
    }

    /** Drags the map dx pixels to the right, as a finger would. */
    private static void drag(View view, int dx) {
        // All events share one down time. Their event times follow uptimeMillis, which moves on as
        // the looper is idled.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sends six moves 16 ms apart, each dx/6 further on. For dx 60 the finger passes x+10,
        // x+20 and so on up to x+60, then lifts there.
        for (int i = 1; i <= 6; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 6f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static boolean markerAt(AMap aMap, double lat, double lon) {
        for (Marker marker : aMap.getMapScreenMarkers()) {
            // A marker counts if it lies within 0.05 degrees of the point in both latitude and
            // longitude.
            if (Math.abs(marker.getPosition().latitude - lat) < 0.05 && Math.abs(marker.getPosition().longitude - lon) < 0.05) {
                return true;
            }
        }
        return false;
    }

    private static HomeActivity startHome() {
        // Sets pre_show_splash to false before launch. The cast requires AppRun.follow to end on a
        // HomeActivity.
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        return (HomeActivity) AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
    }

    /** The AR page of a work opened from a list (as Discover does), after the start. */
    private static HomeActivity arPageOf(String resourceId) throws Exception {
        HomeActivity home = startHome();
        JSONObject work = new JSONArray(get("/api/resource/random/" + resourceId)).getJSONObject(0);
        // Hands the work to the page as a list entry at index 0, then waits up to 5000 fake ms
        // until the page holds its info.
        home.onTargetFromRandom(new ISARRandomInfo(work), 0);
        assertTrue(await(() -> home.getRandomInfo() != null, 5000));
        return home;
    }

    /** With the login dialog up: phone login, code from the SMS stand-in, chat login. */
    private static void signInByPhone(HomeActivity home) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_login_phone).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        PhoneRegistActivity phone = (PhoneRegistActivity) AppRun.launch(request);
        // Uses a "138" prefix, so these numbers never collide with the "139" numbers of the first
        // test.
        String tel = "138" + String.format("%08d", (int) (Math.random() * 1e8));
        type(phone, tel);
        assertTrue(await(() -> AppRun.backend().lastSmsCode(tel) != null, 3000));
        // The code is typed into the same field and sent with the same button that asked for it.
        type(phone, AppRun.backend().lastSmsCode(tel));
        assertTrue(await(phone::isFinishing, 3000));
        // The result is handed back by hand, which starts the chat login; the flag marks that it
        // finished.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(await(() -> AppRun.prefs().getBoolean("user_login_is_login_hx", false), 3000));
    }

    /** Writes text in the AR page's comment dialog (it shows after login) and sends it. */
    private static void send(HomeActivity home, String text) {
        // Requires the dialog both to have the input field and to be showing, so a dialog that was
        // found but dismissed does not count.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_comment_input) != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_comment_input)).setText(text);
        try {
            Thread.sleep(400); // typing takes a moment; BtnUtil drops clicks less than 400 ms apart
        } catch (InterruptedException ignored) {
        }
        input.findViewById(R.id.tv_comment_send).performClick();
        AppRun.idle();
    }

    /** Types into the phone screen's field and taps its button. */
    private static void type(PhoneRegistActivity phone, String text) {
        // One field and one button serve both steps: first the phone number, then the SMS code.
        EditText input = phone.findViewById(R.id.et_phone_regist_content);
        input.setText(text);
        phone.findViewById(R.id.rl_phone_regist_btn).performClick();
        AppRun.idle();
    }

    /** The text of the last toast: a plain one, or the status toast's label. */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet.
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A status toast carries a custom view with this label; a plain toast has no such view, so
        // its own text is used instead.
        TextView status = view == null ? null : view.findViewById(R.id.tv_dlg_staus);
        return status != null ? status.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static String get(String path) throws Exception {
        // Opens a plain GET request and returns the response body as text.
        return body((HttpURLConnection) new URL(AppRun.backend().getBaseUrl() + path).openConnection());
    }

    /** Runs the main looper with the clock moving on (timers, AMap's own messages), up to fakeMs. */
    private static boolean await(BooleanSupplier condition, long fakeMs) {
        // Each round moves fake time on by 100 ms. For example, fakeMs 3000 gives 30 rounds: 3 s
        // of fake time and about 0.6 s of real sleep. With fakeMs 0 the loop is skipped and the
        // condition is checked once.
        for (long t = 0; t < fakeMs; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep lets background threads, such as HTTP calls, make progress,
                // because idling the looper only runs main-thread work.
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // Checks the condition one last time after the final round.
        return condition.getAsBoolean();
    }

    /** A user signed in on the server by a WeChat login of its own; returns its session cookie. */
    private static String register(String who) throws Exception {
        // The random UUID suffix makes each call create a new user.
        String uid = who + UUID.randomUUID();
        HttpURLConnection c = post(null, "/api/app_user/registogin", "st", "1", "sa", "wx_" + uid, "uid", uid);
        // Keeps only the name=value part before the first semicolon, ready to be sent back as a
        // Cookie header. A response without Set-Cookie would throw here.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        // Reads the body so the exchange completes.
        body(c);
        return cookie;
    }

    private static void comment(String cookie, String resourceId, String text) throws Exception {
        // comment_date is in seconds, not milliseconds.
        body(post(cookie, "/api/app_user/comment", "resource_id", resourceId, "content", text,
                "lon", "121.47", "lat", "31.23", "country", "中国", "province", "上海", "city", "上海",
                "comment_date", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static HttpURLConnection post(String cookie, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Parameters come in key, value pairs, so an odd count throws at params[i + 1]. Keys are
        // written as given, and values are URL-encoded in UTF-8.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // With a null cookie no Cookie header is sent; register relies on this.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Asserts status 200 before returning, leaving headers and body for the caller to read.
        assertEquals(200, c.getResponseCode());
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so only successful bodies are returned.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }
}
