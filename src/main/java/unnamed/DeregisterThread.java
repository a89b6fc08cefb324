/*
 * Removes this device's registration. start checks IFAA support and a stored token, then sends a
 * DEREG_REQ message built like the authentication request. onServerResponse validates the reply
 * and keeps the parsed object in serverResponse. onAuthResult later reuses that stored reply and
 * the token saved by start to build the object it passes to onSuccess. So start and a successful
 * server reply must both come before onAuthResult.
 */
package unnamed;

import android.util.Base64;

import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.implememt.Common;

/**
 * Deregisters with a single server round trip. The reply to "request/unregister" goes to the
 * authenticator with AuthMessage(4, 2), and onAuthResult reports, clearing the local token on success.
 */
public class DeregisterThread extends Thread implements ServerResponseListener, AuthResultListener {

    private DeregisterCallback deregCallback = null;
    private IfaaBaseInfo baseInfo = null;
    /**
     * Written by onServerResponse and read by onAuthResult, which uses its ifaa part without
     * checking for null.
     */
    private ServerResponse serverResponse = null;
    private IfaaRequestSender client = null;
    private TokenStore tokenStore = null;
    /**
     * Holds the token read in start, so it can still be reported in the success reply after the
     * store has been cleared.
     */
    private String token = "";
    private KpiLogger kpiLogger = new KpiLogger("kpiBizServer");

    /**
     * A null base info or callback is logged and the constructor returns, leaving the fields null.
     * A null client falls back to DefaultIfaaClient.
     */
    public DeregisterThread(IfaaBaseInfo ifaaBaseInfo, DeregisterCallback ifaaDeregisterCallback, IfaaRequestSender client) {

        if (IfaaUtil.isNull(ifaaBaseInfo)) {
            IfaaLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        if (IfaaUtil.isNull(ifaaDeregisterCallback)) {
            IfaaLog.error("传入参数错误, ifaaDeregisterCallback == null");
            return;
        }

        this.deregCallback = ifaaDeregisterCallback;
        this.baseInfo = ifaaBaseInfo;
        tokenStore = new TokenStore(ifaaBaseInfo);

        if (client == null) {
            IfaaLog.info("用 sdk 自带的 IfaaClientImpl");
            this.client = new DefaultIfaaClient();
        } else {
            IfaaLog.info("用自定义的 IfaaClientImpl");
            this.client = client;
        }
    }

    /**
     * Runs on the caller's thread, since super.start is never called. Only support and the token
     * are checked here, not enrolled fingerprints.
     */
    @Override
    public synchronized void start() {

        IfaaLog.info("开始检查注册环境");
        IfaaLog.info("开始检查是否支持IFAA");
        if (!baseInfo.getAuthenticator().isSupported()) {
            IfaaLog.error("当前系统不支持IFAA");
            deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_SUPPORT, "当前系统不支持IFAA");
            return;
        }

        // Stored in the field rather than a local because onAuthResult needs it after the token
        // store is cleared.
        token = tokenStore.getToken();
        if (StringUtil.isEmpty(token)) {
            IfaaLog.error("ifaaToken 为空，本地为未注册状态，需要在注册后才能执行注销操作");
            deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "ifaaToken 为空，本地为未注册状态，需要在注册后才能执行注销操作");
            return;
        }

        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setPath("request/unregister");
        ifaaRequest.setAppId(baseInfo.getSdkVersion());

        RequestHeader ifaaRequestHeader = new RequestHeader();
        ifaaRequestHeader.setPlatformName(baseInfo.getTransactionID());
        ifaaRequestHeader.setPlatformVersion(baseInfo.getTransactionPayload());
        ifaaRequest.setHeader(ifaaRequestHeader);

        RequestBody ifaaRequestBody = new RequestBody();
        ifaaRequestBody.setAccountId(baseInfo.getProtocolVersion());
        ifaaRequestBody.setDeviceId(token);
        ifaaRequestBody.setAuthDataBase64(Base64.encodeToString(AuthDataEncoder.encode(baseInfo.getContext(), null).getBytes(),
                Base64.DEFAULT));

        ifaaRequest.setBody(ifaaRequestBody);

        String requestData = ifaaRequest.toJsonString();
        IfaaLog.info("注销请求 ifaaRequestData is : \n" + requestData);

        // The DEREG_REQ tag is the only one accepted when the reply returns. Any other tag becomes
        // CLIENT_ERROR.
        RequestMessage ifaaRequestMessage = new RequestMessage(requestData, IfaaCommon.IFAAProcess.DEREG_REQ);
        ifaaRequestMessage.setExtraInfo(baseInfo.getExtraInfo());

