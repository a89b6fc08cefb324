/*
 * Listener ISRealNameHandler notifies with result text, or a code and message.
 */
package com.meltera.certificateloginlibrary.callback;

public interface ISRealNameCallback {
    /**
     * 成功
     * */
    void onSuccess(String response);

    /**
     * 失败
     * */
    void onFail(int code,String message);
}
