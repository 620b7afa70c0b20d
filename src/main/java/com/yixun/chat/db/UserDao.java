/*
 * Stores chat contacts in the users table of a local SQLite database and owns the helper that
 * creates it. InviteMessgeDao reuses that helper for its own table. Each save opens a writable
 * database, writes every contact as a replace keyed by username, then closes the helper again.
 */
package com.yixun.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 聊天联系人的数据库操作
 */
public class UserDao {

    static final String TABLE_NAME = "users";
    /**
     * The username doubles as the primary key column, which is what lets replace overwrite an
     * existing contact.
     */
    static final String COLUMN_NAME_ID = "username";
    static final String COLUMN_NAME_NICK = "nick";
    static final String COLUMN_NAME_SEX = "sex";
    static final String COLUMN_NAME_AVATAR = "avatar";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DbOpenHelper(context);
    }

    /**
     * 保存联系人: each user is added, or replaces the stored one with the same username.
     */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty list writes nothing. Each row is written on its own, with no transaction around
        // the loop.
        for (User user : contactList) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, user.getUsername());
            values.put(COLUMN_NAME_NICK, user.getNick());
            values.put(COLUMN_NAME_SEX, user.getSex());
            values.put(COLUMN_NAME_AVATAR, user.getAvatar());
            // replace drops any row with the same username and inserts the new values. With two
            // users sharing a username, the later one in the list wins. Null fields are stored as
            // NULL.
            db.replace(TABLE_NAME, null, values);
        }
        // Closing here means the next call to either DAO opens the database afresh.
        dbHelper.close();
    }

    /**
     * The chat database: contacts (table users) and invite messages (table new_friends_msgs).
     */
    static class DbOpenHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "hx_chat.db";
        private static final int DATABASE_VERSION = 1;

        DbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are made together on first open, so the invite table exists whichever
            // DAO opens the database first.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_SEX + " TEXT, " + COLUMN_NAME_AVATAR
                    + " TEXT)");
            db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
                    + InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
