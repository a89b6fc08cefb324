package unnamed;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.garsadex.ssl.GarsadexAuth;
import com.meltera.enterprisetwo.domain.UserVpnInfoBean;
import com.meltera.enterprisetwo.otputils.OtpProvider;

/**
 * Drives the Garsadex VPN login for a screen: the gateway is the VPN host and port saved with
 * VpnConfigStore, the mode is the one set here or else the saved login type ("CERT" or user name
 * and password), the credentials are the ones set here or else the saved account's name and the
 * one-time password of its saved secret (an account scanned on LoginVPNActivity), and the outcome
 * goes to the listener on the main thread: onVpnReady and onVpnConnected when online,
 * onVpnStateChanged(1) and onVpnConnectResult(1) when the login fails.
 */
public class GarsadexVpnHelper {
    private final Activity activity;
    private AppFragmentListener listener;
    private String loginMode;
    private String userName;
    private String password;

    public GarsadexVpnHelper(Activity activity, Application application, int options) {
        this.activity = activity;
    }

    public void setListener(AppFragmentListener listener) {
        this.listener = listener;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** A gateway host and port have been saved. */
    public boolean isReady() {
        UserVpnInfoBean info = VpnConfigStore.getUserInfo(activity);
        return !TextUtils.isEmpty(info.getVpnHost()) && !TextUtils.isEmpty(info.getVpnPort());
    }

    public boolean isConnected() {
        return GarsadexAuth.getInstance().vpnQueryStatus() == GarsadexAuth.STATUS_ONLINE;
    }

    /** Logs in to the saved gateway; without one, or with a port that is not a number, it fails at once. */
    public void connect() {
        UserVpnInfoBean info = VpnConfigStore.getUserInfo(activity);
        int port;
        try {
            port = Integer.parseInt(info.getVpnPort().trim());
        } catch (RuntimeException e) {
            Logger2.log("GarsadexVpnHelper", "no VPN gateway saved");
            reportFailure();
            return;
        }
        String mode = loginMode;
        if (TextUtils.isEmpty(mode)) {
            mode = "CERT".equals(VpnConfigStore.getLoginType(activity)) ? "CERT" : "U+P";
        }
        String user = TextUtils.isEmpty(userName) ? info.getUsername() : userName;
        String secret = password;
        if (secret == null && !TextUtils.isEmpty(info.getUserSecret())) {
            try {
                secret = new OtpProvider(activity).generateOtp(info.getUserSecret());
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        GarsadexAuth.getInstance().vpnLogin(activity, info.getVpnHost(), port, mode, user, secret,
                new GarsadexAuth.StatusCallback() {
                    @Override
                    public void onVpnStatus(int status, String message) {
                        if (status == GarsadexAuth.STATUS_ONLINE) {
                            if (listener != null) {
                                listener.onVpnReady();
                                listener.onVpnConnected();
                            }
                        } else {
                            Logger2.log("GarsadexVpnHelper", "VPN login failed: " + message);
                            reportFailure();
                        }
                    }
                });
    }

    /** Ends the VPN session; a login still running is dropped. */
    public void disconnect() {
        GarsadexAuth.getInstance().vpnLogout();
    }

    private void reportFailure() {
        if (listener != null) {
            listener.onVpnStateChanged(1);
            listener.onVpnConnectResult(1);
        }
    }
}
