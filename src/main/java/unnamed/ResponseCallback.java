package unnamed;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Result of a request made through HttpClient2, delivered on the main thread with the body as a
 * string. Both pairs of names are called (onError and onFailure, onResponse and onSuccess), so a
 * subclass overrides whichever pair it uses.
 */
public abstract class ResponseCallback {

    public void onBefore(Request request, int id) {
    }

    public void onError(Call call, Exception e, int id) {
    }

    public void onFailure(Call call, Exception e, int id) {
    }

    public void onResponse(String response, int id) {
    }

    public void onSuccess(String response, int id) {
    }
}
