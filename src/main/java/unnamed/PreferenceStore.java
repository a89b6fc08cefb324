package unnamed;

import android.content.Context;

/**
 * The certificate-login library's own settings (app key, secret, server path, enterprise id),
 * kept in a preferences file apart from the app's.
 */
public class PreferenceStore {

    private static final String FILE_NAME = "jzyt_jwt_sdk";

    /**
     * An unset key reads as "".
     */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
