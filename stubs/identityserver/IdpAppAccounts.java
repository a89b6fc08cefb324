// Part of the stand-in for the company's identity server (see IdentityServer): the accounts of IdP
// applications that users bind to their devices. It issues an account's add-app QR with a new OTP
// secret and keeps that secret until a device binds the account (/device/bind), which must send
// the account's current code (TOTP: HMAC-SHA1, 30 s, 6 digits, one step of clock drift allowed).
package identityserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IdpAppAccounts {

    /** applicationId + "/" + username -> the secret of the QR issued for that account. */
    private final Map<String, String> issued = new HashMap<>();

    /**
     * The add-app QR's text, as the app scans it: {"authKey", "details"}, details holding the
     * account (AddIdpAppBean) encrypted with authKey.
     */
    String issueQr(Map<String, Object> app, String username) {
        String secret = CertificateAuthority.newTotpSecret();
        issued.put(app.get("applicationId") + "/" + username, secret);
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("applicationId", app.get("applicationId"));
        account.put("username", username);
        account.put("name", app.get("name"));
        account.put("otpSecret", secret);
        account.put("isInaccessible", "false");
        account.put("send_time", IdentityServer.now());
        String key = CertificateAuthority.newTotpSecret();
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", key);
        qr.put("details", IdentityServer.encrypt(Json.write(account), key));
        return Json.write(qr);
    }

    /** The secret issued for the account, null when no QR was issued for it. */
    String secretOf(String applicationId, String username) {
        return issued.get(applicationId + "/" + username);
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
}
