/*
 * Defines the schema of a SQLite database file holding one city table, keyed by a text id with
 * city, area and spell text columns. Any version change drops the table and recreates it empty, so
 * stored cities are lost on upgrade.
 */
package com.albeno.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDBHelper extends SQLiteOpenHelper {
	public static final String ALL_CITY = "allCities";
	
	public static final String COLUMNS_ID = "id";
	public static final String COLUMNS_CITY = "city";
	public static final String COLUMNS_AREA = "area";
	public static final String COLUMNS_SPELL = "spell";
	
	public static final String SQL_DROP_ALL_CITY = "DROP TABLE IF EXISTS " + ALL_CITY;
	
	public CityDBHelper(Context context) {
		// Raising this version number makes the framework run onUpgrade on an existing file.
		super(context, "weatherCities.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE if not exists " + ALL_CITY + "(" 
				+ COLUMNS_ID + " VARCHAR(100) PRIMARY KEY,"
				+ COLUMNS_CITY + " VARCHAR(100),"
				+ COLUMNS_AREA + " VARCHAR(100),"
				+ COLUMNS_SPELL + " VARCHAR(100)"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_ALL_CITY);
		onCreate(db);
	}

}
