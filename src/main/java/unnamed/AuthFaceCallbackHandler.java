/*
 * Passes an OkHttp result to ScanLoginRequest, with 17 as the success code and 18 as the failure
 * code.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of authFace for AuthFaceHandler: 17 on success, 18 on failure.
 */
public class AuthFaceCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public AuthFaceCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure is reported with the failure code only.
        request.postFailure(e, 18);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // postResponse gets both codes and picks one for the response.
        request.postResponse(response, 17, 18);
    }
}
