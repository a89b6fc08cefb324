/*
 * Bundles what one system fingerprint reading needs: the manager, a fresh cancellation signal, and
 * a FingerprintAuthCallback posting results to an AuthHandler built around the given callback and
 * context.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.meltera.certificateloginlibrary.callback.FingerAuthImpl;

/**
 * 一次系统指纹识别所需的对象：识别结果经 AuthHandler 交给 callback（成功、失败），错误和提示交给 DeviceStateChecker。
 */
public class FingerprintAuthenticator {
    public CancellationSignal cancellationSignal;
    public FingerprintManager fingerprintManager;
    public FingerprintManager.AuthenticationCallback authenticationCallback;

    public FingerprintAuthenticator(Context context, FingerAuthImpl callback) {
        HandlerHolder holder = new HandlerHolder();
        holder.handler = new AuthHandler(holder, callback, context);
        // The manager can be null on devices without the fingerprint service; CallHolder checks
        // this before authenticating.
        fingerprintManager = DeviceStateChecker.getFingerprintManager(context);
        cancellationSignal = new CancellationSignal();
        authenticationCallback = new FingerprintAuthCallback(holder.handler);
    }
}
