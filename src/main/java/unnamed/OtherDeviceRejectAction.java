/*
 * Relays a rejected other-device login as the local broadcast "other_device_login_REJECT";
 * whichever way the vendor and certificate check goes, the same intent is sent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meltera.enterprisetwo.application.MelteRaApplication;

public class OtherDeviceRejectAction implements PushAction {

    @Override
    public void execute(Context context) {
        // Logs under the fixed tag "TAG" on every call, before any check.
        Logger2.log("TAG","execute");
        if("SPG".equals(VpnConfigStore.getVendor(MelteRaApplication.getAppContext())) && AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "SPG_Cert_Status")){
            LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("other_device_login_REJECT"));
        }else {
            LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("other_device_login_REJECT"));
        }
    }
}
