/*
 * Runs system fingerprint recognition for one caller at a time: startAuth cancels the previous
 * reading's signal, builds a fresh FingerprintAuthenticator from the stored context and callback,
 * and starts reading through its FingerprintManager. getCall exposes the current cancellation
 * signal so the caller can stop that reading.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * 解锁界面和安全方式使用的系统指纹识别，结果交给 ResultCallback。
 */
public class CallHolder {
    private final Context context;
    private final ResultCallback callback;
    private FingerprintAuthenticator authenticator;

    public CallHolder(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 开始等待指纹输入；上一次未结束的识别先取消。
     */
    public void startAuth() {
        // FingerprintManager exists only from API 23 (M), so older devices return before any
        // authenticator is made and getCall keeps returning null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (authenticator != null) {
            authenticator.cancellationSignal.cancel();
        }
        authenticator = new FingerprintAuthenticator(context, callback);
        // Without the fingerprint service the manager is null; the new authenticator is still
        // kept, so getCall returns its signal although no reading started.
        if (authenticator.fingerprintManager == null) {
            return;
        }
        authenticator.fingerprintManager.authenticate(null, authenticator.cancellationSignal, 0,
                authenticator.authenticationCallback, null);
        callback.onCancel();
    }

    /**
     * 当前识别的取消信号，未开始时为 null。
     */
    public CancellationSignal getCall() {
        return authenticator == null ? null : authenticator.cancellationSignal;
    }
}
