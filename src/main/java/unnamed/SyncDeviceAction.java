/*
 * Opens the device-sync screen for a push, passing the device data and the sync type as the extras
 * "action_sy_bean" and "action_sy_type". No login check is made before starting it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.action.push.OtherDeviceSyActivity;
import com.meltera.enterprisetwo.domain.push.RequestDeviceData;

public class SyncDeviceAction implements PushAction {

    RequestDeviceData deviceData;
    private int syncType;

    public SyncDeviceAction(RequestDeviceData data, int type) {
        this.deviceData = data;
        this.syncType = type;
    }

    @Override
    public void execute(Context context) {
        Intent intentSY = new Intent(context, OtherDeviceSyActivity.class);
        // NEW_TASK allows the start from a non-activity context, and CLEAR_TOP reuses an open
        // instance.
        intentSY.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentSY.putExtra("action_sy_bean", deviceData);
        intentSY.putExtra("action_sy_type", syncType);
        context.startActivity(intentSY);
    }
}
