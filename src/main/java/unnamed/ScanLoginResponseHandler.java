package unnamed;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of the certificate enrolment (bind_pki_device) for MyHandler: 1 with the body on success, 2 on failure.
 * The result is posted from the calling screen's UI thread.
 */
public class ScanLoginResponseHandler implements Callback {

    private final ScanLoginRequest request;
    private final Activity activity;

    public ScanLoginResponseHandler(ScanLoginRequest request, Activity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.postFailure(e, 2);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        final String data = ScanLoginRequest.readBody(response);
        final boolean success = ScanLoginRequest.isSuccess(response, data);
        final int code = success ? 0 : ScanLoginRequest.errorCode(response, data);
        final String message = success ? data : ScanLoginRequest.errorMessage(response, data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.post(success ? 1 : 2, code, message);
            }
        });
    }
}
