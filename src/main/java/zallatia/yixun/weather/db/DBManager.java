/*
 * Reads and writes city rows in the allCities table through a CityDBHelper built on a
 * DatabaseContext, which decides where the file lives. Each public method opens the writable
 * database, keeps it in the shared database field, runs its statement and closes it again. Calls
 * therefore need no set order, but the field always holds whichever connection was opened last.
 * addCities fills the table in one transaction, and the two lookups turn rows back into CityInfo
 * objects field by field.
 */
package zallatia.yixun.weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    private CityDBHelper   helper;
    private SQLiteDatabase database;

    public DBManager(Context context){
        DatabaseContext dbContext = new DatabaseContext(context);
        helper = new CityDBHelper(dbContext);
    }

    /**
     * Inserts all the cities or none of them. Values bind by position to id, city, area and spell,
     * so the column order in the CREATE statement matters. If one insert throws, for example a
     * second row with an id already stored breaking the primary key, the catch skips
     * setTransactionSuccessful and endTransaction rolls back every row of this batch. An empty
     * list commits nothing.
     */
    public void addCities(List<CityInfo> cities){
        database = helper.getWritableDatabase();
        database.beginTransaction();
        try{
            for(CityInfo city : cities){
                database.execSQL("INSERT INTO " +
                        CityDBHelper.ALL_CITY    + " VALUES(?,?,?,?)",
                        new Object [] {
                                city.id,
                                city.city,
                                city.area,
                                Trans2PinYin.trans2PinYin(city.area)
                        }
                );
            }
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Empties the table but keeps its schema, ready for a fresh addCities.
     */
    public void clearCities(){
        database = helper.getWritableDatabase();
        database.execSQL("DELETE FROM " + CityDBHelper.ALL_CITY);
        database.close();
    }

    public List<CityInfo> queryAllCities(){
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + CityDBHelper.ALL_CITY, null);
        List<CityInfo> dataList;
        // An empty table gives an empty list that is not null.
        if(cursor.getCount() <= 0){
            dataList = new ArrayList<CityInfo>(0);
        }else{
            dataList = new ArrayList<CityInfo>(cursor.getCount());
            while(cursor.moveToNext()){
                CityInfo city = new CityInfo();
                city.id     = cursor.getString(cursor.getColumnIndex("id"));
                city.city   = cursor.getString(cursor.getColumnIndex("city"));
                city.area   = cursor.getString(cursor.getColumnIndex("area"));
                city.spell  = cursor.getString(cursor.getColumnIndex("spell"));
                dataList.add(city);
            }
            cursor.close();
            database.close();
        }
        return dataList;
    }

    public CityInfo queryCityByCityName(String cityName){
        CityInfo city;
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "SELECT * " +
                "FROM "     + CityDBHelper.ALL_CITY     +
                " WHERE "   + CityDBHelper.COLUMNS_AREA +
                " =?"
                ,new String[] { cityName }
        );

        // With no exact match, every 省, 区, 市 and 县 character is removed anywhere in the name and
        // the query runs once more, so 北京市 is retried as 北京.
        if(cursor.getCount() <= 0){
            cityName = cityName.replace("省", "");
            cityName = cityName.replace("区", "");
            cityName = cityName.replace("市", "");
            cityName = cityName.replace("县", "");

            cursor = database.rawQuery(
                    "SELECT * " +
                    "FROM "     + CityDBHelper.ALL_CITY     +
                    " WHERE "   + CityDBHelper.COLUMNS_AREA +
                    " =?"
                    ,new String[] { cityName }
            );
        }

        if(cursor.getCount() <= 0){
            city = null;
        }else{
            // Only the first matching row is returned; null means that neither the given name nor
            // the stripped name matched an area.
            cursor.moveToFirst();
            city = new CityInfo();
            city.id     = cursor.getString(cursor.getColumnIndex("id"));
            city.city   = cursor.getString(cursor.getColumnIndex("city"));
            city.area   = cursor.getString(cursor.getColumnIndex("area"));
            city.spell  = cursor.getString(cursor.getColumnIndex("spell"));
            database.close();
        }
        return city;
    }

    /**
     * The city argument is compared with the area column, not the city column, so every row with
     * that area gets the new spell. Matching no row is not an error.
     */
    public void updateSpell(String city, String spell){
        database = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(CityDBHelper.COLUMNS_SPELL, spell);
        String whereClause = CityDBHelper.COLUMNS_AREA + "=?";
        String [] whereArgs = new String[] { city};
        database.update(CityDBHelper.ALL_CITY, cv, whereClause, whereArgs);
        database.close();
    }
}
