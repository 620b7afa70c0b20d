/*
 * Opens the city database file and keeps its one allCities table, whose four text columns hold an
 * id key, a city, an area and a spell. Any change to DB_VERSION makes onUpgrade drop the table and
 * build it again, so every stored row is lost and must be loaded again.
 */
package zallatia.yixun.weather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDBHelper extends SQLiteOpenHelper{

    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "weatherCities.db";

    public static final String ALL_CITY = "allCities";

    public static final String COLUMNS_ID = "id";
    public static final String COLUMNS_CITY = "city";
    public static final String COLUMNS_AREA = "area";
    public static final String COLUMNS_SPELL = "spell";

    public static final String SQL_DROP_ALL_CITY = "DROP TABLE IF EXISTS " + ALL_CITY;

    public CityDBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names here are literals and must stay equal to the COLUMNS_ constants that
        // DBManager uses.
        db.execSQL("CREATE TABLE if not exists allCities(id VARCHAR(100) PRIMARY KEY,city VARCHAR(100),area VARCHAR(100),spell VARCHAR(100));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP_ALL_CITY);
        onCreate(db);
    }
}
