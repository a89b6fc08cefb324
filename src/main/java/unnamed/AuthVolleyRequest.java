package unnamed;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Map;

/** Gson-typed JSON POST without headers; the params carry the credentials. */
public class AuthVolleyRequest<T> extends JsonPostRequest<T> {

    /** The queue is the one the caller adds this request to. */
    public AuthVolleyRequest(String url, Class<T> clazz, Map<String, String> params,
                             Response.Listener<T> listener, Response.ErrorListener errorListener, RequestQueue queue) {
        super(Method.POST, url, clazz, null, params, false, listener, errorListener);
    }
}
