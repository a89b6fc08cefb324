/*
 * WiFi lock method: open and verify launch the WiFi connection screen, openWithOthers runs the
 * shared conflict check, and messages go to the receiver's locked-state handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.wifi.WiFiConnectActivity;
import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;

public class WiFiSecurityMethod extends SecurityMethod {
    WiFiSecurityMethod(MyPushMessageReceiver receiver) {
        super(receiver);
    }

    public WiFiSecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        super(title, isOpen, isCancelable, mContext);
    }

    @Override
    public void open() {
        getContext().startActivity(new Intent(getContext(), WiFiConnectActivity.class));
    }

    @Override
    public void verify(Callback callback) {
        open();
    }

    @Override
    public void openWithOthers(String title, List<SecurityMethod> otherSecurities) {
        checkOtherSecurities(title, otherSecurities);
    }

    @Override
    public void notifyReceiver() {
        if (receiver != null){
            receiver.handleMessageWhileLocked();
        }
    }

    /**
     * Does nothing and never calls the callback, so when checkOtherSecurities finds this method
     * open, the method being switched on does not open.
     */
    @Override
    public void verifyToClose(Callback callback) {

    }
}
