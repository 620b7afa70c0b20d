/*
 * Robolectric tests that drive the weather screens end to end: the splash pages, HomeActivity in
 * weather mode, photo and video sharing, the city manager and its search, and the location
 * fallback. Each test starts from the state setUp prepares, builds activities through
 * ActivityController, and reads results back by view id. Messages sent to UnityPlayer are captured
 * into the unity list by listenToUnity. It is called after create, wrapping the listener present
 * by then, and before start, so later effect calls are captured. Gestures are built as MotionEvent
 * sequences sent to the root view, and the main looper is idled so animations and posted work
 * finish before the assertions.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.ShareActivity;
import com.albeno.ar.activity.WeatherSplashActivity;
import com.albeno.ar.frag.ARWeatherFragment;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.sdk.util.HDARConstants;
import com.amap.api.location.APSService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import zallatia.yixun.weather.db.DBManager;
import zallatia.yixun.weather.model.CityInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weather mode (city pages, forecasts, Unity weather effect, share) and the city manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {
    /**
     * Each entry has the form obj.method(arg), as built in listenToUnity. JUnit makes a new
     * instance for every test, so each test starts with an empty list.
     */
    private final List<String> unity = new ArrayList<>();
    /**
     * Set by startWeatherMode or by the no-init test. The city manager test uses it to pause, stop
     * and restart Home around the manager's own lifecycle.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws Exception {
        AppRun.backend();
        // commit writes synchronously, so the flag is stored before any activity is launched and
        // reads it.
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        // a phone's external storage is mounted (the city database lives there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new app process: no earlier click
        Field lastClick = BtnUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Passing null as the target works only because lastClickTime is static, so the value
        // would otherwise carry over from another test's taps.
        lastClick.setLong(null, 0L);
    }

    @Test
    public void splashPagesLeadToWeatherMode() throws Exception {
        Activity splash = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), WeatherSplashActivity.class));
        ViewPager pages = splash.findViewById(R.id.vp_weather_splash);
        // The splash pager holds exactly three pages.
        assertEquals(3, pages.getAdapter().getCount());
        AppRun.report(splash, "weather-splash");

        splash.findViewById(R.id.btn_weather_go_weather).performClick();
        // The go button both finishes the splash and queues a start of HomeActivity.
        assertTrue(splash.isFinishing());
        // Robolectric only records started activities, so the intent is taken here and passed to
        // startWeatherMode, which builds Home itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = startWeatherMode(next);
        assertEquals("多云", text(home, R.id.tv_weather_txt));
    }

    @Test
    public void weatherModeWithoutTheAppInitShowsTheWeatherWithNoEffect() throws Exception {
        // the key check refused, as at the README start: no app init, so no effect URL
        homeController = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
            .putExtra("do_weather_mode", true).putExtra("add_tip_fragment_first", false)).create();
        listenToUnity();
        HomeActivity home = homeController.start().postCreate(null).resume().visible().get();
        assertTrue(AppRun.waitFor(() -> "26℃".equals(text(home, R.id.tv_weather_tmp)), 10000));
        // The list is the assertion message, so a failure prints every captured Unity call.
        assertTrue(unity.toString(), unity.stream().noneMatch(m -> m.startsWith("WeatherManager.InitWeather(")));
    }

    @Test
    public void weatherModeShowsCitiesForecastsAndEffect() throws Exception {
        HomeActivity home = startWeatherMode();
        // The pager has six children while the manager lists five favourites, so it holds one page
        // more than the favourite list.
        assertEquals(Arrays.asList("北京", "北京", "上海", "广州", "深圳", "成都"), pageTexts(home));
        assertEquals("68 良", text(home, R.id.tv_weather_pm));
        // Unity arguments are joined by '*', as the sound call below shows, so the effect init
        // must end with the weather.unity3d argument followed by 1.
        assertTrue(unity.toString(), unity.stream().anyMatch(m -> m.startsWith("WeatherManager.InitWeather(") && m.endsWith("weather.unity3d*1)")));
        assertTrue(unity.contains("WeatherManager.OpenWeatherSound(true*false)"));

        // swipe up: the hourly ("now" + 8) and daily (7 days) forecasts
        swipe(home.findViewById(R.id.inc_weather_content_brief), 0, -300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_weather_detail).getVisibility());
        ViewGroup hourly = home.findViewById(R.id.ll_hourly_weather);
        ViewGroup daily = home.findViewById(R.id.ll_daily_weather);
        // Nine hourly rows: the first is labelled as the current hour, then eight more.
        assertEquals(9, hourly.getChildCount());
        assertEquals("现在", text(hourly.getChildAt(0), R.id.tv_hourly_time));
        assertEquals("26°", text(hourly.getChildAt(0), R.id.tv_hourly_tmp));
        assertEquals(7, daily.getChildCount());
        assertEquals("今天", text(daily.getChildAt(0), R.id.tv_daily_time_week));
        assertEquals("多云", text(daily.getChildAt(0), R.id.tv_daily_weather));
        AppRun.report(home, "weather-detail");

        // swipe down, then two cities on: 上海's weather and its effect
        swipe(home.findViewById(R.id.inc_weather_content_brief), 0, 300);
        swipe(home.findViewById(R.id.inc_weather_content_brief), -200, 0);
        swipe(home.findViewById(R.id.inc_weather_content_brief), -200, 0);
        // The new city's weather is polled with a timeout rather than read at once, because it may
        // arrive after the swipe's looper idling has finished.
        assertTrue(AppRun.waitFor(() -> "23℃".equals(text(home, R.id.tv_weather_tmp)), 5000));
        assertEquals("小雨", text(home, R.id.tv_weather_txt));
        assertTrue(unity.toString(), unity.contains("WeatherManager.SwitchWeather(3)"));
    }

    @Test
    public void photoAndRecordShareOpenShareActivity() throws Exception {
        final HomeActivity home = startWeatherMode();
        final View share = home.findViewById(R.id.btn_frag_weather_share);
        // click waits 450 ms first, so BtnUtil does not drop this tap as a repeat.
        click(home.findViewById(R.id.btn_frag_weather_photo));
        // The share button only becomes visible once the photo has been taken, which may take up
        // to 8 s.
        assertTrue(AppRun.waitFor(() -> share.getVisibility() == View.VISIBLE, 8000));
        click(share);
        SharedInfo photo = sharedInfo(nextStarted());
        // The photo and the recording are told apart by the mode values 6 and 9.
        assertEquals(6, photo.getmCurrentMode());
        // File.length returns 0 for a missing file, so this checks that the photo exists and is
        // not empty.
        assertTrue(new File(photo.getmResourceItemPath()).length() > 0);
        assertEquals(home.getString(R.string.view_share_weather_txt), photo.getmShareTitle());

        // record (the phone's H.264 encoder): the record button starts Unity's recording, the
        // progress ring stops it
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
            new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        click(home.findViewById(R.id.iv_frag_weather_record));
        assertTrue(unity.contains("ISARManager.StartRecord(" + HDARConstants.ISARSDK_RECORD_AR_DIRECTORY + ")"));
        // Four seconds of main-looper time let the recording run until the progress ring is shown.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rpv_frag_weather_record_progress).getVisibility());
        // Tapping the ring stops the recording, and the video file then appears in the weather
        // record directory.
        click(home.findViewById(R.id.rpv_frag_weather_record_progress));
        final File recorded = new File(HanXiangConstants.APP_RECORD_WEATHER_DIRECTORY);
        assertTrue(AppRun.waitFor(() -> recorded.list().length > 0, 8000));
        // One more second lets the share screen be started once the file is written.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SharedInfo video = sharedInfo(nextStarted());
        assertEquals(9, video.getmCurrentMode());
        assertTrue(video.getmResourceItemPath().startsWith(recorded.getPath()));
        // The thumbnail is written to a directory named ARWThumb.
        assertEquals("ARWThumb", new File(video.getThumbPath()).getParentFile().getName());
    }

    @Test
    public void cityManagerReordersRemovesAndAddsFavourites() throws Exception {
        HomeActivity home = startWeatherMode();
        // The city list must be saved before the manager opens, or its search would have nothing
        // to find.
        waitForCityList();
        home.findViewById(R.id.btn_weather_add).performClick();
        Intent next = nextStarted();
        assertEquals(CityManagerActivity.class.getName(), next.getComponent().getClassName());
        // The order follows Android's own: Home pauses, the manager is created, started and
        // resumed by setup, and only then is Home stopped.
        homeController.pause();
        ActivityController<CityManagerActivity> managerController =
            Robolectric.buildActivity(CityManagerActivity.class, next).setup();
        homeController.stop();
        CityManagerActivity manager = managerController.get();
        AppRun.idle();
        ListView favour = manager.findViewById(R.id.dslv_frag_favor_city);
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "成都"), rows(favour));

        // Dragging row 0 to row 2 with a 1000 ms hold, so that it counts as a long press, moves 北京
        // behind 上海 and 广州.
        drag(favour, 0, 2);
        assertEquals(Arrays.asList("上海", "广州", "北京", "深圳", "成都"), rows(favour));
        // A leftward swipe of half the list's width on the first row removes 上海 from the
        // favourites.
        swipe(favour.getChildAt(0), -favour.getWidth() / 2, 0);
        assertEquals(Arrays.asList("广州", "北京", "深圳", "成都"), rows(favour));

        // search by pinyin and by name in the city database
        EditText key = manager.findViewById(R.id.et_manager_key);
        // The query list is driven by the key field, which is given focus before any text is
        // typed.
        key.requestFocus();
        ListView found = manager.findViewById(R.id.lv_frag_query_content);
        // A pinyin-initials query. The result list is only read after AppRun.idle lets the search
        // run.
        key.setText("pdxq");
        AppRun.idle();
        assertEquals(Arrays.asList("浦东新区"), rows(found));
        key.setText("海淀");
        AppRun.idle();
        assertEquals(Arrays.asList("海淀"), rows(found));
        // Tapping a search result appends that city to the end of the favourites.
        found.performItemClick(found.getChildAt(0), 0, 0);
        AppRun.idle();
        assertEquals(Arrays.asList("广州", "北京", "深圳", "成都", "海淀"), rows(favour));
        AppRun.report(manager, "city-manager");

        // tap 海淀: back in weather mode on its page
        favour.performItemClick(favour.getChildAt(4), 4, 0);
        assertTrue(manager.isFinishing());
        managerController.pause();
        // Home was stopped, so it continues with restart and resume, as the platform would do.
        homeController.restart().resume();
        assertTrue(AppRun.waitFor(() -> "海淀".equals(currentPage(home)), 5000));
        // The pager follows the new favourite order, and the leading extra page still shows 北京.
        assertEquals(Arrays.asList("北京", "广州", "北京", "深圳", "成都", "海淀"), pageTexts(home));
        assertTrue(AppRun.waitFor(() -> "26℃".equals(text(home, R.id.tv_weather_tmp)), 5000));
    }

    @Test
    public void locationFallsBackWhenAMapFails() {
        // The service must be registered before the activity is built, so the location client's
        // bind call finds it.
        bindAMapService();
        ActivityController<CityManagerActivity> controller = Robolectric.buildActivity(CityManagerActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), CityManagerActivity.class)).setup();
        CityManagerActivity manager = controller.get();
        // At most ten rounds, each advancing one second, and the loop stops as soon as any toast
        // has appeared.
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppRun.idle();
        }
        assertEquals(manager.getString(R.string.weather_error_tip), ShadowToast.getTextOfLatestToast());
        // Even when location fails, the location row stays visible and shows 北京.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rl_frag_favor_location_city).getVisibility());
        assertEquals("北京", text(manager, R.id.tv_frag_favor_location_name));

        // back on the screen after leaving it, location can be turned off and on again
        controller.pause().stop().restart().start().resume();
        // The old toast is cleared, so the check below can only pass on a new one.
        ShadowToast.reset();
        CheckBox auto = manager.findViewById(R.id.cb_frag_favor_location_auto);
        // Two taps turn automatic location off and then on again, which starts another location
        // attempt.
        auto.performClick();
        auto.performClick();
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppRun.idle();
        }
        assertEquals(manager.getString(R.string.weather_error_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerCityListReplacesTheSavedOneAndAFavouriteIsNotAddedTwice() throws Exception {
        // the database holds an older city list, whose 北京 id is in the server's list as well
        new DBManager(RuntimeEnvironment.getApplication()).addCities(Arrays.asList(
            city("CN101010100", "北京"), city("CN000000001", "旧城")));
        // An older version string, which waitForCityList then waits to see replaced by 2024-05-01.
        config().edit().putString("weather_all_cities_tt", "2023-01-01").commit();
        startWeatherMode();
        waitForCityList();

        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), CityManagerActivity.class)).setup().get();
        EditText key = manager.findViewById(R.id.et_manager_key);
        ListView found = manager.findViewById(R.id.lv_frag_query_content);
        key.requestFocus();
        key.setText("浦东");
        AppRun.idle();
        assertEquals(Arrays.asList("浦东新区"), rows(found));
        key.setText("旧城");
        AppRun.idle();
        // 旧城 is no longer in the database, so the result list is hidden and the empty view is
        // shown instead.
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_frag_query_empty).getVisibility());

        // 北京 from the hot cities: already a favourite, so refused
        key.setText("");
        AppRun.idle();
        GridView hot = manager.findViewById(R.id.lv_frag_hot_content);
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        AppRun.idle();
        assertEquals(manager.getString(R.string.weather_city_add_already), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the favourites unchanged.
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "成都"),
            rows(manager.findViewById(R.id.dslv_frag_favor_city)));
    }

    // helpers ------------------------------------------------------------------------------

    /** HomeActivity started as WeatherSplashActivity starts it; Unity's messages are recorded. */
    private HomeActivity startWeatherMode() throws Exception {
        return startWeatherMode(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
            .putExtra("do_weather_mode", true).putExtra("add_tip_fragment_first", false));
    }

    private HomeActivity startWeatherMode(Intent intent) throws Exception {
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).create();
        // what the SDK calls after a passed key check: Home fetches the app init (the effect's URL)
        AppRun.passKeyCheck(homeController.get());
        listenToUnity();
        homeController.start().postCreate(null).resume().visible();
        final HomeActivity home = homeController.get();
        // Up to 10 s for the first city's temperature to appear, which is proof that the weather
        // has loaded.
        assertTrue(AppRun.waitFor(() -> "26℃".equals(text(home, R.id.tv_weather_tmp)), 10000));
        return home;
    }

    /** Records every message sent to the Unity stand-in and hands it on to the SDK's listener. */
    private void listenToUnity() throws Exception {
        Field field = UnityPlayer.class.getDeclaredField("sListener");
        field.setAccessible(true);
        // sListener is read reflectively because it is static and private. It is the listener the
        // SDK installed during create.
        final UnityPlayer.MessageListener sdk = (UnityPlayer.MessageListener) field.get(null);
        UnityPlayer.setMessageListener((obj, method, arg) -> {
            // The message is recorded before it is passed on, so the list keeps the order of the
            // calls even if forwarding throws.
            unity.add(obj + "." + method + "(" + arg + ")");
            sdk.onMessage(obj, method, arg);
        });
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // Returns null when the id is absent, so callers can poll without an exception being
        // thrown.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static List<String> pageTexts(HomeActivity home) {
        List<String> out = new ArrayList<>();
        ViewGroup pager = home.findViewById(R.id.vp_weather_city_name);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A pager child is either a TextView itself or a page holding
            // tv_weather_page_location.
            out.add(page instanceof TextView ? ((TextView) page).getText().toString()
                : text(page, R.id.tv_weather_page_location));
        }
        return out;
    }

    /** A finger drag from the middle of the view by dx, dy, then the animations it starts. */
    private static void swipe(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates, because the events are sent to the root view, which
        // expects them.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), x, y, x + dx, y + dy, 0);
        // One second of looper time lets the fling or page animation started by the gesture
        // finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.idle();
    }

    /** Long press on row from, move the finger onto row to, let go. */
    private static void drag(ListView list, int from, int to) {
        int[] a = new int[2];
        int[] b = new int[2];
        list.getChildAt(from).getLocationInWindow(a);
        list.getChildAt(to).getLocationInWindow(b);
        float x = a[0] + list.getWidth() / 2f;
        // Half a row's height puts the finger at the vertical centre of both the start row and the
        // target row.
        float half = list.getChildAt(from).getHeight() / 2f;
        // The 1000 ms hold lets the long-press timeout pass before the finger moves.
        touch(list.getRootView(), x, a[1] + half, x, b[1] + half, 1000);
        AppRun.idle();
    }

    /** Touch down, hold, move in ten steps, up: dispatched to the window as the screen would. */
    private static void touch(View root, float x0, float y0, float x1, float y1, long holdMs) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (holdMs > 0) {
            // Idling during the hold advances the clock, so the move events below are stamped
            // after it.
            ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps, 10 ms apart. For example, a dy of -300 moves the finger 30 px up
            // each time.
            root.dispatchTouchEvent(MotionEvent.obtain(down, t + i * 10, MotionEvent.ACTION_MOVE,
                x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        // The up event comes at t+120, 20 ms after the last move at t+100.
        root.dispatchTouchEvent(MotionEvent.obtain(down, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A phone starts AMap's declared APSService when the location client binds it. */
    private static void bindAMapService() {
        Application app = RuntimeEnvironment.getApplication();
        APSService service = Robolectric.setupService(APSService.class);
        // The binder returned by onBind is what a bindService call for this component will
        // receive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class),
            service.onBind(new Intent(app, APSService.class)));
    }

    /** The weather page has asked the server for its city list (version 2024-05-01). */
    private static void waitForCityList() {
        // The empty default makes a missing key compare unequal, so waitFor keeps polling until
        // the server's version is saved.
        assertTrue(AppRun.waitFor(() -> "2024-05-01".equals(config().getString("weather_all_cities_tt", "")), 5000));
    }

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zallatia_weather_config", Context.MODE_PRIVATE);
    }

    private static CityInfo city(String id, String area) {
        CityInfo city = new CityInfo();
        city.id = id;
        // The same name is used for both city and area, so the city shows that name in either
        // role.
        city.city = area;
        city.area = area;
        return city;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SharedInfo sharedInfo(Intent intent) {
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The SharedInfo travels as a Serializable extra under this key.
        return (SharedInfo) intent.getSerializableExtra("app_shared_info_haunshi");
    }

    /** A tap at a user's pace (BtnUtil drops taps less than 400 ms apart). */
    private static void click(View view) throws InterruptedException {
        // Both the real clock and the looper clock move on by 450 ms, so the gap exceeds 400 ms on
        // either.
        Thread.sleep(450);
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        view.performClick();
        AppRun.idle();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only attached children are read, each being either a TextView or a row holding
            // tv_dslv_content.
            out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_dslv_content))).getText().toString());
        }
        return out;
    }

    private static String currentPage(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.vp_weather_city_name);
        List<String> pages = pageTexts(home);
        // An index past the known pages yields null, so a waitFor on this keeps polling.
        return pager.getCurrentItem() < pages.size() ? pages.get(pager.getCurrentItem()) : null;
    }
}
