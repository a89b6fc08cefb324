/*
 * Face-recognition lock method: open launches the face management screen, and verify does the
 * same. verifyToClose hands the md5 hex of the current user id and the caller's callback to the
 * face camera screen. Messages are routed to the receiver's locked-state handler instead of the
 * base class's normal handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.face.FaceCameraActivity;
import com.meltera.enterprisetwo.activity.face.FaceManagerActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;

public class FaceSecurityMethod extends SecurityMethod {
    FaceSecurityMethod(MyPushMessageReceiver receiver) {
        super(receiver);
    }

    public FaceSecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        super(title, isOpen, isCancelable, mContext);
    }

    @Override
    public void open() {
        getContext().startActivity(new Intent(getContext(), FaceManagerActivity.class));
    }

    @Override
    public void verify(Callback callback) {
        open();
    }

    @Override
    public void openWithOthers(String title, List<SecurityMethod> receivedUnlockType) {
        checkOtherSecurities(title, receivedUnlockType);
    }

    @Override
    public void verifyToClose(Callback callback) {
        String userid = IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId;
        // The camera screen receives the md5 hex form of the user id, not the raw id.
        FaceCameraActivity.startChangeSecurity(getContext(), Md5Util.md5HexLogged(userid), callback);
    }

    @Override
    public void notifyReceiver() {
        if (receiver != null){
            receiver.handleMessageWhileLocked();
        }
    }
}
