/*
 * Voice-print lock method: open and verify launch the voice print management screen, and
 * openWithOthers runs the shared conflict check. verifyToClose starts the voice print screen in
 * change-security mode with an id derived from the current user. Messages go to the receiver's
 * locked-state handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.voice.VoicePrintActivity;
import com.meltera.enterprisetwo.activity.voice.VoicePrintManagerActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;

public class VoicePrintSecurityMethod extends SecurityMethod{
    VoicePrintSecurityMethod(MyPushMessageReceiver receiver) {
        super(receiver);
    }

    public VoicePrintSecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        super(title, isOpen, isCancelable, mContext);
    }

    @Override
    public void open() {
        getContext().startActivity(new Intent(getContext(), VoicePrintManagerActivity.class));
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
        String userId = IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId;
        // The id passed on is the literal prefix "jz" followed by Md5Util.md5Short of the user id,
        // and the callback is handed to that screen.
        VoicePrintActivity.launchChangeSecurity(getContext(), "jz" + Md5Util.md5Short(userId), callback);
    }

    @Override
    public void notifyReceiver() {
        if (receiver != null){
            receiver.handleMessageWhileLocked();
        }
    }
}
