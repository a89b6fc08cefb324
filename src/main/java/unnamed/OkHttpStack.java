/*
 * Volley HTTP stack that keeps HurlStack's request handling but opens every connection through an
 * OkHttp client, either a default one or one the caller has configured.
 */
package unnamed;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {
    private OkHttpClient httpClient;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    public OkHttpStack(OkHttpClient okHttpClient) {
        httpClient = okHttpClient;
    }

    /**
     * Create an {@link HttpURLConnection} for the specified {@code url}.
     */
    @Override
    protected HttpURLConnection createConnection(URL url) {
        return new OkUrlFactory(httpClient).open(url);
    }
}
