/*
 * Fingerprint dialog that also serves as the authentication callback. On success or failure it
 * dismisses its AlertDialog if showing, cancels the authenticator's signal, clears the
 * authenticator and forwards the outcome to the wrapped callback. Failure also shows a
 * not-recognized toast.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.meltera.enterprisetwo.R;
import com.meltera.certificateloginlibrary.callback.FingerAuthImpl;

public final class FingerAuthDialog extends FingerprintDialogBase implements FingerAuthImpl  {
    public FingerprintAuthenticator authenticator;
    public AlertDialog dialog;
    public FingerAuthImpl callback;
    public Context context;

    @Override
    public final void onAuthSuccess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (authenticator != null && authenticator.cancellationSignal != null) {
            authenticator.cancellationSignal.cancel();
        }

        // Once this is null, a repeated outcome call finds nothing to cancel, because the null
        // check guards the cancel step.
        authenticator = null;
        if (this.callback != null) {
            callback.onAuthSuccess();
        }

    }

    @Override
    public final void onAuthFail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (authenticator != null && authenticator.cancellationSignal != null) {
            authenticator.cancellationSignal.cancel();
        }

        authenticator = null;
        if (callback != null) {
            callback.onAuthFail();
        }

        ToastUtil2.showToastRes(context, R.string.fingerprint_not_recognized);
    }
}
