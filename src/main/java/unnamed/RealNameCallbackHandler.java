package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of isRealName for ISRealNameHandler: 19 with the body on success, 20 on failure.
 */
public class RealNameCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public RealNameCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(e, 20);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 19, 20);
    }
}
