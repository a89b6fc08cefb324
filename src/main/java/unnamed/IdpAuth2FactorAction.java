/*
 * When a second-factor push for an IdP app arrives and the user is logged in, stores the pushed
 * app data in IdpAppAuth2FactorActivity and opens that screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.action.push.IdpAppAuth2FactorActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.PushIdpAppBean;

public class IdpAuth2FactorAction implements PushAction {

    private PushIdpAppBean appBean;

    public IdpAuth2FactorAction(PushIdpAppBean appBean) {
        this.appBean = appBean;
    }

    @Override
    public void execute(Context context) {
        Logger2.log("IdpAuth2FactorAction", "出数据，打开二次认证页面");
        boolean isLogin = AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status");
        if (isLogin) {
            Intent intentAuth = new Intent(context, IdpAppAuth2FactorActivity.class);
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP brings an
            // existing instance forward by clearing the activities above it.
            intentAuth.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The data goes through a static call before the start rather than as an intent extra.
            IdpAppAuth2FactorActivity.addOrReplaceData(appBean); //添加二次验证
            context.startActivity(intentAuth);
        }

    }
}
