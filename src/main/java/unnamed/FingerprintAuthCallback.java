package unnamed;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;

/**
 * Forwards the system fingerprint results to a Handler: 100 success, 101 not recognised,
 * 102 error and 103 help (the system's code in arg1, its text in obj).
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private final Handler handler;

    public FingerprintAuthCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        handler.obtainMessage(100).sendToTarget();
    }

    @Override
    public void onAuthenticationFailed() {
        handler.obtainMessage(101).sendToTarget();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        handler.obtainMessage(102, errorCode, 0, errString).sendToTarget();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        handler.obtainMessage(103, helpCode, 0, helpString).sendToTarget();
    }
}
