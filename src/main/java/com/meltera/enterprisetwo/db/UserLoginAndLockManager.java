package com.meltera.enterprisetwo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.domain.UserState;

import unnamed.AesCipher2;
import unnamed.AppPreferences;

/**
 * Per-user lock and certificate store over UserLoginAndLockHelper: one row per user id with the
 * login type (1 = certificate login on), the lock type and gesture, the wrong-gesture state, the
 * P12 record and its lock flag; plus the one push kept while the app is locked.
 * <p>
 * Once the "isEncryptData" preference is set (VersionChangeUtils), the gesture and the P12 data
 * and password are stored encrypted with AesCipher2, as OtpDatabase does with its secrets. Empty
 * values are stored as they are.
 * <p>
 * A null user id is kept under "". Reads of a user without a row give an empty record, never
 * null.
 */
public class UserLoginAndLockManager {

    private static final String USER_TABLE = UserLoginAndLockHelper.USER_TABLE;
    private static final String PUSH_TABLE = UserLoginAndLockHelper.PUSH_TABLE;
    private static final String WHERE_USER = "user_id = ?";

    private final Context context;
    private final UserLoginAndLockHelper helper;

    public UserLoginAndLockManager(Context context) {
        this.context = context;
        this.helper = new UserLoginAndLockHelper(context);
    }

    // ---- users ----

    /**
     * Creates the user's row if it is not there yet.
     */
    public void addUser(String userId) {
        upsert(userId, new ContentValues());
    }

    /**
     * Removes every user's row; the kept push stays.
     */
    public void delAllUserData() {
        db().delete(USER_TABLE, null, null);
    }

    /**
     * Removes every user's row and the kept push.
     */
    public void clearAllData() {
        SQLiteDatabase db = db();
        db.delete(USER_TABLE, null, null);
        db.delete(PUSH_TABLE, null, null);
    }

    // ---- lock state ----

