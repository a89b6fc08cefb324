/*
 * Presets JsonPostRequest for POST with the given params map and no JSON body, so callers pass
 * only the URL, result class, params and listeners.
 */
package unnamed;

import com.android.volley.Response;

import java.util.Map;

/** Gson-typed POST whose params go out form-encoded. */
public class PostFormRequest<T> extends JsonPostRequest<T> {

    public PostFormRequest(String url, Class<T> clazz, Map<String, String> params,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, clazz, null, params, true, listener, errorListener);
    }
}
