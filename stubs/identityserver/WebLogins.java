// Part of the stand-in for the company's identity server (see IdentityServer): the web logins it
// has issued QR codes for, each good once. A PC login by scanning (code and state) is scanned
// once (qr_scan_confirm) and answered once (qr_scan_submit); a one-time login code is confirmed
// once, at this server (onetimelogin) or, for a company platform's code, at the platform's
// address (onetimelogin/platform).
package identityserver;

import java.util.HashMap;
import java.util.Map;

final class WebLogins {

    static final String SCAN_CONFIRM = "/qr_scan_confirm";
    static final String SCAN_SUBMIT = "/qr_scan_submit";
    static final String ONE_TIME = "/onetimelogin";
    static final String ONE_TIME_PLATFORM = "/onetimelogin/platform";

    /** code -> state of the PC logins not yet answered; the scanned ones are kept apart too. */
    private final Map<String, String> scanLogins = new HashMap<>();
    private final Map<String, String> scanned = new HashMap<>();
    /** one-time login code -> the path (ONE_TIME or ONE_TIME_PLATFORM) that confirms it. */
    private final Map<String, String> oneTimeCodes = new HashMap<>();

    void issueScanLogin(String code, String state) {
        scanLogins.put(code, state);
    }

    void issueOneTimeCode(String code, String path) {
        oneTimeCodes.put(code, path);
    }

    /**
     * Whether the call (path below the mobile API, with its parameters) names a login this server
     * issued and that is still open for it; an accepted call uses the login up for that step.
     */
    boolean accept(String path, Map<String, String> p) {
        String code = p.get("code");
        String state = p.get("state");
        if (SCAN_CONFIRM.equals(path)) {
            if (code == null || scanned.containsKey(code) || state == null || !state.equals(scanLogins.get(code))) {
                return false;
            }
            scanned.put(code, state);
            return true;
        }
        if (SCAN_SUBMIT.equals(path)) {
            if (code == null || state == null || !state.equals(scanLogins.get(code))) {
                return false;
            }
            scanLogins.remove(code);
            scanned.remove(code);
            return true;
        }
        // The app sends the scanned text as qrContent ("code&type&url" for a platform's code),
        // the certificate-login library the code as oneTimeLoginCode.
        String content = p.containsKey("qrContent") ? p.get("qrContent") : p.get("oneTimeLoginCode");
        String oneTimeCode = content == null ? null : content.split("&")[0];
        if (oneTimeCode == null || !path.equals(oneTimeCodes.get(oneTimeCode))) {
            return false;
        }
        oneTimeCodes.remove(oneTimeCode);
        return true;
    }
}
