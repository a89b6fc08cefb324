package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of the certificate login for MyHandler: 3 with the body on success, 4 on failure.
 */
public class PkiLoginCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public PkiLoginCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(e, 4);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 3, 4);
    }
}
