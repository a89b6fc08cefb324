/*
 * Relays the OkHttp outcome of the scan submission to a ScanLoginRequest, which posts it to that
 * request's handler.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of getScanOp (qr_scan_submit) for AuthorizationHandler: 7 on success, 8 on failure.
 */
public class ScanSubmitCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public ScanSubmitCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // No response at all, so 8 is posted with arg1 -1 and the exception text.
        request.postFailure(e, 8);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 7, 8);
    }
}
