package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of the token refresh for MyHandler: 13 with the body on success, 14 on failure.
 */
public class RefreshTokenCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public RefreshTokenCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(e, 14);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 13, 14);
    }
}
