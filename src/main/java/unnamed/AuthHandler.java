/*
 * Turns messages posted to an Android Handler into fingerprint-authentication outcomes. Codes 100
 * and 101 call the callback's success and fail methods. Codes 102 and 103 pass message.arg1 and
 * the stored context to DeviceStateChecker's error and help handlers.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.FingerAuthImpl;

final class AuthHandler extends Handler {
    final HandlerHolder holder;
    final FingerAuthImpl callback;
    final Context context;

    AuthHandler(HandlerHolder holder, FingerAuthImpl callback, Context context) {
        this.holder = holder;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // If the callback is null, codes 100 and 101 reach break and the message is dropped;
        // unknown codes are ignored too.
        switch (message.what) {
            case 100:
                if (this.callback != null) {
                    this.callback.onAuthSuccess();
                    return;
                }
                break;
            case 101:
                if (this.callback != null) {
                    this.callback.onAuthFail();
                    return;
                }
                break;
            case 102:
                DeviceStateChecker.onFingerprintError(message.arg1, this.context);
                return;
            case 103:
                DeviceStateChecker.onFingerprintHelp(message.arg1, this.context);
                return;
            default:
                return;
        }

    }
}
