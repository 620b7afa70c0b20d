/*
 * Wraps a Context so that a SQLiteOpenHelper built on it keeps its database file in a weatherCity
 * folder under the app root directory on external storage when that storage is mounted, and in the
 * default location otherwise.
 */
package com.albeno.ar.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.albeno.sdk.util.HDARConstants;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	/**
	 * Falls back to the default database location when external storage is not mounted or the
	 * file cannot be created.
	 */
	@Override
	public File getDatabasePath(String name) {
		File result = null;
		// 判断是否存在sd卡
		boolean sdExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		String storePath = null;

		// The folder is created if missing, then an empty file; only a file that already exists or
		// was just created is used.
		if (sdExist) {
			storePath = HDARConstants.APP_ROOT_DIRETCORY + "/weatherCity";
			String dbfile = storePath + "/" + name;

			File f = new File(storePath);
			if (!f.exists()) { // 判断文件夹是否存在，不存在则创建文件夹
				f.mkdirs();
			}
			
			boolean isFileCreateSuccess = false;
			File dbpath = new File(dbfile);
			if (!dbpath.exists()) {
				try {
					// If the folder could not be made, this throws IOException, which is caught,
					// so the default path is used.
					isFileCreateSuccess = dbpath.createNewFile();// 创建文件
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				isFileCreateSuccess = true;
			}
			
			if (isFileCreateSuccess) {
				result = dbpath;
			}

		}

		return result != null ? result : super.getDatabasePath(name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// Mode, cursor factory and error handler are ignored; the file at the resolved path is
		// opened or created directly.
		SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(
				getDatabasePath(name), null);
		return result;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(
				getDatabasePath(name), null);
		return result;
	}

}
