// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// The SDK's logger, writing to the Android log.
package com.garsadex.ssl.service.utils.logger;

public class Log {
    public static void warn(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
