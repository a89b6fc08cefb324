/*
 * Fingerprint lock method that works through either an ETASFingerprint instance or a CallHolder,
 * chosen by the useFingerprintSdk flag. open and verifyToClose show an authentication dialog and
 * start the chosen path. Results come back through the ResultCallback methods, which update the
 * dialog text, dismiss the dialog and report to the callback stored by verifyToClose.
 * openWithOthers first checks device support and enrolled fingerprints and only then runs the
 * shared conflict check.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.fingerprintutils.ETASFingerprint;
import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class FingerprintSecurityMethod extends SecurityMethod implements ResultCallback {
    private ETASFingerprint thirdFingerSdk;
    private boolean useFingerprintSdk;
    /**
     * Recreated for every dialog, and set to null when the user cancels on the non-SDK path.
     */
    private CallHolder callHolder;
    /**
     * Set only by verifyToClose; the success and failure handlers report to the callback it last
     * stored and skip reporting while it is null.
     */
    private Callback verifyCallback;
    private AlertDialog fingerprintDialog;
    /**
     * Status line of the current dialog; onCancel, onConfirm, onRetry and showMessage write to it,
     * so they assume showAuthDialog has already run.
     */
    private TextView tv_content;


    FingerprintSecurityMethod(MyPushMessageReceiver receiver) {
        super(receiver);
    }

    public FingerprintSecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        super(title, isOpen, isCancelable, mContext);
    }

    /**
     * Returns true only on Android M or later with fingerprints enrolled. The SDK path also
     * requires FeatureSupportChecker to accept the SDK's auth type, while the other path requires
     * detected hardware. Every failing case shows a toast before it returns false.
     */
    private boolean isFingerprintAvailable(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FingerprintManager manager = DeviceStateChecker.getFingerprintManager(context);
            if (useFingerprintSdk) {
                if (!FeatureSupportChecker.isAuthTypeSupported(context, thirdFingerSdk.getAuthType())) {
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.device_not_support_finger));
                    return false;
                } else if (!manager.hasEnrolledFingerprints()) {
                    //提示用户设置指纹
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.device_not_have_finger));
                    return false;
                }
                return true;
            } else {
                if (!manager.isHardwareDetected()) {
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.device_not_support_finger));
                    ////提示用户硬件设备不支持指纹
                    return false;
                } else if (!manager.hasEnrolledFingerprints()) {
                    //提示用户设置指纹
                    ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.device_not_have_finger));
                    return false;
                }
                return true;
            }


        } else {
            ToastUtil2.showToast(context, MelteRaApplication.getAppContext().getString(R.string.device_not_support_finger));
            return false;
        }
    }

    @Override
    public void open() {
        showAuthDialog(null);
    }

    /**
     * A null or empty text keeps the layout's default prompt; a non-empty text replaces it, as
     * verifyToClose does with its verification prompt.
     */
    private void showAuthDialog(String text) {
        callHolder = new CallHolder(getContext(), this);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view4Dialog = layoutInflater.inflate(R.layout.layout_dialog_authenticate_finger, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view4Dialog);
        fingerprintDialog = builder.show();
        TextView mTvCancel = (TextView) view4Dialog.findViewById(R.id.tv_cancel_authenticate_dialog);
        tv_content = (TextView) view4Dialog.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(text)) {
            tv_content.setText(text);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintDialog.dismiss();
                if (useFingerprintSdk) {
                    thirdFingerSdk.startAuth();
                } else {
                    // On the non-SDK path, cancelling stops any in-flight call before it drops the
                    // holder.
                    if (null != callHolder && null != callHolder.getCall()) {
                        callHolder.getCall().cancel();
                    }
                    callHolder = null;
                }
            }
        });
        // With the SDK, a non-empty text (the verifyToClose case) calls cancelAuth and the plain
        // open case calls stopAuth; without the SDK, the new holder starts authentication.
        if (useFingerprintSdk) {
            if (!TextUtils.isEmpty(text)) {
                thirdFingerSdk.cancelAuth();
            } else {
                thirdFingerSdk.stopAuth();
            }
        } else {
            callHolder.startAuth();
        }
    }

    @Override
    public void onAuthSuccess() {
        // Dismisses the dialog before reporting, then posts an IdHolder event so that subscribers
        // on the default EventBus learn of the success.
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        if (verifyCallback != null) {
            verifyCallback.onSuccess();
        }
        // announce the successful fingerprint verification
        EventBus.getDefault().post(new IdHolder(8));
    }

    @Override
    public void onAuthFail() {
        // Reports failure first, then closes the dialog and shows a toast; unlike onAuthSuccess it
        // does not check the dialog for null.
        if (verifyCallback != null) {
            verifyCallback.onFailure();
        }
        if (fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        ToastUtil2.showToastRes(getContext(), R.string.fingerprint_not_recognized);
    }

    @Override
    public void verify(Callback callback) {
        // The confirmation text is the close_security template filled with this method's title.
        // The SDK flag decides whether confirming hands the callback to the SDK or saves the
        // password directly.
        showConfirmDialog(String.format(MelteRaApplication.getAppContext().getString(R.string.close_security), getTitle()), callback, thirdFingerSdk, useFingerprintSdk);
    }

    @Override
    public void openWithOthers(String title, List<SecurityMethod> receivedUnlockType) {
        // On an unsupported device the flow stops here after the availability check's toast, so no
        // conflict dialog appears.
        if (isFingerprintAvailable(getContext())) {
            checkOtherSecurities(title, receivedUnlockType);
        }
    }

    @Override
    public void verifyToClose(Callback callback) {
        this.verifyCallback = callback;
        showAuthDialog(MelteRaApplication.getAppContext().getString(R.string.please_verifice_finger));
    }

    @Override
    public void notifyReceiver() {
        if (receiver != null){
            receiver.handleMessageWhileLocked();
        }
    }

    @Override
    public void onCancel() {
        tv_content.setText(R.string.tv_auth_finger_content);
    }

    @Override
    public void onConfirm() {
        tv_content.setText(R.string.tv_auth_fingering);
    }

    @Override
    public void onRetry() {
        tv_content.setText(R.string.finger_nomatch);
    }

    @Override
    public void handleItem(int code, Callback callback) {
        // Result code 1 saves "0" as the lock password and reports success; any other code reports
        // failure and leaves the stored password alone.
        if (code == 1) {
            savePassword("0");
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    @Override
    public void showMessage(int resId, String message) {
        // Only the message string is shown; the resource id is not used.
        tv_content.setText(message);
    }
}
