/*
 * A one-to-one chat screen built on the Easemob chat SDK. onCreate reads the current user's
 * profile and the peer's details from the intent. initChat then caches the peer's profile, adds
 * the peer to the contact list if missing, opens the conversation, fills in the title and wires
 * the message list. It also registers three receivers, for new messages, read acks and delivery
 * acks. The conversation field ties the steps together: it stays null when the user is not logged
 * in, and then sendMessage only clears the input. Scrolling to the top loads older messages from
 * the database in pages.
 */
package com.albeno.ar.huanxinchat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.huanxinchat.adapter.MessageAdapter;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.util.Logger;
import com.yixun.chat.db.User;
import com.yixun.chat.db.UserDao;
import com.yixun.chat.utils.LocalUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面
 */
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener, View.OnTouchListener {

    public static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Intent extra key for a serialized CommentInfo; when it is present, initChat takes the peer
     * from it and ignores the separate user_* extras.
     */
    public static final String COMMENT_INFO = "comment_info";

    /**
     * 聊天类型单聊
     */
    public static final int CHATTYPE_SINGLE = 1;
    /**
     * 聊天类型群聊
     */
    public static final int CHATTYPE_GROUP = 2;

    /**
     * Set in initChat and cleared in onDestroy, so it refers to the most recently created chat
     * screen that is still alive.
     */
    public static ChatActivity activityInstance = null;

    /**
     * 标题栏.
     */
    private ImageButton backButton;
    private RoundImageView headIcon;
    private TextView nameView;
    private TextView noteView;

    /**
     * 消息列表.
     */
    private ListView messageListView;

    /**
     * 输入框.
     */
    private EditText inputEdit;
    /**
     * 发送消息
     */
    private TextView sendButton;

    /**
     * 键盘控制器.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Captured once in initViews; the back-key listener reads its softInputMode.
     */
    private WindowManager.LayoutParams windowParams;

    private InputMethodManager hideInputManager;

    // 聊天人或群id
    private String toChatUsername = "";
    /**
     * The peer's id, nick, sex and avatar are filled in initChat from CommentInfo or from intent
     * extras; a missing extra leaves the field null.
     */
    private String toChatNick = "";
    private String toChatSex = "";
    private String toChatAvatar = "";

    /**
     * 保存用户信息的所有hxid
     */
    private List<String> contactIds = new ArrayList<>();

    private ProgressBar loadMoreProgress;
    private boolean loadingMore;
    /**
     * Becomes false once a database page comes back with fewer than pageSize messages, after which
     * reaching the top stops querying.
     */
    private boolean hasMoreMessages = true;
    private final int pageSize = 20;
    private MessageAdapter messageAdapter;

    /**
     * The current user's own profile, read in loadUserInfo and attached to every outgoing message
     * so the receiver can show who sent it.
     */
    String nickName = "";
    String avatarUrl = "";
    String userHxId = "";
    String userSex = "";

    // 当前聊天时的对象
    private CommentInfo commentInfo;

    /**
     * Null until initChat passes the login check; sendMessage and the scroll loader both depend on
     * it.
     */
    private EMConversation conversation;

    /**
     * Comes from the "chatType" extra and defaults to single chat; group chat skips the peer setup
     * block and uses the group query when loading older messages.
     */
    private int chatType;
    /**
     * The theme name and id come from the intent, or else from the last message's attributes, and
     * are attached to each sent message.
     */
    private String themeName;
    private String themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: loadUserInfo must run before initChat, which reads commentInfo, and
        // initViews must run before initChat, which writes into the title views and the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);

        /**
         * 通知栏透明
         */
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));

        loadUserInfo();
        initViews();
        initChat();
    }

    private void loadUserInfo() {
        userHxId = LocalUserInfo.getInstance(this).getUserInfo("hxid");
        nickName = LocalUserInfo.getInstance(this).getUserInfo("nick");
        avatarUrl = LocalUserInfo.getInstance(this).getUserInfo("avatar");
        userSex = LocalUserInfo.getInstance(this).getUserInfo("sex");

        commentInfo = (CommentInfo) getIntent().getSerializableExtra(COMMENT_INFO);
        themeId = getIntent().getStringExtra("resource_id");
        themeName = getIntent().getStringExtra("theme_name");

        // Normalised so that initChat can call themeName.length() when it colours the title note.
        if(null == themeName) themeName = "";
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        windowParams = getWindow().getAttributes();

        backButton = (ImageButton) findViewById(R.id.ib_common_title_back);
        headIcon = (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
        nameView = (TextView) findViewById(R.id.tv_common_title_name);
        noteView = (TextView) findViewById(R.id.tv_common_title_note);

        messageListView = (ListView) findViewById(R.id.chat_msg_listView);
        inputEdit = (EditText) findViewById(R.id.chat_input);
        sendButton = (TextView) findViewById(R.id.chat_send);
        loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);

        bindListeners();
    }

    private void bindListeners() {

        backButton.setOnClickListener(this);
        messageListView.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.setOnTouchListener(this);

        // Returning true swallows the BACK key, so the activity is not closed, but only while the
        // captured window mode equals SOFT_INPUT_STATE_VISIBLE; otherwise normal handling
        // continues.
        inputEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 判断是否显示键盘
                if (keyCode == KeyEvent.KEYCODE_BACK && windowParams.softInputMode == WindowManager
                        .LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    return true;
                }
                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any character enables sending, whitespace included; an empty field disables it.
                if (arg0.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * 处理点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ib_common_title_back:
                finish();
                break;

            // 发送
            case R.id.chat_send:
                sendMessage(inputEdit.getText().toString());
                break;

            default:

                break;
        }

    }

    /**
     * 处理触摸
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.chat_input:
                // Both cases return false, so the touch still reaches the view's normal handling
                // such as cursor placement or list scrolling.
                inputMethodManager.showSoftInput(inputEdit, 0);
                break;

            case R.id.chat_msg_listView:
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
        //注销broadcast receiver
        try {
            unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
            unregisterReceiver(ackReceiver);
            ackReceiver = null;
            unregisterReceiver(deliveryReceiver);
            deliveryReceiver = null;
        } catch (Exception e) {
        }
    }

    /**
     * 初始化聊天
     */
    private void initChat() {
        activityInstance = this;

        hideInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);

        if (chatType == CHATTYPE_SINGLE) {
            // CommentInfo wins over the extras; sex passes through String.valueOf, so a value of 1
            // becomes "1".
            if (null != commentInfo) {
                toChatUsername = commentInfo.userId;
                toChatNick = commentInfo.name;
                toChatSex = String.valueOf(commentInfo.sex);
                toChatAvatar = commentInfo.logo;
            } else {
                toChatUsername = getIntent().getStringExtra("user_id");
                toChatNick = getIntent().getStringExtra("user_nick");
                toChatSex = getIntent().getStringExtra("user_sex");
                toChatAvatar = getIntent().getStringExtra("user_avatar");
            }
            nameView.setText(toChatNick);
            TextViewUtil.setSexDrawable(this, toChatSex, nameView);

            // The avatar URL is stored as the view's tag and the view is handed to the downloader;
            // the success and failure callbacks do nothing.
            if (null != toChatAvatar) {
                headIcon.setTag(toChatAvatar);
                new ImageUtil().new ImageDownloader(mContext, new ImageUtil.ImageLoaderCallBack() {
                    @Override
                    public void onLoadSuccess() {

                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }).execute(headIcon);
            }

            if (null != toChatUsername) {
                // The peer's profile is cached under keys prefixed with the peer id, so peer "abc"
                // gets "abcuser_nick"; NewMessageReceiver writes the same keys from incoming
                // message attributes.
                LocalUserInfo.getInstance(this).setUserInfo(toChatUsername + "user_id", toChatUsername);
                LocalUserInfo.getInstance(this).setUserInfo(toChatUsername + "user_avatar", toChatAvatar);
                LocalUserInfo.getInstance(this).setUserInfo(toChatUsername + "user_nick", toChatNick);
                LocalUserInfo.getInstance(this).setUserInfo(toChatUsername + "user_sex", toChatSex);

                contactIds.clear();
                for (Map.Entry<String, User> entry : IdseeARApplication.getARInstance().getContactList()
                        .entrySet()) {
                    contactIds.add(entry.getKey());
                }

                Logger.LOGD("zong" + TAG + " idList: " + contactIds);
                // Only a peer who is not already a contact is saved; once saved, later visits find
                // the id and skip this step.
                if (!contactIds.contains(toChatUsername)) {
                    // 保存聊天对象
                    saveContact();
                }


                // When the user is not logged in, a toast is shown and both login flags are
                // cleared in shared preferences. The return then skips the conversation, title
                // note, adapter, scroll listener and receiver registration.
                if (!HuanshiHXSDKHelper.getInstance().isLogined()) {
                    Toast.makeText(this, R.string.chat_connect_failed_note, Toast.LENGTH_SHORT).show();
                    IdseeARApplication.getARInstance().getSp().edit().putBoolean("user_login_is_login", false)
                            .putBoolean("user_login_is_login_hx",
                            false).apply();
                    return;
                }

                // 根据toChatUsername获得单个conversation
                conversation = EMChatManager.getInstance().getConversation(toChatUsername);

                // 设置消息已读
                conversation.resetUnreadMsgCount();

                try {
                    // This fallback runs only when the last message carries a non-empty
                    // theme_name, and it fills each value only if it is still empty, so intent
                    // values win. An exception while reading leaves whatever was already assigned.
                    if (null != conversation.getLastMessage() && !TextUtils.isEmpty(conversation.getLastMessage().getStringAttribute("theme_name"))) {
                        if (TextUtils.isEmpty(themeName)) {
                            themeName = conversation.getLastMessage().getStringAttribute("theme_name");
                        }
                        if (TextUtils.isEmpty(themeId)) {
                            themeId = conversation.getLastMessage().getStringAttribute("theme_id");
                        }
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }

                Logger.LOGD("zong" + TAG + " 取出来的mThemeTitle: " + themeName);

                // The colour range starts at the index of "%" in the raw format string and spans
                // the theme name's length; with "%" at index 3 and theme "Art", characters 3 to 6
                // are coloured.
                TextViewUtil.setPartTextColor(noteView, getString(R.string.chat_page_title_note_default, themeName), getString(R.string
                        .chat_page_title_note_default).indexOf("%"), getString(R.string.chat_page_title_note_default).indexOf
                        ("%") + themeName.length(), getResources().getColor(R.color.color_text_saffron_yellow));

            }
        }

        // 初始化messageAdapter
        messageAdapter = new MessageAdapter(this, toChatUsername, chatType);
        // 设置adapter
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnScrollListener(new ScrollListener());

        // Jumps to the newest message at the bottom when the adapter already holds rows.
        int count = messageListView.getCount();
        if (count > 0) {
            messageListView.setSelection(count - 1);
        }

        // This replaces the list's touch listener set in bindListeners; touching the list now only
        // hides the keyboard, and the touch still passes on.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        // 注册一个接收消息的BroadcastReceiver
        newMessageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // Each receiver calls abortBroadcast, so with priority 5 these ordered broadcasts stop
        // here and never reach lower-priority receivers.
        intentFilter.setPriority(5);
        registerReceiver(newMessageReceiver, intentFilter);
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        // ackReceiver and deliveryReceiver already exist as field initializers, while
        // newMessageReceiver is created just above.
        registerReceiver(ackReceiver, ackMessageIntentFilter);

        // 注册一个消息送达的BroadcastReceiver
        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(5);
        registerReceiver(deliveryReceiver, deliveryAckMessageIntentFilter);

    }

    /**
     * 隐藏软件盘.
     */
    private void hideSoftInput() {
        // Hides nothing when the window mode is SOFT_INPUT_STATE_HIDDEN or no view has focus,
        // because the window token comes from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
            hideInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private BroadcastReceiver newMessageReceiver;

    /**
     * 发送消息
     *
     * @param input
     */
    private void sendMessage(String input) {

        hideSoftInput();

        // Without a conversation (logged out), the input is just cleared. Empty input or a missing
        // peer id does nothing, and the text stays.
        if (conversation == null) {
            inputEdit.setText("");
        } else if (input.length() > 0 && !TextUtils.isEmpty(toChatUsername)) {
            // A text message is addressed to the peer and carries the sender's profile. Theme
            // attributes are added only when non-empty, which keeps the receiver's last-message
            // fallback working.
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

            TextMessageBody textBody = new TextMessageBody(input);
            message.addBody(textBody);
            message.setReceipt(toChatUsername);

            message.setAttribute("user_avatar", avatarUrl);
            message.setAttribute("user_nick", nickName);
            message.setAttribute("user_id", userHxId);
            message.setAttribute("user_sex", userSex);
            if (!TextUtils.isEmpty(themeName)) {
                message.setAttribute("theme_name", themeName);
            }
            if (!TextUtils.isEmpty(themeId)) {
                message.setAttribute("theme_id", themeId);
            }

            Logger.LOGD("zong" + TAG + " 存储的mThemeTitle: " + themeName);

            // The message is appended to the local conversation, then the adapter refresh shows it
            // and the list scrolls to it.
            conversation.addMessage(message);
            messageAdapter.refresh();
            messageListView.setSelection(messageListView.getCount() - 1);
            inputEdit.setText("");

            // Marks the result OK so the launching screen can tell a message was added.
            setResult(RESULT_OK);

        }
    }

    public String getToChatUsername() {
        // Empty before initChat resolves the peer, and null if the extras lacked user_id.
        return toChatUsername;
    }

    /**
     * 保存好友到db
     */
    private void saveContact() {
        // The map holds only the peer. It is merged into the application's in-memory contact list
        // and then written through UserDao, so memory and database agree.
        Map<String, User> map = new HashMap<>();
        try {
            User tempUser = new User();
            tempUser.setUsername(toChatUsername);
            tempUser.setNick(toChatNick);
            tempUser.setSex(toChatSex);
            tempUser.setAvatar(toChatAvatar);
            map.put(toChatUsername, tempUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The peer joins the contact list and is written to the database.
        IdseeARApplication.getInstance().getContactList().putAll(map);
        UserDao dao = new UserDao(ChatActivity.this);
        dao.saveContactList(new ArrayList<>(map.values()));
        Logger.LOGD("zong" + TAG + " 保存聊天对象完成 ");
    }

    /**
     * 新消息广播接收者
     */
    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 记得把广播给终结掉
            abortBroadcast();

            String username = intent.getStringExtra("from");
            String msgid = intent.getStringExtra("msgid");
            // The message is looked up by id, and the whole update is skipped when it is not
            // found.
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (null != message) {
                try {
                    // Refreshes the sender's cached profile using the same key scheme as initChat;
                    // an attribute read failure stops the remaining writes.
                    LocalUserInfo.getInstance(context).setUserInfo(username + "user_avatar", message.getStringAttribute
                            ("user_avatar"));
                    LocalUserInfo.getInstance(context).setUserInfo(username + "user_nick", message.getStringAttribute
                            ("user_nick"));
                    LocalUserInfo.getInstance(context).setUserInfo(username + "user_sex", message.getStringAttribute
                            ("user_sex"));
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                Logger.LOGD("zong" + TAG + " username: " + username + " toChatUserHxid:" + toChatUsername);
                // 不是当前聊天对象发来的消息则发通知
                if (!username.equals(toChatUsername)) {
                    notifyNewMessage(message);
                } else {
                    messageAdapter.refresh();
                    // 滚到最后一个item
                    messageListView.setSelection(messageListView.getCount() - 1);
                }
            }
        }
    }

    /**
     * 消息回执BroadcastReceiver
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            // The conversation is found by the sender id and the message by id; the list is
            // redrawn even when neither is found.
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            messageAdapter.notifyDataSetChanged();

        }
    };

    /**
     * 消息送达BroadcastReceiver
     */
    private BroadcastReceiver deliveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            // Marks the message as delivered the same way the ack receiver marks it acknowledged,
            // then redraws the list.
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已送达
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isDelivered = true;
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Loads older messages when scrolling stops with the first row visible and more messages are
     * expected.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreMessages) {
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        // 到顶时去db里获取更多
                        List<EMMessage> messages;
                        try {
                            // The query is anchored on the message id of the adapter's first item.
                            // Any exception hides the progress bar and returns without changing
                            // the flags.
                            if (chatType == CHATTYPE_SINGLE)
                                messages = conversation.loadMoreMsgFromDB(messageAdapter.getItem(0).getMsgId(),
                                        pageSize);
                            else
                                messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getItem(0).getMsgId(), pageSize);
                        } catch (Exception e1) {
                            loadMoreProgress.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }

                        // With 20 rows returned, hasMoreMessages stays true; with 7 it becomes
                        // false; with 0 it also becomes false.
                        if (messages.size() != 0) {
                            // 刷新ui
                            messageAdapter.notifyDataSetChanged();
                            // If 20 older messages were loaded, the list jumps to index 19, the
                            // newest loaded row, just above the previously first message.
                            messageListView.setSelection(messages.size() - 1);
                            if (messages.size() != pageSize)
                                hasMoreMessages = false;
                        } else {
                            hasMoreMessages = false;
                        }
                        loadMoreProgress.setVisibility(View.GONE);
                        loadingMore = false;

                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Only logs the list's screen position; it takes no part in loading.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Logger.LOGD("zong" + TAG + " location[0]: " + location[0] + " location[1]:" + location[1]);
        }
    }

}
