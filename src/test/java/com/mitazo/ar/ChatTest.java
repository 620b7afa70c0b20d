/*
 * Robolectric tests that drive the chat screens against a backend reached through AppRun. Each
 * test starts Home, logs in through the settings dialog (which registers a fresh user), registers
 * peers and pushes their messages over HTTP with post(), then checks list rows, dialogs, toasts,
 * notifications and stored preferences. setUp prepares the backend and a connected network before
 * any screen is built. tearDown logs the chat SDK out and empties the static screens map, so no
 * session or controller carries into the next test. Screens built by launch() are kept in that map
 * so that close() can run them through pause, stop and destroy.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.huanxinchat.ChatMessageListActivity;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.ar.vo.CommentInfo;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.yixun.chat.utils.LocalUserInfo;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat between app users: the conversation list, the account on it, and the chat screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @Before
    public void setUp() {
        // The return value is unused here; get() and post() call the same method to learn the base
        // URL they address.
        AppRun.backend();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test starts with an active network of type TYPE_WIFI in state CONNECTED, with
        // subtype 0 and marked available by the true argument.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // A null callback is passed; this runs before the map is cleared so that each test begins
        // without a chat login.
        EMChatManager.getInstance().logout(null);
        // screens is static, so without this the controllers of finished screens would stay
        // reachable in the next test.
        screens.clear();
    }

    /**
     * Two peers send one message each, the first peer's a minute older. The list must put the
     * newer conversation in row 0, open the right chat on a click, and drop the newer conversation
     * after a long press and confirmation.
     */
    @Test
    public void conversationListShowsNewestFirstOpensAChatAndDeletesOnLongPress() throws Exception {
        HomeActivity home = startHome();
        ChatMessageListActivity list = loginFromSettings(home);
        JSONObject bob = register("bob");
        JSONObject carol = register("carol");
        // 60000 ms before the second peer's message, which fixes the expected row order: second
        // peer first, first peer second.
        send(bob, myId(), "hi from bob", System.currentTimeMillis() - 60000);
        send(carol, myId(), "hi from carol", System.currentTimeMillis());
        EMChatManager.getInstance().activityResumed();
        ListView rows = list.findViewById(R.id.chat_msg_listView);
        // waitFor polls for up to 5000 ms; the list shows two rows only once both conversations
        // have been loaded.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 2, 5000));
        AppRun.report(list, "chat-list");
        assertEquals(carol.getString("name"), rowText(rows, 0, R.id.recent_list_item_name));
        assertEquals("hi from bob", rowText(rows, 1, R.id.recent_list_item_msg));

        // Row 1 holds the older conversation, the first peer's; the clickable part of a row is its
        // front view.
        rows.getChildAt(1).findViewById(R.id.front).performClick();
        // The click only records the started intent; launch() builds ChatActivity from it and
        // registers the screen for close().
        ChatActivity chat = launch(shadowOf(list).getNextStartedActivity());
        assertEquals(bob.getString("name"), ((TextView) chat.findViewById(R.id.tv_common_title_name)).getText().toString());
        assertEquals("hi from bob", body(chat.findViewById(R.id.chat_msg_listView), 0));
        close(chat);

        // Row 0 is the newer conversation; the long press raises a confirm dialog whose OK button
        // uses the clear-cache id.
        rows.getChildAt(0).findViewById(R.id.front).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        // Lets the main looper run the deletion before the row count is read.
        AppRun.idle();
        assertEquals(1, rows.getChildCount());
        assertEquals(bob.getString("name"), rowText(rows, 0, R.id.recent_list_item_name));
        // The deletion reaches the SDK too: no conversation remains under the second peer's
        // app_user_id.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(carol.getString("app_user_id")));
    }

    /**
     * "Neo 2024!" is expected to be stored as "Neo2024", without the space and the '!', and the
     * male button to store sex 1. A second rename to a name that is already registered must be
     * refused with the conflict toast and leave the label and the preference unchanged.
     */
    @Test
    public void nickSexAndAvatarChangesGoToTheServerAndATakenNickIsRefused() throws Exception {
        ChatMessageListActivity list = loginFromSettings(startHome());
        TextView name = list.findViewById(R.id.tv_common_title_name);

        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dlg_content)).setText("Neo 2024!");
        ((RadioButton) dialog.findViewById(R.id.rb_dlg_male)).setChecked(true);
        dialog.findViewById(R.id.tv_dlg_modify_nickname_ok).performClick();
        // The wait is on the stored name; the label and the stored sex are checked only after it
        // has changed.
        assertTrue(AppRun.waitFor(() -> "Neo2024".equals(AppRun.prefs().getString("user_login_name", "")), 5000));
        assertEquals("Neo2024", name.getText().toString());
        assertEquals(1, AppRun.prefs().getInt("user_login_sex", -1));

        JSONObject bob = register("bob");
        name.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dlg_content)).setText(bob.getString("name"));
        dialog.findViewById(R.id.tv_dlg_modify_nickname_ok).performClick();
        // Resolved before the wait, so the lambda compares each new toast against a fixed string.
        String taken = list.getString(R.string.chat_msg_list_modify_nickname_name_conflict);
        assertTrue(AppRun.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("Neo2024", name.getText().toString());
        assertEquals("Neo2024", AppRun.prefs().getString("user_login_name", ""));

        String logo = uploadAvatar(list);
        // The URL doubles as the failure message; png() encodes the same red bitmap that
        // uploadAvatar() wrote, so its MD5 should appear in the URL.
        assertTrue(logo, logo.contains(md5(png())));
        assertEquals(logo, LocalUserInfo.getInstance(list).getUserInfo("avatar"));
    }

    /**
     * The logged-in user's red avatar URL is also sent as the peer's avatar attribute. Both the
     * incoming row and the own reply row must then draw red at the centre of their avatar.
     */
    @Test
    public void rowsWithAvatarsOnBothSidesShowThem() throws Exception {
        HomeActivity home = startHome();
        ChatMessageListActivity list = loginFromSettings(home);
        String logo = uploadAvatar(list);
        // The list is closed so that openList() later builds a fresh one that shows the peer's
        // conversation.
        close(list);
        JSONObject bob = register("bob");
        String bobId = bob.getString("app_user_id");
        send(bob, myId(), "see my face", System.currentTimeMillis(), logo);
        EMChatManager.getInstance().activityResumed();
        // Waits for a conversation keyed by the peer's id before reopening the list; otherwise row
        // 0 might not exist yet.
        assertTrue(AppRun.waitFor(() -> EMChatManager.getInstance().getAllConversations().containsKey(bobId), 5000));

        list = openList(home);
        ((ListView) list.findViewById(R.id.chat_msg_listView)).getChildAt(0).findViewById(R.id.front).performClick();
        ChatActivity chat = launch(shadowOf(list).getNextStartedActivity());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("and mine");
        chat.findViewById(R.id.chat_send).performClick();
        ListView rows = chat.findViewById(R.id.chat_msg_listView);
        // Row 0 is the peer's message and row 1 the own reply. The 8000 ms limit covers both the
        // send and the drawing of both avatars.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 2 && avatarColor(rows, 0) == Color.RED
                && avatarColor(rows, 1) == Color.RED, 8000));
    }

    /**
     * Logging out from the title bar, once confirmed, must finish the list and start Home. It must
     * also clear both login flags and the SDK login and leave the cookie store empty.
     */
    @Test
    public void logoutClearsTheLogin() {
        HomeActivity home = startHome();
        ChatMessageListActivity list = loginFromSettings(home);
        assertTrue(HuanshiHXSDKHelper.getInstance().isLogined());
        list.findViewById(R.id.tv_common_title_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        // Moves the paused main looper's clock forward one second, running tasks posted with
        // delays up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so this passes only if the flag is present and false, not merely
        // absent.
        assertFalse(AppRun.prefs().getBoolean("user_login_is_login", true));
        assertFalse(AppRun.prefs().getBoolean("user_login_is_login_hx", true));
        assertFalse(HuanshiHXSDKHelper.getInstance().isLogined());
        assertTrue(EyegicCookieStore.getInstance(list).getCookies().isEmpty());
    }

    /**
     * Home is built with setup() directly rather than through ActivityMain. newIntent hands the
     * conflict extra to the running instance, and the newest dialog must show the connect_conflict
     * text.
     */
    @Test
    public void anAccountConflictHandedToHomeShowsTheLogoffNotice() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppRun.idle();
        // Home is singleTask: the conflict comes as a new intent
        home.newIntent(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("account_conflict", true));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(home.get().getString(R.string.connect_conflict),
                ((TextView) notice.findViewById(R.id.tv_dlg_note_content)).getText().toString());
    }

    /**
     * The own user sends to a peer until the row's progress bar and failure marker are both gone.
     * The app then logs in as that peer on the same device, whose list shows one conversation with
     * the sender's nickname and text, and whose chat shows the theme name.
     */
    @Test
    public void sentTextShowsSentAndReachesThePeer() throws Exception {
        HomeActivity home = startHome();
        close(loginFromSettings(home));
        // Both values are read before the logout, because loginAs() overwrites user_login_id and
        // user_login_name.
        String me = myId();
        String myName = AppRun.prefs().getString("user_login_name", "");
        JSONObject bob = register("bob");
        ChatActivity chat = chatWith(bob, "Moon Cake");
        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello bob");
        chat.findViewById(R.id.chat_send).performClick();
        ListView rows = chat.findViewById(R.id.chat_msg_listView);
        // Sending is over when pb_sending is GONE; msg_status staying GONE afterwards means the
        // send did not fail.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.pb_sending).getVisibility() == View.GONE, 5000));
        assertEquals("hello bob", rowText(rows, 0, R.id.tv_chatcontent));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.msg_status).getVisibility());
        AppRun.report(chat, "chat-sent");
        close(chat);

        // bob logs in on this phone; the message reaches him while Home is shown
        IdseeARApplication.getInstance().logout(true, null);
        // loginAs() puts the peer's id and password into the same preferences and logs into the
        // chat SDK with them.
        loginAs(home, bob);
        // The peer's conversation is keyed by the sender's id, captured in me before the logout.
        assertTrue(AppRun.waitFor(() -> EMChatManager.getInstance().getAllConversations().containsKey(me), 5000));
        ChatMessageListActivity list = openList(home);
        ListView convs = list.findViewById(R.id.chat_msg_listView);
        assertEquals(1, convs.getChildCount());
        assertEquals(myName, rowText(convs, 0, R.id.recent_list_item_name));
        assertEquals("hello bob", rowText(convs, 0, R.id.recent_list_item_msg));
        convs.getChildAt(0).findViewById(R.id.front).performClick();
        ChatActivity bobs = launch(shadowOf(list).getNextStartedActivity());
        // The title note is the theme name the sender's chat was opened with, after a fixed
        // prefix.
        assertEquals("来自Moon Cake", ((TextView) bobs.findViewById(R.id.tv_common_title_note)).getText().toString());
        AppRun.report(bobs, "chat-received");
    }

    /**
     * 21 messages arrive, and after a new login the chat holds the newest 20, so msg 2 comes
     * first. A scroll that comes to rest at the top must page in msg 1.
     */
    @Test
    public void olderMessagesPageInAtTheTop() throws Exception {
        HomeActivity home = startHome();
        close(loginFromSettings(home));
        // Only id and password are kept; without a name, loginAs() stores an empty user_login_name
        // through optString.
        JSONObject me = new JSONObject().put("app_user_id", myId())
                .put("passwd", AppRun.prefs().getString("user_login_pwd", ""));
        JSONObject bob = register("bob");
        // One hour back, with messages one second apart: msg 1 at t + 1000 up to msg 21 at t +
        // 21000, so msg 1 is the oldest.
        long t = System.currentTimeMillis() - 3600000;
        for (int i = 1; i <= 21; i++) {
            send(bob, myId(), "msg " + i, t + i * 1000);
        }
        EMChatManager.getInstance().activityResumed();
        // All 21 counted as unread shows that every message arrived before the logout.
        assertTrue(AppRun.waitFor(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 21, 5000));
        // a later login loads the newest 20 messages of each conversation
        IdseeARApplication.getInstance().logout(true, null);
        loginAs(home, me);

        ChatActivity chat = chatWith(bob, "");
        ListView rows = chat.findViewById(R.id.chat_msg_listView);
        // The newest 20 of 21 are msg 2 to msg 21, hence msg 2 at position 0.
        assertEquals(20, rows.getCount());
        assertEquals("msg 2", body(rows, 0));
        rows.setSelection(0);
        AppRun.idle();
        // The listener is read from AbsListView's private mOnScrollListener field and called
        // directly, because no real scroll happens under Robolectric.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // One more item, and msg 1 now at position 0: the older message was added at the head.
        assertEquals(21, rows.getCount());
        assertEquals("msg 1", body(rows, 0));
    }

    /**
     * base_url is pointed at a local port where the send is expected to fail, giving the failure
     * marker and a send_fail toast. After restoring base_url, a tap on the marker and a
     * confirmation resend the message, and the peer's inbox on the backend then holds the text.
     */
    @Test
    public void aFailedSendCanBeResent() throws Exception {
        close(loginFromSettings(startHome()));
        JSONObject bob = register("bob");
        ChatActivity chat = chatWith(bob, "");
        String server = AppRun.prefs().getString("base_url", "");
        // commit() writes synchronously, so the send clicked next already sees the changed
        // address.
        AppRun.prefs().edit().putString("base_url", "http://127.0.0.1:9").commit();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("are you there");
        chat.findViewById(R.id.chat_send).performClick();
        ListView rows = chat.findViewById(R.id.chat_msg_listView);
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.msg_status).getVisibility() == View.VISIBLE, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(chat.getString(R.string.send_fail)));
        // Restored before the resend; the failed row keeps its failure marker until it is tapped.
        AppRun.prefs().edit().putString("base_url", server).commit();

        rows.getChildAt(0).findViewById(R.id.msg_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        assertTrue(AppRun.waitFor(() -> rows.getChildAt(0).findViewById(R.id.msg_status).getVisibility() == View.GONE
                && rows.getChildAt(0).findViewById(R.id.pb_sending).getVisibility() == View.GONE, 5000));
        // Read straight from the backend through its own base URL, which the base_url preference
        // does not affect.
        assertTrue(get("/api/chat/receive?user=" + bob.getString("app_user_id")).contains("are you there"));
    }

    /**
     * While a chat with one peer is open, a message from a second peer must post a notification.
     * Its title, text and content intent name that second peer and open ChatActivity for their id.
     */
    @Test
    public void aMessageFromAnotherUserNotifies() throws Exception {
        close(loginFromSettings(startHome()));
        JSONObject bob = register("bob");
        JSONObject carol = register("carol");
        ChatActivity chat = chatWith(bob, "");
        send(carol, myId(), "psst", System.currentTimeMillis());
        EMChatManager.getInstance().activityResumed();
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null until something has been posted under that id, so the poll
        // ends once the notification exists.
        assertTrue(AppRun.waitFor(() -> shadowOf(nm).getNotification(12) != null, 5000));
        Notification n = shadowOf(nm).getNotification(12);
        assertEquals(carol.getString("name"), shadowOf(n).getContentTitle().toString());
        assertEquals("psst", shadowOf(n).getContentText().toString());
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(carol.getString("app_user_id"), open.getStringExtra("user_id"));
    }

    /**
     * Opening a chat adds the peer to the application's contact list; after two chats its keys
     * must be exactly the two peer ids, with no entry for the own user.
     */
    @Test
    public void eachChatPeerJoinsTheContacts() throws Exception {
        close(loginFromSettings(startHome()));
        JSONObject bob = register("bob");
        JSONObject carol = register("carol");
        close(chatWith(bob, ""));
        close(chatWith(carol, ""));
        assertEquals(new HashSet<>(Arrays.asList(bob.getString("app_user_id"), carol.getString("app_user_id"))),
                IdseeARApplication.getInstance().getContactList().keySet());
    }

    // ------------------------------------------------------------------ helpers

    private HomeActivity startHome() {
        // Turned off before the start, so following ActivityMain leads to HomeActivity, which the
        // cast requires.
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        return (HomeActivity) AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
    }

    /** Settings tab, personal row, WeChat login: the app registers a new user and opens the list. */
    private ChatMessageListActivity loginFromSettings(HomeActivity home) {
        // Settings icon, then the personal row; idling after each click puts the tab and then the
        // login dialog in place before the next lookup.
        home.findViewById(R.id.iv_home_overlay_set).performClick();
        AppRun.idle();
        home.findViewById(R.id.rl_set_personal).performClick();
        AppRun.idle();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.tv_dlg_comment_login_weixin).performClick();
        // The next screen starts only after the server's reply. peek leaves the intent queued so
        // that getNextStartedActivity can take it on the next line.
        assertTrue(AppRun.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
        return launch(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Maps each screen built by launch() to its controller. close() removes the entry, so a screen
     * can be closed only once, and tearDown clears whatever is left.
     */
    private static final Map<Activity, ActivityController<Activity>> screens = new HashMap<>();

    /** AppRun.launch, keeping the screen's controller so that close() can destroy it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) {
        // The activity class is loaded by name from the intent's component, so one helper serves
        // every activity type; the cast is unchecked.
        Class<Activity> type = (Class<Activity>) ReflectionHelpers.loadClass(
                ChatTest.class.getClassLoader(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible, with
        // the intent as getIntent().
        ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
        AppRun.idle();
        // Keyed by the activity instance that is returned, which is also the key close() removes.
        screens.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Back out of a screen: it finishes and is destroyed. */
    private static void close(Activity activity) {
        // finish() comes first, so isFinishing() is true during the pause, stop and destroy that
        // follow.
        activity.finish();
        // The activity must come from launch() and not be closed already; otherwise remove()
        // returns null and this chain throws.
        screens.remove(activity).pause().stop().destroy();
    }

    /** The settings' personal row of a logged-in user opens the conversation list. */
    private static ChatMessageListActivity openList(HomeActivity home) {
        // Drops the starts recorded earlier, so the next started activity is the one this click
        // causes.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.rl_set_personal).performClick();
        return launch(shadowOf(home).getNextStartedActivity());
    }

    /** The title's avatar, a picture from the album, cropped: the app uploads it; returns its URL. */
    private static String uploadAvatar(ChatMessageListActivity list) throws Exception {
        // External storage is reported as mounted before the avatar flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.findViewById(R.id.iv_common_title_head_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_content_upload_by_album).performClick();
        // The album pick is answered with a media content URI; the app then starts a crop request
        // carrying a file URI in EXTRA_OUTPUT.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(list).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG bytes go to the crop's output path, since the test answers the crop request
        // itself.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png());
        }
        // The crop result carries no data, so the cropped picture reaches the app only through the
        // output file written above.
        shadowOf(list).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload counts as done once user_login_logo is no longer empty.
        assertTrue(AppRun.waitFor(() -> !AppRun.prefs().getString("user_login_logo", "").isEmpty(), 5000));
        return AppRun.prefs().getString("user_login_logo", "");
    }

    /** The centre colour of a message row's avatar. */
    private static int avatarColor(ListView rows, int row) {
        Drawable avatar = ((ImageView) rows.getChildAt(row).findViewById(R.id.iv_userhead)).getDrawable();
        // A 20×20 target, so pixel (10, 10) is its centre.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A drawable paints within its bounds; with the default empty bounds nothing would be
        // drawn.
        avatar.setBounds(0, 0, 20, 20);
        avatar.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    private static String myId() {
        // Empty when no user id has been stored.
        return AppRun.prefs().getString("user_login_id", "");
    }

    /** Logs in as a registered user the way HomeActivity does after a login reply. */
    private static void loginAs(HomeActivity home, JSONObject user) throws Exception {
        String id = user.getString("app_user_id");
        // The same preference keys the app uses; optString stores "" when the user object has no
        // name.
        AppRun.prefs().edit().putBoolean("user_login_is_login", true).putString("user_login_id", id)
                .putString("user_login_pwd", user.getString("passwd"))
                .putString("user_login_name", user.optString("name")).commit();
        home.loginHuanXin(id, user.getString("passwd"));
        // The login is done when the application reports this id as its user name; idle() then
        // runs what the login posted.
        assertTrue(AppRun.waitFor(() -> id.equals(IdseeARApplication.getInstance().getUserName()), 5000));
        AppRun.idle();
    }

    /** The chat with a user opened from a comment of theirs on a work, as ThemeCommentActivity does. */
    private static ChatActivity chatWith(JSONObject user, String themeName) throws Exception {
        CommentInfo comment = new CommentInfo();
        comment.userId = user.getString("app_user_id");
        comment.name = user.getString("name");
        comment.logo = "";
        // A blank logo and sex 1 make a fixed peer profile; only the id and name come from the
        // registration.
        comment.sex = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("comment_info", comment).putExtra("resource_id", "r1").putExtra("theme_name", themeName);
        return launch(intent);
    }

    private static String body(ListView rows, int position) {
        // Reads from the adapter rather than the child views, so rows scrolled out of view can be
        // read too.
        return ((EMMessage) rows.getItemAtPosition(position)).getBody().getMessage();
    }

    private static byte[] png() {
        // 48×48 solid red; PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // %02x gives two lowercase hex digits per byte, negative bytes included, so the result
            // is 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String get(String path) throws Exception {
        // The base URL comes from the backend, not from the base_url preference that
        // aFailedSendCanBeResent changes.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().getBaseUrl() + path).openConnection();
        return read(c);
    }

    private static String rowText(ListView rows, int row, int id) {
        // The row index is a child index, so it counts only rows currently laid out.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A user registered on the server by a WeChat login of its own: {app_user_id, passwd, name}. */
    private static JSONObject register(String who) throws Exception {
        // A prefix plus a random UUID makes each registration unique, so the same prefix used in
        // two tests gives two different users.
        String uid = who + UUID.randomUUID();
        // Only the user object of the JSON reply is returned.
        return new JSONObject(post("/api/app_user/registogin", "st", "1", "sa", "wx_" + uid, "uid", uid))
                .getJSONObject("user");
    }

    /** A text the peer's app sends through the chat server, with the attributes ChatActivity sets. */
    private static void send(JSONObject from, String to, String text, long time) throws Exception {
        // An empty avatar means the message carries no picture.
        send(from, to, text, time, "");
    }

    private static void send(JSONObject from, String to, String text, long time, String avatar) throws Exception {
        // The attributes a sent message carries: nick, avatar, id, and a sex of "1" as a string.
        JSONObject attrs = new JSONObject().put("user_nick", from.getString("name"))
                .put("user_avatar", avatar).put("user_id", from.getString("app_user_id")).put("user_sex", "1");
        // Each message gets a fresh msg_id; the time goes as epoch milliseconds in decimal.
        post("/api/chat/send", "from", from.getString("app_user_id"), "to", to,
                "msg_id", UUID.randomUUID().toString(), "time", String.valueOf(time), "body", text,
                "attrs", attrs.toString());
    }

    private static String post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
        // Names are written as given and values are URL-encoded, so ("a", "x y", "b", "1") becomes
        // "a=x+y&b=1".
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        // Required before getOutputStream() can write a request body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Copies the whole response until end of stream.
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }
}
