/*
 * Holds the parameters of one fingerprint signing transaction and lazily builds the Authenticator
 * for them. Callers set appName, transaction ID, user ID and payload through setters, check them
 * with validate(), and read them back through getters. The protocol and SDK version strings are
 * fixed. The Authenticator is created once from the application context, the auth type value and
 * appName, then cached on the instance.
 */
package com.valmeza.etas;

import android.content.Context;

import unnamed.AuthDataEncoder;
import unnamed.Authenticator;
import unnamed.IfaaLog;

public class IfaaBaseInfo {

    //协议版本
    private String protocolVersion = "2.0";
    //SDK版本
    private String sdkVersion = "1.0.0";

    //上下文
    private Context context = null;

    private String appName = null;

    // 交易序列号
    private String transactionID;

    // 交易用户
    private String userID;

    // 账号
    private String accountId;

    // 加签原文（必填）
    private String transactionPayload;

    // 业务定义
    private String extraInfo;


    /**
     * Fingerprint is the enum's only value, and its number 1 is what getAuthenticator passes on.
     */
    private IFAAAuthTypeEnum authType = IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;

    private Authenticator authenticator = null;

    public IfaaBaseInfo(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // passed component; a null argument throws NullPointerException here.
        this.context = context.getApplicationContext();
    }

    /**
     * 校验参数
     */
    public boolean validate() {
        // Checks every required field instead of stopping at the first one, so each missing field
        // gets its own log line; accountId and extraInfo are not checked.
        boolean isValidate = true;

        if(context == null) {
            IfaaLog.error("请调用 faaBaseInfoi.setContext 初始化 context 数据");
            isValidate = false;
        }

        if(appName == null) {
            IfaaLog.error("请调用 faaBaseInfoi.setAppName 初始化 appName 数据");
            isValidate = false;
        }

        if(transactionID == null) {
            IfaaLog.error("请调用 faaBaseInfoi.setTransactionID 初始化 transactionID 数据");
            isValidate = false;
        }

        if(userID == null) {
            IfaaLog.error("请调用 faaBaseInfoi.setUserID 初始化 userID 数据");
            isValidate = false;
        }

        if(transactionPayload == null) {
            IfaaLog.error("请调用 faaBaseInfoi.setUserID 初始化 transactionPayload 数据");
            isValidate = false;
        }

        return isValidate;
    }


    public String getExtraInfo() {
        return extraInfo;
    }



    public Context getContext() {
        return context;
    }

    public IFAAAuthTypeEnum getAuthType() {
        return authType;
    }


    public Authenticator getAuthenticator(){
        // Built on the first call and cached, so the appName in effect at that moment sticks and a
        // later setAppName does not rebuild it; calling before setAppName passes null.
        if (authenticator == null) {
            authenticator = AuthDataEncoder.create(context, authType.getValue(), appName);
        }
        return authenticator;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTransactionPayload(String transactionPayload) {
        this.transactionPayload = transactionPayload;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUserID() {
        return userID;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getTransactionPayload() {
        return transactionPayload;
    }

    public enum IFAAAuthTypeEnum {
        AUTHTYPE_FINGERPRINT(1);

        private final int value;

        IFAAAuthTypeEnum(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }
}
