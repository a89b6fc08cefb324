/*
 * Sends one IFAA request message over HTTP: its data goes as a JSON POST body to the static
 * gatewayUrl, with an extraInfo header only when the message has one. The reply code and body
 * reach the listener together with the message's process value.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 默认的 IFAA 网络传输：把请求报文以 JSON POST 到 IFAA 网关，响应码和响应体交给 listener。
 */
class DefaultIfaaClient implements IfaaRequestSender {
    /**
     * IFAA 网关地址，由 FeatureSupportChecker 设置。
     */
    static String gatewayUrl;

    @Override
    public void sendRequest(final RequestMessage message, final ServerResponseListener listener) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message.getData());
        Request.Builder builder = new Request.Builder().url(gatewayUrl).post(body);
        if (message.getExtraInfo() != null) {
            builder.addHeader("extraInfo", message.getExtraInfo());
        }
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IfaaLog.error("IFAA 网络请求失败 : " + e.getMessage());
                // A transport failure is reported as code -1 with the exception message in place
                // of a body, which no HTTP status can be.
                listener.onServerResponse(-1, e.getMessage(), message.getProcess());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status, error codes included, reaches the listener unchanged; the
                // body may be null, and the listener runs on OkHttp's worker thread, not the main
                // thread.
                String responseBody = response.body() == null ? null : response.body().string();
                listener.onServerResponse(response.code(), responseBody, message.getProcess());
            }
        });
    }
}
