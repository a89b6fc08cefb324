/*
 * Turns messages into ScanOpCallback calls on the handler's thread: what 7 becomes onSuccess, what
 * 8 becomes onFail with arg1 as the code and obj as the text, and other what values are dropped.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.ScanOpCallback;

public class AuthorizationHandler {
    private android.os.Handler handler;
    private ScanOpCallback currentCallback;

    /**
     * The Handler is created on the first call and then reused; it notifies the callback of the
     * latest call. It binds to the calling thread's Looper.
     */
    public Handler getHandler(final ScanOpCallback callback) {
        currentCallback = callback;
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // The callback is looked up at handling time, not when the message was sent,
                    // so a later getHandler call redirects messages already waiting in the queue.
                    switch (message.what) {
                        // 扫码操作成功
                        case 7:
                            myScanOpSuccess(currentCallback, message);
                            break;
                        // 扫码操作失败
                        case 8:
                            myScanOpError(currentCallback, message);
                            break;
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    private void myScanOpSuccess(ScanOpCallback callback, Message message) {
        callback.onSuccess();
    }

    private void myScanOpError(ScanOpCallback callback, Message message) {
        // With obj null the failure text is empty instead of "null"; for example arg1 436 with obj
        // null gives onFail(436, "").
        if (message.obj != null) {

            callback.onFail(message.arg1, String.valueOf(message.obj));
        } else {
            callback.onFail(message.arg1, "");
        }
    }
}
