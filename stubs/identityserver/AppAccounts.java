// Part of the stand-in for the company's identity server (see IdentityServer): the accounts a user
// holds in the company's single-sign-on native apps and OIDC apps, answered at the app's startUrl
// as the app asks for them (unnamed/IdpAppAccountManager). Each answer issues new tokens: a
// native token per account; for an OIDC app an ID token per account (a JWT signed with HS256 by
// the company's appSecret) and the relying party's token.
package identityserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AppAccounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AppAccounts() {
    }

    /** The single-sign-on native app or OIDC app among the applications whose startUrl is the path; null when none. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> app(String path, List<Object> applications) {
        for (Object item : applications) {
            Map<String, Object> app = (Map<String, Object>) item;
            boolean sso = Boolean.TRUE.equals(app.get("nativeApp")) && Boolean.TRUE.equals(app.get("supportSSO"));
            if (path.equals(app.get("startUrl")) && (sso || Boolean.TRUE.equals(app.get("oidcNativeApp")))) {
                return app;
            }
        }
        return null;
    }

    /**
     * {"accounts": [{"username", "nativeToken"}]} for a native app, {"rpToken", "accounts":
     * [{"username", "idToken"}]} for an OIDC app: the user's accounts (held: the user's
     * {"applicationUuid", "username"} entries) in that app.
     */
    static Map<String, Object> accounts(Map<String, Object> app, Map<String, Object> user,
                                        List<Map<String, Object>> held, String issuer, String appSecret) {
        boolean oidc = Boolean.TRUE.equals(app.get("oidcNativeApp"));
        List<Object> accounts = new ArrayList<>();
        for (Map<String, Object> entry : held) {
            if (!String.valueOf(app.get("applicationUuid")).equals(entry.get("applicationUuid"))) {
                continue;
            }
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("username", entry.get("username"));
            if (oidc) {
                account.put("idToken", idToken(issuer, app, user, String.valueOf(entry.get("username")), appSecret));
            } else {
                account.put("nativeToken", token());
            }
            accounts.add(account);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (oidc) {
            out.put("rpToken", token());
        }
        out.put("accounts", accounts);
        return out;
    }

    private static String idToken(String issuer, Map<String, Object> app, Map<String, Object> user,
                                  String username, String appSecret) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", issuer);
        claims.put("sub", user.get("userId"));
        claims.put("aud", app.get("applicationUuid"));
        claims.put("preferred_username", username);
        claims.put("iat", now);
        claims.put("exp", now + 300);
        String signed = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return signed + "." + base64Url(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
