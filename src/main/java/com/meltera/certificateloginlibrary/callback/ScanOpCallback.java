package com.meltera.certificateloginlibrary.callback;

/**
 * @类名 : ScanOpCallback.java
 */
public interface ScanOpCallback {

    /**
     * 成功
     */

    public void onSuccess();

    /**
     * 失败
     */
    public void onFail(int code, String message);
}
