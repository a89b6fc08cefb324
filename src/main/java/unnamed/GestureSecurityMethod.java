/*
 * Gesture-pattern lock method: open and verify both launch the gesture management screen, and
 * openWithOthers runs the shared conflict check before opening. verifyToClose starts the gesture
 * screen in change-security mode with the caller's callback. Messages go to the receiver's
 * locked-state handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureManagerActivity;
import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;

public class GestureSecurityMethod extends SecurityMethod {
    GestureSecurityMethod(MyPushMessageReceiver receiver) {
        super(receiver);
    }

    public GestureSecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        super(title, isOpen, isCancelable, mContext);
    }

    @Override
    public void open() {
        getContext().startActivity(new Intent(getContext(), GestureManagerActivity.class));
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
    public void verifyToClose(Callback callback) {
        // The callback is handed to the gesture screen; this class does not call it itself.
        GestureActivity.startForChangeSecurity(getContext(), callback);
    }

    @Override
    public void notifyReceiver() {
        if (receiver != null){
            receiver.handleMessageWhileLocked();
        }
    }
}
