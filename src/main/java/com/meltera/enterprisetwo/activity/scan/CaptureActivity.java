package com.meltera.enterprisetwo.activity.scan;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.QRCaptureActivity;

/**
 * The scanner every screen starts (request 273, extras "title", "content", "scan_type"): the
 * zxing screen of QRCaptureActivity, which returns the text in "RESULT_SCAN". Frames decoded
 * outside it (DecodeHandler) report to getHandler(): a decoded code ends the screen with the same
 * result.
 */
public class CaptureActivity extends QRCaptureActivity {
    private Handler handler;

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == R.id.decode_succeeded && !isFinishing()) {
                        Intent data = new Intent();
                        data.putExtra("RESULT_SCAN", ((Result) msg.obj).getText());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            };
        }
        return handler;
    }
}
