/*
 * Turns messages into AuthFaceCallback calls on the handler's thread: what 17 becomes onSuccess,
 * what 18 becomes onFail with arg1 as the code and obj as the text, and any other what value is
 * ignored.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.AuthFaceCallback;

public class AuthFaceHandler {

    private android.os.Handler handler;
    private AuthFaceCallback currentCallback;

    /**
     * The Handler is created on the first call and then reused; it notifies the callback of the
     * latest call. It binds to the calling thread's Looper.
     */
    public Handler getHandler(final AuthFaceCallback callback) {
        currentCallback = callback;
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // currentCallback is read only when a message is handled, so messages still
                    // queued when getHandler is called again go to the new callback.
                    switch (message.what) {
                        // 人脸认证成功
                        case 17:
                            myAuthFaceSuccess(currentCallback, message);
                            break;
                        // 人脸认证失败
                        case 18:
                            myAuthFaceFail(currentCallback, message);
                            break;
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    private void myAuthFaceSuccess(AuthFaceCallback callback, Message message) {
        callback.onSuccess();
    }

    private void myAuthFaceFail(AuthFaceCallback callback, Message message) {
        // A null obj yields an empty message rather than the text "null"; for example arg1 444
        // with obj null gives onFail(444, "").
        if (message.obj != null) {
            callback.onFail(message.arg1, String.valueOf(message.obj));
        } else {
            callback.onFail(message.arg1, "");
        }
    }
}
