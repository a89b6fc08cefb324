/*
 * Builds a Volley GET through JsonPostRequest with no headers and no params, so no body is sent
 * and the reply is parsed with Gson into clazz.
 */
package unnamed;

import com.android.volley.Response;

/** Gson-typed GET without headers. */
public class GetBaseResponseRequest<T> extends JsonPostRequest<T> {

    public GetBaseResponseRequest(String url, Class<T> clazz,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, clazz, null, null, false, listener, errorListener);
    }
}
