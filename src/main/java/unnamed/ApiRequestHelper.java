/*
 * Sends JSON POST requests through OkHttp from one lazily created shared instance. Each post
 * builds its own client, adds a header interceptor built from the context only when withToken is
 * set, and enqueues the call. The ApiCallback then hears onNetworkFailure on a transport error,
 * onSuccess for a 2xx response and onError for any other status, on OkHttp's worker thread rather
 * than the main thread.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON string. With withToken the stored access token goes along as a bearer token.
 */
public class ApiRequestHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Volatile is what makes the double-checked locking below work, so another thread never sees a
     * half-constructed instance.
     */
    private static volatile ApiRequestHelper instance;

    public static ApiRequestHelper getInstance() {
        if (instance == null) {
            synchronized (ApiRequestHelper.class) {
                // Checked again under the lock because two threads can both pass the first check
                // before either creates the instance.
                if (instance == null) {
                    instance = new ApiRequestHelper();
                }
            }
        }
        return instance;
    }

    public void post(Context context, String url, boolean withToken, String json, final ApiCallback callback) {
        // A new builder for every call keeps the token interceptor confined to requests that asked
        // for it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (withToken) {
            builder.addInterceptor(new HeaderInterceptor().create(context));
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json == null ? "" : json))
                .build();
        builder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNetworkFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(call, response);
                    } else {
                        callback.onError(response);
                    }
                } finally {
                    // The response is closed as soon as the callback returns, so onSuccess and
                    // onError must read the body before returning; a later read fails.
                    response.close();
                }
            }
        });
    }
}
