/*
 * Stores the company binding in one private SharedPreferences file: the company data as Gson JSON,
 * plus plain strings and one boolean flag. String reads go through get, which returns "" for a
 * missing key. Writes use apply, so later reads in this process see them at once while the disk
 * write happens in the background. Many getters and setters are aliases of the same key, so a
 * write through any alias changes what all its aliases return. clearUserBinding empties the whole
 * file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.VerifyInviteQrCodeBean;

/**
 * 企业绑定信息存储: the company data from the scanned binding QR code (ScanData), its app key and
 * secret, login type, PKI code and whether the device is bound. The code calls one value by
 * several names; each group below reads and writes one key.
 */
public class AppPrefs {

    /**
     * Existing installs keep their data under this file name; changing it leaves earlier values
     * unread.
     */
    private static final String PREFS_NAME = "enterprise_sp";
    private static final String KEY_SCAN_DATA = "scan_data";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_APP_SECRET = "appSecret";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_PKI_CODE = "pkiCode";
    private static final String KEY_BOUND = "isBind";
    private static final String KEY_INVITE_QR_CODE = "verifyInviteQrCode";

    /**
     * The application context keeps the file lookup from holding on to an activity.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // The "" default means a key that was never saved can't be told apart from one saved as
        // empty.
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- company data (ScanData) ----

    public static void saveScanData(Context context, ScanData scanData) {
        // Null is stored as "", which getScanData treats the same as never saved.
        put(context, KEY_SCAN_DATA, scanData == null ? "" : new Gson().toJson(scanData));
    }

    /**
     * Never null: before any binding every field is null.
     */
    public static ScanData getScanData(Context context) {
        String json = get(context, KEY_SCAN_DATA);
        // Both an empty string and a null parse result fall through to a fresh ScanData.
        ScanData data = TextUtils.isEmpty(json) ? null : GsonUtils.fromJson(json, ScanData.class);
        return data == null ? new ScanData() : data;
    }

    /**
     * These four aliases read the same key and return the same data as getScanData.
     */
    public static ScanData getEnterpriseInfo(Context context) {
        return getScanData(context);
    }

    public static ScanData getUserInfo(Context context) {
        return getScanData(context);
    }

    public static ScanData getUser(Context context) {
        return getScanData(context);
    }

    public static ScanData getEnterprise(Context context) {
        return getScanData(context);
    }

    /**
     * The enterprise id lives in the stored company data.
     */
    public static void saveEnterpriseId(Context context, String enterpriseId) {
        // Because getScanData never returns null, this also works before any binding and then
        // saves company data holding only this id.
        ScanData data = getScanData(context);
        data.enterpriseId = enterpriseId;
        saveScanData(context, data);
    }

    public static String getEnterpriseId(Context context) {
        String id = getScanData(context).enterpriseId;
        // A missing id comes back as "" so callers can compare it without a null check.
        return id == null ? "" : id;
    }

    public static void saveVerifyInviteQrCode(Context context, VerifyInviteQrCodeBean verifyInviteQrCode) {
        // Stored as JSON under its own key; null becomes "".
        put(context, KEY_INVITE_QR_CODE, verifyInviteQrCode == null ? "" : new Gson().toJson(verifyInviteQrCode));
    }

    // ---- app key (the company's client id) ----

    public static void saveAppKey(Context context, String value) {
        // saveAppKey and setAppKey write the same key.
        put(context, KEY_APP_KEY, value);
    }

    public static void setAppKey(Context context, String value) {
        put(context, KEY_APP_KEY, value);
    }

    public static String getAppKey(Context context) {
        return get(context, KEY_APP_KEY);
    }

