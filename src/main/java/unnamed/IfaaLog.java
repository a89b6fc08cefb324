/*
 * Thin wrappers over android.util.Log at error, info, debug and warn level under one fixed tag.
 * String.valueOf prints a null message as "null" instead of failing.
 */
package unnamed;

import android.util.Log;

/**
 * IFAA 流程日志，统一使用 "IFAA" 标签。
 */
public class IfaaLog {
    private static final String TAG = "IFAA";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
