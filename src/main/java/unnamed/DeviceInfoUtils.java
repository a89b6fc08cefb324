/*
 * Supplies device identifiers from the application context: the telephony device ID, the push
 * registration ID and the model name. Both ID getters can return the fixed string "neiwang"
 * instead of a real ID.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.meltera.enterprisetwo.application.MelteRaApplication;

public class DeviceInfoUtils {

    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) MelteRaApplication.getAppContext()
                .getSystemService(MelteRaApplication.getAppContext().TELEPHONY_SERVICE); // 取出IMEI
        // The permission is checked before reading the ID, because the telephony read requires
        // READ_PHONE_STATE.
        if (ActivityCompat.checkSelfPermission(MelteRaApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "neiwang";
        }
        return tm.getDeviceId();
    }

    public static String getPushRegistrationId() {
        // With the VPN enabled, only one named vendor gets the real push ID and every other vendor
        // gets the placeholder. With the VPN disabled, the real ID is always returned.
        if (VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).isEnabledVPN()) {
            if ("SPG".equals(VpnConfigStore.getVendor(MelteRaApplication.getAppContext()))) {
                return JPushInterface.getRegistrationID(MelteRaApplication.getAppContext());
            } else {
                return "neiwang";
            }
        } else {
            return JPushInterface.getRegistrationID(MelteRaApplication.getAppContext());
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
