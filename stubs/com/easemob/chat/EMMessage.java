// Stands in for the Easemob chat SDK (com.easemob): one chat message with its attributes, kept in
// memory by EMChatManager.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    /**
     * Only three of the SDK's message types; the SDK's Type also has IMAGE, VOICE, FILE and CMD.
     */
    public enum Type {
        TXT, LOCATION, VIDEO
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public Direct direct;
    public Status status;
    /** The peer has read this sent message (or we have acked this received one). */
    public boolean isAcked;
    /** This sent message reached the peer. */
    public boolean isDelivered;

    Type type;
    ChatType chatType = ChatType.Chat;
    String msgId;
    String from;
    String to;
    long msgTime;
    boolean unread;
    TextMessageBody body;
    Map<String, String> attributes = new HashMap<>();

    EMMessage(Type type) {
        this.type = type;
    }

    /**
     * A new outgoing message of the logged-in user; its status CREATE means not sent yet.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.msgId = UUID.randomUUID().toString();
        message.from = EMChatManager.getInstance().currentUser;
        message.msgTime = System.currentTimeMillis();
        message.direct = Direct.SEND;
        message.status = Status.CREATE;
        return message;
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }

    /** Sets the user the message goes to. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws EaseMobException {
        String value = attributes.get(name);
        if (value == null) {
            throw new EaseMobException("attribute " + name + " not found");
        }
        return value;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }
}
