package com.meltera.certificateloginlibrary.certificatelogin;

import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.OCRFaceCallback;

public class OCRFaceHandler {

    private Handler handler;

    public Handler getHandler(final OCRFaceCallback callback) {
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 21:
                            if (msg.obj != null) {
                                callback.onSuccess(String.valueOf(msg.obj));
                            } else {
                                callback.onSuccess("OCR成功");
                            }
                            break;
                        case 22:
                            if (msg.obj != null) {
                                callback.onFail(msg.arg1, String.valueOf(msg.obj));
                            } else {
                                callback.onFail(msg.arg1, "");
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
