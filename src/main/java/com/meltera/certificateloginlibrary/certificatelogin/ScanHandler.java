/*
 * Turns Android messages into ScanQRLoginCallback calls. Callers post to the Handler returned by
 * getHandler, which is created once and bound to the Looper of the thread that first asks for it.
 * Code 5 delivers a ScanLoginBean taken from the message's Bundle, and code 6 delivers a failure.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.ScanQRLoginCallback;
import com.meltera.enterprisetwo.domain.ScanLoginBean;

public class ScanHandler {

    private Handler handler;

    private ScanQRLoginCallback currentCallback;

    public Handler getHandler(final ScanQRLoginCallback callback) {
        // Each call swaps the target, so messages handled afterwards go to the newest callback,
        // even ones queued before the swap.
        currentCallback = callback;
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 5:
                            Bundle data = msg.getData();
                            // The sender must attach the bean as a Parcelable under "MyObject"
                            // through setData; obj is not used on this path.
                            ScanLoginBean scanLoginBean = data.getParcelable("MyObject");
                            currentCallback.onSuccess(scanLoginBean);
                            break;
                        case 6:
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
