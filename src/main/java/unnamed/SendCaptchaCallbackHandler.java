package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of sending the SMS code for MyHandler: 9 with the body on success, 10 on failure.
 */
public class SendCaptchaCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public SendCaptchaCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(e, 10);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 9, 10);
    }
}
