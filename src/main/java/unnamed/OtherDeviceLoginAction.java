/*
 * Signals that the account logged in on another device by sending the local broadcast
 * "other_device_login_action" through the application context. The vendor and certificate-status
 * check picks between two branches, but both send the same intent, so listeners receive it either
 * way.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.OtherDeviceLoginData;

public class OtherDeviceLoginAction implements PushAction {

    private OtherDeviceLoginData loginData;

    public OtherDeviceLoginAction(OtherDeviceLoginData data) {
        this.loginData = data;
    }

    @Override
    public void execute(Context context) {
        if("SPG".equals(VpnConfigStore.getVendor(MelteRaApplication.getAppContext())) && AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "SPG_Cert_Status")){
            LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("other_device_login_action"));
        }else {
            LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("other_device_login_action"));
        }

    }
}
