/*
 * Sends SQLiteOpenHelper's file lookups to an external directory. getDatabasePath decides the
 * location, and both openOrCreateDatabase overloads go through it, so they share one rule.
 */
package zallatia.yixun.weather.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.albeno.sdk.util.HDARConstants;

import java.io.File;
import java.io.IOException;

/**
 * Wraps a context so SQLiteOpenHelper places its file under the external app root directory
 * when it is usable, and otherwise in the default database location.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name){
        // With storage mounted, the name weatherCities.db resolves to
        // APP_ROOT_DIRETCORY/weatherCity/weatherCities.db.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            String fileDirectory = HDARConstants.APP_ROOT_DIRETCORY + "/weatherCity";
            String filePath		 = fileDirectory + "/" + name;
            File file 			 = new File(fileDirectory);
            if(!file.exists()){
                // The result of mkdirs is not checked. If the directory is still missing,
                // createNewFile below throws IOException, canUse stays false and the default path
                // is used.
                file.mkdirs();
            }

            boolean canUse = false;
            File dbFile = new File(filePath);
            if(!dbFile.exists()){
                try {
                    // A newly created empty file is accepted as the database location. canUse is
                    // true only when the file was really created or already existed.
                    canUse = dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                canUse = true;
            }

            if(canUse){
                return dbFile;
            }
        }
        return super.getDatabasePath(name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                SQLiteDatabase.CursorFactory factory) {
        // The mode and factory passed in are not used; the file comes from getDatabasePath.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Works the same as the overload above; the error handler argument is not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
