/*
 * Runs a two-round fingerprint registration with a server and reports progress and outcome through
 * the supplied callback. start() checks that the authenticator is supported and has enrolled
 * fingerprints, then sends a "request/register" message tagged REG_GETREQ through ifaaClient, with
 * this task as listener. The first reply is Base64-decoded and handed to the authenticator, whose
 * result arrives in onAuthResult and goes back to the server as "response/register" tagged
 * REG_SENDRESP. The second reply yields a token, taken directly or from the attestation's tbs,
 * which is saved in a TokenStore before onSuccess. start() is overridden without calling
 * Thread.start, so its steps run on the caller's thread.
 */
package unnamed;

import android.util.Base64;

import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.implememt.Common;

/**
 * 注册的任务类
 */
public class IfaaRegistrationTask extends Thread implements ServerResponseListener, AuthResultListener {
    private IfaaRegisterCallback callback = null;
    private IfaaBaseInfo baseInfo = null;
    private IfaaRequestSender ifaaClient = null;
    private KpiLogger kpiLogger = new KpiLogger("kpiBizServer");

    /**
     * 构造方法
     * @param baseInfo 业务方自定义基本参数信息
     * @param callback 回调函数
     * @param ifaaRequestSender 网络传输对象, 不传表示使用sdk默认的
     */
    public IfaaRegistrationTask(IfaaBaseInfo baseInfo, IfaaRegisterCallback callback, IfaaRequestSender ifaaRequestSender) {
        // A null baseInfo or callback is only logged: nothing is thrown, and callback, baseInfo
        // and ifaaClient all stay null.
        if (IfaaUtil.isNull(baseInfo)) {
            String str = "传入参数错误, ifaaBaseInfo == null";
            IfaaLog.error(str);
        } else if (IfaaUtil.isNull(callback)) {
            String str = "传入参数错误, ifaaRegisterCallback == null";
            IfaaLog.error(str);
        } else {
            this.callback = callback;
            this.baseInfo = baseInfo;

            // A null sender selects DefaultIfaaClient; a supplied sender is used as given for both
            // rounds.
            if (ifaaRequestSender == null) {
                IfaaLog.info("用 sdk 自带的 IfaaClientImpl");
                this.ifaaClient = new DefaultIfaaClient();
            } else {
                IfaaLog.info("用自定义的 IfaaClientImpl");
                this.ifaaClient = ifaaRequestSender;
            }
        }
    }

    /**
     * 注册启动函数
     */
    @Override
    public synchronized void start() {
        // Step 1. check environment
        IfaaLog.info("开始检查注册环境");
        // Both environment checks report through onError and return before any request is sent,
        // so the server only sees devices that pass them.
        IfaaLog.info("开始检查是否支持IFAA");
        if (!baseInfo.getAuthenticator().isSupported()) {
            String str="当前系统不支持IFAA";
            IfaaLog.error(str);
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_SUPPORT,str);
            return;
        } else {
            IfaaLog.info("当前系统支持 IFAA :)");
        }
        IfaaLog.info("开始检查当前系统是否有录入指纹");