    public UserState getUserState(String userId) {
        Cursor cursor = db().query(USER_TABLE,
            new String[]{"login_type", "lock_type", "gesture", "five_gesture", "p12_pwd"},
            WHERE_USER, new String[]{key(userId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new UserState(userId, cursor.getInt(0), cursor.getInt(1),
                    decrypt(cursor.getString(2)), cursor.getInt(3), decrypt(cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return new UserState(userId, 0, 0, "", 0, "");
    }

    public UserState getUserLock(String userId) {
        return getUserState(userId);
    }

    public UserState getLockInfo(String userId) {
        return getUserState(userId);
    }

    public UserState queryUserState(String userId) {
        return getUserState(userId);
    }

    public UserState findByUserId(String userId) {
        return getUserState(userId);
    }

    /**
     * Writes the state's login type, lock type and gesture; the wrong-gesture state and the
     * certificate stay.
     */
    public void saveUserState(UserState userState) {
        ContentValues values = new ContentValues();
        values.put("login_type", userState.getLoginType());
        values.put("lock_type", userState.getLockType());
        values.put("gesture", encrypt(userState.getGesture()));
        upsert(userState.getUserId(), values);
    }

    public void updateUserState(UserState userState) {
        saveUserState(userState);
    }

    /**
     * Sets the wrong-gesture state (0 clears it), as a successful password login does.
     */
    public void updateUserState(String userId, int fiveGesture) {
        updateFiveGesture(userId, fiveGesture);
    }

    /**
     * 1 after too many wrong gestures; 0 once the user proved who they are.
     */
    public void updateFiveGesture(String userId, int fiveGesture) {
        ContentValues values = new ContentValues();
        values.put("five_gesture", fiveGesture);
        upsert(userId, values);
    }

    public void setLoginErrorCount(String userId, int count) {
        updateFiveGesture(userId, count);
    }

    /**
     * Sets the lock type and the gesture together.
     */
    public void updateLock(String userId, int lockType, String gesture) {
        ContentValues values = new ContentValues();
        values.put("lock_type", lockType);
        values.put("gesture", encrypt(gesture));
        upsert(userId, values);
    }

    public void saveLock(String userId, int lockType, String gesture) {
        updateLock(userId, lockType, gesture);
    }

    public void setLockState(String userId, int lockType, String gesture) {
        updateLock(userId, lockType, gesture);
    }

    public void saveGesture(String userId, int lockType, String gesture) {
        updateLock(userId, lockType, gesture);
    }

    /**
     * Sets the gesture only; the lock type stays.
     */
    public void saveGesture(String userId, String gesture) {
        ContentValues values = new ContentValues();
        values.put("gesture", encrypt(gesture));
        upsert(userId, values);
    }

    /**
     * Sets the lock type given as text ("0" turns the lock off, as the security methods do when
     * one is closed); the gesture stays.
     */
    public void saveLockPassword(String userId, String lockType) {
        updateLockType(userId, Integer.parseInt(lockType));
    }

    public void updateLockType(String userId, int lockType) {
        ContentValues values = new ContentValues();
        values.put("lock_type", lockType);
        upsert(userId, values);
    }

    // ---- certificate login flag ----

    /**
     * "1" turns certificate login on, "0" off.
     */
    public void setLoginType(String userId, String loginType) {
        ContentValues values = new ContentValues();
        values.put("login_type", loginType);
        upsert(userId, values);
    }

    public void setCertLoginFlag(String userId, String flag) {
        setLoginType(userId, flag);
    }

    public void updateLoginFlag(String userId, String flag) {
        setLoginType(userId, flag);
    }

    /**
     * "1" when certificate login is on; "0" otherwise, also for a user without a row.
     */
    public String getCertLoginFlag(String userId) {
        return String.valueOf(getUserState(userId).getLoginType());
    }

    // ---- P12 record ----

    /**
     * Never null; a user without a record gets one whose fields are "".
     */
    public AccountAndPTwelve getAccountAndPTwelve(String userId) {
        AccountAndPTwelve record = new AccountAndPTwelve();
        record.setAccountUuid("");
        record.setP12Data("");
        record.setP12Pwd("");
        Cursor cursor = db().query(USER_TABLE, new String[]{"account_uuid", "p12_data", "p12_pwd"},
            WHERE_USER, new String[]{key(userId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                record.setAccountUuid(emptyIfNull(cursor.getString(0)));
                record.setP12Data(decrypt(cursor.getString(1)));
                record.setP12Pwd(decrypt(cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return record;
    }

    public AccountAndPTwelve findAccountAndPTwelve(String userId) {
        return getAccountAndPTwelve(userId);
    }

    /**
     * Stores the record as the user's certificate; it becomes the newest one (getCertAccount).
     * Saving a record with empty fields unbinds the certificate.
     */
    public void saveAccountAndPTwelve(String userId, AccountAndPTwelve record) {
        ContentValues values = new ContentValues();
        values.put("account_uuid", emptyIfNull(record.getAccountUuid()));
        values.put("p12_data", encrypt(record.getP12Data()));
        values.put("p12_pwd", encrypt(record.getP12Pwd()));
        values.put("saved_time", System.currentTimeMillis());
        upsert(userId, values);
    }

    public void updateAccountAndPTwelve(String userId, AccountAndPTwelve record) {
        saveAccountAndPTwelve(userId, record);
    }

    public void saveAccount(String userId, AccountAndPTwelve record) {
        saveAccountAndPTwelve(userId, record);
    }

    public void saveCertificate(String userId, AccountAndPTwelve record) {
        saveAccountAndPTwelve(userId, record);
    }

    public void bindAccount(String userId, AccountAndPTwelve record) {
        saveAccountAndPTwelve(userId, record);
    }

    /**
     * Sets the user's P12 data alone.
     */
    public void saveUserCert(String userId, String p12Data) {
        ContentValues values = new ContentValues();
        values.put("p12_data", encrypt(p12Data));
        upsert(userId, values);
    }

    /**
     * True when the user has P12 data stored.
     */
    public boolean hasP12Data(String userId) {
        return !TextUtils.isEmpty(getAccountAndPTwelve(userId).getP12Data());
    }

    public boolean hasAccountAndPTwelve(String userId) {
        return hasP12Data(userId);
    }

    public boolean hasCertificate(String userId) {
        return hasP12Data(userId);
    }

    public boolean isCertBound(String userId) {
        return hasP12Data(userId);
    }

    public boolean hasLoginRecord(String userId) {
        return hasP12Data(userId);
    }

    /**
     * The user id whose P12 record was saved last, for accounts shared between people whose
     * certificate is kept under the person's own id; "" when no user has one.
     */
    public String getCertAccount() {
        Cursor cursor = db().query(USER_TABLE, new String[]{"user_id"},
            "p12_data IS NOT NULL AND p12_data != ''", null, null, null, "saved_time DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return "";
    }

    public String getCurrentUserId() {
        return getCertAccount();
    }

    public String getSavedUserId() {
        return getCertAccount();
    }

    public String getLocalUserId() {
        return getCertAccount();
    }

    /**
     * "1" once the downloaded P12 has been put in use; "" before.
     */
    public String getP12Lock(String userId) {
        Cursor cursor = db().query(USER_TABLE, new String[]{"p12_lock"}, WHERE_USER,
            new String[]{key(userId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return emptyIfNull(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return "";
    }

    public void setP12Lock(String userId, String p12Lock) {
        ContentValues values = new ContentValues();
        values.put("p12_lock", p12Lock);
        upsert(userId, values);
    }

    // ---- push kept while locked ----

    /**
     * Keeps only this push; an older one is dropped.
     */
    public void savePushInfo(PushInfo pushInfo) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(PUSH_TABLE, null, null);
            ContentValues values = new ContentValues();
            values.put("type", pushInfo.getType());
            values.put("message", pushInfo.getMessage());
            values.put("state", pushInfo.getState());
            values.put("datetime", pushInfo.getDatetime());
            db.insert(PUSH_TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Never null; without a kept push the datetime and message are null.
     */
    public PushInfo getPushInfo() {
        Cursor cursor = db().query(PUSH_TABLE, new String[]{"type", "message", "state", "datetime"},
            null, null, null, null, "id DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                return new PushInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getString(3));
            }
        } finally {
            cursor.close();
        }
        return new PushInfo(0, null, 0, null);
    }

    public void clearPushInfo() {
        db().delete(PUSH_TABLE, null, null);
    }

    // ---- internals ----

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Updates the user's row, creating it first (with default values) when it is missing.
     */
    private void upsert(String userId, ContentValues values) {
        SQLiteDatabase db = db();
        String id = key(userId);
        db.beginTransaction();
        try {
            int rows = values.size() == 0 ? countRows(db, id)
                : db.update(USER_TABLE, values, WHERE_USER, new String[]{id});
            if (rows == 0) {
                ContentValues insert = new ContentValues(values);
                insert.put("user_id", id);
                db.insert(USER_TABLE, null, insert);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static int countRows(SQLiteDatabase db, String id) {
        Cursor cursor = db.query(USER_TABLE, new String[]{"user_id"}, WHERE_USER, new String[]{id},
            null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static String key(String userId) {
        return userId == null ? "" : userId;
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    private boolean isEncryptData() {
        return AppPreferences.getBooleanObject(context, "isEncryptData");
    }

    private String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return isEncryptData() ? AesCipher2.encrypt(value) : value;
    }

    private String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return isEncryptData() ? AesCipher2.decrypt(value) : value;
    }
}
