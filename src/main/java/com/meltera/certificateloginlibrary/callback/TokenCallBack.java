/*
 * Listener with a no-argument success and an error carrying only an integer code.
 */
package com.meltera.certificateloginlibrary.callback;

public interface TokenCallBack {
    /**
     *成功
     * */
    void onSuccess();

    /**
     *失败
     * */
    void onError(int code);
}
