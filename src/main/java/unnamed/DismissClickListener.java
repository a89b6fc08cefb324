/*
 * Click handler that closes the dialog and cancels the authenticator's pending scan if both the
 * authenticator and its signal exist. It then clears the authenticator reference, so later outcome
 * calls skip cancelling.
 */
package unnamed;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    final FingerAuthDialog dialog;

    public DismissClickListener(FingerAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dialog.dismiss();
        if (this.dialog.authenticator != null && this.dialog.authenticator.cancellationSignal != null) {
            this.dialog.authenticator.cancellationSignal.cancel();
        }

        this.dialog.authenticator = null;
    }
}
