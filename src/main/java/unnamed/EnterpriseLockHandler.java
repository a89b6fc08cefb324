/*
 * Shows a lock notice over the given activity; confirming it stops JPush, clears the stored login
 * state and access token, opens the login screen and finishes the activity.
 */
package unnamed;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

/**
 * 企业被锁定：提示用户后结束本地登录状态，回到登录界面。
 */
public class EnterpriseLockHandler {
    private AppPasswordAlterDialog lockDialog;

    public void handle(final Activity activity) {
        // A finishing activity cannot host a dialog, so nothing is shown and no logout happens.
        if (activity.isFinishing()) {
            return;
        }
        lockDialog = new AppPasswordAlterDialog(activity, activity.getString(R.string.enterprise_locked), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                // Push and credentials are cleared before AccountActivity launches, so the login
                // screen opens without the old session.
                JPushInterface.stopPush(activity);
                DeviceIdUtils.clearLoginState(activity);
                AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                AccountActivity.launch(activity, AccountActivity.OpenType.Login, null);
                activity.finish();
            }

            @Override
            public void onCancel() {
                // 对话框没有取消按钮，也不能被关闭
            }
        });
        lockDialog.show();
    }
}