        // 开始发送请求到业务服务器
        kpiLogger.start("注销请求");
        IfaaUtil.sendRequest(client, ifaaRequestMessage, this);
    }

    /**
     * A status other than 200 gives NETWORK_ERROR with the raw info. A 200 with null or unparsable
     * info, or with no ifaa part, gives SERVER_ERROR. Each parse overwrites serverResponse.
     */
    @Override
    public void onServerResponse(int status, String info, IfaaCommon.IFAAProcess ifaaProcess) {
        IfaaLog.w(kpiLogger.report());
        IfaaLog.info(ifaaProcess + " 服务器返回数据 ： " + info);
        IfaaLog.info(ifaaProcess + " 服务器返回status ： " + status);
        if (status != 200) {
            IfaaLog.error(ifaaProcess + " 错误，错误信息如下 ： \n" + info);
            deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.NETWORK_ERROR, info);
        } else {
            if (info == null) {
                IfaaLog.error("返回数据 info 为空");
                deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "返回数据 info 为空");
                return;
            }

            serverResponse = ServerResponse.parse(info);
            if (serverResponse == null) {
                String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
                IfaaLog.error(errMsg);
                deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
                return;
            }

            if (ifaaProcess == IfaaCommon.IFAAProcess.DEREG_REQ) {
                IfaaResult ifaaServerData = serverResponse.getIfaa();
                if (ifaaServerData == null) {
                    IfaaLog.error("ifaaServerResponse.ifaa == null ");
                    deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
                    return;
                }
                IfaaLog.info("ifaa.code = " + ifaaServerData.getCode());
                // The token-not-found code maps to STATUS_NOT_REGISTERED, and any other failing
                // code passes the server message through as SERVER_ERROR. This flow never reports
                // a RESULT_COMPLETED status.
                if (Common.checkResponseCode(ifaaServerData.getCode())) {
                    String ifaaMessageBase64 = ifaaServerData.getMessage();
                    IfaaLog.info("ifaaMessageBase64 = " + ifaaMessageBase64);
                    if (ifaaMessageBase64 == null) {
                        IfaaLog.error("ifaaMessageBase64 == null ");
                        deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaMessageBase64 == null ");
                        return;
                    }

                    // Decoded bytes become a String in the platform default charset.
                    String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));
                    IfaaLog.info("ifaaMessage : " + ifaaMessage);
                    if (ifaaMessage == null) {
                        IfaaLog.error("ifaaMessage == null ");
                        deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaMessage == null ");
                        return;
                    }

                    AuthMessage authMessage = new AuthMessage(4, 2);
                    authMessage.setPayload(ifaaMessage);

                    // 进入 tee 环境，传入返回的 ifaaMessage
                    baseInfo.getAuthenticator().startAuth(authMessage, this);
                } else if (ifaaServerData.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
                    IfaaLog.error("服务器端尚未注册，请注册后再发起注销操作");
                    deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "服务器端尚未注册，请注册后再发起注销操作");
                } else {
                    IfaaLog.error("服务器错误 ： " + ifaaServerData.getMessage());
                    deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, ifaaServerData.getMessage());
                }
            } else {
                String errMsg = "传入的 ifaaProcess 有误， ifaaProcess = " + ifaaProcess;
                IfaaLog.error(errMsg);
                deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, errMsg);
            }
        }
    }

    /**
     * Authenticator progress codes are only logged, so the callback receives no status updates
     * during deregistration.
     */
    @Override
    public void onAuthStatus(int status) {
        IfaaLog.info("注销 status : " + status);
    }

    /**
     * Any result code except 100 gives CLIENT_ERROR with the authenticator's error message.
     */
    @Override
    public void onAuthResult(AuthResult authResult) {
        // The stored token is cleared only on success; a failed result keeps it, so the
        // deregistration can be tried again.
        if (authResult.getResultCode() == 100) {
            // The success reply is the stored server reply with its message blanked and the
            // removed token filled in, so the caller learns which token was dropped.
            tokenStore.setToken(null);
            serverResponse.getIfaa().setMessage("");
            serverResponse.getIfaa().setToken(token);
            IfaaLog.info("注销成功 ifaaServerResponse : " + serverResponse.toJsonString());
            deregCallback.onSuccess(serverResponse);
        } else {
            String errMsg = "注销失败 ： " + authResult.getErrorMessage();
            IfaaLog.error(errMsg);
            deregCallback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, errMsg);
        }
    }
}
