/*
 * Turns Android messages into calls on an OCRFaceCallback. A caller takes the Handler from
 * getHandler and posts messages to it. Code 21 goes to onSuccess, code 22 goes to onFail, and any
 * other code is ignored.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.OCRFaceCallback;

public class OCRFaceHandler {

    private Handler handler;
    private OCRFaceCallback currentCallback;

    public Handler getHandler(final OCRFaceCallback callback) {
        // Replaced on every call, so any message handled after this point goes to the newest
        // callback, including messages queued before the call.
        currentCallback = callback;
        if (handler == null) {
            // Built only on the first call and bound to that thread's Looper; later calls return
            // the same instance.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 21:
                            if (msg.obj != null) {
                                currentCallback.onSuccess(String.valueOf(msg.obj));
                            } else {
                                currentCallback.onSuccess("OCR成功");
                            }
                            break;
                        case 22:
                            if (msg.obj != null) {
                                // arg1 carries the error code, and a null obj becomes an empty
                                // message.
                                currentCallback.onFail(msg.arg1, String.valueOf(msg.obj));
                            } else {
                                currentCallback.onFail(msg.arg1, "");
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
        return handler;
    }
}
