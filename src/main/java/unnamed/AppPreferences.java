/*
 * Wraps the app's default SharedPreferences in static get and put helpers, plus typed accessors
 * for a few fixed keys: the gesture error limit, the Android app id, the certification type and
 * its display flag, and the real-name setting. Every method first creates the shared preferences
 * handle if it is still null, always from the application context, then reads or writes a single
 * key. Integer and long writes use commit, which writes to disk before returning. Boolean and
 * string writes use apply, which updates memory at once and writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.net.response.EnterpriseSettingInfoResponse;

public class AppPreferences {
    public static String cleanAllOldDataKey = "clean_all_old_data_key";
    public static String gestureErrorNumberKey = "gestureerrornumber";
    /**
     * Same value as the literal fallback in getGestureErrorNumber; that getter does not read this
     * field, so changing one does not change the other.
     */
    public static String defaultGestureErrorNumber = "5";
    public static String storeSchemeKey = "storescheme";
    public static String storeAndroidAppIdKey = "storeandroidAppId";
    /**
     * 认证类型
     */
    public static String certifycateTypeKey = "certifycate_type";
    /**
     * 是否展示认证
     */
    public static String showCertifycateTypeKey = "isshowcertifycate_type";
    /**
     * 是否启用实名制
     */
    private static String enableRealNameKey = "enable_real_name";
    /**
     * Shared by every method and null until the first access; once set it is reused for the life
     * of the process.
     */
    private static SharedPreferences preferences = null;


    /**
     * The passed context is ignored and the application context is used instead, so the cached
     * handle is tied to the application rather than to whichever context the first caller passed.
     */
    private static void initPreferences(Context pContext) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(MelteRaApplication.getAppContext());
        }
    }

    public static void putInt(Context pContext, String pKey, int pValue) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // commit blocks until the value is written; its boolean success result is discarded.
        preferences.edit().putInt(pKey, pValue).commit();
    }

    public static int getInt(Context pContext, String pKey) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // An absent key returns 0, so a stored 0 and a missing key look the same; a key holding a
        // non-int value makes SharedPreferences throw ClassCastException.
        return preferences.getInt(pKey, 0);
    }

    public static void putLong(Context pContext, String pKey, long pValue) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        preferences.edit().putLong(pKey, pValue).commit();
    }

    public static long getLong(Context pContext, String pKey) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // As with getInt, an absent key and a stored 0 both return 0.
        return preferences.getLong(pKey, 0);
    }

    public static void putBoolean(Context pContext, String pKey, boolean pValue) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        preferences.edit().putBoolean(pKey, pValue).apply();
    }

    /**
     * Boxes the primitive result of getBoolean, so it is never null; an absent key gives false.
     */
    public static Boolean getBooleanObject(Context pContext, String pKey) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        return preferences.getBoolean(pKey, false);
    }

    public static void putString(Context pContext, String pKey, String pValue) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        preferences.edit().putString(pKey, pValue).apply();
    }

    public static String getString(Context pContext, String pKey) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // An absent key gives an empty string, not null.
        return preferences.getString(pKey, "");
    }

    public static boolean getBoolean(Context pContext, String pKey) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        return preferences.getBoolean(pKey, false);
    }


    /**
     * 存储手势密码错误上限的次数
     */
    public static void setGestureErrorNumber(Context pContext, String pResponse) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        AppPreferences.preferences.edit().putString(AppPreferences.gestureErrorNumberKey, pResponse).apply();
    }

    public static String getGestureErrorNumber(Context pContext) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // Falls back to "5" when nothing has been stored; the limit is kept as a string, so
        // callers must parse it.
        return AppPreferences.preferences.getString(AppPreferences.gestureErrorNumberKey, "5");
    }

    public static void setAndroidAppId(Context pContext, String pResponse) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        AppPreferences.preferences.edit().putString(AppPreferences.storeAndroidAppIdKey, pResponse).apply();
    }

    public static String getAndroidAppId(Context pContext) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        return preferences.getString(AppPreferences.storeAndroidAppIdKey, "");
    }

    public static void setCertifycateType(Context pContext, String pResponse) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        AppPreferences.preferences.edit().putString(AppPreferences.certifycateTypeKey, pResponse).apply();
    }

    public static String getCertifycateType(Context pContext) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        return preferences.getString(AppPreferences.certifycateTypeKey, "");
    }

    public static void setShowCertifycateType(Context pContext, boolean pResponse) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        AppPreferences.preferences.edit().putBoolean(AppPreferences.showCertifycateTypeKey, pResponse).apply();
    }

    public static boolean isShowCertifycateType(Context pContext) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // Returns false until a value has been stored.
        return preferences.getBoolean(AppPreferences.showCertifycateTypeKey, false);
    }


    /**
     * Enterprise settings
     */
    public static void storeEnableRealName(Context pContext, EnterpriseSettingInfoResponse pResponse) {
        if (preferences == null) {
            initPreferences(pContext);
        }
        // pResponse must be non-null; only its real-name flag is persisted.
        AppPreferences.preferences.edit().putBoolean(AppPreferences.enableRealNameKey, pResponse.isEnableRealName()).apply();
    }

    public static EnterpriseSettingInfoResponse loadEnableRealName(Context pContext) {
        // Builds a new response object on each call with only the real-name flag filled in; its
        // other fields keep their constructor defaults.
        EnterpriseSettingInfoResponse bean = new EnterpriseSettingInfoResponse();
        if (preferences == null) {
            initPreferences(pContext);
        }
       boolean isEnableRealName= AppPreferences.preferences.getBoolean(AppPreferences.enableRealNameKey, false);
        bean.setEnableRealName(isEnableRealName);
        return bean;
    }

}
