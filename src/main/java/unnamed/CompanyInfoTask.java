package unnamed;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the enterprise's base info (CompanyBaseInfoBean JSON: name, logo, password and
 * username policies) and hands the raw JSON to the callback.
 */
public class CompanyInfoTask {
    private final String url;
    private final CompanyInfoCallback callback;

    /** For the enterprise the app is bound to, at the stored server address. */
    public CompanyInfoTask(Context context, CompanyInfoCallback callback) {
        this(null, AppPrefs.getEnterpriseId(context), context, callback);
    }

    public CompanyInfoTask(String host, String enterpriseId, Context context, CompanyInfoCallback callback) {
        this.url = VpnProxyUtils.rewriteUrlIfProxied(context, ApiConfig.getCompanyInfoUrl(host, enterpriseId));
        this.callback = callback;
    }

    public void start() {
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
                callback.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(response.body().string());
                    } else {
                        callback.onError(response.code());
                        callback.onFailure(response.code());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
