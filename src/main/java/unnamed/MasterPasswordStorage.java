package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 主密码存储. The master password is kept encrypted with AesCipher2; once read it is held in
 * memory until release.
 */
public class MasterPasswordStorage {

    private static final String PREFS_NAME = "master_password_sp";
    /**
     * BaseActivity and BaseFragment listen for changes of this key.
     */
    private static final String KEY_MASTER_PASSWORD = "masterPassword";

    private static String unlocked;

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String masterPassword) {
        getPreferences(context).edit().putString(KEY_MASTER_PASSWORD, AesCipher2.encrypt(masterPassword)).apply();
        unlocked = masterPassword;
    }

    /**
     * Loads the stored master password into memory if it is not there yet.
     */
    public static void checkLockState(Context context) {
        if (unlocked != null) {
            return;
        }
        String stored = getPreferences(context).getString(KEY_MASTER_PASSWORD, "");
        if (!TextUtils.isEmpty(stored)) {
            unlocked = AesCipher2.decrypt(stored);
        }
    }

    /**
     * Drops the in-memory copy; the stored one stays.
     */
    public static void release(Context context) {
        unlocked = null;
    }
}
