package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

import com.meltera.enterprisetwo.R;

/**
 * 登录状态标记与系统指纹辅助方法.
 * The code sets and reads the same flags under several names:
 * "session_valid" is true after a login and false after a logout or a failed token refresh;
 * "logged_out" is set when the user was sent back to the login screen, so that screen fills in
 * the last user name.
 */
public class DeviceStateChecker {

    private static final String PREFS_NAME = "device_state_sp";
    private static final String KEY_SESSION_VALID = "session_valid";
    private static final String KEY_LOGGED_OUT = "logged_out";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static boolean get(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    // ---- session valid ----

    public static void setLoggedIn(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static void setLoginState(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static void setLockEnabled(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static void setDeviceStateValid(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static void setDeviceChecked(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static void setLockChecking(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static void setActive(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    public static boolean isDeviceStateValid(Context context) {
        return get(context, KEY_SESSION_VALID);
    }

    public static boolean isValid(Context context) {
        return get(context, KEY_SESSION_VALID);
    }

    public static boolean isLockEnabled(Context context) {
        return get(context, KEY_SESSION_VALID);
    }

    /**
     * A lock screen is due only while a session is valid.
     */
    public static boolean shouldLock(Context context) {
        return get(context, KEY_SESSION_VALID);
    }

    public static boolean getState(Context context) {
        return get(context, KEY_SESSION_VALID);
    }

    // ---- sent back to login ----

    public static void update(Context context, boolean value) {
        put(context, KEY_LOGGED_OUT, value);
    }

    public static void setAccountChecked(Context context, boolean value) {
        put(context, KEY_LOGGED_OUT, value);
    }

    public static void setInfoAvailable(Context context, boolean value) {
        put(context, KEY_LOGGED_OUT, value);
    }

    public static void setDeviceLocked(Context context, boolean value) {
        put(context, KEY_LOGGED_OUT, value);
    }

    public static void setPromptHandled(Context context, boolean value) {
        put(context, KEY_LOGGED_OUT, value);
    }

    public static boolean isUsernameRemembered(Context context) {
        return get(context, KEY_LOGGED_OUT);
    }

    /** A demo login from the binding screen holds a session too; the binding screen has none. */
    public static void setDemoMode(Context context, boolean value) {
        put(context, KEY_SESSION_VALID, value);
    }

    // ---- fingerprint ----

    public static FingerprintManager getFingerprintManager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Tells the user why fingerprint recognition stopped.
     */
    public static void onFingerprintError(int errorCode, Context context) {
        if (context == null) {
            return;
        }
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                ToastUtil2.showToastRes(context, R.string.fingerprint_cancel);
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                ToastUtil2.showToastRes(context, R.string.fingerprint_lockout);
                break;
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                ToastUtil2.showToastRes(context, R.string.device_not_support_finger);
                break;
            case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
                ToastUtil2.showToastRes(context, R.string.device_not_have_finger);
                break;
            default:
                ToastUtil2.showToastRes(context, R.string.fingerprint_not_recognized);
                break;
        }
    }

    /**
     * A recoverable problem while reading the finger: asks the user to place it again.
     */
    public static void onFingerprintHelp(int helpCode, Context context) {
        if (context == null) {
            return;
        }
        ToastUtil2.showToastRes(context, R.string.tv_auth_finger_content);
    }
}
