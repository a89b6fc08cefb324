package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of ocrFace for OCRFaceHandler: 21 with the body on success, 22 on failure.
 */
public class OcrFaceCallbackHandler implements Callback {

    private final ScanLoginRequest request;

    public OcrFaceCallbackHandler(ScanLoginRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        request.postFailure(e, 22);
    }

    @Override
    public void onResponse(Call call, Response response) {
        request.postResponse(response, 21, 22);
    }
}
