// Part of the stand-in for the company's identity server (see IdentityServer): the side of the
// company's VPN gateway that checks a login, asked by the VPN SDK stand-in
// (com.garsadex.ssl.GarsadexAuth) at the gateway's host and port. It keeps the VPN accounts
// (SeedData "vpnAccounts"), each with its login type as the account QR gives it: U_P takes the
// password, U_P_OTP the password followed by the current one-time password of the account's
// secret, U_OTP that one-time password alone.
package identityserver;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
            accepted = otpMatches(otpSecret, secret);
        } else if ("U_P_OTP".equals(account.get("loginType"))) {
            accepted = secret.startsWith(password) && otpMatches(otpSecret, secret.substring(password.length()));
        } else {
            accepted = secret.equals(password);
        }
        return accepted ? null : "VPN用户名或密码错误";
    }

    /** A 6-digit TOTP (HMAC-SHA1, 30 s steps) of the Base32 secret, of this step or either next to it. */
    private static boolean otpMatches(String base32Secret, String code) {
        long step = System.currentTimeMillis() / 30000;
        for (long counter = step - 1; counter <= step + 1; counter++) {
            if (otp(base32Secret, counter).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String otp(String base32Secret, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32Secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%06d", binary % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String text) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String clean = text.toUpperCase().replaceAll("[^A-Z2-7]", "");
        byte[] out = new byte[clean.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (char c : clean.toCharArray()) {
            buffer = (buffer << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
