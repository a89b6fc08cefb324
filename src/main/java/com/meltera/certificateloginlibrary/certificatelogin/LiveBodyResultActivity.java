/*
 * Bridges a caller to the face live-body detector. It initialises FaceDetector, launches
 * MiniVisionLivebodyActivity with the username and password from its own intent, and turns the
 * returned result into one LiveBodyCallback call. The caller sets the static callback before
 * starting this activity. Success yields the best image path; failures yield the detector's own
 * code or a CodeUtil code.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.meltera.certificateloginlibrary.callback.LiveBodyCallback;
import com.minivision.livebodylibrary.MiniVisionLivebodyActivity;
import com.minivision.livebodylibrary.util.FaceDetector;

import com.meltera.enterprisetwo.R;

/**
 * 活体检测结果中转界面
 */
public class LiveBodyResultActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance. It is cleared when this activity finishes. Set it
     * before starting this activity or no result is reported.
     */
    private static LiveBodyCallback liveBodyCallback;
    /**
     * Tags the detection launch so onActivityResult can recognise its result.
     */
    private static final int REQUEST_CODE = 99;

    public static void setLiveBodyCallback(LiveBodyCallback liveBodyCallback) {
        LiveBodyResultActivity.liveBodyCallback = liveBodyCallback;
    }

    private static final String TAG = "LiveBodyResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_body_result);

        // If init throws, LIVE_BODY_INIT is reported and this activity finishes without starting
        // detection.
        try {
            FaceDetector.init(this);
        } catch (Exception e) {
            if (liveBodyCallback != null) {
                liveBodyCallback.onFail(CodeUtil.LIVE_BODY_INIT);
            }
            liveBodyCallback = null;
            finish();
            return;
        }
        Intent intent = new Intent(this, MiniVisionLivebodyActivity.class);
        //设置清屏
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Forwarded as-is; if the starting intent lacks these extras, getStringExtra gives the
        // detector null.
        intent.putExtra("username", getIntent().getStringExtra("username"));
        intent.putExtra("password", getIntent().getStringExtra("password"));

        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {

            // With RESULT_OK the detectResultCode extra decides: 1 means success, and any other
            // number is passed to onFail unchanged, including 0 when the extra is missing.
            if (resultCode == RESULT_OK) {
                //获取返回码
                int code = data.getIntExtra("detectResultCode", 0);
                //若活体检测成功，则返回最佳图片的路径
                if (code == 1) {
                    String path = data.getStringExtra("imagePath");

                    if (liveBodyCallback != null) {
                        liveBodyCallback.onSuccess(path);
                    }


                } else {

                    if (liveBodyCallback != null) {
                        liveBodyCallback.onFail(code);
                    }
                }
                Log.d(TAG, "onActivityResult: code = " + code);
            } else if (resultCode == RESULT_CANCELED) {
                // RESULT_CANCELED maps to LIVE_BODY_CANCEL (445); result codes other than OK and
                // CANCELED report nothing.
                if (liveBodyCallback != null) {
                    liveBodyCallback.onFail(CodeUtil.LIVE_BODY_CANCEL);
                }

                Log.d(TAG, "onActivityResult: user canceled the action ortimeout.");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        //结果返回后关闭此Activity
        liveBodyCallback = null;
        // Runs for any request code and result. After it the callback is null, so nothing reaches
        // the old listener unless setLiveBodyCallback is called again.
        finish();
    }
}