        if (!baseInfo.getAuthenticator().hasEnrolledFingerprints()) {
            String str = "此设备没有录入指纹，请录入指纹后继续，正在跳转到指纹录入界面";
            IfaaLog.error(str);
            // The enrollment settings are opened before STATUS_NOT_ENROLLED is reported, so the
            // error reaches the callback after that call returns.
            baseInfo.getAuthenticator().openEnrollSettings();
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, str);
            return;
        }
        // authData is encoded with a null second argument. Its bytes, in the platform default
        // charset, are then Base64-encoded with DEFAULT flags, which wrap long output and end it
        // with a newline.
        String authData = AuthDataEncoder.encode(baseInfo.getContext(), null);
        IfaaLog.info("authData = " + authData);
        String authDataBase64 = Base64.encodeToString(authData.getBytes(), Base64.DEFAULT);

        // Step 3. post request
        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setPath("request/register");
        // appId carries the SDK version, and the header's platform name and version carry the
        // protocol version and the transaction payload.
        ifaaRequest.setAppId(baseInfo.getSdkVersion());

        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setPlatformName(baseInfo.getProtocolVersion());
        requestHeader.setPlatformVersion(baseInfo.getTransactionPayload());
        ifaaRequest.setHeader(requestHeader);

        RequestBody requestBody = new RequestBody();
        // Only this first-round body sets accountId and auth-type; both rounds send authorityCode
        // from the user ID, plus the auth-data hash.
        requestBody.setAccountId(baseInfo.getAccountId());
        requestBody.setAuthType(baseInfo.getAuthType().getValue());
        requestBody.setAuthorityCode(baseInfo.getUserID());
        requestBody.setAuthDataHash(IfaaUtil.getAuthDataHash(baseInfo.getContext()));
        requestBody.setAuthDataBase64(authDataBase64);
        ifaaRequest.setBody(requestBody);
        String ifaaWsRequest = ifaaRequest.toJsonString();
        IfaaLog.info("注册请求 ifaawsRequestStr is : \n" + ifaaWsRequest);

        // The REG_GETREQ tag comes back as ifaaProcessNum and routes the reply to the first-round
        // branch; baseInfo's extra info travels with the message.
        RequestMessage message = new RequestMessage(ifaaWsRequest, IfaaCommon.IFAAProcess.REG_GETREQ);
        message.setExtraInfo(baseInfo.getExtraInfo());

        // 打点统计开始
        kpiLogger.start("注册请求 ");

        // The reply arrives in onServerResponse, which logs kpiLogger.report() for the start
        // above.
        IfaaUtil.sendRequest(ifaaClient, message, this);
    }

    /**
     * 调用服务器接口完成后回调函数
     *
     * @param responseCode   响应码
     * @param msg            返回数据请求
     * @param ifaaProcessNum 注册的过程
     */
    @Override
    public void onServerResponse(int responseCode, String msg, IfaaCommon.IFAAProcess ifaaProcessNum) {
        // 打点统计结束
        IfaaLog.debug(kpiLogger.report());

        // RESULT_COMPLETED is sent for every second-round reply before it is checked, so it comes
        // before onSuccess or onError.
        if (ifaaProcessNum == IfaaCommon.IFAAProcess.REG_SENDRESP) {
            //结束标志
            IfaaLog.info("认证结束");
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_COMPLETED);
        }
        IfaaLog.info(ifaaProcessNum + " 服务器返回数据 ： " + msg);
        IfaaLog.info(ifaaProcessNum + " 服务器返回status ： " + responseCode);
        // Any status other than 200 ends the flow with NETWORK_ERROR carrying the raw message; a
        // 200 still needs a non-null body that parses into a ServerResponse.
        if (responseCode == 200) {
            if (msg == null) {
                String str = "返回数据 info 为空";
                IfaaLog.error(str);
                callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                return;
            }
            // ServerResponse.parse returns null instead of throwing on malformed JSON.
            ServerResponse ifaaServerResponse = ServerResponse.parse(msg);
            if (ifaaServerResponse == null) {
                String str = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + msg;
                IfaaLog.error(str);
                callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                return;
            }
            // Both round branches require a non-null ifaa result and a code accepted by
            // Common.checkResponseCode; a rejected code reports SERVER_ERROR with the server's own
            // message.
            if (ifaaProcessNum == IfaaCommon.IFAAProcess.REG_GETREQ) {//第一次 GetRequest 结果处理
                IfaaResult ifaa = ifaaServerResponse.getIfaa();
                if (ifaa == null) {
                    String str = "ifaaServerResponse.ifaa == null ";
                    IfaaLog.error(str);
                    callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                    return;
                }
                IfaaLog.info("ifaa.code = " + ifaa.getCode());
                if (Common.checkResponseCode(ifaa.getCode())) {
                    String ifaaMessageBase64 = ifaa.getMessage();
                    IfaaLog.info("ifaaMessageBase64 = " + ifaaMessageBase64);
                    if (ifaaMessageBase64 == null) {
                        String str = "ifaaMessageBase64 == null ";
                        IfaaLog.error(str);
                        callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                        return;
                    }
                    // The Base64 payload is decoded and read as text in the default charset before
                    // it goes to the authenticator.
                    String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));//client与tee间的消息
                    IfaaLog.info("ifaaMessage : " + ifaaMessage);
                    if (ifaaMessage == null) {
                        String str = "ifaaMessage == null ";
                        IfaaLog.error(str);
                        callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                        return;
                    }
                    AuthMessage message = new AuthMessage(2, 2);
                    message.setPayload(ifaaMessage);
                    // Passing this as listener sends progress to onAuthStatus and the outcome to
                    // onAuthResult, which starts the second round.
                    baseInfo.getAuthenticator().startAuth(message, this);
                } else {
                    String str = "服务器错误 ： " + ifaa.getMessage();
                    IfaaLog.error(str);
                    callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, ifaaServerResponse.getIfaa().getMessage());
                }
            } else if (ifaaProcessNum == IfaaCommon.IFAAProcess.REG_SENDRESP) {
                IfaaResult ifaa = ifaaServerResponse.getIfaa();
                if (ifaa == null) {
                    String str = "ifaaServerResponse.ifaa == null ";
                    IfaaLog.error(str);
                    callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                    return;
                }
                IfaaLog.info("code = " + ifaa.getCode());
                if (Common.checkResponseCode(ifaa.getCode())) {
                    TokenStore ifaaUserHandleSharedpreference = new TokenStore(baseInfo);
                    String ifaaToken = ifaa.getToken();
                    // An empty token falls back to the attestation: its tbs is Base64-decoded,
                    // parsed as a TbsResponse, and the token is read from its ifaa result. Any
                    // missing piece reports SERVER_ERROR, and nothing is stored.
                    if (StringUtil.isEmpty(ifaaToken)) {
                        //如果发现 token 数据为空，就去 attestation 中取
                        IfaaLog.info("从 attestation 中获取 token");
                        Attestation attestation = ifaa.getAttestation();
                        if (attestation == null) {
                            String str = "ifaa.attestation == null ";
                            IfaaLog.error(str);
                            callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                            return;
                        }

                        String tbs = attestation.getTbs();
                        if (StringUtil.isEmpty(tbs)) {
                            String str = "tbs 字段内容为空";
                            IfaaLog.error(str);
                            callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                            return;
                        }
                        String tbsObj = new String(Base64.decode(tbs.getBytes(), Base64.DEFAULT));
                        TbsResponse tbsResponse = TbsResponse.parse(tbsObj);
                        if (tbsResponse == null) {
                            String str = "反序列化 tbs 失败";
                            IfaaLog.error(str);
                            callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                            return;
                        }
                        ifaaToken = tbsResponse.getIfaa() == null ? null : tbsResponse.getIfaa().getToken();
                        if (ifaaToken == null) {
                            String str = "tbs.ifaa.token 字段内容为空";
                            IfaaLog.error(str);
                            callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, str);
                            return;
                        }
                    }
                    // the token is a credential, so only a mask is logged
                    IfaaLog.info("ifaaToken = ***");
                    // The token is saved before onSuccess receives the full server response.
                    ifaaUserHandleSharedpreference.setToken(ifaaToken);
                    callback.onSuccess(ifaaServerResponse);
                } else {
                    callback.onError(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, ifaaServerResponse.getIfaa().getMessage());
                }
            } else {
                // Any other process tag is reported as CLIENT_ERROR.
                String str = "传入的 ifaaProcess 有误， ifaaProcess = " + ifaaProcessNum;
                IfaaLog.error(str);
                callback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, str);
            }
        } else {
            IfaaLog.error(ifaaProcessNum + " 错误，错误信息如下 ： \n" + msg);
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.NETWORK_ERROR, msg);
        }
    }

    /**
     * 录入指纹回调函数
     *
     * @param ifaaInputStatus 录入的状态
     */
    @Override
    public void onAuthStatus(int ifaaInputStatus) {
        // Maps authenticator status codes to callback statuses; codes other than 1, 2, 100 and 103
        // produce no callback.
        IfaaLog.info("注册 status : " + ifaaInputStatus);
        if (ifaaInputStatus == 1) {
            callback.onStatus(IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT);
        } else if (ifaaInputStatus == 2) {
            callback.onStatus(IfaaCommon.AuthStatusCode.STATUS_INPUTTING);
        } else if (ifaaInputStatus == 103) {
            callback.onStatus(IfaaCommon.AuthStatusCode.STATUS_NO_MATCH);
        } else if (ifaaInputStatus == 100) {
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_SUCCESS);
        }
    }

    @Override
    public void onAuthResult(AuthResult authResult) {
        // Codes 103, 102, 129 and 113 first emit a matching status, and 405 is only logged. Any
        // code but 100 then reports CLIENT_ERROR and RESULT_COMPLETED and stops, so 102 yields
        // RESULT_CANCELED, then the error, then RESULT_COMPLETED.
        IfaaLog.info("注册 AUTH Result : " + authResult.getResultCode());
        if (authResult.getResultCode() == 103) {
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_FAIL);
        } else if (authResult.getResultCode() == 102) {
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_CANCELED);
        } else if (authResult.getResultCode() == 129) {
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK);
        } else if (authResult.getResultCode() == 113) {
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_TIMEOUT);
        } else if (authResult.getResultCode() == 405) {
            IfaaLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
        }
        if (authResult.getResultCode() != 100) {
            String str = "错误 : TEE 认证失败. 错误信息为 " + authResult.getErrorMessage();
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, str);
            callback.onStatus(IfaaCommon.AuthStatusCode.RESULT_COMPLETED);
            return;
        }
        String ifaaMessage = authResult.getResponseData();
        IfaaLog.info("responseData : " + ifaaMessage);
        // On 100 the response data is Base64-encoded the same way as the first-round auth data:
        // default charset and DEFAULT flags.
        String ifaaMessageBase64 = Base64.encodeToString(ifaaMessage.getBytes(), Base64.DEFAULT);

        //5. post response
        IfaaRequest ifaaRequest = new IfaaRequest();
        // The second-round body omits accountId and auth-type but repeats authorityCode and the
        // auth-data hash.
        ifaaRequest.setPath("response/register");
        ifaaRequest.setAppId(baseInfo.getSdkVersion());

        RequestHeader requestHeader = new RequestHeader();
        requestHeader.setPlatformName(baseInfo.getProtocolVersion());
        requestHeader.setPlatformVersion(baseInfo.getTransactionPayload());
        ifaaRequest.setHeader(requestHeader);

        RequestBody requestBody = new RequestBody();
        requestBody.setAuthorityCode(baseInfo.getUserID());
        requestBody.setAuthDataHash(IfaaUtil.getAuthDataHash(baseInfo.getContext()));
        requestBody.setAuthDataBase64(ifaaMessageBase64);
        ifaaRequest.setBody(requestBody);
        String ifaaWsResponse = ifaaRequest.toJsonString();

        IfaaLog.debug("注册响应 ifaaRequestData is : \n" + ifaaWsResponse);
        // REG_SENDRESP routes the reply to the second-round branch of onServerResponse.
        RequestMessage message = new RequestMessage(ifaaWsResponse, IfaaCommon.IFAAProcess.REG_SENDRESP);
        message.setExtraInfo(baseInfo.getExtraInfo());

        //打点开始
        kpiLogger.start("注册响应 ");

        IfaaUtil.sendRequest(ifaaClient, message, this);
    }
}
