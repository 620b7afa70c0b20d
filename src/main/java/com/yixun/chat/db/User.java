/*
 * A plain holder of one chat contact, which UserDao writes as one row of its users table.
 */
package com.yixun.chat.db;

/**
 * 聊天联系人
 */
public class User {

    /**
     * Stored as the primary key, so a later User with the same username replaces this row.
     */
    private String username;
    private String nick;
    private String sex;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
