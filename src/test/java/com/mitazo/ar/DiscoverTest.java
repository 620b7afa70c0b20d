/*
 * Starts the app through AppRun against a running backend and drives the works lists, checking
 * cell titles, search, praise counts, local history rows and fragment changes. The lists are
 * Home's Discover tab and the DiscoverFragment that the help page's web bridge opens. Each test
 * builds a fresh Home with home(), then acts through tap, drag and search, which sleep and advance
 * the main looper so tap guards and delayed posts get to run. waitFor polls a condition while the
 * looper idles, and cells are found by walking the whole view tree with all() and matching the
 * title text. serverWork and call reach the backend over HTTP directly, and the two tests that add
 * a praise through call remove it again in a finally block.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.HistoryController;
import com.albeno.ar.widget.webview.config.NewJavascriptInterface;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.HDARConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover: the works list of Home's Discover tab and of doDiscoverMode, search,
 * praise, author page, the AR page from a work, the praised and history lists, the help page
 * bridge. The screen is tall so that every loaded cell is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
public class DiscoverTest {
    /**
     * Titles of the four works, in the order the lists show them; tests compare whole lists
     * against List.of(ALL).
     */
    private static final String[] ALL = {"红色圆环", "蓝色方块", "绿色三角", "橙色条纹"};
    /** Nothing listens there: every call fails. */
    private static final String DEAD_URL = "http://127.0.0.1:1";

    /**
     * Backend address read in setUp; call() builds every request on it, and the praise test writes
     * it back into the prefs after pointing the app at DEAD_URL.
     */
    private String baseUrl;

    @Before
    public void setUp() {
        baseUrl = AppRun.backend().getBaseUrl();
        // With pre_show_splash false, home() expects ActivityMain to lead straight to
        // HomeActivity, and its class assertion fails otherwise.
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
    }

    /**
     * Checks that after a search has narrowed the tab to one work, a second Home started with the
     * base URL at DEAD_URL still shows all four, so what is kept for a failed load is the
     * unfiltered list.
     */
    @Test
    public void discoverTabShowsTheWorksAndWithoutNetworkTheirCache() {
        Activity home = home();
        View tab = home.findViewById(R.id.rv_home_overlay_find_content);
        assertEquals(List.of(ALL), titles(tab));
        assertEquals("发现", text(home, R.id.tv_home_overlay_find_title));
        // a search in between must not take the place of the cached list
        search(home, "蓝色");
        assertEquals(List.of("蓝色方块"), titles(tab));

        // From here on every request of the app fails, so the titles below can only come from what
        // the first Home stored.
        setBaseUrl(DEAD_URL);
        Activity offline = home();
        assertEquals(List.of(ALL), titles(offline.findViewById(R.id.rv_home_overlay_find_content)));
        AppRun.report(offline, "discover-offline");
    }

    /**
     * Covers the search flow: a one-match keyword, a pull to refresh that must not bring back the
     * full list, an unknown keyword that swaps the list for the tip, and cancel, which restores
     * all four works and the title.
     */
    @Test
    public void searchShowsOnlyMatchesKeepsThemOnRefreshUnknownShowsTheNoteCancelReturns() {
        Activity home = home();
        View tab = home.findViewById(R.id.rv_home_overlay_find_content);
        // dragging the list up makes it full screen, where pull to refresh is on
        drag(home.findViewById(R.id.fl_home_overlay_gesture), 300, 200);
        // The return button being shown confirms that the drag from y 300 to 200 reached the
        // full-screen state before the search starts.
        assertTrue(home.findViewById(R.id.ib_home_overlay_find_return).isShown());
        search(home, "蓝色");
        assertEquals(List.of("蓝色方块"), titles(tab));
        // A 600 px downward drag on the refresh layout; the 1.5 s wait with a never-true condition
        // only lets the refresh finish before the list is checked for the single match.
        drag(home.findViewById(R.id.srl_home_overlay_find_refresh), 50, 650);
        waitFor(() -> false, 1500);
        assertEquals(List.of("蓝色方块"), titles(tab));

        search(home, "没有这个作品");
        TextView note = home.findViewById(R.id.tv_discover_tip);
        assertTrue(note.isShown());
        assertEquals("没有找到相关作品", note.getText().toString());
        // When nothing matches, the list is hidden instead of being shown empty.
        assertFalse(tab.isShown());

        tap(home.findViewById(R.id.tv_home_overlay_find_cancel));
        // Cancel reloads asynchronously, so the wait is for all four cells before the tip and
        // title are checked.
        waitFor(() -> titles(tab).size() == 4);
        assertFalse(note.isShown());
        assertEquals("发现", text(home, R.id.tv_home_overlay_find_title));
        assertEquals(List.of(ALL), titles(tab));
    }

    /**
     * A praise made under a second imei raises the count of 绿色三角 from 30 to 31 on the server, and
     * the list shows it only after a pull down. The finally block removes that praise so the count
     * is 30 again for later tests.
     */
    @Test
    public void discoverModeRefreshesAndLoadsMore() throws Exception {
        Activity home = home();
        View discover = discoverMode(home);
        View list = discover.findViewById(R.id.xlv_discover_bottom_list);
        assertEquals(List.of(ALL), titles(list));

        // another device praises 绿色三角; a pull down shows the server's new count
        call("POST", "/api/resource/collection/1003?imei=other-device");
        try {
            assertEquals("30", count(list, "绿色三角"));
            pullDown(list);
            waitFor(() -> "31".equals(count(list, "绿色三角")));
            assertEquals("31", count(list, "绿色三角"));
        } finally {
            call("DELETE", "/api/resource/collection/1003?imei=other-device");
        }

        // all four fit in the first page: loading more ends the list, adding nothing twice
        View more = footer(list);
        tap(more);
        // The footer hides once the next page brings nothing; comparing with ALL afterwards checks
        // that no cell was appended twice.
        waitFor(() -> !more.isShown());
        assertFalse(more.isShown());
        assertEquals(List.of(ALL), titles(list));
    }

    /**
     * Praise on a cell goes to the server and into the local history row of 1004. The third tap
     * runs with every request failing: the test waits for the praise view to be clickable again
     * and then expects the count and the row unchanged.
     */
    @Test
    public void praiseTogglesOnTheServerAndInTheHistoryRowAndAFailedCallChangesNothing() throws Exception {
        Activity home = home();
        // Seeds the history row from the server's current copy of 1004; without a row historyRow
        // would return null and the row checks below would fail.
        DBUtils.updateScanHistory(home, serverWork("1004"));
        View list = discoverMode(home).findViewById(R.id.xlv_discover_bottom_list);
        assertEquals("0", count(list, "橙色条纹"));

        tap(cell(list, "橙色条纹").findViewById(R.id.tv_item_random_praise));
        waitFor(() -> "1".equals(count(list, "橙色条纹")));
        assertEquals("1", count(list, "橙色条纹"));
        assertTrue(serverWork("1004").isPraise);
        assertEquals(1, serverWork("1004").collectionCount);
        // historyRow gives collectionCount,isPraise, so 1,1 is one praise that this device made.
        assertEquals("1,1", historyRow(home, "1004"));

        tap(cell(list, "橙色条纹").findViewById(R.id.tv_item_random_praise));
        waitFor(() -> "0".equals(count(list, "橙色条纹")));
        assertEquals("0", count(list, "橙色条纹"));
        assertFalse(serverWork("1004").isPraise);
        assertEquals("0,0", historyRow(home, "1004"));

        setBaseUrl(DEAD_URL);
        View praise = cell(list, "橙色条纹").findViewById(R.id.tv_item_random_praise);
        tap(praise);
        waitFor(praise::isClickable);
        assertTrue(praise.isClickable());
        assertEquals("0", count(list, "橙色条纹"));
        assertEquals("0,0", historyRow(home, "1004"));
        // Points the app back at the backend; serverWork reads the baseUrl field, not the prefs,
        // so the check below reaches the server either way.
        setBaseUrl(baseUrl);
        assertFalse(serverWork("1004").isPraise);
    }

    /**
     * Tapping a cell's author image opens the personal fragment. The wait needs two titles and a
     * logo whose constant state differs from author_icon's, which is how a loaded logo is told
     * apart from the default one.
     */
    @Test
    public void authorOpensThePersonalPageWithTheEditorsLogoAndWorks() {
        Activity home = home();
        View tab = home.findViewById(R.id.rv_home_overlay_find_content);
        tap(cell(tab, "绿色三角").findViewById(R.id.iv_item_random_author));

        assertEquals("tag_personalfragment", HistoryController.getInstance().getCurFragmentTagName());
        View personal = home.getFragmentManager().findFragmentByTag("tag_personalfragment").getView();
        ImageView logo = personal.findViewById(R.id.civ_personal_page_icon);
        Drawable.ConstantState defaultLogo = home.getDrawable(R.drawable.author_icon).getConstantState();
        waitFor(() -> titles(personal).size() == 2 && logo.getDrawable().getConstantState() != defaultLogo);
        // e2 (蓝风设计) made 绿色三角 and 橙色条纹
        assertEquals(List.of("绿色三角", "橙色条纹"), titles(personal));
        assertNotEquals(defaultLogo, logo.getDrawable().getConstantState());
    }

    /**
     * Tapping a cell's picture switches to the AR fragment with that work as HomeActivity's random
     * info, and a history row for the work is written afterwards.
     */
    @Test
    public void workOpensInTheARPage() {
        Activity home = home();
        tap(cell(home.findViewById(R.id.rv_home_overlay_find_content), "红色圆环")
                .findViewById(R.id.iv_item_random_content));

        HomeActivity activity = (HomeActivity) home;
        waitFor(() -> activity.getRandomInfo() != null);
        assertEquals("tag_arfragment", HistoryController.getInstance().getCurFragmentTagName());
        assertTrue(home.getFragmentManager().findFragmentByTag("tag_arfragment").isVisible());
        assertEquals("1001", activity.getRandomInfo().resourceId);
        // the work opened is now in this device's history
        waitFor(() -> historyRow(home, "1001") != null);
        assertNotNull(historyRow(home, "1001"));
    }

    /**
     * Praises 1002 as this device and adds twelve history entries, h1 to h12, before opening
     * DiscoverFragment, so both the praised and the history strips are shown. The 2 ms sleep keeps
     * the inserts apart so the newest-first check has a definite order.
     */
    @Test
    public void praisedAndHistoryStripsOpenTheirPagedLists() throws Exception {
        Activity home = home();
        call("POST", "/api/resource/collection/1002?imei=" + HDARConstants.APP_IMEI);
        try {
            for (int i = 1; i <= 12; i++) {
                ISARRandomInfo seen = new ISARRandomInfo();
                seen.resourceId = "h" + i;
                seen.resourceTagTitle = "看过" + i;
                DBUtils.updateScanHistory(home, seen);
                Thread.sleep(2);
            }
            View discover = discoverMode(home);
            assertTrue(discover.findViewById(R.id.rl_discover_top_praised).isShown());
            assertTrue(discover.findViewById(R.id.rl_discover_top_history).isShown());

            tap(discover.findViewById(R.id.ib_discover_top_praised_enter));
            assertEquals("tag_praisedfragment", HistoryController.getInstance().getCurFragmentTagName());
            View praised = home.getFragmentManager().findFragmentByTag("tag_praisedfragment").getView();
            waitFor(() -> titles(praised).contains("蓝色方块"));
            assertTrue(titles(praised).contains("蓝色方块"));
            // Fewer than four titles shows that the praised page lists only praised works, not the
            // whole list.
            assertTrue(titles(praised).size() < 4);
            // Back returns to DiscoverFragment, so the history button is then looked up on the
            // same view.
            home.onBackPressed();
            AppRun.idle();

            tap(discover.findViewById(R.id.ib_discover_top_history_enter));
            assertEquals("tag_historyfragment", HistoryController.getInstance().getCurFragmentTagName());
            View history = home.getFragmentManager().findFragmentByTag("tag_historyfragment").getView();
            waitFor(() -> titles(history).size() == 10);
            // newest first, ten to a page
            assertEquals("看过12", titles(history).get(0));
            assertEquals(10, titles(history).size());
            // The footer loads the second page, two entries, giving 12 in all with the oldest,
            // 看过1, last.
            tap(footer(history));
            waitFor(() -> titles(history).size() == 12);
            assertEquals("看过1", titles(history).get(11));
            assertEquals(12, titles(history).size());
        } finally {
            call("DELETE", "/api/resource/collection/1002?imei=" + HDARConstants.APP_IMEI);
        }
    }

    /**
     * The bridge's random call opens DiscoverFragment and back returns to OverlayFragment; the
     * bridge's search call then switches to the AR fragment.
     */
    @Test
    public void helpPageBridgeRandomOpensDiscoverAndSearchStartsAScan() {
        Activity home = home();
        discoverMode(home);
        assertEquals("tag_discoverfragment", HistoryController.getInstance().getCurFragmentTagName());
        home.onBackPressed();
        AppRun.idle();
        assertEquals("OverlayFragment", HistoryController.getInstance().getCurFragmentTagName());

        bridge(home).callBackFromWeb("huanshi://search");
        waitFor(() -> "tag_arfragment".equals(HistoryController.getInstance().getCurFragmentTagName()));
        assertEquals("tag_arfragment", HistoryController.getInstance().getCurFragmentTagName());
        assertTrue(home.getFragmentManager().findFragmentByTag("tag_arfragment").isVisible());
    }

    /**
     * A keyword typed in DiscoverFragment's header has to stay applied through a pull down and a
     * load-more, so that both leave only 绿色三角 in the list.
     */
    @Test
    public void discoverModeSearchKeepsItsKeywordOnRefreshAndLoadMore() {
        Activity home = home();
        View discover = discoverMode(home);
        View list = discover.findViewById(R.id.xlv_discover_bottom_list);
        EditText edit = discover.findViewById(R.id.et_dicover_header_title);
        edit.setText("绿色");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(list).equals(List.of("绿色三角")));
        assertEquals(List.of("绿色三角"), titles(list));

        pullDown(list);
        waitFor(() -> false, 1500);
        assertEquals(List.of("绿色三角"), titles(list));
        View more = footer(list);
        tap(more);
        waitFor(() -> !more.isShown());
        assertEquals(List.of("绿色三角"), titles(list));
    }

    // ---------------------------------------------------------------- helpers

    /** A later start: ActivityMain -> HomeActivity with its Discover tab filled. */
    private static Activity home() {
        Activity home = AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // Fails the test if ActivityMain ended anywhere but HomeActivity.
        assertEquals(HomeActivity.class, home.getClass());
        // Waits until the Discover RecyclerView exists and shows at least one title, so that each
        // test starts after the first load.
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.rv_home_overlay_find_content);
            return list != null && !titles(list).isEmpty();
        });
        return home;
    }

    /** The help tab's page calls "random" through its bridge: DiscoverFragment, filled. */
    private static View discoverMode(Activity home) {
        // Goes through the help tab every time; bridge() asserts that the tab is shown and taps it
        // first.
        bridge(home).callBackFromWeb("huanshi://random");
        AppRun.idle();
        Fragment discover = home.getFragmentManager().findFragmentByTag("tag_discoverfragment");
        // Waits for all four cells, so callers can compare with ALL at once.
        waitFor(() -> titles(discover.getView()).size() == 4);
        return discover.getView();
    }

    private static NewJavascriptInterface bridge(Activity home) {
        // A named error makes a missing help tab clear, instead of failing later on a null or on a
        // tap.
        if (!home.findViewById(R.id.iv_home_overlay_help).isShown()) {
            throw new AssertionError("no help tab");
        }
        tap(home.findViewById(R.id.iv_home_overlay_help));
        // Fetches the object the WebView registered under callBackFromWeb from Robolectric's
        // WebView shadow; tests call it directly, as the page's script would.
        return (NewJavascriptInterface) shadowOf((android.webkit.WebView) home.findViewById(R.id.webview_detail))
                .getJavascriptInterface("callBackFromWeb");
    }

    /** Search button, the keyword typed, the keyboard's search key. */
    private static void search(Activity home, String keyword) {
        // The search button is tapped only while the edit field is hidden, so a second search
        // reuses the field that is already open.
        EditText edit = home.findViewById(R.id.tv_home_overlay_find_edit);
        if (!edit.isShown()) {
            tap(home.findViewById(R.id.ib_home_overlay_find_search));
        }
        assertTrue(edit.requestFocus());
        shadowOf(home).setCurrentFocus(edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View tab = home.findViewById(R.id.rv_home_overlay_find_content);
        TextView note = home.findViewById(R.id.tv_discover_tip);
        // Done when the tip shows or the list shows fewer than four titles; a keyword matching all
        // four works would end only after the ten-second wait.
        waitFor(() -> note.isShown() || (tab.isShown() && titles(tab).size() < 4));
    }

    /** A user's tap: BtnUtil takes no taps less than 400 ms apart. */
    private static void tap(View view) {
        try {
            // The 450 ms sleep keeps consecutive taps beyond the 400 ms guard, and the 300 ms wait
            // after the click lets posted work run.
            Thread.sleep(450);
        } catch (InterruptedException ignored) {
        }
        // performClick returns false when the view has no click listener, so tapping a view that
        // does nothing fails the test.
        assertTrue(view.performClick());
        waitFor(() -> false, 300);
    }

    /** A finger pulling the list's top down by 300 px and letting go. */
    private static void pullDown(View list) {
        drag(list, 100, 400);
    }

    /** A finger moving from fromY to toY over the view in 20 steps, then lifted. */
    private static void drag(View view, int fromY, int toY) {
        // All events share the down time t, and the moves are 10 ms apart. Example: drag(v, 300,
        // 200) sends moves at y 295, 290 … 200 for steps 1 to 20, then the up at 200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 100, toY, 0));
        AppRun.idle();
    }

    private static void setBaseUrl(String url) {
        // Writes the base_url pref; with DEAD_URL every later request of the app fails.
        AppRun.prefs().edit().putString("base_url", url).commit();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds is the default limit; these callers ignore the result and assert on their
        // own afterwards.
        waitFor(condition, 10000);
    }

    /** Like AppRun.waitFor, letting the main looper's clock run on (postDelayed work). */
    private static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Each turn idles the main looper by 50 ms, checks the condition, then sleeps 50 ms of
        // real time so background threads move on. With () -> false this is a plain pause of
        // timeoutMs, and after the deadline one last check gives the result.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        return condition.getAsBoolean();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Titles of the work cells shown, in order. */
    private static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        for (View v : all(root)) {
            // Titles are the text of views with the id tv_item_random_author. isShown drops hidden
            // views and views under hidden parents, such as a list hidden behind the tip.
            if (v.getId() == R.id.tv_item_random_author && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The shown cell of the work with this title. */
    private static View cell(View root, String title) {
        for (View v : all(root)) {
            if (v.getId() == R.id.tv_item_random_author && v.isShown()
                    && title.equals(((TextView) v).getText().toString())) {
                // The title view's parent is taken as the cell, so the praise, author and picture
                // views are looked up from it.
                return (View) v.getParent();
            }
        }
        // The message lists the titles present, to show what the screen held.
        throw new AssertionError("no cell " + title + " in " + titles(root));
    }

    /** The praise count shown on the work's cell. */
    private static String count(View root, String title) {
        return ((TextView) cell(root, title).findViewById(R.id.tv_item_random_praise)).getText().toString();
    }

    /** The load-more footer of a CXListView page. */
    private static View footer(View root) {
        for (View v : all(root)) {
            // Found by the 查看更多 label; the label's parent is the view that gets tapped.
            if (v instanceof TextView && "查看更多".contentEquals(((TextView) v).getText())) {
                return (View) v.getParent();
            }
        }
        throw new AssertionError("no footer");
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        // Breadth-first: the list grows while it is read, so the index loop reaches every child
        // added. The result starts with root and lists parents before their children.
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int c = 0; c < g.getChildCount(); c++) {
                    out.add(g.getChildAt(c));
                }
            }
        }
        return out;
    }

    /** "collectionCount,isPraise" of the work's history row, null without one. */
    private static String historyRow(Activity activity, String resourceId) {
        // Queries the app's provider at DBHelper.CONTENT_URI by resourceId and reads only the
        // first matching row.
        try (Cursor c = activity.getContentResolver().query(DBHelper.CONTENT_URI, null, "resourceId=?",
                new String[]{resourceId}, null)) {
            return c.moveToNext() ? c.getInt(c.getColumnIndex("collectionCount")) + ","
                    + c.getInt(c.getColumnIndex("isPraise")) : null;
        }
    }

    /** The work as the server shows it to this device. */
    private ISARRandomInfo serverWork(String resourceId) throws Exception {
        // Asks for ten works with this device's imei, so isPraise is this device's. Ten is more
        // than the four titles the lists show, so the id looked for is expected in the reply.
        JSONArray works = new JSONArray(call("GET", "/api/resource/random?count=10&imei=" + HDARConstants.APP_IMEI));
        for (int i = 0; i < works.length(); i++) {
            JSONObject work = works.getJSONObject(i);
            if (resourceId.equals(work.getString("resourceId"))) {
                return new ISARRandomInfo(work);
            }
        }
        throw new AssertionError("no work " + resourceId);
    }

    private String call(String method, String path) throws Exception {
        // Any status but 200 fails the test; the body is read whole and decoded as UTF-8 for the
        // JSON callers.
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setRequestMethod(method);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
