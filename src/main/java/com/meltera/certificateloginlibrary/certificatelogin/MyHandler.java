/*
 * Delivers login results from messages to a CertificateLoginCallback. Senders put the outcome in
 * what, a code in arg1 and text in obj. A what of 1, 3, 9, 11, 13 or 15 becomes onSuccess with
 * obj's text, and 2, 4, 10, 12, 14 or 16 becomes onFail; any other value is dropped.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Message;

import com.meltera.certificateloginlibrary.callback.CertificateLoginCallback;

public class MyHandler {

    private android.os.Handler handler;
    private CertificateLoginCallback currentCallback;


    /**
     * The Handler is created on the first call and then reused; it notifies the callback of the
     * latest call. It binds to the calling thread's Looper.
     */
    public android.os.Handler getHandler(final CertificateLoginCallback callback) {
        currentCallback = callback;
        if (handler == null) {

            handler = new android.os.Handler(new android.os.Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Messages queued before getHandler is called again reach the new callback,
                    // since currentCallback is read only at handling time.
                    switch (message.what) {
                        // 成功消息
                        case 1:
                        case 3:
                        case 9:
                        case 11:
                        case 13:
                        case 15:
                            mySuccess(currentCallback, message);
                            break;
                        // 失败消息
                        case 2:
                        case 4:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                            myError(currentCallback, message);
                            break;
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    private void mySuccess(CertificateLoginCallback callback, Message message) {
        // Unlike myError there is no null check, so String.valueOf on a null obj passes the text
        // "null".
        callback.onSuccess(String.valueOf(message.obj));
    }

    private void myError(CertificateLoginCallback callback, Message message) {
        if (message.obj != null) {
            // Example: what 4, arg1 403, obj null gives onFail(403, "").
            callback.onFail(message.arg1, String.valueOf(message.obj));
        } else {
            callback.onFail(message.arg1, "");
        }
    }
}
