/*
 * Runs a QR login scan and reports the outcome through a static QRCallback. onCreate launches
 * QRCaptureActivity through IntentIntegrator right away. onActivityResult parses the scanned JSON,
 * picks a key from authKey and decrypts info. It then routes by content: a ScanLoginBean for
 * "type", a network lookup for "qrCodeLinkUrl", the raw text for "oneTimeLoginCode", and failure
 * 436 otherwise. newQR fetches on a worker thread and passes the body to httpHandle on the main
 * thread, which decrypts it, reports, and finishes the activity.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.meltera.enterprisetwo.domain.ScanLoginBean;
import com.meltera.enterprisetwo.net.response.QRResponse;
import com.meltera.certificateloginlibrary.response.ScanData;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AesUtils;
import unnamed.ErrorReporter;
import com.meltera.enterprisetwo.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QRResultActivity extends AppCompatActivity {
    private static final String TAG = "QRResultActivity";

    /**
     * Static, so one callback is shared by every instance; setQRCallback must run before a result
     * arrives, and onDestroy clears it.
     */
    static QRCallback mQrCallback;

    interface QRCallback {
        void onScanSuccess(ScanLoginBean call);
        void onSuccess(String info);
        void onFail(int code);
    }

    public static void setQRCallback(QRCallback call) {
        mQrCallback = call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrresult);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.addExtra("title", "获取信息");
        integrator.setCaptureActivity(QRCaptureActivity.class);
        // Only QR codes are decoded; QRCaptureActivity reads the "title" extra.
        integrator.initiateScan(Collections.singletonList(IntentIntegrator.QR_CODE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan and a result that IntentIntegrator does not recognise both end as
        // failure 436.
        if (result != null && resultCode == RESULT_OK) {
            String scanResult = result.getContents();
            try {
                JSONObject jsonObject = new JSONObject(scanResult);
                final String authKey = jsonObject.getString("authKey");
                String info = jsonObject.getString("info");

                Map<String, String> tk = ScanData.getMapInfo(this);

                // An eight-character authKey is an index into the stored key map, so it is
                // replaced by its mapped value; any other length, such as sixteen characters, is
                // used directly as the key.
                String key = authKey.length() == 8 ? tk.get(authKey) : authKey;
                String content = AesUtils.decrypt(info, key);

                // The substring checks are tried in order, so content containing "type" is treated
                // as a login bean even if it also contains "qrCodeLinkUrl".
                if (content.contains("type")) {
                    Gson gson = new Gson();
                    final ScanLoginBean scanLoginBean = gson.fromJson(content, ScanLoginBean.class);
                    if (scanLoginBean != null) {
                        mQrCallback.onScanSuccess(scanLoginBean);
                    } else {
                        mQrCallback.onFail(436);
                    }
                } else if (content.contains("qrCodeLinkUrl")){
                    // 新二维码
                    newQR(content);
                } else if (content.contains("oneTimeLoginCode")) {
                    mQrCallback.onSuccess(content);
                } else {
                    if(mQrCallback != null) {
                        mQrCallback.onFail(436);
                    }
                }
            } catch (Exception e) {
                // A missing authKey or info field, and any decryption or Gson error, are all
                // reported as 436.
                if(mQrCallback != null) {
                    mQrCallback.onFail(436);
                }
            }
        } else {
            if(mQrCallback != null) {
                mQrCallback.onFail(436);
            }
        }
    }

    /**
     * Throws JSONException back to onActivityResult when qrCodeLinkUrl is not a readable field,
     * and that caller reports it as 436.
     */
    private void newQR(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String qrCodeLinkUrl = jsonObject.getString("qrCodeLinkUrl");
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(qrCodeLinkUrl)
                .build();

        // execute blocks, so the request runs on a new thread. Success is handed to httpHandle,
        // but failure 1 (a non-2xx response) and failure 2 (an IOException) are reported straight
        // from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response execute = client.newCall(request).execute();
                    if (execute.isSuccessful()) {
                        String data = execute.body().string();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        httpHandle.sendMessage(msg);
                    } else {
                        execute.close();
                        if(mQrCallback != null) {
                            mQrCallback.onFail(1);
                        }
                    }
                } catch (IOException e) {
                    ErrorReporter.report(e);
                    if(mQrCallback != null) {
                        mQrCallback.onFail(2);
                    }
                }
            }
        }).start();
    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's Looper and
     * handleMessage runs there.
     */
    Handler httpHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Gson gson = new Gson();
                    Bundle bundle = message.getData();
                    String data = bundle.getString("data");
                    try {
                        QRResponse res = gson.fromJson(data, QRResponse.class);
                        int code = res.getErrorNumber();
                        // Server error numbers map to callback codes: 0 gives success with
                        // pkiCode, 401 gives 439, 425 gives 438, 426 gives 437, and anything else
                        // gives 436.
                        if (code == 0) {
                            // On this path the server's authKey is always looked up in the key
                            // map, whatever its length.
                            String key = ScanData.getMapInfo(QRResultActivity.this).get(res.getAuthKey());
                            ScanData scanData = gson.fromJson(AesUtils.decrypt(res.getInfo(), key), ScanData.class);
                            if(mQrCallback != null) {
                                mQrCallback.onSuccess(scanData.pkiCode);
                            }
                        } else if (code == 401) {
                            if(mQrCallback != null) {
                                mQrCallback.onFail(439);
                            }

                        } else if (code == 425) {
                            if(mQrCallback != null) {
                                mQrCallback.onFail(438);
                            }
                        } else if (code == 426) {
                            if(mQrCallback != null) {
                                mQrCallback.onFail(437);
                            }
                        } else {
                            if(mQrCallback != null) {
                                mQrCallback.onFail(436);
                            }
                        }
                    } catch (Exception e) {
                        if(mQrCallback != null) {
                            mQrCallback.onFail(436);
                        }
                    }
                    break;
            }

            // Runs for every message, whatever its what value, so the activity closes once the
            // network result has been delivered.
            finish();
            return false;
        }
    });

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishes whenever the activity restarts after being stopped, as happens when the scanner
        // screen closes.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results from a still-running newQR thread or a late httpHandle message arrive after this
        // point and are dropped by their null checks.
        mQrCallback = null;
    }
}
