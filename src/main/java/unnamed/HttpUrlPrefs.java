/*
 * Stores and reads two URLs in the http_url_sp preferences file, opened in multi-process mode: a
 * full URL under http_sp and a base URL under http_base_sp. The getters return an empty string
 * when nothing is stored. The setters refuse empty input with a toast and otherwise save the value
 * after passing it through VpnProxyUtils.rewriteUrlIfProxied.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;

public class HttpUrlPrefs {

    public static String getHttpUrl(Context  context) {
        SharedPreferences settings = context.getSharedPreferences("http_url_sp", context.MODE_MULTI_PROCESS);
        String httpUrl = settings.getString("http_sp", "");
        return httpUrl;
    }
    public static void setHttpUrl(Context context,String str) {
        SharedPreferences settings = context.getSharedPreferences("http_url_sp", context.MODE_MULTI_PROCESS);
        if(TextUtils.isEmpty(str)){
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), context.getString(R.string.qr_error));
            return;
        }
        // apply() updates the in-memory copy at once and writes to disk in the background.
        settings.edit().putString("http_sp", VpnProxyUtils.rewriteUrlIfProxied(context,str)).apply();
    }
    public static String getHttpBaseUrl(Context  context) {
        SharedPreferences settings = context.getSharedPreferences("http_url_sp", context.MODE_MULTI_PROCESS);
        String httpUrl = settings.getString("http_base_sp", "");
        return httpUrl;
    }
    public static void setHttpBaseUrl(Context context,String str) {
        SharedPreferences settings = context.getSharedPreferences("http_url_sp", context.MODE_MULTI_PROCESS);
        if(TextUtils.isEmpty(str)){
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), context.getString(R.string.qr_error));
            return;
        }
        settings.edit().putString("http_base_sp", VpnProxyUtils.rewriteUrlIfProxied(context,str)).apply();
    }
}
