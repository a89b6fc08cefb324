/*
 * Runs a two-round fingerprint authentication against a business server. start checks device
 * support, enrolled fingerprints and a stored token, then sends a "request/auth" message tagged
 * AUTH_GETREQ. The first reply is decoded and handed to the authenticator as AuthMessage(3, 2).
 * The authenticator reports progress through onAuthStatus and its final result through
 * onAuthResult, which on code 100 sends a "response/auth" message tagged AUTH_SENDRESP. The second
 * reply ends in onSuccess, onUpdateRequired or onError. The same object listens to both server and
 * authenticator, so the process tag is what tells the two server replies apart.
 */
package unnamed;

import android.util.Base64;

import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.implememt.Common;

public class AuthThread extends Thread implements ServerResponseListener, AuthResultListener {

    private AuthCallback authCallback = null;
    private IfaaBaseInfo baseInfo = null;
    private IfaaRequestSender client = null;
    /**
     * Set by onAuthResult and read only when the second server reply asks for an update, so it
     * stays null until the authenticator has returned code 100.
     */
    private String responseDataBase64 = null;
    private TokenStore tokenStore = null;
    /**
     * Each kpiLogger.start before a send is paired with the report logged at the top of
     * onServerResponse, so each report covers one server round trip.
     */
    private KpiLogger kpiLogger = new KpiLogger("kpiBizServer");

    /**
     * A null base info or callback is logged and the constructor returns at once, leaving every
     * field except kpiLogger null. A null client is replaced by DefaultIfaaClient.
     */
    public AuthThread(IfaaBaseInfo baseInfo, AuthCallback ifaaAuthenticationCallback, IfaaRequestSender client) {

        if (IfaaUtil.isNull(baseInfo)) {
            IfaaLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        if (IfaaUtil.isNull(ifaaAuthenticationCallback)) {
            IfaaLog.error("传入参数错误, ifaaAuthenticationCallback == null");
            return;
        }

        this.authCallback = ifaaAuthenticationCallback;
        this.baseInfo = baseInfo;
        tokenStore = new TokenStore(baseInfo);

        if (client == null) {
            IfaaLog.info("用 sdk 自带的 IfaaClientImpl");
            this.client = new DefaultIfaaClient();
        } else {
            IfaaLog.info("用自定义的 IfaaClientImpl");
            this.client = client;
        }
    }

    /**
     * Overrides Thread.start without calling super.start, so no new thread begins and the checks
     * and first request run on the caller's thread. Each failed check reports exactly one onError
     * and returns before any network call.
     */
    @Override
    public synchronized void start() {

        IfaaLog.info("开始检查注册环境");
        IfaaLog.info("开始检查是否支持IFAA");
        if (!baseInfo.getAuthenticator().isSupported()) {
            IfaaLog.error("当前系统不支持IFAA");
            authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_SUPPORT, "当前系统不支持IFAA");
            return;
        } else {
            IfaaLog.info("当前系统支持 IFAA :)");
        }

        IfaaLog.info("开始检查当前系统是否有录入指纹");
        if (!baseInfo.getAuthenticator().hasEnrolledFingerprints()) {
            IfaaLog.error("此设备没有录入指纹，请录入指纹后继续，正在跳转到指纹录入界面");
            // The enrollment settings screen is requested before the error is reported to the
            // callback.
            baseInfo.getAuthenticator().openEnrollSettings();
            authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, "此设备没有录入指纹，请录入指纹后继续，正在跳转到指纹录入界面");
            return;
        }

