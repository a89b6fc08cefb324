/*
 * Listener MyHandler fills with response text, or a failure code and message.
 */
package com.meltera.certificateloginlibrary.callback;

public interface CertificateLoginCallback {
    /**
     * 成功
     */
    public void onSuccess(String responseString);

    /**
     * 失败
     */
    public void onFail(int code, String message);
}
