// Part of the stand-in for the company's identity server (see IdentityServer): the side of the
// company's VPN gateway that checks a login, asked by the VPN SDK stand-in
// (com.garsadex.ssl.GarsadexAuth) at the gateway's host and port. It keeps the VPN accounts
// (SeedData "vpnAccounts"), each with its login type as the account QR gives it: U_P takes the
// password, U_P_OTP the password followed by the current one-time password of the account's
// secret, U_OTP that one-time password alone.
package identityserver;

import java.util.List;
import java.util.Map;

final class VpnGateway {

    static final String LOGIN_PATH = "/vpn/gateway/login";

    private final List<Map<String, Object>> accounts;

    VpnGateway(List<Map<String, Object>> accounts) {
        this.accounts = accounts;
    }

    /** Null when the login is accepted, else why it is refused. */
    String refusal(String mode, String username, String secret) {
        if (!"U+P".equals(mode)) {
            return "网关不支持此登录方式: " + mode;
        }
        Map<String, Object> account = null;
        for (Map<String, Object> item : accounts) {
            if (item.get("username").equals(username)) {
                account = item;
            }
        }
        if (account == null || secret == null) {
            return "VPN用户名或密码错误";
        }
        String password = String.valueOf(account.get("password"));
        String otpSecret = String.valueOf(account.get("otpSecret"));
        boolean accepted;
        if ("U_OTP".equals(account.get("loginType"))) {
            accepted = CertificateAuthority.totpMatches(otpSecret, secret);
        } else if ("U_P_OTP".equals(account.get("loginType"))) {
            accepted = secret.startsWith(password) && CertificateAuthority.totpMatches(otpSecret, secret.substring(password.length()));
        } else {
            accepted = secret.equals(password);
        }
        return accepted ? null : "VPN用户名或密码错误";
    }
}
