/*
 * Opens a local SQLite database, personal_db at version 2, through one process-wide helper; it
 * holds device_user_table with name, secret, company name and token columns. The table is created
 * both on first creation and on upgrade. The insert and lookup methods take the database handle
 * from the caller, wrap their work in a transaction and report any exception through ErrorReporter
 * instead of throwing it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.AttachDeviceItem;

public class PersonalDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "personal_db";
    private static final int VERSION = 2;

    private static PersonalDbHelper instance;

    public static synchronized PersonalDbHelper getInstance(Context context) {

        // The context matters only on the first call; later callers share this one helper.
        if (instance == null) {
            instance = new PersonalDbHelper(context, DB_NAME, null, VERSION);
        }
        return instance;
    }

    // Constructor should be private to prevent direct instantiation.
    // Make call to the static method "getInstance()" instead.
    private PersonalDbHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS device_user_table (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name VARCHAR," + "secret VARCHAR," + "companyname VARCHAR," +
                    "token VARCHAR" + ")");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target version is 2 does anything; CREATE TABLE IF NOT EXISTS
        // leaves an existing table and its rows untouched.
        if (newVersion == 2) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS device_user_table (" +
                        "_id INTEGER PRIMARY KEY," +
                        "name VARCHAR," + "secret VARCHAR," + "companyname VARCHAR," +
                        "token VARCHAR" + ")");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorReporter.report(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    public void insertDevice(SQLiteDatabase db, AttachDeviceItem item) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("name", item.name);
            // The secret is stored through CryptoUtil.encrypt with the device's Android ID as
            // second argument; token is not written here.
            cv.put("secret", CryptoUtil.encrypt(item.secret, DeviceIdUtils.getAndroidId(MelteRaApplication.getAppContext())));
            cv.put("companyname", item.companyname);

            db.insert("device_user_table", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            db.endTransaction();
        }
    }

    public boolean hasDeviceUser(SQLiteDatabase db, String name) {
        boolean hasUser = false;
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("select * from device_user_table where name = ? ", new String[]{name});
            // moveToFirst returns true when at least one row has this name; if an exception is
            // thrown, the method returns false.
            hasUser = cursor.moveToFirst();
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            db.endTransaction();
        }
        return hasUser;
    }
}
