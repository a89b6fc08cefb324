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
    public void onFailure(Call call, IOException e) {
        request.postFailure(activity, e, 2);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(activity, response, 1, 2);
    }
}
