/*
 * Wraps a request built by an HttpRequestFactory and turns it into an OkHttp Call on HttpClient2's
 * shared client. enqueue must call execute first, so request and call are set before the
 * callback's onBefore receives the request and the factory id. The object then hands itself to
 * HttpClient2 for dispatch.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpRequestCall {
    private Request request;
    private Call call;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private OkHttpClient client;
    private HttpRequestFactory factory;

    public HttpRequestCall(HttpRequestFactory factory) {
        this.factory = factory;
    }

    public Call execute(ResponseCallback callback) {
        this.request = this.buildRequest(callback);
        // If any timeout is positive, unset ones default to 10000 ms and a derived client is
        // built. For example, readTimeout 5000 alone gives connect 10000, read 5000 and write
        // 10000 ms.
        if (this.connectTimeout > 0L || this.readTimeout > 0L || this.writeTimeout > 0L) {
            this.connectTimeout = this.connectTimeout > 0L ? this.connectTimeout : 10000L;
            this.readTimeout = this.readTimeout > 0L ? this.readTimeout : 10000L;
            this.writeTimeout = this.writeTimeout > 0L ? this.writeTimeout : 10000L;
            this.client = HttpClient2.getInstance().getClient().newBuilder().connectTimeout(this.connectTimeout, TimeUnit.MILLISECONDS).readTimeout(this.readTimeout, TimeUnit.MILLISECONDS).writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS).build();
            this.call = this.client.newCall(this.request);
        } else {
            //不需要重新设置超时时间的直接执行
            this.call = HttpClient2.getInstance().getClient().newCall(this.request);
        }

        return this.call;
    }

    private Request buildRequest(ResponseCallback callback) {
        return this.factory.generateRequest(callback);
    }

    public void enqueue(ResponseCallback callback) {
        this.execute(callback);
        if (callback != null) {
            callback.onBefore(this.request, this.getFactory().getId());
        }

        HttpClient2.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return this.call;
    }

    public HttpRequestFactory getFactory() {
        return this.factory;
    }
}
