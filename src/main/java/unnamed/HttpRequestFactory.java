package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Collects a GET request for HttpClient2 (url and headers); build() wraps it in an
 * HttpRequestCall.
 */
public class HttpRequestFactory {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequestFactory url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestFactory header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequestCall build() {
        return new HttpRequestCall(this);
    }

    public Request generateRequest(ResponseCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.get().build();
    }

    /** No caller numbers its requests, so every request reports id 0. */
    public int getId() {
        return 0;
    }
}
