// Stands in for the Easemob chat SDK (com.easemob): the messages exchanged with one peer, kept in
// memory. The screens page through the newest part of the history; older messages are added in
// front of it by loadMoreMsgFromDB.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat
    }

    private String userName;
    /** The whole history, oldest first. */
    private List<EMMessage> messages;
    /** Index in messages of the oldest message loaded for the screens. */
    private int start;
    private boolean group;

    /**
     * The messages given are the whole history here (nothing is left in a database), so msgCount
     * adds nothing.
     */
    public EMConversation(String userName, List<EMMessage> messages, EMConversationType type,
                          Long msgCount) {
        this.userName = userName;
        this.messages = messages;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    /** Number of loaded messages. */
    public int getMsgCount() {
        return messages.size() - start;
    }

    /** The loaded message at a position, 0 = oldest loaded. */
    public EMMessage getMessage(int position) {
        return messages.get(start + position);
    }

    public EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.msgId.equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(start, messages.size()));
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public void resetUnreadMsgCount() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public void addMessage(EMMessage message) {
        messages.add(message);
    }

    /**
     * Loads up to pageSize messages older than startMsgId in front of the loaded ones and returns
     * them, oldest first (empty when there are none).
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.indexOf(getMessage(startMsgId));
        int from = Math.max(0, end - pageSize);
        List<EMMessage> older = new ArrayList<>(messages.subList(from, end));
        start = Math.min(start, from);
        return older;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    /** Leaves only the newest count messages loaded. */
    void loadLatest(int count) {
        start = Math.max(0, messages.size() - count);
    }
}
