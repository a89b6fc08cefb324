/*
 * Receives the outcome of an IFAA deregistration: an error code with its reason, or the server
 * response.
 */
package unnamed;

import com.valmeza.etas.IfaaCommon;

/**
 * IFAA 注销（DeregisterThread）的回调。
 */
public abstract class DeregisterCallback {
    public abstract void onError(IfaaCommon.IFAAErrorCodeEnum errorCode, String errorReason);

    public abstract void onSuccess(ServerResponse response);
}
