/*
 * Volley request whose reply is parsed with Gson into clazz and handed to the listener. The body
 * depends on formBody: false sends params as a JSON object, true uses Volley's own form encoding
 * of getParams. GetBaseResponseRequest and JsonGetRequest reuse it with method GET and null
 * params, so they send no body. The public constructors all send POST with a JSON body; only the
 * protected one chooses the method and body kind.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Volley request whose params go out as a JSON object and whose reply is parsed with Gson into
 * the given class. The other request kinds (GET, form POST) are built on it.
 */
public class JsonPostRequest<T> extends Request<T> {
    /**
     * One static Gson shared by every instance; requests of all result types use it for both
     * encoding and parsing.
     */
    private static final Gson GSON = new Gson();

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    /**
     * Set only through the protected constructor; every public POST constructor passes false.
     */
    private final boolean formBody;

    public JsonPostRequest(String url, Class<T> clazz, Map<String, String> params,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, clazz, null, params, false, listener, errorListener);
    }

    public JsonPostRequest(String url, Class<T> clazz, Map<String, String> headers, Map<String, String> params,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, clazz, headers, params, false, listener, errorListener);
    }

    /** The queue is the one the caller adds this request to. */
    public JsonPostRequest(String url, Class<T> clazz, Map<String, String> headers, Map<String, String> params,
                           Response.Listener<T> listener, Response.ErrorListener errorListener, RequestQueue queue) {
        this(Method.POST, url, clazz, headers, params, false, listener, errorListener);
    }

    /**
     * Subclasses choose the HTTP method and body kind here. Headers and params may be null.
     */
    protected JsonPostRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                              Map<String, String> params, boolean formBody,
                              Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.formBody = formBody;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley expects a non-null map, so missing headers become an empty map.
        return headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getBodyContentType() {
        return formBody ? super.getBodyContentType() : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // In form mode Volley builds the body from getParams, URL-encoded, e.g. {a=1, b=x y}
        // becomes a=1&b=x+y.
        if (formBody) {
            return super.getBody();
        }
        // Null params mean no body at all, which is what the GET subclasses rely on.
        if (params == null) {
            return null;
        }
        try {
            // Gson writes the map as a JSON object, e.g. {a=1} becomes {"a":"1"}, sent as UTF-8
            // bytes.
            return GSON.toJson(params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; without one, UTF-8 is used.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GSON.fromJson(json, clazz);
            // Gson returns null for an empty body, which is reported as a parse error rather than
            // delivered as null.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is dropped; errors still reach the ErrorListener
        // passed to Volley.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
