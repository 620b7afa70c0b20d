/*
 * Deletes invite messages from the new_friends_msgs table of the chat database. UserDao's helper
 * creates that table, so both DAOs share one database file.
 */
package com.yixun.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 邀请消息的数据库操作
 */
public class InviteMessgeDao {

    static final String TABLE_NAME = "new_friends_msgs";
    static final String COLUMN_NAME_ID = "id";
    static final String COLUMN_NAME_FROM = "username";

    private UserDao.DbOpenHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = new UserDao.DbOpenHelper(context);
    }

    /**
     * 删除某个用户的邀请消息
     */
    public void deleteMessage(String from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row from that sender, however many there are, and deletes nothing when
        // none match. The bound argument keeps the name out of the SQL text.
        db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
        // The helper is closed after each call and reopens on the next one.
        dbHelper.close();
    }
}
