/*
 * Builds the app's modal dialogs from inflated layouts and reports the user's choices through
 * small callback interfaces. It provides three password prompts that share one layout, a
 * certificate-expiry notice, a VPN-lost dialog that either reconnects or logs out, and a
 * two-button hint. The class is a lazily created singleton. Its only instance state is
 * certificateDialog, which lets showVpnDisconnectedDialog ignore repeat calls while its dialog is
 * on screen. Each factory shows its dialog before wiring the listeners, and submit or confirm do
 * not close the password and hint dialogs, so callers dismiss the returned dialog themselves.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;

public class DialogManager {

    private static DialogManager instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards; the
     * private constructor makes this the only way in.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private DialogManager() {
    }

    /**
     * Back or an outside touch can close this prompt, and its cancel button only dismisses it
     * without calling callback.onCancel. Submit passes the password on but leaves the dialog open,
     * so the caller dismisses the returned dialog once it has handled the password.
     */
    public AlertDialog createAuthenticateDialog(final Context context,
                                                final AuthenticateCallback callback) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_authenticate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        // show() both creates and displays the dialog, so it is already visible when the listeners
        // below are attached.
        final AlertDialog dialog = builder.show();
        final EditText et = (EditText) v.findViewById(R.id.authenticate_et_password);
        TextView cancel = (TextView) v.findViewById(R.id.tv_cancel_authenticate_dialog);
        TextView tv_forget_psw  = (TextView) v.findViewById(R.id.tv_forget_psw);
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgetPassword();
            }
        });

        TextView sure = (TextView) v.findViewById(R.id.tv_sure_authenticate_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input that is empty after trimming, such as "   ", shows a toast and keeps the
                // dialog open, so the callback never receives an empty password.
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.please_input_login_psw));
                    return;
                }
                // The text is trimmed before it is submitted, so "  abc " arrives as "abc".
                callback.onPasswordSubmit(et.getText().toString().trim());
            }
        });
        return dialog;
    }

    /**
     * Same prompt, but back cannot close it and the cancel button calls callback.onCancel instead
     * of dismissing. Whether the dialog closes is left entirely to the caller.
     */
    public AlertDialog createAuthenticateDialogNoCancel(final Context context,
                                                        final AuthenticateCallback callback) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_authenticate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        final EditText et = (EditText) v.findViewById(R.id.authenticate_et_password);
        TextView cancel = (TextView) v.findViewById(R.id.tv_cancel_authenticate_dialog);
        TextView tv_forget_psw  = (TextView) v.findViewById(R.id.tv_forget_psw);
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgetPassword();
            }
        });

        TextView sure = (TextView) v.findViewById(R.id.tv_sure_authenticate_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.please_input_login_psw));
                    return;
                }
                callback.onPasswordSubmit(et.getText().toString().trim());
            }
        });
        return dialog;
    }

    /**
     * Behaves like the no-cancel prompt, but replaces the title text with the given string at 14
     * sp and hides the forgot-password link, so only cancel and submit remain.
     */
    public AlertDialog createAuthenticateDialogWithTitle(final Context context, String title,
                                                         final AuthenticateCallback callback) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_authenticate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        TextView text = (TextView) v.findViewById(R.id.title_message);
        text.setTextSize(14);
        text.setText(title);
        final EditText et = (EditText) v.findViewById(R.id.authenticate_et_password);
        TextView cancel = (TextView) v.findViewById(R.id.tv_cancel_authenticate_dialog);
        TextView tv_forget_password = (TextView) v.findViewById(R.id.tv_forget_psw);
        tv_forget_password.setVisibility(View.GONE);
        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgetPassword();
            }
        });

        TextView sure = (TextView) v.findViewById(R.id.tv_sure_authenticate_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.please_input_login_psw));
                    return;
                }
                callback.onPasswordSubmit(et.getText().toString().trim());
            }
        });
        return dialog;
    }

    /**
     * Shows a full-width notice. Cancel simply cancels it, while confirm passes the localized
     * cert_out_time text to callback.onMessage and then dismisses. The callback therefore runs
     * while the dialog is still showing.
     */
    public void showCertOutTimeDialog(Context context, final MessageCallback callback) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_certificate_of_failure,
                null);
            final Dialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setView(v).create();
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Window attributes are set after show(), making the dialog span the screen width
            // while its height wraps the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            final TextView cancel = (TextView) v.findViewById(R.id.tv_cancel_certificate_dialog);
            cancel.setVisibility(View.VISIBLE);
            TextView sure = (TextView) v.findViewById(R.id.tv_scan_certificate_dialog);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callback.onMessage(MelteRaApplication.getAppContext().getString(R.string.cert_out_time));
                    dialog.dismiss();
                }
            });

    }

    /**
     * Holds the VPN-lost dialog from show until one of its buttons clears it;
     * showVpnDisconnectedDialog uses it as a guard against stacking dialogs.
     */
    private Dialog certificateDialog;

    public void showVpnDisconnectedDialog(final Context context, final GarsadexVpnHelper vpnHelper) {
        // Repeated disconnect events return here while a dialog is on screen. If the stored dialog
        // exists but is no longer showing, a new one replaces it.
        if (certificateDialog != null && certificateDialog.isShowing()) {
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_certificate_of_failure,
                null);
        certificateDialog = new AlertDialog.Builder(context, R.style.MyDialog).setView(v).create();
        certificateDialog.show();
        WindowManager.LayoutParams lp = certificateDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        certificateDialog.getWindow().setAttributes(lp);
        // Neither an outside touch nor back closes this dialog, so the user must choose reconnect
        // or logout.
        certificateDialog.setCanceledOnTouchOutside(false);
        certificateDialog.setCancelable(false);
        certificateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final TextView cancel = (TextView) v.findViewById(R.id.tv_cancel_certificate_dialog);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText("退出登录");

        TextView contentText = (TextView) v.findViewById(R.id.tv_hint_content);
        contentText.setText(MelteRaApplication.getAppContext().getString(R.string.vpn_is_connectless));

        final TextView sure = (TextView) v.findViewById(R.id.tv_scan_certificate_dialog);
        sure.setText(MelteRaApplication.getAppContext().getString(R.string.sure_re_connect));
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                certificateDialog.cancel();
                // The field is cleared before logging out so that a later disconnect can show a
                // fresh dialog.
                certificateDialog = null;
                if (context != null) {
                    // The context is cast to Activity, so callers must pass an Activity; any other
                    // Context would throw ClassCastException when logout is pressed.
                    Activity activity = (Activity) context;
                    // Login state and stored tokens are cleared before navigating, so the next
                    // screen starts logged out.
                    DeviceIdUtils.clearLoginState(MelteRaApplication.getAppContext());
                    AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                    AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());

                    // 清除左边栏数据
                    LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext())
                            .sendBroadcast(new Intent("init_drawer"));

                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.logout_success);
                    JPushInterface.stopPush(MelteRaApplication.getAppContext());
                    // An unbound device (isBound defaults to false) goes to the bind screen. A
                    // bound device goes to login and is marked unchecked and locked. The activity
                    // finishes and demo login is turned off in both branches.
                    if (!AppPrefs.isBound(MelteRaApplication.getAppContext(), false)) {
                        BindDeviceActivity.launch(activity);
                    } else {
                        AccountActivity.launchLoginAt(activity, null);
                        DeviceStateChecker.setDeviceChecked(MelteRaApplication.getAppContext(),
                                false);
                        DeviceStateChecker.setDeviceLocked(MelteRaApplication.getAppContext(),
                                true);
                    }
                    activity.finish();
                    LoginFragmentTwo.demoLoginEnabled = false;
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // For one vendor, the VPN is started only if it is not already running. For
                // another vendor with a non-empty port, the connection is restarted by
                // disconnecting and then connecting. Any other setup triggers no reconnect, but
                // the dialog still closes below.
                if (VpnScanStore.getScanResult(context).isEnabledVPN()
                        && "KOAL".equals(VpnConfigStore.getVendor(context))
                        && !VpnProxyUtils.isVpnRunning()) {
                    VpnProxyUtils.initVpnForUser();
                } else if (VpnScanStore.getScanResult(context).isEnabledVPN()
                        && !TextUtils.isEmpty(VpnConfigStore.getUserInfo(context).getVpnPort())
                        && "GARSADEX".equals(VpnConfigStore.getVendor(context))
                        && !TextUtils.isEmpty(VpnConfigStore.getUserInfo(context).getVpnPort())) {
                    vpnHelper.disconnect();
                    vpnHelper.connect();
                }
                // The dialog is dismissed and the field is cleared on every path, so the next
                // disconnect can show the dialog again.
                if (certificateDialog != null && certificateDialog.isShowing()) {
                    certificateDialog.dismiss();
                }
                certificateDialog = null;
            }
        });
    }

    /**
     * Receives the text that showCertOutTimeDialog produces on confirm.
     */
    public interface MessageCallback {
        public void onMessage(String message);
    }

    public interface ConnectionCallback {
        public void onDisconnect();

        public void onRetry();

        public void onConnect();
    }

    /**
     * onCancel is called only by the no-cancel and titled prompts; the plain prompt's cancel
     * button dismisses without it.
     */
    public interface AuthenticateCallback {
        public void onPasswordSubmit(String password);

        public void onForgetPassword();
        public void onCancel();

    }

    /**
     * onConfirm leaves the hint dialog open, while onCancel is followed by closing it.
     */
    public interface HintCallback {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Shows msg with ignore and set buttons. An outside touch does not close it, but back still
     * does, because cancelable is left at its default. Ignore calls onCancel and then cancels; set
     * only calls onConfirm, so the caller dismisses the returned dialog.
     */
    public AlertDialog createHintDialog(String msg, final Context context, final HintCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_certificate_of_failure,
                null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setView(view).create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(false);

        TextView contentText = (TextView) view.findViewById(R.id.tv_hint_content);
        contentText.setText(msg);

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel_certificate_dialog);
        tv_cancel.setText(MelteRaApplication.getAppContext().getString(R.string.title_ignore));
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_scan_certificate_dialog);
        tv_confirm.setText(R.string.to_set);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onCancel();
                dialog.cancel();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onConfirm();
            }
        });

        return dialog;
    }


}
