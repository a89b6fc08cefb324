package unnamed;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Map;

/** Gson-typed GET with the given headers. */
public class JsonGetRequest<T> extends JsonPostRequest<T> {

    /** The queue is the one the caller adds this request to. */
    public JsonGetRequest(String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener, RequestQueue queue) {
        super(Method.GET, url, clazz, headers, null, false, listener, errorListener);
    }
}
