/*
 * Opens the trust-confirmation screen with the pushed request data when the stored
 * "islogin_status" flag is true; if the user is logged out, the push is ignored and nothing is
 * shown.
 */
package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.activity.pushconfirm.RequestTrustConfirmActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.RequestTrustConfirmData;

public class RequestTrustConfirmAction implements PushAction {

    private RequestTrustConfirmData trustData;

    public RequestTrustConfirmAction(RequestTrustConfirmData data) {
        this.trustData = data;
    }

    @Override
    public void execute(Context context) {
        boolean isLogin = AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status");
        if (isLogin) {
            RequestTrustConfirmActivity.start(context, trustData);
        }
    }
}
