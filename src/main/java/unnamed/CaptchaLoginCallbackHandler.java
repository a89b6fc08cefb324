package unnamed;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of the SMS-code login with certificate download for MyHandler: 11 with the body on success, 12 on failure.
 * The result is posted from the calling screen's UI thread.
 */
public class CaptchaLoginCallbackHandler implements Callback {

    private final ScanLoginRequest request;
    private final Activity activity;

    public CaptchaLoginCallbackHandler(ScanLoginRequest request, Activity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(activity, e, 12);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(activity, response, 11, 12);
    }
}
