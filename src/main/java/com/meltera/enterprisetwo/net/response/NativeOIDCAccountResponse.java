/*
 * Account-list reply that stands apart from BaseResponse. It carries its own host URL, error
 * number, error message and token, along with a list of NativeOIDCAccountBean entries, each behind
 * a getter and setter.
 */
package com.meltera.enterprisetwo.net.response;

import java.util.ArrayList;

public class NativeOIDCAccountResponse {

    private String hostUrl;

    /**
     * A String here, unlike the int errorNumber in BaseResponse, so checks against it must use
     * string comparison.
     */
    private String errorNumber;

    private String errorMessage;

    private String rpToken;

    private ArrayList<NativeOIDCAccountBean> accounts;

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(String errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getRpToken() {
        return rpToken;
    }

    public void setRpToken(String rpToken) {
        this.rpToken = rpToken;
    }

    public ArrayList<NativeOIDCAccountBean> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<NativeOIDCAccountBean> accounts) {
        this.accounts = accounts;
    }
}
