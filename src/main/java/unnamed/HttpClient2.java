/*
 * Wraps one shared OkHttpClient, created lazily, and turns its asynchronous results into callbacks
 * on the main thread. Requests are described by an HttpRequestFactory. execute enqueues the call
 * an HttpRequestCall carries. Failure, cancellation, a non-2xx code or a body read error go to
 * sendFailure, and a readable body goes to sendSuccess. Both senders post to a Handler on the main
 * looper, so ResponseCallback methods run there and not on OkHttp's worker threads.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Small request facade: HttpClient2.getInstance().url(..).header(..).build() gives an
 * HttpRequestCall, whose enqueue runs the call here and reports to a ResponseCallback on the main
 * thread.
 */
public class HttpClient2 {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HttpClient2 instance;

    private final OkHttpClient client;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * built this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient2(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two clients.
     */
    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2(new OkHttpClient());
                }
            }
        }
        return instance;
    }

    /**
     * Returns a fresh factory that holds no reference to the singleton; the call it builds is what
     * execute later runs.
     */
    public static HttpRequestFactory get() {
        return new HttpRequestFactory();
    }

    public HttpRequestFactory url(String url) {
        return new HttpRequestFactory().url(url);
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** Runs the call built by requestCall; a response other than 2xx counts as an error. */
    public void execute(HttpRequestCall requestCall, final ResponseCallback callback) {
        // Read before enqueueing so both outcomes report the same id; HttpRequestFactory.getId
        // returns 0.
        final int id = requestCall.getFactory().getId();
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived is reported as a failure with
                    // the message "Canceled!", not as a success.
                    if (call.isCanceled()) {
                        sendFailure(call, new IOException("Canceled!"), callback, id);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendFailure(call, new IOException("request failed, response code is: " + response.code()), callback, id);
                        return;
                    }
                    // A missing body is delivered as "". string() reads the whole body and can
                    // throw IOException, which the catch turns into a failure.
                    sendSuccess(response.body() == null ? "" : response.body().string(), callback, id);
                } catch (IOException e) {
                    sendFailure(call, e, callback, id);
                } finally {
                    // Runs on every path, including the early returns, so the response and its
                    // connection are always released.
                    response.close();
                }
            }
        });
    }

    private void sendFailure(final Call call, final Exception e, final ResponseCallback callback, final int id) {
        // With no callback the call still ran, but its result is dropped without posting anything.
        if (callback == null) {
            return;
        }
        // Both onError and onFailure fire for one failure, in that order; success likewise fires
        // onResponse then onSuccess.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onFailure(call, e, id);
            }
        });
    }

    private void sendSuccess(final String body, final ResponseCallback callback, final int id) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body, id);
                callback.onSuccess(body, id);
            }
        });
    }
}
