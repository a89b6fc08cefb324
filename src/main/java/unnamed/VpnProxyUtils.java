/*
 * Rewrites request URLs so they go through a local proxy, and starts, checks and stops that proxy.
 * rewriteUrlIfProxied, initVpnForUser, initVpn and isVpnRunning act only when the "is_geer_vpn"
 * preference is true, and the first two also skip fixed excluded accounts. toLocalProxyUrl keeps
 * the scheme, path and query of a URL but points it at the loopback host and the saved policy
 * port. The init methods start the ProxyManager singleton with the saved VPN host and port.
 */
package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.brabevia.sdk.ProxyProfile;

import java.net.MalformedURLException;
import java.net.URL;

public class VpnProxyUtils {
    public static String toLocalProxyUrl(String realUrl) {
        try {
            URL realURL = new URL(realUrl);
            String proxyUrl =
                    realURL.getProtocol()
                            + "://"
                            + "127.0.0.1"
                            + ":"
                            + VpnConfigStore.getPolicyPort(MelteRaApplication.getAppContext())
                            + realURL.getFile();
            URL url = new URL(proxyUrl);
            return url.toString();
        } catch (MalformedURLException e) {
            ErrorReporter.report(e);
        }
        return realUrl;
    }

    /**
     * Routes the given URL through the local proxy in VPN mode unless the
     * current user is excluded.
     */
    public static String rewriteUrlIfProxied(Context context, String url) {
        // Both the flag and the user check must pass; otherwise the URL is returned untouched.
        if (AppPreferences.getBooleanObject(context, "is_geer_vpn")) {
            if (!"683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                url = toLocalProxyUrl(url);
            }
        }
        return url;
    }

    /**
     * Replaces VPN host with a public address when needed: the system property "vpn.public.host"
     * when set, else the fixed one.
     */
    public static String replaceServerHost(String url) {
        // Only URLs that contain the internal host change, and every occurrence of it is replaced.
        // The system property, when set, takes precedence over the fixed fallback.
        if (url.contains("172.20.119.12")) {
            url = url.replace("172.20.119.12", System.getProperty("vpn.public.host", "203.0.113.44"));
        }
        return url;
    }

    /**
     * Starts the proxy in VPN mode, except for excluded accounts.
     */
    public static void initVpnForUser() {
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "is_geer_vpn")) {
            // Accounts matching the fixed user ID or username never start the proxy.
            if (!("683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId))
                    && !("tester@mail.example".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username))) {
                ProxyManager manager = ProxyManager.getInstance(MelteRaApplication.getAppContext());
                // The result of init() is only logged, so the running check and start still happen
                // after a nonzero result.
                if (manager.init() == 0) {
                    Logger2.log("KoalVpnUtils", "初始化成功！");
                } else {
                    Logger2.log("KoalVpnUtils", "初始化失败！");
                }
                if (!manager.isRunning()) {
                    // The profile name is fixed. Host and port come from the saved user info.
                    ProxyProfile sdkProxyProfile = new ProxyProfile("zhgyDemoProfile");
                    sdkProxyProfile.mServerIp = VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnHost();
                    sdkProxyProfile.mServerPort = VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnPort();
                    manager.start(sdkProxyProfile);
                }
            }
        }
    }

    /**
     * Starts the proxy in VPN mode.
     */
    public static void initVpn() {
        // Same sequence as initVpnForUser, without the account exclusions.
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "is_geer_vpn")) {
            ProxyManager manager = ProxyManager.getInstance(MelteRaApplication.getAppContext());
            if (manager.init() == 0) {
                Logger2.log("KoalVpnUtils", "初始化成功！");
            } else {
                Logger2.log("KoalVpnUtils", "初始化失败！");
            }
            if (!manager.isRunning()) {
                ProxyProfile sdkProxyProfile = new ProxyProfile("zhgyDemoProfile");
                sdkProxyProfile.mServerIp = VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnHost();
                sdkProxyProfile.mServerPort = VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnPort();
                manager.start(sdkProxyProfile);
            }
        }
    }
    public static boolean isVpnRunning() {
        // With the flag off, this returns false without asking ProxyManager.
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "is_geer_vpn")) {
            return ProxyManager.getInstance(MelteRaApplication.getAppContext()).isRunning();
        }
        return false;
    }
    public static void stopVpn() {
        // Stops the proxy whatever the flag says.
        ProxyManager.getInstance(MelteRaApplication.getAppContext()).stop();
    }
}
