package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meltera.certificateloginlibrary.callback.ScanQRLoginCallback;
import com.meltera.certificateloginlibrary.certificatelogin.ScanHandler;
import com.meltera.enterprisetwo.domain.ScanLoginBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call of the certificate-login library. The caller sets handler (from one of the library's
 * *Handler classes); the callback handlers post their result codes to it.
 */
public class ScanLoginRequest {

    public Handler handler;

    /**
     * Confirms a scanned QR login: posts the scan to url and hands the bean back to the
     * ScanHandler (code 5, bundle "MyObject") or reports the failure (code 6).
     */
    public void sendScanLogin(String url, String accessToken, String postData,
                              ScanQRLoginCallback cb, final ScanLoginBean scanBean) {
        handler = new ScanHandler().getHandler(cb);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(e, 6);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = readBody(response);
                if (isSuccess(response, data)) {
                    Message msg = handler.obtainMessage(5);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MyObject", scanBean);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    post(6, errorCode(response, data), errorMessage(response, data));
                }
            }
        });
    }

    /**
     * Posts successCode with the body text when the server accepted the call, failCode with the
     * server's error number and first error text otherwise.
     */
    void postResponse(Response response, int successCode, int failCode) {
        postResponse(null, response, successCode, failCode);
    }

    /**
     * The same, posted from the activity's UI thread when one is given; the body is read here.
     */
    void postResponse(Activity activity, Response response, final int successCode, final int failCode) {
        String data = readBody(response);
        final boolean success = isSuccess(response, data);
        final int code = success ? 0 : errorCode(response, data);
        final String message = success ? data : errorMessage(response, data);
        runOn(activity, new Runnable() {
            @Override
            public void run() {
                post(success ? successCode : failCode, code, message);
            }
        });
    }

    /**
     * A call that never got a response is reported with code -1 and the exception's text.
     */
    void postFailure(IOException e, int failCode) {
        postFailure(null, e, failCode);
    }

    void postFailure(Activity activity, final IOException e, final int failCode) {
        runOn(activity, new Runnable() {
            @Override
            public void run() {
                post(failCode, -1, e == null ? null : e.getMessage());
            }
        });
    }

    private static void runOn(Activity activity, Runnable runnable) {
        if (activity == null) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    void post(int what, int arg1, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    static String readBody(Response response) {
        try {
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        } finally {
            response.close();
        }
    }

    /**
     * HTTP 2xx and no non-zero errorNumber in a JSON body.
     */
    static boolean isSuccess(Response response, String data) {
        if (!response.isSuccessful()) {
            return false;
        }
        JSONObject json = toJson(data);
        return json == null || json.optInt("errorNumber", 0) == 0;
    }

    static int errorCode(Response response, String data) {
        JSONObject json = toJson(data);
        if (json != null && json.optInt("errorNumber", 0) != 0) {
            return json.optInt("errorNumber");
        }
        return response.code();
    }

    static String errorMessage(Response response, String data) {
        JSONObject json = toJson(data);
        if (json != null) {
            JSONArray errors = json.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                return errors.optString(0);
            }
        }
        return response.message();
    }

    private static JSONObject toJson(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