    /**
     * Every reader from here to getStoredValue returns the app key, whatever its name: after
     * saveAppKey(c, "k1"), getUsername and getEnterpriseName both return "k1".
     */
    public static String getClientId(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getAccount(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getAccountId(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getAccountName(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getUsername(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getBindId(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getBoundAccount(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getPrimaryBinding(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getEnterpriseName(Context context) {
        return get(context, KEY_APP_KEY);
    }

    public static String getStoredValue(Context context) {
        return get(context, KEY_APP_KEY);
    }

    // ---- app secret (the company's client secret) ----

    public static void saveAppSecret(Context context, String value) {
        put(context, KEY_APP_SECRET, value);
    }

    public static void setAppSecret(Context context, String value) {
        put(context, KEY_APP_SECRET, value);
    }

    public static String getAppSecret(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    /**
     * Every reader from here to getDeviceId returns the app secret, whatever its name: after
     * saveAppSecret(c, "s1"), getPassword and getDeviceId both return "s1".
     */
    public static String getClientSecret(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getPassword(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getToken(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getAccessToken(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getMasterPassword(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getBindSecret(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getBoundDevice(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getSecondaryBinding(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    public static String getDeviceId(Context context) {
        return get(context, KEY_APP_SECRET);
    }

    // ---- login type, e.g. "USER_SMS" ----

    public static void saveLoginType(Context context, String value) {
        put(context, KEY_LOGIN_TYPE, value);
    }

    public static void setLoginType(Context context, String value) {
        put(context, KEY_LOGIN_TYPE, value);
    }

    public static String getLoginType(Context context) {
        return get(context, KEY_LOGIN_TYPE);
    }

    /**
     * Returns the same login type as getLoginType.
     */
    public static String getAccountType(Context context) {
        return get(context, KEY_LOGIN_TYPE);
    }

    // ---- PKI code: the company's code for binding a device certificate; sent with the bind
    // request and cleared once the certificate is kept ----

    public static void savePkiCode(Context context, String value) {
        put(context, KEY_PKI_CODE, value);
    }

    public static void setPkiCode(Context context, String value) {
        put(context, KEY_PKI_CODE, value);
    }

    /**
     * getBindTag and getBindToken read the PKI code; setBindToken and setBindSecret write it, like
     * savePkiCode.
     */
    public static String getBindTag(Context context) {
        return get(context, KEY_PKI_CODE);
    }

    public static String getBindToken(Context context) {
        return get(context, KEY_PKI_CODE);
    }

    public static void setBindToken(Context context, String value) {
        put(context, KEY_PKI_CODE, value);
    }

    public static void setBindSecret(Context context, String value) {
        put(context, KEY_PKI_CODE, value);
    }

    // ---- bound to a company ----

    public static void setBound(Context context, boolean bound) {
        // The only boolean in the file; every setter in this group and every reader below goes
        // through this one key.
        prefs(context).edit().putBoolean(KEY_BOUND, bound).apply();
    }

    public static void setBindStatus(Context context, boolean bound) {
        setBound(context, bound);
    }

    public static void saveBindState(Context context, boolean bound) {
        setBound(context, bound);
    }

    public static void setFlag(Context context, boolean bound) {
        setBound(context, bound);
    }

    public static void setLoggedIn(Context context, boolean bound) {
        setBound(context, bound);
    }

    /**
     * defValue is returned only when the flag was never set or the file was cleared.
     */
    public static boolean isBound(Context context, boolean defValue) {
        return prefs(context).getBoolean(KEY_BOUND, defValue);
    }

    /**
     * isAccountUser and isFirstScan return exactly what isBound returns for the same default.
     */
    public static boolean isAccountUser(Context context, boolean defValue) {
        return isBound(context, defValue);
    }

    public static boolean isFirstScan(Context context, boolean defValue) {
        return isBound(context, defValue);
    }

    /**
     * Forgets the company binding: every value above.
     */
    public static void clearUserBinding(Context context) {
        // clear empties the whole file, including the company data and the invite QR code, so
        // afterwards string reads give "" and isBound gives its default.
        prefs(context).edit().clear().apply();
    }
}
