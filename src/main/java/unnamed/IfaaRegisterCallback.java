/*
 * Subclassed by callers of a registration to get the error code and reason, the server response on
 * success, or status updates.
 */
package unnamed;

import com.valmeza.etas.IfaaCommon;

/**
 * IFAA 注册（IfaaRegistrationTask）的回调。
 */
public abstract class IfaaRegisterCallback {
    public abstract void onError(IfaaCommon.IFAAErrorCodeEnum errorCode, String errorReason);

    public abstract void onSuccess(ServerResponse response);

    public abstract void onStatus(IfaaCommon.AuthStatusCode statusCode);
}
