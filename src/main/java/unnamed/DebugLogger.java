/*
 * Sends error text to Logcat under tag OkHttp only while enabled is true.
 */
package unnamed;

import android.util.Log;

public class DebugLogger {
    private static boolean enabled = false;

    public static void logError(String error) {
        if (enabled) {
            Log.e("OkHttp", error);
        }
    }
}
