package com.mitazo.ar;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.activity.ThemeCommentActivity;
import com.albeno.ar.activity.ThemeCommentMapActivity;
import com.albeno.sdk.model.ISARRandomInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

    @Before
    public void setUp() {
        AppRun.backend();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void phoneLoginFromTheArPageRefusesAWrongCodeThenRegisters() throws Exception {
        HomeActivity home = arPageOf("1001");
        home.ISARClickWatchComponent();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_login_phone).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        PhoneRegistActivity phone = (PhoneRegistActivity) AppRun.launch(request);

        String tel = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        type(phone, tel);
        assertTrue(await(() -> AppRun.backend().lastSmsCode(tel) != null
                && !AppRun.prefs().getString("user_request_code_json", "").isEmpty(), 3000));
        TextView countdown = phone.findViewById(R.id.tv_phone_regist_request);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("重新获取(59|60)s"));
        AppRun.report(phone, "phone-code");

        String code = AppRun.backend().lastSmsCode(tel);
        type(phone, code.equals("000000") ? "111111" : "000000");
        assertTrue(await(() -> "登录失败".equals(latestToast()), 3000));
        assertTrue(phone.findViewById(R.id.et_phone_regist_content).isEnabled());
        assertFalse(phone.isFinishing());

        type(phone, code);
        assertTrue(await(phone::isFinishing, 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        SharedPreferences sp = AppRun.prefs();
        assertTrue(sp.getBoolean("user_login_is_login", false));
        assertEquals("用户" + tel.substring(7), sp.getString("user_login_name", ""));
        String userId = sp.getString("user_login_id", "");
        assertTrue(userId.startsWith("u"));

        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(await(() -> sp.getBoolean("user_login_is_login_hx", false), 3000));
        assertEquals(userId, IdseeARApplication.getARInstance().getUserName());
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_comment_input) != null, 3000));
    }

    public void commentFromTheArPageShowsInTheListAndAnEmptyOneIsRefused() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            HomeActivity home = arPageOf("1002");
            home.ISARClickWatchComponent();
            AppRun.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
            signInByPhone(home);
            send(home, "");
            assertTrue(await(() -> "请输入内容".equals(latestToast()), 30000));

            Thread.sleep(400);
            home.ISARClickWatchComponent();
            AppRun.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
            send(home, "灯光真好看");
            long t0 = android.os.SystemClock.uptimeMillis();
            boolean okc = await(() -> "评论成功".equals(latestToast()), 120000);
            System.out.println("PROBE took " + (android.os.SystemClock.uptimeMillis() - t0));
            System.out.println("PROBE toast " + latestToast());
            assertTrue(okc);
            String when = new SimpleDateFormat("MM-dd  HH:mm").format(new Date());

            Thread.sleep(400);
            home.ISARClickWatchComponent();
            AppRun.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_home).performClick();
            ThemeCommentMapActivity map = (ThemeCommentMapActivity) AppRun.launch(shadowOf(home).getNextStartedActivity());
            map.findViewById(R.id.iv_comment_switch).performClick();
            ThemeCommentActivity list = (ThemeCommentActivity) AppRun.launch(shadowOf(map).getNextStartedActivity());
            assertTrue(await(() -> AppRun.texts(list).contains("灯光真好看"), 3000));
            AppRun.report(list, "comment-list");
            List<String> texts = AppRun.texts(list);
            int at = texts.indexOf("灯光真好看");
            assertEquals("北京", texts.get(at - 2));
            assertEquals(when, texts.get(at - 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void probeLoc() {
        final java.util.List<com.amap.api.location.AMapLocation> got = new java.util.ArrayList<>();
        com.amap.api.location.AMapLocationClient c = new com.amap.api.location.AMapLocationClient(RuntimeEnvironment.getApplication());
        com.amap.api.location.AMapLocationClientOption o = new com.amap.api.location.AMapLocationClientOption();
        o.setLocationMode(com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        o.setOnceLocation(true);
        c.setLocationOption(o);
        c.setLocationListener(l -> { got.add(l); c.stopLocation(); });
        for (int k = 1; k <= 3; k++) {
            c.startLocation();
            long t0 = android.os.SystemClock.uptimeMillis();
            final int n = k;
            await(() -> got.size() >= n, 90000);
            System.out.println("PROBE loc " + k + " after " + (android.os.SystemClock.uptimeMillis() - t0) + " got " + got.size());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The AR page of a work opened from a list (as Discover does), after the start. */
    private static HomeActivity arPageOf(String resourceId) throws Exception {
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        HomeActivity home = (HomeActivity) AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        JSONObject work = new JSONArray(get("/api/resource/random/" + resourceId)).getJSONObject(0);
        home.onTargetFromRandom(new ISARRandomInfo(work), 0);
        assertTrue(await(() -> home.getRandomInfo() != null, 5000));
        return home;
    }

    /** With the login dialog up: phone login, code from the SMS stand-in, chat login. */
    private static void signInByPhone(HomeActivity home) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_login_phone).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        PhoneRegistActivity phone = (PhoneRegistActivity) AppRun.launch(request);
        String tel = "138" + String.format("%08d", (int) (Math.random() * 1e8));
        type(phone, tel);
        assertTrue(await(() -> AppRun.backend().lastSmsCode(tel) != null, 3000));
        type(phone, AppRun.backend().lastSmsCode(tel));
        assertTrue(await(phone::isFinishing, 3000));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(await(() -> AppRun.prefs().getBoolean("user_login_is_login_hx", false), 3000));
    }

    /** Writes text in the AR page's comment dialog (it shows after login) and sends it. */
    private static void send(HomeActivity home, String text) {
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_comment_input) != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_comment_input)).setText(text);
        input.findViewById(R.id.tv_comment_send).performClick();
        AppRun.idle();
    }

    /** Types into the phone screen's field and taps its button. */
    private static void type(PhoneRegistActivity phone, String text) {
        EditText input = phone.findViewById(R.id.et_phone_regist_content);
        input.setText(text);
        phone.findViewById(R.id.rl_phone_regist_btn).performClick();
        AppRun.idle();
    }

    /** The text of the last toast: a plain one, or the status toast's label. */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView status = view == null ? null : view.findViewById(R.id.tv_dlg_staus);
        return status != null ? status.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static String get(String path) throws Exception {
        return body((HttpURLConnection) new URL(AppRun.backend().getBaseUrl() + path).openConnection());
    }

    /** Runs the main looper with the clock moving on (timers, AMap's own messages), up to fakeMs. */
    private static boolean await(BooleanSupplier condition, long fakeMs) {
        for (long t = 0; t < fakeMs; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        return condition.getAsBoolean();
    }

    /** A user signed in on the server by a WeChat login of its own; returns its session cookie. */
    private static String register(String who) throws Exception {
        String uid = who + UUID.randomUUID();
        HttpURLConnection c = post(null, "/api/app_user/registogin", "st", "1", "sa", "wx_" + uid, "uid", uid);
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        body(c);
        return cookie;
    }

    private static void comment(String cookie, String resourceId, String text) throws Exception {
        body(post(cookie, "/api/app_user/comment", "resource_id", resourceId, "content", text,
                "lon", "121.47", "lat", "31.23", "country", "中国", "province", "上海", "city", "上海",
                "comment_date", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static HttpURLConnection post(String cookie, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }
}
