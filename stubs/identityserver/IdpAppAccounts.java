// Part of the stand-in for the company's identity server (see IdentityServer): the accounts of IdP
// applications that users bind to their devices. It issues an account's add-app QR with a new OTP
// secret and keeps that secret until a device binds the account (/device/bind), which must send
// the account's current code (TOTP: HMAC-SHA1, 30 s, 6 digits, one step of clock drift allowed).
package identityserver;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class IdpAppAccounts {

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private final SecureRandom random = new SecureRandom();
    /** applicationId + "/" + username -> the secret of the QR issued for that account. */
    private final Map<String, String> issued = new HashMap<>();

    /**
     * The add-app QR's text, as the app scans it: {"authKey", "details"}, details holding the
     * account (AddIdpAppBean) encrypted with authKey.
     */
    String issueQr(Map<String, Object> app, String username) {
        byte[] raw = new byte[10];
        random.nextBytes(raw);
        String secret = base32(raw);
        issued.put(app.get("applicationId") + "/" + username, secret);
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("applicationId", app.get("applicationId"));
        account.put("username", username);
        account.put("name", app.get("name"));
        account.put("otpSecret", secret);
        account.put("isInaccessible", "false");
        account.put("send_time", IdentityServer.now());
        random.nextBytes(raw);
        String key = base32(raw);
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", key);
        qr.put("details", IdentityServer.encrypt(Json.write(account), key));
        return Json.write(qr);
    }

    /** The secret issued for the account, null when no QR was issued for it. */
    String secretOf(String applicationId, String username) {
        return issued.get(applicationId + "/" + username);
    }

    /** The code is the secret's TOTP now, a step before or a step after. */
    static boolean codeMatches(String secret, String code) {
        long step = System.currentTimeMillis() / 30000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(secret, s).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the entry of the account: the application's and the username's. */
    static boolean remove(List<Map<String, Object>> entries, String applicationId, String username) {
        for (Iterator<Map<String, Object>> it = entries.iterator(); it.hasNext(); ) {
            Map<String, Object> entry = it.next();
            if (entry.get("applicationId") != null && entry.get("applicationId").equals(applicationId)
                    && entry.get("username") != null && entry.get("username").equals(username)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    static String totp(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(unbase32(secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0x0F;
            int value = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 1000000;
            return String.format("%06d", value);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base32(byte[] raw) {
        StringBuilder text = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : raw) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                text.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        return text.toString();
    }

    private static byte[] unbase32(String text) {
        ByteBuffer out = ByteBuffer.allocate(text.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}
