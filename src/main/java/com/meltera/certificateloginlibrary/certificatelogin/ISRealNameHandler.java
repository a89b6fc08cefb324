/*
 * Turns query messages into ISRealNameCallback calls. A what of 19 gives onSuccess with obj's
 * text, and a what of 20 gives onFail with arg1 as the code and obj's text.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Message;

import com.meltera.certificateloginlibrary.callback.ISRealNameCallback;

public class ISRealNameHandler {
    private android.os.Handler handler;
    private ISRealNameCallback currentCallback;

    /**
     * The Handler is created on the first call and then reused; it notifies the callback of the
     * latest call. Codes other than 19 and 20 are ignored.
     */
    public android.os.Handler getHandler(final ISRealNameCallback callback) {
        currentCallback = callback;
        if (handler == null) {
            handler = new android.os.Handler(new android.os.Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // currentCallback is read as each message is handled, so messages queued
                    // before getHandler is called again reach the newer callback.
                    switch (message.what) {
                        // 查询实名成功
                        case 19:
                            myISRealNameSuccess(currentCallback, message);
                            break;
                        // 查询实名失败
                        case 20:
                            myISRealNameError(currentCallback, message);
                            break;
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    private void myISRealNameSuccess(ISRealNameCallback callback, Message message) {
        // Without obj the success text falls back to the fixed string 已实名, so onSuccess never
        // receives null.
        if (message.obj != null) {
            callback.onSuccess(String.valueOf(message.obj));
        } else {
            callback.onSuccess("已实名");
        }
    }

    private void myISRealNameError(ISRealNameCallback callback, Message message) {
        // arg1 is passed as the code even when obj is null; the message then becomes an empty
        // string.
        if (message.obj != null) {
            callback.onFail(message.arg1, String.valueOf(message.obj));
        } else {
            callback.onFail(message.arg1, "");
        }
    }
}
