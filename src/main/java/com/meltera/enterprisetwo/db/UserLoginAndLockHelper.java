/*
 * Opens user_login_lock.db. On first creation onCreate builds its three tables, and the table
 * names are shared with the managers in this package. Every column except the keys has no
 * constraint, so the managers decide what is stored.
 */
package com.meltera.enterprisetwo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: per-user lock and certificate rows (UserLoginAndLockManager), the
 * push kept while locked, and the OTP accounts (OtpDatabase, otp_table).
 */
public class UserLoginAndLockHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "user_login_lock.db";
    /**
     * Raising this calls onUpgrade on existing installs instead of onCreate.
     */
    private static final int VERSION = 1;

    static final String USER_TABLE = "user_lock_table";
    static final String PUSH_TABLE = "push_info_table";
    static final String OTP_TABLE = "otp_table";

    public UserLoginAndLockHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id as primary key allows one row per user; the defaults are what the managers read
        // for columns that were never set.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE + " ("
            + "user_id TEXT PRIMARY KEY,"
            + "login_type INTEGER DEFAULT 0,"
            + "lock_type INTEGER DEFAULT 0,"
            + "gesture TEXT DEFAULT '',"
            + "five_gesture INTEGER DEFAULT 0,"
            + "account_uuid TEXT DEFAULT '',"
            + "p12_data TEXT DEFAULT '',"
            + "p12_pwd TEXT DEFAULT '',"
            + "p12_lock TEXT DEFAULT '',"
            + "saved_time INTEGER DEFAULT 0)");
        // The autoincrement id orders pushes, so the newest has the highest id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PUSH_TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "type INTEGER,"
            + "message TEXT,"
            + "state INTEGER,"
            + "datetime TEXT)");
        // Every column except the id is TEXT, including flags and times.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + OTP_TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "app_name TEXT,"
            + "username TEXT,"
            + "secret TEXT,"
            + "qr_code TEXT,"
            + "application_id TEXT,"
            + "device_id TEXT,"
            + "type TEXT,"
            + "is_inaccessible TEXT,"
            + "send_time TEXT,"
            + "createTime TEXT,"
            + "uuid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; there is nothing to migrate.
    }
}
