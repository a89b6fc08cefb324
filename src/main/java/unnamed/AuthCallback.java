/*
 * Receives the outcome of an IFAA authentication: an error with its reason, the server response on
 * success, progress statuses, or Base64 data that calls for re-registration.
 */
package unnamed;

import com.valmeza.etas.IfaaCommon;

/**
 * IFAA 认证（AuthThread）的回调。
 */
public abstract class AuthCallback {
    public abstract void onError(IfaaCommon.IFAAErrorCodeEnum errorCode, String errorReason);

    public abstract void onSuccess(ServerResponse response);

    public abstract void onStatus(IfaaCommon.AuthStatusCode statusCode);

    /**
     * 服务器端尚未登记当前指位，需要更新注册。
     */
    public abstract void onUpdateRequired(String responseDataBase64);
}
