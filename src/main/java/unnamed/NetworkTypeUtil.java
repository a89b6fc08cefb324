/*
 * Reports the type of the device's active, connected network through the application-wide context,
 * so callers need no Context of their own.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltera.enterprisetwo.application.MelteRaApplication;

/**
 * 当前网络类型
 */
public class NetworkTypeUtil {

    /**
     * ConnectivityManager.TYPE_MOBILE (0), TYPE_WIFI (1) or another type of the active network;
     * -1 when there is none.
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) MelteRaApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is active but not yet connected counts as none, giving the same -1 as
        // having no network at all.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
