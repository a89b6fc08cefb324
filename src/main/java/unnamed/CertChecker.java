package unnamed;

import android.content.Context;

/**
 * Whether the certificate files have to be fetched again: the launch screen records it from
 * {@link CertFileUtils#isCertReady}, and the one-time data clean-up keeps files while certificates
 * are there.
 */
public class CertChecker {

    private static final String NEED_UPDATE_KEY = "cert_need_update";

    public static void setNeedUpdate(Context context, boolean needUpdate) {
        AppPreferences.putBoolean(context, NEED_UPDATE_KEY, needUpdate);
    }

    public static boolean hasCerts(Context context) {
        return !AppPreferences.getBoolean(context, NEED_UPDATE_KEY) && CertFileUtils.isCertReady(context);
    }
}
