/*
 * Handles a password-change push by showing a logout prompt on the top activity. Confirming ends
 * the session purely on the device, with no server call, and returns to the login screen, while
 * cancelling leaves the session untouched.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

public class PasswordChangeLogoutAction implements PushAction {
    private AppPasswordAlterDialog logoutDialog;

    @Override
    public void execute(final Context context) {
        Logger2.log("AppPasswordAlterAction", "AppPasswordAlterAction");
        // Acts only for a logged-in user with a live, non-finishing top activity; otherwise the
        // push is dropped.
        boolean isLogin = AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status");
        if (!isLogin) {
            return;
        }
        Activity currentAtivity = MelteRaApplication.getInstance().getTopActivity();
        if (currentAtivity == null || currentAtivity.isFinishing()) {
            return;
        }
        logoutDialog = new AppPasswordAlterDialog(currentAtivity, context.getResources().getString(R.string.logout_content), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                // Push is stopped and the login state and token are cleared before init_drawer
                // listeners are told and the login screen opens.
                JPushInterface.stopPush(context);
                DeviceIdUtils.clearLoginState(context);
                AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
                // The login screen is launched from the main activity while that activity is
                // alive; otherwise the given context starts it in a new task, as a non-activity
                // context needs.
                if (IDPMainActivity.instance2 != null) {
                    IDPMainActivity.instance2.finish();
                    AccountActivity.launch(IDPMainActivity.instance2, AccountActivity.OpenType.Login, null);
                } else {
                    Logger2.log("AppPasswordAlterAction", "IDPMainActivity.main2Activity==null");
                    Intent intent = new Intent(context, AccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("open_type", AccountActivity.OpenType.Login);
                    context.startActivity(intent);
                }
                // The dialog is dismissed only after the navigation calls return.
                logoutDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
