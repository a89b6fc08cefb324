/*
 * Listener that AuthFaceHandler notifies with success, or a failure code and text.
 */
package com.meltera.certificateloginlibrary.callback;

public interface AuthFaceCallback {

    /**
     * 成功
     */

    public void onSuccess();

    /**
     * 失败
     */
    public void onFail(int code, String message);


}
