package unnamed;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of ApiRequestHelper.post, delivered on OkHttp's thread: a 2xx response, any other
 * response, or no response at all.
 */
public abstract class ApiCallback {

    public void onSuccess(Call call, Response response) {
    }

    public void onError(Response response) {
    }

    public void onNetworkFailure() {
    }
}
