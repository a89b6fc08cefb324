/*
 * Starts other apps for the enterprise client and hands them the application UUID and sign-on
 * tokens. Each public method builds an intent: a package's launcher intent, an explicit component,
 * or a VIEW intent on a custom-scheme URI. It attaches the extras and passes the intent to start,
 * which turns a missing activity or a refused start into an error report and an "app not
 * installed" toast. Only the two native paths fall back to the download address when the package
 * has no launch intent; the OIDC paths show the toast instead.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meltera.enterprisetwo.R;

/**
 * 唤起企业的原生应用和 OIDC 原生应用. The app's ids and tokens travel as intent extras; an app
 * that is not installed is fetched from its download address when there is one.
 */
public class AppLauncher {

    /**
     * Keys read by the launched apps; openOidcByScheme also uses the same names as URI query
     * parameters, so renaming one changes both contracts.
     */
    public static final String EXTRA_APPLICATION_UUID = "applicationUuid";
    public static final String EXTRA_NATIVE_TOKEN = "nativeToken";
    public static final String EXTRA_RP_TOKEN = "rpToken";
    public static final String EXTRA_ID_TOKEN = "idToken";

    /**
     * A native app without single sign-on: just started by its package.
     */
    public static void openNativeAppByUuid(Activity activity, String applicationUuid, String androidAppId, String downloadUrl) {
        // Null when androidAppId is empty or the package has no launcher entry; either case sends
        // the user to the download address instead.
        Intent intent = launchIntent(activity, androidAppId);
        if (intent == null) {
            openDownload(activity, downloadUrl);
            return;
        }
        intent.putExtra(EXTRA_APPLICATION_UUID, applicationUuid);
        start(activity, intent);
    }

    /**
     * A native app with single sign-on, started with the chosen account's token.
     */
    public static void openNativeApp(Activity activity, String applicationUuid, String androidAppId, String nativeToken, String downloadUrl) {
        Intent intent = launchIntent(activity, androidAppId);
        if (intent == null) {
            openDownload(activity, downloadUrl);
            return;
        }
        intent.putExtra(EXTRA_APPLICATION_UUID, applicationUuid);
        intent.putExtra(EXTRA_NATIVE_TOKEN, nativeToken);
        start(activity, intent);
    }

    /**
     * An OIDC app whose start class is known: started explicitly.
     */
    public static void launchOidcComponent(Activity activity, String packageName, String className, String applicationUuid,
                                           String androidAppId, String rpToken, String idToken) {
        // No installed check here: if the component is absent, startActivity throws
        // ActivityNotFoundException and start shows the toast. androidAppId is not used on this
        // path.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        putOidcExtras(intent, applicationUuid, rpToken, idToken);
        start(activity, intent);
    }

    /**
     * An OIDC app known only by its package: started by its launcher entry.
     */
    public static void openOidcApp(Activity activity, String packageName, String applicationUuid, String androidAppId,
                                   String rpToken, String idToken) {
        // Unlike the native paths, a missing package has no download fallback here, only the
        // toast.
        Intent intent = launchIntent(activity, packageName);
        if (intent == null) {
            ToastUtil2.showToastRes(activity, R.string.app_not_installed);
            return;
        }
        putOidcExtras(intent, applicationUuid, rpToken, idToken);
        start(activity, intent);
    }

    /**
     * An OIDC web app: androidAppId is the URI scheme it answers to.
     */
    public static void openOidcByScheme(Activity activity, String applicationUuid, String androidAppId, String rpToken, String idToken) {
        if (TextUtils.isEmpty(androidAppId)) {
            ToastUtil2.showToastRes(activity, R.string.app_not_installed);
            return;
        }
        Uri uri = new Uri.Builder().scheme(androidAppId).authority("oidc")
                .appendQueryParameter(EXTRA_APPLICATION_UUID, applicationUuid)
                .appendQueryParameter(EXTRA_RP_TOKEN, rpToken)
                .appendQueryParameter(EXTRA_ID_TOKEN, idToken)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        putOidcExtras(intent, applicationUuid, rpToken, idToken);
        start(activity, intent);
    }

    private static Intent launchIntent(Activity activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // The package manager returns null when the package is not installed or has no launcher
        // activity.
        return activity.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    private static void putOidcExtras(Intent intent, String applicationUuid, String rpToken, String idToken) {
        intent.putExtra(EXTRA_APPLICATION_UUID, applicationUuid);
        intent.putExtra(EXTRA_RP_TOKEN, rpToken);
        intent.putExtra(EXTRA_ID_TOKEN, idToken);
    }

    private static void openDownload(Activity activity, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil2.showToastRes(activity, R.string.app_not_installed);
            return;
        }
        // Opened as a VIEW intent, normally in a browser; a URL that no app can handle ends in
        // start's catch.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorReporter.report(e);
            ToastUtil2.showToastRes(activity, R.string.app_not_installed);
        }
    }
}