        // An empty or missing stored token means no local registration, so the flow stops without
        // contacting the server.
        String token = tokenStore.getToken();
        // 本地为未注册状态.
        if (StringUtil.isEmpty(token)) {
            IfaaLog.error("ifaaToken 为空，本地为未注册状态，需要在注册后才能执行认证操作");
            authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "ifaaToken 为空，本地为未注册状态，需要在注册后才能执行认证操作");
            return;
        }

        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setPath("request/auth");
        ifaaRequest.setAppId(baseInfo.getSdkVersion());

        RequestHeader ifaaRequestHeader = new RequestHeader();
        ifaaRequestHeader.setPlatformName(baseInfo.getTransactionID());
        ifaaRequestHeader.setPlatformVersion(baseInfo.getTransactionPayload());
        ifaaRequest.setHeader(ifaaRequestHeader);

        RequestBody ifaaRequestBody = new RequestBody();
        ifaaRequestBody.setAccountId(baseInfo.getProtocolVersion());
        // The stored token is sent as the device ID. The auth data is AuthDataEncoder output for
        // the context with a null second argument, Base64 encoded with the DEFAULT flag, which
        // inserts line breaks.
        ifaaRequestBody.setDeviceId(token);
        ifaaRequestBody.setAuthDataBase64(Base64.encodeToString(AuthDataEncoder.encode(baseInfo.getContext(), null).getBytes(),
                Base64.DEFAULT));

        ifaaRequest.setBody(ifaaRequestBody);

        String requestData = ifaaRequest.toJsonString();
        IfaaLog.info("认证请求 ifaaRequestData is : \n" + requestData);

        // The AUTH_GETREQ tag comes back as the ifaaProcess argument of onServerResponse and
        // routes this first reply.
        RequestMessage ifaaRequestMessage = new RequestMessage(requestData, IfaaCommon.IFAAProcess.AUTH_GETREQ);
        ifaaRequestMessage.setExtraInfo(baseInfo.getExtraInfo());

        // 开始发送请求到业务服务器
        kpiLogger.start("认证请求");
        IfaaUtil.sendRequest(client, ifaaRequestMessage, this);
    }

    /**
     * For AUTH_SENDRESP, RESULT_COMPLETED is reported before the status is checked, so the caller
     * sees completion first and then onSuccess, onUpdateRequired or onError. Any status other than
     * 200 becomes NETWORK_ERROR with the raw info. A 200 with null or unparsable info, or with no
     * ifaa part, becomes SERVER_ERROR.
     */
    @Override
    public void onServerResponse(int status, String info, IfaaCommon.IFAAProcess ifaaProcess) {
        IfaaLog.w(kpiLogger.report());
        if (ifaaProcess == IfaaCommon.IFAAProcess.AUTH_SENDRESP) {
            IfaaLog.info("认证结束");
            authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_COMPLETED);
        }

        // 处理服务器返回的结果
        IfaaLog.info(ifaaProcess + " 服务器返回数据 ： " + info);
        IfaaLog.info(ifaaProcess + " 服务器返回status ： " + status);

        // 请求出错
        if (status != 200) {
            IfaaLog.error(ifaaProcess + " 错误，错误信息如下 ： \n" + info);
            authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.NETWORK_ERROR, info);
        } else {
            if (info == null) {
                IfaaLog.error("返回数据 info 为空");
                authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "返回数据 info 为空");
                return;
            }

            ServerResponse ifaaServerResponse = ServerResponse.parse(info);
            if (ifaaServerResponse == null) {
                String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
                IfaaLog.error(errMsg);
                authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
                return;
            }

            // 此时为 bizServer 第一次返回数据
            if (ifaaProcess == IfaaCommon.IFAAProcess.AUTH_GETREQ) {
                IfaaResult ifaaServerData = ifaaServerResponse.getIfaa();
                if (ifaaServerData == null) {
                    IfaaLog.error("ifaaServerResponse.ifaa == null ");
                    authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
                    return;
                }

                IfaaLog.info("ifaa.code = " + ifaaServerData.getCode());
                // A code that passes checkResponseCode goes on to the authenticator. The
                // token-not-found code means the server holds no registration even though a token
                // is stored locally. Any other code passes the server message through as
                // SERVER_ERROR.
                if (Common.checkResponseCode(ifaaServerData.getCode())) {
                    String ifaaMessageBase64 = ifaaServerData.getMessage();
                    IfaaLog.info("ifaaMessageBase64 = " + ifaaMessageBase64);
                    if (ifaaMessageBase64 == null) {
                        IfaaLog.error("ifaaMessageBase64 == null ");
                        authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaMessageBase64 == null ");
                        return;
                    }

                    // Bytes are turned into a String with the platform default charset.
                    String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));
                    IfaaLog.info("ifaaMessage : " + ifaaMessage);
                    if (ifaaMessage == null) {
                        IfaaLog.error("ifaaMessage == null ");
                        authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaMessage == null ");
                        return;
                    }
                    // Results of startAuth arrive later through onAuthStatus and onAuthResult on
                    // this same object. This method does nothing more after the call.
                    AuthMessage  authMessage = new AuthMessage(3,2);
                    authMessage.setPayload(ifaaMessage);

                    // 进入 tee 环境，传入返回的 ifaaMessage
                    baseInfo.getAuthenticator().startAuth(authMessage, this);
                } else if (ifaaServerData.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
                    IfaaLog.error("服务器端尚未注册，请注册后再发起认证操作");
                    authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "服务器端尚未注册，请注册后再发起认证操作");
                } else {
                    IfaaLog.error("服务器错误 ： " + ifaaServerData.getMessage());
                    authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, ifaaServerData.getMessage());
                }
                return;

                // 此时为 bizServer 第二次返回数据
            } else if (ifaaProcess == IfaaCommon.IFAAProcess.AUTH_SENDRESP) {
                IfaaResult ifaaServerData = ifaaServerResponse.getIfaa();
                if (ifaaServerData == null) {
                    IfaaLog.error("ifaaServerResponse.ifaa == null ");
                    authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
                    return;
                }

                IfaaLog.info("ifaa.code = " + ifaaServerData.getCode());
                // Success hands the whole parsed reply to onSuccess. The wrong-auth-data-index
                // code instead gives onUpdateRequired the Base64 authenticator data saved by
                // onAuthResult.
                if (Common.checkResponseCode(ifaaServerData.getCode())) {
                    IfaaLog.info("bizServer认证成功");
                    authCallback.onSuccess(ifaaServerResponse);
                } else if (ifaaServerData.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_AUTHDATAINDEX.getValue()) {
                    IfaaLog.w("此指位服务器端尚未注册，可以做指位更新操作了：");
                    authCallback.onUpdateRequired(responseDataBase64);
                } else {
                    IfaaLog.error("服务器错误 ： " + ifaaServerData.getMessage());
                    authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, ifaaServerData.getMessage());
                }
                return;
            } else {
                // Any process tag other than the two auth tags is reported as CLIENT_ERROR.
                IfaaLog.error("错误 ： 传入的 ifaaProcess 有误， ifaaProcess = " + ifaaProcess);
                authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, "错误 ： 传入的 ifaaProcess 有误， ifaaProcess = " + ifaaProcess);
            }
        }
    }

    // 从 tee 返回的 status
    @Override
    public void onAuthStatus(int status) {
        // Maps progress codes to statuses: 1 waiting for input, 2 inputting, 103 no match, 100
        // success. Any other code, for example 5, is only logged and the caller hears nothing.
        IfaaLog.info("认证 status : " + status);
        switch (status) {
            case 1:
                authCallback.onStatus(IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT);
                break;
            case 2:
                authCallback.onStatus(IfaaCommon.AuthStatusCode.STATUS_INPUTTING);
                break;
            case 103:
                authCallback.onStatus(IfaaCommon.AuthStatusCode.STATUS_NO_MATCH);
                break;
            case 100:
                authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_SUCCESS);
                break;
            default:
                IfaaLog.error("未知状态码 ： " + status);
        }
    }

    // 从 tee 获取的认证结果
    @Override
    public void onAuthResult(AuthResult authResult) {

        // Codes 103, 102, 129 and 113 first report a matching status, and 405 is only logged. All
        // of these then also fall into the failure check below.
        IfaaLog.info("认证 AUTH Result : " + authResult.getResultCode());

        // 根据tee返回结果取得状态码
        if (authResult.getResultCode() == 103) {
            authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_FAIL);
        } else if (authResult.getResultCode() == 102) {
            authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_CANCELED);
        } else if (authResult.getResultCode() == 129) {
            authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK);

        } else if (authResult.getResultCode() == 113) {
            authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_TIMEOUT);
        } else if (authResult.getResultCode() == 405) {
            IfaaLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
        }

        // Any code except 100 ends the flow. For example, 102 gives RESULT_CANCELED, then
        // CLIENT_ERROR with the authenticator message, then RESULT_COMPLETED, and no second
        // request is sent.
        if (authResult.getResultCode() != 100) {
            String errMsg = "错误 : TEE 认证失败. 错误信息为 " + authResult.getErrorMessage();
            IfaaLog.error(errMsg);
            authCallback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, errMsg);
            authCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_COMPLETED);
            return;
        }

        // The second request carries only the authenticator's response data and sets no account or
        // device ID.
        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setPath("response/auth");
        ifaaRequest.setAppId(baseInfo.getSdkVersion());

        RequestHeader ifaaRequestHeader = new RequestHeader();
        ifaaRequestHeader.setPlatformName(baseInfo.getTransactionID());
        ifaaRequestHeader.setPlatformVersion(baseInfo.getTransactionPayload());
        ifaaRequest.setHeader(ifaaRequestHeader);

        RequestBody ifaaRequestBody = new RequestBody();
        String responseData = authResult.getResponseData();
        IfaaLog.info("responseData = " + responseData);
        // Kept in the field as well as sent, because a wrong-auth-data-index reply passes it to
        // onUpdateRequired.
        responseDataBase64 = Base64.encodeToString(responseData.getBytes(), Base64.DEFAULT);
        ifaaRequestBody.setAuthDataBase64(responseDataBase64);
        ifaaRequest.setBody(ifaaRequestBody);

        String requestData = ifaaRequest.toJsonString();
        IfaaLog.info("认证响应 ifaaRequestData is : \n" + requestData);

        // The AUTH_SENDRESP tag routes the reply to the second branch of onServerResponse.
        RequestMessage ifaaRequestMessage = new RequestMessage(requestData, IfaaCommon.IFAAProcess.AUTH_SENDRESP);
        ifaaRequestMessage.setExtraInfo(baseInfo.getExtraInfo());

        // 开始发送请求到业务服务器
        kpiLogger.start("认证响应 ");
        IfaaUtil.sendRequest(client, ifaaRequestMessage, this);
    }
}
