package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of removing this device for MyHandler: 15 with the body on success, 16 on failure.
 */
public class RemoveDeviceCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public RemoveDeviceCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(e, 16);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 15, 16);
    }
}
