// Stands in for the Easemob chat SDK (com.easemob): accounts, conversations and messages, carried
// by the app's backend stand-in. Login is checked by POST <base>/api/chat/login; a message is
// posted to /api/chat/send and the messages waiting for the logged-in user are fetched from
// GET /api/chat/receive (on load, on resume, after a send and every few seconds while logged in).
// Conversations are kept in memory per user for the life of the process. Read and delivery acks
// travel as messages whose attribute "em_ack" is "read" or "delivered" and whose body is the id of
// the acked message.
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.albeno.sdk.server.ISARHttpServerURL;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class EMChatManager {

    private static final String TAG = "EMChatManager";

    /** Seconds between two fetches of waiting messages while logged in. */
    private static final int POLL_SECONDS = 3;
    /** Messages per conversation loaded for the screens on loadAllConversations. */
    private static final int LOAD_COUNT = 20;

    private static EMChatManager instance = new EMChatManager();

    /** Conversations of each user by peer name; changed on the main thread only. */
    private Map<String, Hashtable<String, EMConversation>> userConversations = new HashMap<>();
    volatile String currentUser;
    /** Name push notifications show for this user; there is no push here, so it is only kept. */
    private String currentUserNick;
    private List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private boolean connected;
    /** Runs every server call, one at a time. */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "em-chat");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile ScheduledFuture<?> poll;
    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            receive();
        }
    };

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Checks the account with the server; on success the user is logged in and fetching starts.
     * The callback runs on the chat thread.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("username", username);
                params.put("password", password);
                int code;
                try {
                    code = post("/api/chat/login", params);
                } catch (IOException e) {
                    callback.onError(-1, e.toString());
                    return;
                }
                if (code != 200) {
                    callback.onError(code, "invalid username or password");
                    return;
                }
                currentUser = username;
                if (poll != null) {
                    poll.cancel(false);
                }
                poll = worker.scheduleWithFixedDelay(receiveTask, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
                callback.onSuccess();
            }
        });
    }

    /** Ends the login; the user's conversations stay for a later login. */
    public void logout(EMCallBack callback) {
        currentUser = null;
        if (poll != null) {
            poll.cancel(false);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    /**
     * Loads the user's conversations with their newest messages and fetches the waiting ones.
     */
    public void loadAllConversations() {
        final Hashtable<String, EMConversation> conversations = conversations(currentUser);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMConversation conversation : conversations.values()) {
                    conversation.loadLatest(LOAD_COUNT);
                }
            }
        });
        worker.execute(receiveTask);
    }

    /** A screen of the app came to the front: fetches the waiting messages. */
    public void activityResumed() {
        worker.execute(receiveTask);
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations(currentUser);
    }

    /** The conversation with a peer, made empty if there is none yet. */
    public EMConversation getConversation(String username) {
        Hashtable<String, EMConversation> conversations = conversations(currentUser);
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, new ArrayList<EMMessage>(),
                    EMConversation.EMConversationType.Chat, 0L);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * isGroup is ignored and only the in-memory conversation is dropped; Easemob also deletes the
     * conversation's messages from its local database.
     */
    public boolean deleteConversation(String username, boolean isGroup) {
        return conversations(currentUser).remove(username) != null;
    }

    public EMMessage getMessage(String msgId) {
        return findMessage(currentUser, msgId);
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public String getNewMessageBroadcastAction() {
        return "com.easemob.chat.NEW_MESSAGE";
    }

    public String getAckMessageBroadcastAction() {
        return "com.easemob.chat.ACK_MESSAGE";
    }

    public String getDeliveryAckMessageBroadcastAction() {
        return "com.easemob.chat.DELIVERY_ACK_MESSAGE";
    }

    public String getCmdMessageBroadcastAction() {
        return "com.easemob.chat.CMD_MESSAGE";
    }

    /**
     * The received message msgId from a peer has been read: it is marked read here and the peer
     * gets a read ack.
     */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.unread = false;
        }
        sendAck("read", from, msgId);
    }

    /**
     * Posts a message to its peer on the chat thread. It is INPROGRESS at once, then SUCCESS
     * (callback onSuccess) or FAIL (callback onError) when the server took it or could not be
     * reached; the waiting messages are fetched after.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("from", message.from);
                params.put("to", message.to);
                params.put("msg_id", message.msgId);
                params.put("time", String.valueOf(message.msgTime));
                params.put("body", message.body.getMessage());
                params.put("attrs", new JSONObject(message.attributes).toString());
                try {
                    int code = post("/api/chat/send", params);
                    if (code == 200) {
                        message.status = EMMessage.Status.SUCCESS;
                        callback.onSuccess();
                    } else {
                        message.status = EMMessage.Status.FAIL;
                        callback.onError(code, "send failed");
                    }
                } catch (IOException e) {
                    message.status = EMMessage.Status.FAIL;
                    callback.onError(-1, e.toString());
                }
                receive();
            }
        });
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private synchronized Hashtable<String, EMConversation> conversations(String user) {
        Hashtable<String, EMConversation> conversations = userConversations.get(user);
        if (conversations == null) {
            conversations = new Hashtable<>();
            userConversations.put(user, conversations);
        }
        return conversations;
    }

    private EMMessage findMessage(String user, String msgId) {
        for (EMConversation conversation : conversations(user).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Sends an ack of one message to its peer on the chat thread; a failed one is dropped. */
    private void sendAck(final String kind, final String to, final String msgId) {
        final String from = currentUser;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("from", from);
                params.put("to", to);
                params.put("msg_id", UUID.randomUUID().toString());
                params.put("time", String.valueOf(System.currentTimeMillis()));
                params.put("body", msgId);
                params.put("attrs", "{\"em_ack\":\"" + kind + "\"}");
                try {
                    post("/api/chat/send", params);
                } catch (IOException e) {
                    EMLog.e(TAG, "ack not sent: " + e);
                }
            }
        });
    }

    /**
     * Fetches the messages waiting for the logged-in user (chat thread) and hands them to the
     * main thread.
     */
    private void receive() {
        final String user = currentUser;
        if (user == null) {
            return;
        }
        final JSONArray list;
        try {
            list = new JSONArray(get("/api/chat/receive?user=" + URLEncoder.encode(user, "UTF-8")));
            setConnected(true);
        } catch (IOException e) {
            setConnected(false);
            return;
        } catch (JSONException e) {
            EMLog.e(TAG, "bad receive reply: " + e);
            return;
        }
        if (list.length() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.length(); i++) {
                    try {
                        onReceived(user, list.getJSONObject(i));
                    } catch (JSONException e) {
                        EMLog.e(TAG, "bad message: " + e);
                    }
                }
            }
        });
    }

    /** One fetched message for user: an ack marks our message, any other joins a conversation. */
    private void onReceived(String user, JSONObject json) throws JSONException {
        String from = json.getString("from");
        String body = json.getString("body");
        Object attrsValue = json.opt("attrs");
        JSONObject attrs = attrsValue instanceof JSONObject ? (JSONObject) attrsValue
                : new JSONObject(attrsValue == null ? "{}" : attrsValue.toString());

        String ack = attrs.optString("em_ack");
        if (ack.length() > 0) {
            EMMessage acked = findMessage(user, body);
            if (acked != null) {
                if (ack.equals("read")) {
                    acked.isAcked = true;
                    broadcast(getAckMessageBroadcastAction(), body, from);
                } else {
                    acked.isDelivered = true;
                    broadcast(getDeliveryAckMessageBroadcastAction(), body, from);
                }
            }
            return;
        }

        EMMessage message = new EMMessage(EMMessage.Type.TXT);
        message.msgId = json.getString("msg_id");
        message.from = from;
        message.to = json.optString("to", user);
        message.msgTime = json.optLong("time", System.currentTimeMillis());
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        message.body = new TextMessageBody(body);
        Iterator<String> keys = attrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!attrs.isNull(key)) {
                message.attributes.put(key, attrs.getString(key));
            }
        }

        EMConversation conversation = conversations(user).get(from);
        if (conversation == null) {
            conversation = new EMConversation(from, new ArrayList<EMMessage>(),
                    EMConversation.EMConversationType.Chat, 0L);
            conversations(user).put(from, conversation);
        }
        conversation.addMessage(message);
        sendAck("delivered", from, message.msgId);
        broadcast(getNewMessageBroadcastAction(), message.msgId, from);
    }

    private void broadcast(String action, String msgId, String from) {
        Intent intent = new Intent(action);
        intent.putExtra("msgid", msgId);
        intent.putExtra("from", from);
        EMChat.getInstance().sendBroadcast(intent);
    }

    private void setConnected(boolean now) {
        if (now == connected) {
            return;
        }
        connected = now;
        for (EMConnectionListener listener : connectionListeners) {
            if (now) {
                listener.onConnected();
            } else {
                listener.onDisconnected(-1);
            }
        }
    }

    private static int post(String path, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    private static String get(String path) throws IOException {
        HttpURLConnection connection = open(path);
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return bytes.toString("UTF-8");
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ISARHttpServerURL.getBaseUrl() + path)
                .openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
