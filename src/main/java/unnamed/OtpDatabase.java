/*
 * Stores and reads OTP entries in one SQLite table, otp_table, through a single connection opened
 * when the singleton is first built. The type column separates network OTP rows ('1'), which are
 * deduplicated by qr_code plus uuid, from web account rows ('0'), which are deduplicated by
 * username plus app_name. Every read and write checks the isEncryptData preference at call time
 * and passes secret and QR values through AesCipher2 on the way in and out. A row is therefore
 * read back through the matching transform only while the flag still has the value it had when the
 * row was written. Each insert method first queries for a matching row and inserts only when none
 * is found, inside the same transaction.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockHelper;
import com.meltera.enterprisetwo.domain.AddIdpAppBean;
import com.meltera.enterprisetwo.domain.AddNetwordOtpRespone;
import com.meltera.enterprisetwo.domain.BackupIdpAppChildBean;
import com.meltera.enterprisetwo.domain.NetworkAppBean;

import java.util.ArrayList;
import java.util.List;

// Singleton class OTP database operation class
public class OtpDatabase {

    /**
     * Static fields set only by the private constructor, which only getInstance calls, so the
     * process keeps one helper and one writable database.
     */
    private static UserLoginAndLockHelper userLoginHelper;
    /**
     * Every method uses this handle directly; none of them reopens or closes it.
     */
    private static SQLiteDatabase database;
    private static OtpDatabase instance;

    // Construction function
    private OtpDatabase(Context context) {
        userLoginHelper = new UserLoginAndLockHelper(context);
        // The writable database is opened once here and kept for as long as the singleton lives.
        database = userLoginHelper.getWritableDatabase();
    }

    // Synchronized class static method to obtain the only instance
    public synchronized static OtpDatabase getInstance(Context context) {
        // The context matters only on the first call; later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new OtpDatabase(context);
        }
        return instance;
    }

    // Fetch COTP list
    public List<NetworkAppBean> getNetworkOtps() {
        // Reads every type '1' row, highest id first, into NetworkAppBean objects; the transaction
        // is marked successful after the loop and ended in finally after the cursor is closed.
        database.beginTransaction();
        List<NetworkAppBean> networkInfos = new ArrayList<>();
        // Fetch data
        Cursor cursor = database.rawQuery("select * from otp_table where type = '1' order by id desc", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NetworkAppBean networkInfo = new NetworkAppBean();
                    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    String networkOtpUserName = cursor.getString(cursor.getColumnIndex("username"));
                    String secret = cursor.getString(cursor.getColumnIndex("secret"));
                    String qrCode = cursor.getString(cursor.getColumnIndex("qr_code"));
                    String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    networkInfo.setNetworkName(appName);
                    networkInfo.setNetworkOtpUsername(networkOtpUserName);
                    // The flag is read once per row, so within a row the secret and qr_code are
                    // either both decrypted or both taken as stored.
                    if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                        networkInfo.setNetworkSecret(AesCipher2.decrypt(secret));
                        networkInfo.setQrCodeStr(AesCipher2.decrypt(qrCode));
                    } else {
                        networkInfo.setNetworkSecret(secret);
                        networkInfo.setQrCodeStr(qrCode);
                    }
                    networkInfo.setUuid(uuid);
                    networkInfos.add(networkInfo);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            closeCursor(cursor);
            database.endTransaction();
        }
        return networkInfos;
    }

    /**
     * Returns 1 when a row was inserted and 0 when a row with the same username and app_name
     * already exists, of any type (QRCodeHandler counts 1 as a bound app).
     */
    public int insertIdpApp(AddIdpAppBean appBean, String qrCode, String deviceId) {
        // The duplicate check has no type filter, so a network row with the same username and
        // app_name also blocks the insert. String.valueOf turns a null username or name into the
        // text "null", which is then matched literally.
        database.beginTransaction();
        try {
            Cursor cursor = database.rawQuery("select id from otp_table where username = ? and app_name = ?",
                    new String[]{String.valueOf(appBean.getUsername()), String.valueOf(appBean.getName())});
            // For a new pair the row is written as type '0', and 1 is returned after the
            // transaction is marked successful. The finally block still ends the transaction after
            // the return.
            if (cursor.getCount() == 0) {
                if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                    database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,application_id,device_id,type,is_inaccessible,send_time) values (null,?,?,?,?,?,?,?,?,?)",
                            new Object[]{appBean.getName()
                                    , appBean.getUsername()
                                    , AesCipher2.encrypt(appBean.getOtpSecret())
                                    , AesCipher2.encrypt(qrCode)

                                    , appBean.getApplicationId()
                                    , deviceId
                                    , "0"
                                    , appBean.getIsInaccessible()
                                    , appBean.getSend_time()
                            });
                } else {
                    // Same column order as the encrypted branch, with the secret and QR code
                    // stored as given.
                    database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,application_id,device_id,type,is_inaccessible,send_time) values (null,?,?,?,?,?,?,?,?,?)",
                            new Object[]{appBean.getName()
                                    , appBean.getUsername()
                                    , appBean.getOtpSecret()
                                    , qrCode
                                    , appBean.getApplicationId()
                                    , deviceId
                                    , "0"
                                    , appBean.getIsInaccessible()
                                    , appBean.getSend_time()
                            });
                }
                cursor.close();
                database.setTransactionSuccessful();
                return 1;
            }
            // An existing pair also marks the transaction successful; nothing was written, and the
            // method falls through to return 0.
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return 0;
    }

    // Retrieve Web account OTP list
    public List<AddIdpAppBean> getIdpApps() {
        // Reads type '0' rows, highest id first; qr_code, device_id and send_time are not copied
        // into the beans.
        List<AddIdpAppBean> idpAppBeans = new ArrayList<AddIdpAppBean>();
        database.beginTransaction();
        try {
            // Fetch data
            Cursor cursor = database.rawQuery("select * from otp_table where type = '0' order by id desc", null);
            // With no rows the loop is skipped and an empty list is returned, never null.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AddIdpAppBean appBean = new AddIdpAppBean();
                    String applicationId = cursor.getString(cursor.getColumnIndex("application_id"));
                    String isInaccessible = cursor.getString(cursor.getColumnIndex("is_inaccessible"));
                    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String secret = cursor.getString(cursor.getColumnIndex("secret"));
                    appBean.setApplicationId(applicationId);
                    appBean.setIsInaccessible(isInaccessible);
                    appBean.setName(appName);
                    appBean.setUsername(username);
                    // The flag is read per row, so each secret is decrypted only while encryption
                    // is on.
                    if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                        appBean.setOtpSecret(AesCipher2.decrypt(secret));
                    } else {
                        appBean.setOtpSecret(secret);
                    }
                    idpAppBeans.add(appBean);
                }
            }
            cursor.close();
        } finally {
            database.endTransaction();
        }

        return idpAppBeans;
    }

    // Delete the configuration of the Web account COTP
    public void deleteIdpApp(AddIdpAppBean appBean) {
        // Rows are matched on application_id and username, not app_name, and only type '0' rows
        // are removed, so network rows with the same values stay.
        database.beginTransaction();
        try {
            String sql = "delete from otp_table where application_id = ? and username = ? and type = '0'";
            database.execSQL(sql, new Object[]{String.valueOf(appBean.getApplicationId()), String.valueOf(appBean.getUsername())});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Closes the cursor if it is still open
     */
    private static void closeCursor(Cursor cursor) {
        // The isClosed check lets a caller close a cursor early and still call this in finally
        // without closing it twice, as checkIdpAppExists does.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    // Local backup APP
    public int insertBackupIdpApps(List<BackupIdpAppChildBean> appInfoBeanList, String deviceId) {
        // Returns how many list entries were inserted; entries whose username and application name
        // already exist in a row of either type are skipped. Example: a list of 3 where one pair
        // is already stored returns 2.
        int insertCount = 0;
        database.beginTransaction();
        Cursor cursor = null;
        try {
            for (int i = 0; i < appInfoBeanList.size(); i++) {
                // Closes the previous iteration's cursor before the next query; the last cursor is
                // closed in the finally block.
                closeCursor(cursor);
                // Check if it already exists
                cursor = database.rawQuery("select id from otp_table where username = ? and app_name = ?",
                        new String[]{String.valueOf(appInfoBeanList.get(i).getUsername()), String.valueOf(appInfoBeanList.get(i).getApplicationName())});
                // The earlier inserts run on the same connection and transaction, so they are
                // visible to this query. A pair repeated within the list is therefore inserted
                // only once.
                if (cursor.getCount() == 0) {
                    if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                        // Backup entries carry no QR code, so qr_code is stored as an empty string
                        // even when encryption is on, while the secret is encrypted.
                        database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,application_id,device_id,type,is_inaccessible,send_time) values (null,?,?,?,?,?,?,?,?,?)",
                                new Object[]{appInfoBeanList.get(i).getApplicationName()
                                        , appInfoBeanList.get(i).getUsername()
                                        , AesCipher2.encrypt(appInfoBeanList.get(i).getOtpSecret())
                                        , ""
                                        , appInfoBeanList.get(i).getApplicationId()
                                        , deviceId
                                        , "0"
                                        , appInfoBeanList.get(i).getIsInaccessible()
                                        , appInfoBeanList.get(i).getSend_time()
                                });
                    } else {
                        database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,application_id,device_id,type,is_inaccessible,send_time) values (null,?,?,?,?,?,?,?,?,?)",
                                new Object[]{appInfoBeanList.get(i).getApplicationName()
                                        , appInfoBeanList.get(i).getUsername()
                                        , appInfoBeanList.get(i).getOtpSecret()
                                        , ""
                                        , appInfoBeanList.get(i).getApplicationId()
                                        , deviceId
                                        , "0"
                                        , appInfoBeanList.get(i).getIsInaccessible()
                                        , appInfoBeanList.get(i).getSend_time()
                                });
                    }
                    insertCount++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            closeCursor(cursor);
            database.endTransaction();
        }
        return insertCount;
    }

    // Query the app names by application_id
    public List<String> getAppNamesByApplicationId(String application_Id) {
        // Runs without a transaction or a type filter and returns the app_name of every row with
        // this application_id in table order, duplicates included.
        List<String> applicationNameList = new ArrayList<>();

        // Query condition
        String sql = "SELECT * FROM otp_table where application_id = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(application_Id)});
        // Gets the value of a column
        while (cursor.moveToNext()) {
            String applicationName = cursor.getString(cursor.getColumnIndex("app_name"));
            applicationNameList.add(applicationName);
        }
        cursor.close();
        return applicationNameList;
    }

    // Checks whether an entry with the given QR code exists
    public boolean hasQrCode(String barCodeOrSecret) {
        // Matches qr_code across both types. When encryption is on, the encrypted probe matches
        // only if encrypt returns the same text for the same input as it did at insert time.
        boolean isContain = false;
        // Stored QR codes are encrypted (insertNetworkOtp), so the lookup value is encrypted too.
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
            barCodeOrSecret = AesCipher2.encrypt(barCodeOrSecret);
        }
        Cursor cursor = database.rawQuery("select id from otp_table where qr_code = ?", new String[]{String.valueOf(barCodeOrSecret)});

        try {
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // on both outcomes.
                    return true;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return isContain;
    }

    // Insert COTP data
    public void insertNetworkOtp(AddNetwordOtpRespone networkOtpBean) {
        // The transaction begins before the duplicate query, which runs outside the try. The probe
        // QR code is encrypted when the flag is on, so it is compared in the same form it was
        // stored in.
        database.beginTransaction();

        // Check if it already exists
        Cursor cursor;
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
            cursor = database.rawQuery("select id from otp_table where qr_code = ? and uuid = ? and type = '1'",
                    new String[]{String.valueOf(AesCipher2.encrypt(networkOtpBean.getQrCodeStr())), String.valueOf(networkOtpBean.getUuid())});
        } else {
            cursor = database.rawQuery("select id from otp_table where qr_code = ? and uuid = ? and type = '1'",
                    new String[]{String.valueOf(networkOtpBean.getQrCodeStr()), String.valueOf(networkOtpBean.getUuid())});
        }

        try {
            // An existing type '1' row with this qr_code and uuid makes the call a no-op, and the
            // caller is not told either way.
            if (cursor.getCount() == 0) {
                if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                    // Network rows set createTime and uuid and leave application_id, device_id,
                    // is_inaccessible and send_time unset.
                    database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,type,createTime,uuid) values " +
                                    "(null,?,?,?,?,?,?,?)",
                            new Object[]{networkOtpBean.getNetworkName(), networkOtpBean.getNetworkOtpUsername()
                                    , AesCipher2.encrypt(networkOtpBean.getNetworkSecret()), AesCipher2.encrypt(networkOtpBean.getQrCodeStr())
                                    , "1"
                                    , networkOtpBean.getCreateTime()
                                    , networkOtpBean.getUuid()
                            });
                } else {
                    database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,type,createTime,uuid) values " +
                                    "(null,?,?,?,?,?,?,?)",
                            new Object[]{networkOtpBean.getNetworkName(), networkOtpBean.getNetworkOtpUsername()
                                    , networkOtpBean.getNetworkSecret(), networkOtpBean.getQrCodeStr()
                                    , "1"
                                    , networkOtpBean.getCreateTime()
                                    , networkOtpBean.getUuid()
                            });
                }
            }
            database.setTransactionSuccessful();
        } finally {
            closeCursor(cursor);
            database.endTransaction();
        }
    }

    // Add Web account OTP configuration information in bulk
    public void insertIdpApps(List<AddIdpAppBean> idpAppBeans, String deviceId) {
        // A null or empty list returns before any transaction starts. Unlike insertIdpApp, qr_code
        // is stored as an empty string and no count is returned.
        if (idpAppBeans == null || idpAppBeans.size() == 0) {
            return;
        }
        database.beginTransaction();
        Cursor cursor = null;
        try {
            for (AddIdpAppBean appBean : idpAppBeans) {
                closeCursor(cursor);
                cursor = database.rawQuery("select id from otp_table where username = ? and app_name = ?",
                        new String[]{String.valueOf(appBean.getUsername()), String.valueOf(appBean.getName())});
                // The same username-and-app_name check as insertIdpApp, across both types; pairs
                // repeated in the list are inserted once because earlier inserts are visible in
                // this transaction.
                if (cursor.getCount() == 0) {
                    if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                        database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,application_id,device_id,type,is_inaccessible,send_time) values (null,?,?,?,?,?,?,?,?,?)",
                                new Object[]{appBean.getName()
                                        , appBean.getUsername()
                                        , AesCipher2.encrypt(appBean.getOtpSecret())
                                        , ""
                                        , appBean.getApplicationId()
                                        , deviceId
                                        , "0"
                                        , appBean.getIsInaccessible()
                                        , appBean.getSend_time()
                                });
                    } else {
                        database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,application_id,device_id,type,is_inaccessible,send_time) values (null,?,?,?,?,?,?,?,?,?)",
                                new Object[]{appBean.getName()
                                        , appBean.getUsername()
                                        , appBean.getOtpSecret()
                                        , ""
                                        , appBean.getApplicationId()
                                        , deviceId
                                        , "0"
                                        , appBean.getIsInaccessible()
                                        , appBean.getSend_time()
                                });
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            closeCursor(cursor);
            database.endTransaction();
        }
    }

    // Add network verification code in batches
    public void insertNetworkOtps(List<NetworkAppBean> networkOtpLists) {
        // A null or empty list returns before any transaction starts.
        if (networkOtpLists == null || networkOtpLists.size() == 0) {
            return;
        }
        database.beginTransaction();
        Cursor cursor = null;
        try {
            for (NetworkAppBean networkOtpBean : networkOtpLists) {
                // The flag is read separately for the lookup and for the insert, so the probe and
                // the stored value use the same form only if the flag stays the same between the
                // two reads.
                closeCursor(cursor);
                // Check if it already exists
                if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                    cursor = database.rawQuery("select id from otp_table where qr_code = ? and uuid = ? and type = '1'",
                            new String[]{String.valueOf(AesCipher2.encrypt(networkOtpBean.getQrCodeStr())), String.valueOf(networkOtpBean.getUuid())});
                } else {
                    cursor = database.rawQuery("select id from otp_table where qr_code = ? and uuid = ? and type = '1'",
                            new String[]{String.valueOf(networkOtpBean.getQrCodeStr()), String.valueOf(networkOtpBean.getUuid())});
                }
                // Entries repeated in the list are inserted once, because the earlier insert is
                // visible to this query in the same transaction.
                if (cursor.getCount() == 0) {
                    if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "isEncryptData")) {
                        database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,type,createTime,uuid) values (null,?,?,?,?,?,?,?)",
                                new Object[]{networkOtpBean.getNetworkName(), networkOtpBean.getNetworkOtpUsername()
                                        , AesCipher2.encrypt(networkOtpBean.getNetworkSecret()), AesCipher2.encrypt(networkOtpBean.getQrCodeStr())
                                        , "1"
                                        , networkOtpBean.getCreateTime()
                                        , networkOtpBean.getUuid()
                                });
                    } else {
                        database.execSQL("insert into otp_table (id,app_name,username,secret,qr_code,type,createTime,uuid) values (null,?,?,?,?,?,?,?)",
                                new Object[]{networkOtpBean.getNetworkName(), networkOtpBean.getNetworkOtpUsername()
                                        , networkOtpBean.getNetworkSecret(), networkOtpBean.getQrCodeStr()
                                        , "1"
                                        , networkOtpBean.getCreateTime()
                                        , networkOtpBean.getUuid()
                                });
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            closeCursor(cursor);
            database.endTransaction();
        }
    }

    // Delete COTP information based on the UUID
    public void deleteNetworkOtpByUuid(String uuid) {
        // Removes every type '1' row with this uuid. A null uuid becomes the text "null" and
        // matches only that literal.
        database.beginTransaction();
        try {
            String sql = "delete from otp_table where uuid = ? and type = '1'";
            database.execSQL(sql, new Object[]{String.valueOf(uuid)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Empty all data
    public void deleteAllOtps() {
        // Clears rows of both types with one statement outside any explicit transaction, so SQLite
        // commits it on its own.
        String sql = "delete from otp_table";
        database.execSQL(sql);
    }

    // Empty COTP data
    public void deleteNetworkOtps() {
        // Only type '1' rows are deleted; web account rows stay.
        database.beginTransaction();
        try {
            String sql = "delete from otp_table where type = '1'";
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Checks whether the specified Web account OTP configuration information exists
    public int checkIdpAppExists(AddIdpAppBean appBean) {
        // Returns 1 if any row of either type has this username and app_name, else 0. This is the
        // same condition insertIdpApp checks before it inserts.
        int isExist = 0;
        database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select id from otp_table where username = ? and app_name = ?",
                    new String[]{String.valueOf(appBean.getUsername()), String.valueOf(appBean.getName())});
            if (cursor.getCount() != 0) {
                isExist = 1;
            }
            // Closed early here; the closeCursor call in finally then does nothing unless an
            // exception skipped this line.
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            closeCursor(cursor);
            database.endTransaction();
        }
        return isExist;
    }

}
