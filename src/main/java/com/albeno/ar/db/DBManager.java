/*
 * Stores and reads city records through CityDBHelper, with the database file placed by
 * DatabaseContext. Each method fetches the writable database into the shared field before running
 * its statement, so calls on one instance should not overlap.
 */
package com.albeno.ar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zallatia.yixun.weather.model.CityInfo;

import com.albeno.ar.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private CityDBHelper cityDbHelper;
	private SQLiteDatabase database;
	
	public DBManager(Context context) {
		// Wrapping the context lets the helper create its file on external storage when that
		// storage is available.
		DatabaseContext dbContext = new DatabaseContext(context);
		cityDbHelper = new CityDBHelper(dbContext);
	}
	
	/**
	 * All inserts share one transaction: if any row fails, such as a duplicate id hitting the
	 * primary key, the exception is printed and the whole batch rolls back, since
	 * setTransactionSuccessful is never reached.
	 */
	public void addCities(List<CityInfo> cities) {
		database = cityDbHelper.getWritableDatabase();
		
		database.beginTransaction();  // 手动设置开始事务  
		 try{
			for (CityInfo city : cities) {
				// Values are positional and match the column order id, city, area, spell; spell is
				// derived from the area name rather than taken from the input.
				database.execSQL("INSERT INTO " + CityDBHelper.ALL_CITY + " VALUES(?,?,?,?)",
						new Object[]{
								city.id, city.city, city.area,
								Trans2PinYin.trans2PinYin(city.area)
						});
			}
			database.setTransactionSuccessful();
		 }catch (Exception  e) {
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
	}
	
	public void clearCities() {
		database = cityDbHelper.getWritableDatabase();
		database.execSQL("DELETE FROM " + CityDBHelper.ALL_CITY);
		database.close();
	}
	
	public List<CityInfo> queryAllCities() {
		database = cityDbHelper.getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT * FROM " + CityDBHelper.ALL_CITY, null);
		List<CityInfo> cities;
		// An empty table yields an empty list, never null.
		if ( cursor.getCount() <= 0 ) {
			cities = new ArrayList<CityInfo>( 0 );
		} else {
			cities = new ArrayList<CityInfo>( cursor.getCount() );
			
			while ( cursor.moveToNext() ) {
				CityInfo city  = new CityInfo();
				
				city.id    = cursor.getString( cursor.getColumnIndex( CityDBHelper.COLUMNS_ID ) );
				city.city  = cursor.getString( cursor.getColumnIndex( CityDBHelper.COLUMNS_CITY ) );
				city.area  = cursor.getString( cursor.getColumnIndex( CityDBHelper.COLUMNS_AREA ) );
				city.spell = cursor.getString( cursor.getColumnIndex( CityDBHelper.COLUMNS_SPELL ) );
				
				cities.add( city );
			}
			
			cursor.close();
			database.close();
		}
		
		return cities;
	}
	
	/**
	 * 通过城市名获取CityInfo对象
	 * @param cityName
	 * @return
	 */
	public CityInfo queryCityByCityName(String cityName) {
		CityInfo city = null;
		database = cityDbHelper.getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT * FROM " + CityDBHelper.ALL_CITY 
				+ " WHERE " + CityDBHelper.COLUMNS_AREA + " =?", new String[]{cityName});
		// With no exact match, the characters 省, 区, 市 and 县 are removed everywhere in the name and
		// the lookup is retried, so 杭州市 would match a stored area 杭州.
		if(cursor.getCount() <= 0) {
			String name = cityName.replace("省", "").replace("区", "")
					.replace("市", "").replace("县", "");
			cursor = database.rawQuery("SELECT * FROM " + CityDBHelper.ALL_CITY
					+ " WHERE " + CityDBHelper.COLUMNS_AREA + " =?", new String[]{name});
		}
		
		if(cursor.getCount() <= 0) {
			city = null;
		} else {
			// Only the first matching row is returned when several share the area.
			cursor.moveToFirst();
			city = new CityInfo();
			city.id = cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_ID));
			city.city = cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_CITY));
			city.area = cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_AREA));
			city.spell = cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_SPELL));
			database.close();
		}
		
		return city;
	}
	
	public void updateSpell(String area, String spell) {
		database = cityDbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(CityDBHelper.COLUMNS_SPELL, spell);
		// Every row whose area equals the argument gets the new spell; no match leaves the table
		// unchanged.
		database.update(CityDBHelper.ALL_CITY, cv, "area=?", new String[]{area});
		database.close();
	}
}
