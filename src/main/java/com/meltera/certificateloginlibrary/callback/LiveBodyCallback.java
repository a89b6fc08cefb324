/*
 * Listener LiveBodyResultActivity gives an image path, or only a failure code.
 */
package com.meltera.certificateloginlibrary.callback;

public interface LiveBodyCallback {
    /**
     *成功
     * */
    void onSuccess(String bestImage);

    void onFail(int code);
}
