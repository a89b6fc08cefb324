/*
 * Listener taking a result string on success, or a code and message.
 */
package com.meltera.certificateloginlibrary.callback;

/**
 * ocr识别回调
 */
public interface OCRFaceCallback {
    /**
     * 成功
     * */
    void onSuccess(String string);

    void onFail(int code, String message);
}
