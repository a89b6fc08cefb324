/*
 * Logs any caught throwable at error level with its stack trace; a null throwable is ignored.
 */
package unnamed;

import android.util.Log;

/**
 * 捕获到的异常统一在此输出
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static void report(Throwable t) {
        if (t == null) {
            return;
        }
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
