package unnamed;

import android.content.Context;

/**
 * 记录引导页已展示过的版本号
 */
public class SplashStore {

    private static final String PREFS_NAME = "splash_sp";
    private static final String KEY_GUIDE_PAGE = "guide_page";

    /**
     * The version code the guide was last shown for; 0 before it was ever shown.
     */
    public static int getGuidePage(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_GUIDE_PAGE, 0);
    }

    public static void setGuidePage(Context context, int versionCode) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_GUIDE_PAGE, versionCode).apply();
    }
}
