/*
 * Exposes the history table of DBHelper as a content provider, mapping two URI forms, the whole
 * table and a single row by numeric id, onto SQLite calls. For row URIs the id from the path is
 * combined with any selection the caller gives; each URI outside these forms throws
 * IllegalArgumentException. The helper is built in onCreate, and the database opens on the first
 * call that asks for it.
 */
package com.albeno.ar.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.albeno.sdk.util.Logger;

public class MyContentProvider extends ContentProvider {
	private static final UriMatcher uriMatcher;

	private DBHelper dbHelper;

	private static final int URI_HISTORY = 1;
	private static final int URI_HISTORY_ITEM = 2;

	static {
		// NO_MATCH makes unregistered URIs return -1, which falls to each default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DBHelper.AUTHORITY, DBHelper.TABLE_NAME,
				URI_HISTORY);
		uriMatcher.addURI(DBHelper.AUTHORITY, DBHelper.TABLE_NAME + "/#",
				URI_HISTORY_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_HISTORY:
			result = db.delete(DBHelper.TABLE_NAME, selection, selectionArgs);
			break;
		case URI_HISTORY_ITEM:
			long id = ContentUris.parseId(uri);
			// The caller's selection is wrapped in parentheses so an OR inside it cannot escape
			// the id; for .../history/5 with a=? or b=? the clause becomes _id=5 and (a=? or b=?).
			String where = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}
			result = db.delete(DBHelper.TABLE_NAME, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkown uri: " + uri.toString());
		}

		return result;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		switch (uriMatcher.match(uri)) {
		case URI_HISTORY:
			result = "vnd.android.cursor.dir/" + DBHelper.TABLE_NAME;
			break;
		case URI_HISTORY_ITEM:
			result = "vnd.android.cursor.item/" + DBHelper.TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logger.LOGD("[MyContenProvider] insert uri=" + uri.toString());
		Uri result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_HISTORY:
			// CATE_NAME is the null column hack, which lets empty values still insert a row, with
			// only that column null.
			long id = db.insert(DBHelper.TABLE_NAME,
					DBHelper.TableColumns.CATE_NAME, values);
			// Insert returns -1 on failure, so a failed insert skips the break, falls into default
			// and throws; item URIs also throw.
			if (id > 0) {
				result = ContentUris.withAppendedId(uri, id);
				// Observers of the new row's URI are notified; update and delete here send no
				// notification.
				getContext().getContentResolver().notifyChange(result, null);
				break;
			}
		default:
			throw new IllegalArgumentException("Unkown uri");
		}

		return result;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// Reads use the readable database and return the cursor open, leaving closing to the
		// caller.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_HISTORY:
			cursor = db.query(DBHelper.TABLE_NAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case URI_HISTORY_ITEM:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}
			cursor = db.query(DBHelper.TABLE_NAME, projection, where,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknow Uri: " + uri.toString());
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_HISTORY:
			result = db.update(DBHelper.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case URI_HISTORY_ITEM:
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}
			result = db.update(DBHelper.TABLE_NAME, values, where,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkown Uri:" + uri.toString());
		}

		return result;
	}

}
