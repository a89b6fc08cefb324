/*
 * Opens the two-factor confirmation screen with the pushed data when a push arrives, but only if
 * the stored "islogin_status" flag is true; with the user logged out the push is dropped silently.
 */
package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.activity.pushconfirm.Auth2FactorActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.Auth2FactorData;

public class Auth2FactorAction implements PushAction {

    private Auth2FactorData authData;

    public Auth2FactorAction(Auth2FactorData data) {
        this.authData = data;
    }

    @Override
    public void execute(Context context) {
        boolean isLogin = AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status");
        if (isLogin) {
            Auth2FactorActivity.start(context, authData);
        }
    }
}
