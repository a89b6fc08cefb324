/*
 * Base for unlock and verification screens: it keeps process-wide state about whether a security
 * lock is set and which unlock screen is open, and offers the dialogs these screens share.
 * Password entry in the bind dialog is encrypted and passed to onCodeEntered, while "forget
 * password" leads to account verification, asking first when a certificate is bound. After a
 * successful unlock, handleAfterUnlock renews the time BaseActivity compares against its timeout,
 * then replays a recent stored push or opens the Wi-Fi connect screen. Extending
 * BaseSecurityLoadingActivity rather than BaseActivity keeps BaseActivity's resume check from
 * sending these screens to the lock screen.
 */
package com.meltera.enterprisetwo.activity.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.forgetpassword.VerifyAccountActivity;
import com.meltera.enterprisetwo.activity.wifi.WiFiConnectActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.service.PushMessageHandleService;
import com.meltera.enterprisetwo.utils.JzytJin;

import unnamed.AppPreferences;
import unnamed.CryptoUtil;
import unnamed.DeviceIdUtils;
import unnamed.DialogManager;
import unnamed.Logger2;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.TelCodeDialog;

public class BaseSecurityActivity extends BaseSecurityLoadingActivity {
    /**
     * Static, so one value is shared by every instance in the process; this class changes it only
     * through the two methods below.
     */
    private static boolean securityLocked = false;

    /*有短信验证码页面是否在运行*/
    public static boolean running = false;

    public static boolean isSecurityLocked() {
        return securityLocked;
    }

    public static void clearSecurityLock() {
        securityLocked = false;
    }

    public static void setSecurityLock() {
        securityLocked = true;
    }

    /*当前打开的解锁页面*/
    private static BaseSecurityActivity current;

    /**
     * 关闭仍然打开的解锁页面。
     */
    public static void finishInstance() {
        // Does nothing when no unlock screen is recorded or it is already finishing.
        if (current != null && !current.isFinishing()) {
            current.finish();
        }
    }
    /**
     * Dialogs are held in fields so onDestroy can dismiss any still open.
     */
    private AlertDialog dialog;
    private SecurityCancelOrGoOnDialog certDialog;
    private TelCodeDialog smsDialog;
    private UserLoginAndLockManager lockManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_security);
        // Set here and cleared in onDestroy by the most recently created instance only.
        running = true;
        // A newer instance replaces this reference, so destroying an older one later leaves
        // running and current alone.
        current = this;
        lockManager = new UserLoginAndLockManager(this);
    }

    /**
     * Subclass hook that receives the password submitted in the bind dialog, encrypted with
     * CryptoUtil and the key from keyFromJNI.
     */
    public void onCodeEntered(String code) {
    }

    /**
     * The dialog is kept in the dialog field so onForgetPassword and onCancel can dismiss it.
     */
    public void showBindDialog(final Context context, final String fromActivity) {
        dialog = DialogManager.getInstance().createAuthenticateDialogNoCancel(context, new DialogManager.AuthenticateCallback() {

            @Override
            public void onPasswordSubmit(String password) {
                Logger2.debug("BaseSecurityActivity","确定。。。");
                // The screens' onCodeEntered decrypt what they get with the same key.
                onCodeEntered(CryptoUtil.encrypt(password, new JzytJin().keyFromJNI()));
            }

            @Override
            public void onForgetPassword() {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // With a bound certificate the user must confirm in a second dialog before moving
                // to VerifyAccountActivity; otherwise they go there directly. "fromActivity" is
                // forwarded either way.
                if (lockManager != null && lockManager.isCertBound(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                    certDialog = new SecurityCancelOrGoOnDialog(context,
                            null,
                            getString(R.string.cert_isbind),
                            getString(R.string.cancel),
                            getString(R.string.confirm),
                            new DialogManager.HintCallback() {
                        @Override
                        public void onConfirm() {
                            if (certDialog != null) {
                                certDialog.dismiss();
                            }
                            Intent goVerifyAccount = new Intent(context, VerifyAccountActivity.class);
                            goVerifyAccount.putExtra("fromActivity", fromActivity);
                            startActivity(goVerifyAccount);
                        }

                        @Override
                        public void onCancel() {
                            if (certDialog != null) {
                                certDialog.dismiss();
                            }

                        }
                    });

                } else {
                    // Only a certDialog left from an earlier bound-certificate prompt can be open
                    // here.
                    if (certDialog != null) {
                        certDialog.dismiss();
                    }
                    Intent goVerifyAccount = new Intent(context, VerifyAccountActivity.class);

                    goVerifyAccount.putExtra("fromActivity", fromActivity);
                    startActivity(goVerifyAccount);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns early while finishing or while an earlier SMS dialog is still showing, so at most
     * one is open at a time.
     */
    public void showSmsCodeDialog(final Context context) {
        if(isFinishing()) {
            return;
        }
        if (smsDialog != null) {
            if (smsDialog.isShowing()) {
                return;
            }
        }
        String sms = IDPUser.getIDPUser(this).phone;
        // The message shows the user's phone number with its middle masked by
        // DeviceIdUtils.maskMiddle.
        String str = String.format(MelteRaApplication.getAppContext().
                getString(R.string.code_is_send), DeviceIdUtils.maskMiddle(sms));
        smsDialog = new TelCodeDialog(context,
                getResources().getString(R.string.sms_code),
                str,
                getString(R.string.cancel),
                getString(R.string.confirm),
                new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        if (smsDialog != null) {
                            smsDialog.dismiss();
                        }
                        // Confirming counts as a completed unlock: the unlock time is renewed,
                        // then this screen closes.
                        handleAfterUnlock(context);
                        finish();
                    }
                    @Override
                    public void onCancel() {
                        if (smsDialog != null) {
                            smsDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * After unlock, the unlock time is renewed, so BaseActivity does not show the lock screen again
     * at once. A stored push is cleared and replayed if it is at most 30000 ms old. With no stored
     * push, WiFiConnectActivity opens when "WiFiLoginState" is true and "wifi_login_type" is false.
     */
    public void handleAfterUnlock(Context context) {
        // Example: a BaseActivity resume 200000 ms after this write stays under its 300000 ms
        // limit and shows no lock screen.
        AppPreferences.putLong(this, "unlock_time", System.currentTimeMillis());
        // lockManager is still null if this runs before onCreate, so it is made here on demand.
        if(lockManager == null) {
            lockManager = new UserLoginAndLockManager(this);
        }
        PushInfo po = lockManager.getPushInfo();
        if (po.getDatetime() != null) {
            // 清除通知和记录，30秒内的消息继续处理
            cancelNotification();
            lockManager.clearPushInfo();
            if (System.currentTimeMillis()
                    - Long.valueOf(po.getDatetime()) <= 30*1000) {
                PushMessageHandleService.start(context, po.getMessage());
            }
        } else {
            if (AppPreferences.getBoolean(this, "WiFiLoginState")) {
                if (!AppPreferences.getBoolean(this, "wifi_login_type")) {

                    // One fixed user id is kept out of the Wi-Fi redirect.
                    if (!"683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                        Intent intent = new Intent();
                        intent.setClass(BaseSecurityActivity.this, WiFiConnectActivity.class);
                        intent.putExtra("print_success", 1);
                        startActivity(intent);
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current instance resets the shared flags, so a newer screen's state survives an
        // older one being destroyed.
        if (current == this) {
            running = false;
            current = null;
        }
        // Dismissing here keeps dialogs from outliving the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (certDialog != null) {
            certDialog.dismiss();
        }
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only notification id 1, the same id BaseActivity cancels.
        mNotificationManager.cancel(1);
    }



}
