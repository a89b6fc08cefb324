/*
 * Builds this device's IFAA authentication data as a JSON string and creates Authenticator
 * instances, whose constructor is package-private.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 生成本机的 IFAA 认证数据（设备标识、认证类型），并创建对应的 Authenticator。
 */
public class AuthDataEncoder {

    /**
     * @param extra 附加信息，可为 null
     * @return 认证数据 JSON
     */
    public static String encode(Context context, String extra) {
        // LinkedHashMap keeps insertion order, so the JSON reads deviceId, model, packageName,
        // authType and then extra, e.g.
        // {"deviceId":"…","model":"…","packageName":"…","authType":1}.
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.put("model", Build.MODEL);
        data.put("packageName", context.getPackageName());
        data.put("authType", 1);
        // A null extra leaves the key out instead of writing "extra":null.
        if (extra != null) {
            data.put("extra", extra);
        }
        return GsonHolder.getGson().toJson(data);
    }

    public static Authenticator create(Context context, int authType, String appName) {
        return new Authenticator(context, authType, appName);
    }
}
