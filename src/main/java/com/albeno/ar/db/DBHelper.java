/*
 * Opens a SQLite database with a single history table of viewed resources, and publishes the
 * authority and content URI through which a content provider exposes it. The creation SQL is built
 * from the names in the nested TableColumns class, so each constant there names a real column. Any
 * version change drops the table and recreates it, discarding all stored history.
 */
package com.albeno.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DBHelper extends SQLiteOpenHelper {

	public final static String AUTHORITY = "com.mitazo.ar.historyprovider";
	public final static int DATABASE_VERSION = 2;
	public final static String TABLE_NAME = "history";
	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	public static final String DATABASE_NAME = "arhistory.db";

	/**
	 * _id is the autoincrement key that item URIs address; SQLite gives the LONG type name numeric
	 * affinity, so visited_time holds integer values.
	 */
	public final static String SQL_CRAETE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ TableColumns.COLLECTION_COUNT + " INTEGER,"
			+ TableColumns.RESOURCE_ID + " VARCHAR(50)," + TableColumns.CATE_NAME
			+ " VARCHAR(100)," + TableColumns.IMAGE_HEIGHT + " INTEGER,"
			+ TableColumns.IMAGE_WIDTH + " INTEGER," + TableColumns.COMMENT_COUNT + " INTEGER,"
			+ TableColumns.MEDIA_SRC + " VARCHAR(100),"
			+ TableColumns.RESOURCE_TAG_TITLE + " VARCHAR(100),"
			+ TableColumns.RESOURCE_TAG_CONTENT + " VARCHAR(100)," + TableColumns.MD5
			+ " VARCHAR(100)," + TableColumns.IS_PRAISE + " INTEGER,"
			+ TableColumns.AUTHOR + " VARCHAR(100)," + TableColumns.EDITOR_ID
			+ " VARCHAR(100)," + TableColumns.EDITOR_LOGO + " VARCHAR(100),"
			+ TableColumns.ROTATE_X + " INTEGER," + TableColumns.ROTATE_Y
			+ " INTEGER," + TableColumns.ROTATE_Z + " INTEGER,"
			+ TableColumns.SHOW_RESOURCE_PICTURE + " INTEGER," + TableColumns.VISITED_TIME + " LONG" + ");";

	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CRAETE_TABLE);

	}

	/**
	 * Drops rather than migrates, so moving from version 1 to 2 wipes every row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_TABLE);
		onCreate(db);
	}

	public static final class TableColumns {
		public static final String COLLECTION_COUNT = "collectionCount";
		public static final String RESOURCE_ID = "resourceId";
		public static final String CATE_NAME = "cateName";
		/**
		 * Constant names differ from column names here: IMAGE_HEIGHT and IMAGE_WIDTH map to height
		 * and width, and later constants use underscored names.
		 */
		public static final String IMAGE_HEIGHT = "height";
		public static final String IMAGE_WIDTH = "width";
		public static final String COMMENT_COUNT = "commentCount";
		public static final String MEDIA_SRC = "mediaSrc";
		public static final String RESOURCE_TAG_TITLE = "resourceTagTitle";
		public static final String RESOURCE_TAG_CONTENT = "resourceTagContent";
		public static final String MD5 = "md5";
		public static final String IS_PRAISE = "isPraise";
		public static final String AUTHOR = "author";
		public static final String EDITOR_ID = "editor_id";
		public static final String EDITOR_LOGO = "editor_logo";
		public static final String ROTATE_X = "rotate_x";
		public static final String ROTATE_Y = "rotate_y";
		public static final String ROTATE_Z = "rotate_z";
		public static final String SHOW_RESOURCE_PICTURE = "show_resource_picture";
		public static final String VISITED_TIME = "visited_time";
	}
}
