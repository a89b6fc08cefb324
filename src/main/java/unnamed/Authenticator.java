/*
 * Reads fingerprints through the platform FingerprintManager and reports IFAA-style statuses and
 * results to an AuthResultListener. startAuth answers a deregistration at once. Otherwise it
 * cancels any running read, starts a new one and maps the platform callbacks to IFAA codes. On
 * success it builds a JSON reply that echoes the server's challenge and adds this device's
 * authentication data. startAuth and cancel share one CancellationSignal field, so one instance
 * runs only one read at a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本机指纹器件：用系统 FingerprintManager 读取指纹，结果以 IFAA 状态码交给 AuthResultListener。
 * 状态码：1 等待输入，2 输入中，103 不匹配，100 成功；结果码：100 成功，102 取消，103 失败，113 超时，129 被系统锁定。
 */
public class Authenticator {
    private final Context context;
    private final int authType;
    private final String appName;
    private CancellationSignal cancellationSignal;

    Authenticator(Context context, int authType, String appName) {
        // Keeping the application context avoids holding an activity; it is also why
        // openEnrollSettings needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.authType = authType;
        this.appName = appName;
    }

    int getAuthType() {
        return authType;
    }

    private FingerprintManager getManager() {
        // FingerprintManager exists only from API 23; below that, isSupported and
        // hasEnrolledFingerprints report false and startAuth returns 103.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isSupported() {
        FingerprintManager manager = getManager();
        // Only checks for hardware; a device with no enrolled finger still passes, which
        // hasEnrolledFingerprints reports separately.
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager manager = getManager();
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /**
     * 打开系统设置，让用户录入指纹。
     */
    public void openEnrollSettings() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // Required when starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 处理服务器下发的消息。注册（2）和认证（3）需要用户按下指纹；注销（4）不需要。
     */
    void startAuth(final AuthMessage message, final AuthResultListener listener) {
        // Deregistration needs no finger: it succeeds with code 100 and the built reply right
        // away.
        if (message.getType() == 4) {
            listener.onAuthResult(new AuthResult(100, buildResponse(message), null));
            return;
        }
        FingerprintManager manager = getManager();
        if (manager == null) {
            listener.onAuthResult(new AuthResult(103, null, "当前系统不支持指纹"));
            return;
        }
        // Any earlier read is cancelled first so its callbacks stop before the new signal takes
        // the field.
        cancel();
        cancellationSignal = new CancellationSignal();
        listener.onAuthStatus(1);
        // Without a crypto object the success isn't tied to a key; it only says that an enrolled
        // finger matched.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // For example, a user cancel gives 102, a timeout 113, a temporary or permanent
                // lockout 129, and any other error, such as unavailable hardware, 103.
                int resultCode;
                switch (errorCode) {
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                    case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                        resultCode = 102;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                        resultCode = 113;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                        resultCode = 129;
                        break;
                    default:
                        resultCode = 103;
                        break;
                }
                listener.onAuthResult(new AuthResult(resultCode, null, String.valueOf(errString)));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help messages, such as a finger moved too quickly, mean the read continues; only
                // status 2 is reported.
                listener.onAuthStatus(2);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onAuthStatus(100);
                listener.onAuthResult(new AuthResult(100, buildResponse(message), null));
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that doesn't match gives only status 103: the platform keeps reading,
                // so no result is delivered yet.
                listener.onAuthStatus(103);
            }
        }, null);
    }

    /**
     * 取消正在进行的指纹读取。
     */
    void cancel() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        // Cleared so a later cancel, or the one at the start of startAuth, does nothing.
        cancellationSignal = null;
    }

    /**
     * 回给服务器的响应：原样带回挑战内容，并附上本机认证数据。
     */
    private String buildResponse(AuthMessage message) {
        // Keys come out in order version, type, appName, payload, authData; authData is itself a
        // JSON string, so it appears escaped inside this one.
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("version", message.getVersion());
        response.put("type", message.getType());
        response.put("appName", appName);
        response.put("payload", message.getPayload());
        response.put("authData", AuthDataEncoder.encode(context, null));
        return GsonHolder.getGson().toJson(response);
    }
}
