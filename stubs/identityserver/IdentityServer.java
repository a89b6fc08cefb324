// A stand-in for the company's identity server, for tests and the start command. It answers the
// endpoints the app calls (paths as in unnamed/ApiConfig), keeps its data in memory (seeded from
// SeedData), listens on 127.0.0.1 only, and records what it cannot do here: the SMS codes it would
// have sent (lastSmsCode) and the pushes it sent (pushOutbox), which the push client stand-in
// fetches for its registration id from /jpush/messages.
// Start: java -cp target/classes:<its dependencies> identityserver.IdentityServer <port> [<newVersion> <apk file>]
package identityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IdentityServer {

    private static final String M = "/api/enterprise/mobile";
    /** The page the company QR points at; its answer carries the encrypted ScanData. */
    private static final String COMPANY_QR_PATH = "/public/mobile/enterprise/qr_code/";
    private static final String OTP_QR_PATH = "/api/public/view/otp/qr_code_data";
    /** The page an IdP application shows with the add-app QR of one of its accounts. */
    private static final String IDP_APP_QR_PATH = "/public/idp_app/qr_code";
    /** Where a VPN certificate QR's "ru" points: the certificate for the QR's TOTP code. */
    private static final String VPN_CERT_PATH = "/public/mobile/vpn/certificate";

    private static final String PUSH_AUTH_2_FACTOR = "1101";
    private static final String PUSH_REQUEST_TRUST_CONFIRM = "1102";
    private static final String PUSH_OTHER_DEVICE_LOGIN = "1103";
    private static final String PUSH_OTHER_DEVICE_REJECT = "1104";
    private static final String PUSH_PASSWORD_CHANGE_LOGOUT = "1105";
    private static final String PUSH_IDP_AUTH_2_FACTOR = "1107";

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    private final Map<String, Object> company;
    private final Map<String, Object> qrKeys;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> invitations;
    private final List<Object> applications;
    private final List<Map<String, Object>> bookmarks;
    private final List<Map<String, Object>> announcements;
    private final Map<String, Object> networkApps;
    private final Map<String, Object> otpUsers;
    private final List<Map<String, Object>> idpApplications;
    /** username -> the user's {"applicationUuid", "username"} accounts in single-sign-on apps. */
    private final Map<String, Object> appAccounts;
    private final Map<String, Object> version;
    private final String demoUsername;

    /** Access token -> session; refresh token -> session. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshSessions = new HashMap<>();
    /** username -> the last SMS code sent to that user. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** codeUuid of a forgotten-password code -> username; verified ones are kept apart. */
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String> verifiedResets = new HashMap<>();
    /** verifyCode of a pushed two-factor request -> "pending", "true" or "false". */
    private final Map<String, String> confirmations = new HashMap<>();
    /** deviceAuthorizationUuid -> the device that asked to be trusted. */
    private final Map<String, Map<String, Object>> deviceRequests = new HashMap<>();
    private final Map<String, String> companyQrCodes = new HashMap<>();
    private final Map<String, String> otpQrCodes = new HashMap<>();
    /** Codes of Wi-Fi portal login QRs not yet confirmed. */
    private final List<String> wifiCodes = new ArrayList<>();
    private final List<Map<String, Object>> pushOutbox = new ArrayList<>();
    /** Push registration id -> the pushes its push client has not fetched yet (/jpush/messages). */
    private final Map<String, List<String>> pendingPushes = new HashMap<>();
    private final IdpAppAccounts idpAppAccounts = new IdpAppAccounts();
    private final List<Map<String, Object>> mailOutbox = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Map<String, Object>> scanConfirmations = new ArrayList<>();
    private final FaceRecords faces = new FaceRecords();
    private final VersionRelease releases = new VersionRelease();
    private final VpnGateway vpnGateway;
    private final WebLogins webLogins = new WebLogins();
    /** username -> uuids of the notices the user has read. */
    private final Map<String, Set<String>> noticeReads = new HashMap<>();
    private final String companyQrLinkCode;
    /** The company's certificate authority, made on first use (it needs BouncyCastle). */
    private CertificateAuthority ca;

    private static final class Session {
        final Map<String, Object> user;
        final String accessToken;
        final String refreshToken;

        Session(Map<String, Object> user, String accessToken, String refreshToken) {
            this.user = user;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    /** A reply: HTTP status and body. */
    private static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, String body, String contentType) {
            this(status, body.getBytes(StandardCharsets.UTF_8), contentType);
        }

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    @SuppressWarnings("unchecked")
    private IdentityServer(HttpServer http) {
        this.http = http;
        Map<String, Object> seed = (Map<String, Object>) Json.parse(SeedData.JSON);
        company = (Map<String, Object>) seed.get("company");
        qrKeys = (Map<String, Object>) seed.get("qrKeys");
        users = (List<Map<String, Object>>) seed.get("users");
        invitations = (List<Map<String, Object>>) seed.get("invitations");
        applications = (List<Object>) seed.get("applications");
        bookmarks = (List<Map<String, Object>>) seed.get("bookmarks");
        announcements = (List<Map<String, Object>>) seed.get("announcements");
        networkApps = (Map<String, Object>) seed.get("networkApps");
        otpUsers = (Map<String, Object>) seed.get("otpUsers");
        idpApplications = (List<Map<String, Object>>) seed.get("idpApplications");
        appAccounts = (Map<String, Object>) seed.get("appAccounts");
        version = (Map<String, Object>) seed.get("version");
        demoUsername = (String) seed.get("demoUsername");
        // Start option: the company asks its users for real-name verification.
        if (Boolean.getBoolean("identityserver.enableRealName")) {
            company.put("enableRealName", true);
        }
        vpnGateway = new VpnGateway((List<Map<String, Object>>) seed.get("vpnAccounts"));
        companyQrLinkCode = newToken(8);
        companyQrCodes.put(companyQrLinkCode, str(company, "enterpriseId"));
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port). */
    public static IdentityServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final IdentityServer server = new IdentityServer(http);
        http.createContext("/", exchange -> server.serve(exchange));
        http.createContext(VersionRelease.PATH, server.releases);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        IdentityServer server = start(port);
        System.out.println("Identity server stand-in at " + server.getBaseUrl());
        if (args.length > 2) {
            server.publishVersion(args[1], new File(args[2]));
            System.out.println("Version " + args[1] + " published: " + server.version.get("downloadURL"));
        }
        System.out.println("Company QR text (scan it in the app to bind):");
        System.out.println(server.bindingQrText());
        System.out.println("A KOAL VPN company's QR text, then zhangsan's VPN certificate QR text:");
        System.out.println(server.vpnCompanyQrText("KOAL"));
        System.out.println(server.vpnCertificateQrText("zhangsan", "KOAL", "CERT"));
        System.out.println("An SPG company's QR text, then zhangsan's SPG certificate QR text:");
        System.out.println(server.vpnCompanyQrText("SPG"));
        System.out.println(server.vpnCertificateQrText("zhangsan", "SPG", "U_SMS"));
        for (Map<String, Object> user : server.users) {
            System.out.println("User " + user.get("username") + " / " + user.get("password"));
        }
        System.out.println("A PC login QR text and a one-time web login QR text (each good once):");
        System.out.println(server.webLoginQrText("办公系统"));
        System.out.println(server.oneTimeLoginQrText(null));
                System.out.println("SMS codes are printed here as they would be sent, pushes as they are sent.");
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what tests and the start command read ----

    /**
     * The text of the company's binding QR, as the app scans it: {"authKey", "info"}, where info
     * holds the link to this server's company page, encrypted with authKey itself (an authKey
     * that is not 8 characters long is its own key for the app).
     */
    public synchronized String bindingQrText() {
        String outerKey = newToken(16);
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("qrCodeLinkUrl", getBaseUrl() + COMPANY_QR_PATH + companyQrLinkCode);
        link.put("enabledVPN", false);
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", outerKey);
        qr.put("info", encrypt(Json.write(link), outerKey));
        return Json.write(qr);
    }

    /**
     * A QR handed out by the company's administrators (a VPN account, for one): {"authKey", "info"}
     * with the given JSON encrypted by the key the app's native lookup gives for the company's
     * 8-character authKey (as the company QR link's answer).
     */
    public synchronized String encryptedQrText(String json) {
        Map.Entry<String, Object> key = qrKeys.entrySet().iterator().next();
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", key.getKey());
        qr.put("info", encrypt(json, String.valueOf(key.getValue())));
        return Json.write(qr);
    }

    /**
     * The QR of the company when its server is reached through a VPN of the given vendor ("KOAL",
     * "SPG", "GARSADEX"): the binding QR's link with enabledVPN, the vendor and the company's name.
     */
    public synchronized String vpnCompanyQrText(String vpnVendor) {
        String outerKey = newToken(16);
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("qrCodeLinkUrl", getBaseUrl() + COMPANY_QR_PATH + companyQrLinkCode);
        link.put("enabledVPN", true);
        link.put("vpnVendor", vpnVendor);
        link.put("enterpriseName", company.get("enterpriseShortName"));
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", outerKey);
        qr.put("info", encrypt(Json.write(link), outerKey));
        return Json.write(qr);
    }

    /**
     * The QR that gives a user a VPN account and its certificate: the gateway (this server's
     * address), vendor, login type, the user's TOTP seed (kept per user) and the address where the
     * certificate is fetched with that seed's current code.
     */
    public synchronized String vpnCertificateQrText(String username, String vpnVendor, String loginType) {
        Map<String, Object> user = findUser(username);
        if (user.get("vpnSecret") == null) {
            user.put("vpnSecret", CertificateAuthority.newTotpSecret());
        }
        String port = String.valueOf(http.getAddress().getPort());
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("vh", "127.0.0.1");
        account.put("vp", port);
        account.put("policyport", port);
        account.put("un", user.get("username"));
        account.put("us", user.get("vpnSecret"));
        account.put("lt", loginType);
        account.put("ru", getBaseUrl() + VPN_CERT_PATH);
        account.put("userUuid", user.get("userId"));
        account.put("vpnVendor", vpnVendor);
        return encryptedQrText(Json.write(account));
    }

    /**
     * Publishes a newer version of the app: the version check offers it, and the given APK file
     * is served as its download.
     */
    public synchronized void publishVersion(String newVersion, File apk) throws IOException {
        version.put("newVersion", newVersion);
        version.put("downloadURL", getBaseUrl() + VersionRelease.PATH + releases.add(newVersion, apk));
    }

    /** The last SMS code sent to a user, found by username or phone; null when none was sent. */
    public synchronized String lastSmsCode(String usernameOrPhone) {
        Map<String, Object> user = findUser(usernameOrPhone);
        return user == null ? null : smsCodes.get(str(user, "username"));
    }

    /** Every push it would have delivered: {"pushRegistrationId", "message"} (message is JSON). */
    public synchronized List<Map<String, Object>> pushOutbox() {
        return new ArrayList<>(pushOutbox);
    }

    /** The messages pushed to one device. */
    public synchronized List<String> pushesTo(String pushRegistrationId) {
        List<String> messages = new ArrayList<>();
        for (Map<String, Object> push : pushOutbox) {
            if (pushRegistrationId.equals(push.get("pushRegistrationId"))) {
                messages.add(str(push, "message"));
            }
        }
        return messages;
    }

    /** Mails it would have sent (invitations): {"to", "message"}. */
    public synchronized List<Map<String, Object>> mailOutbox() {
        return new ArrayList<>(mailOutbox);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Web logins confirmed by scanning: the PostScanBean fields as sent. */
    public synchronized List<Map<String, Object>> scanConfirmations() {
        return new ArrayList<>(scanConfirmations);
    }

    /**
     * A web application asks the user to confirm a login: pushes a two-factor request to the
     * user's devices and returns its verifyCode. Its answer is read with confirmationResult.
     */
    public synchronized String requestTwoFactor(String username, String applicationName) {
        Map<String, Object> user = findUser(username);
        if (user == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        String verifyCode = newToken(12);
        confirmations.put(verifyCode, "pending");
        Map<String, Object> message = pushMessage(PUSH_AUTH_2_FACTOR);
        message.put("applicationName", applicationName);
        message.put("client", "Web");
        message.put("ip", "127.0.0.1");
        message.put("verifyCode", verifyCode);
        pushToDevices(user, message, null);
        return verifyCode;
    }

    /**
     * An IdP application asks the user to confirm a login to one of its accounts (otpUsername)
     * that the user's OTP list holds: pushes an IdP two-factor request and returns its verifyCode.
     */
    public synchronized String requestIdpTwoFactor(String username, String otpApplicationId, String otpUsername) {
        Map<String, Object> user = findUser(username);
        boolean held = false;
        for (Map<String, Object> entry : user == null ? new ArrayList<Map<String, Object>>()
                : listOf(otpUsers, str(user, "username"))) {
            held |= otpApplicationId.equals(entry.get("applicationId")) && otpUsername.equals(entry.get("username"));
        }
        if (!held) {
            throw new IllegalArgumentException("no " + otpApplicationId + " account " + otpUsername + " for " + username);
        }
        String verifyCode = newToken(12);
        confirmations.put(verifyCode, "pending");
        Map<String, Object> message = pushMessage(PUSH_IDP_AUTH_2_FACTOR);
        message.put("otpApplicationId", otpApplicationId);
        message.put("otpUsername", otpUsername);
        message.put("verifyCode", verifyCode);
        pushToDevices(user, message, null);
        return verifyCode;
    }

    /** "pending", "true" or "false" for a verifyCode from requestTwoFactor or requestIdpTwoFactor; null if unknown. */
    public synchronized String confirmationResult(String verifyCode) {
        return confirmations.get(verifyCode);
    }

    /**
     * The QR a web application shows on a PC for a login by scanning: {"authKey", "info"}, info
     * holding the login's code, state and the application's name, encrypted with authKey itself.
     * The app's answers are read with scanConfirmations.
     */
    public synchronized String webLoginQrText(String applicationName) {
        String key = newToken(16);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("type", "scan_login");
        login.put("code", newToken(12));
        login.put("state", newToken(8));
        login.put("name", applicationName);
        webLogins.issueScanLogin(str(login, "code"), str(login, "state"));
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", key);
        qr.put("info", encrypt(Json.write(login), key));
        return Json.write(qr);
    }

    /**
     * The QR of a one-time web login, {"authKey", "info"} as webLoginQrText's: with a null type
     * info holds a oneTimeLoginCode confirmed here; with a type ("OTP" or "ID_TOKEN", the proof
     * the platform asks for) a code, the type and the url of the company platform (this server).
     */
    public synchronized String oneTimeLoginQrText(String type) {
        String key = newToken(16);
        String code = newToken(12);
        Map<String, Object> login = new LinkedHashMap<>();
        if (type == null) {
            login.put("oneTimeLoginCode", code);
        } else {
            login.put("type", type);
            login.put("code", code);
            login.put("url", getBaseUrl());
        }
        webLogins.issueOneTimeCode(code, type == null ? WebLogins.ONE_TIME : WebLogins.ONE_TIME_PLATFORM);
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", key);
        qr.put("info", encrypt(Json.write(login), key));
        return Json.write(qr);
    }

    /** A link to a page holding an OTP QR's text, as the app finds it in a scanned QR. */
    public synchronized String otpQrLink(String otpQrText) {
        String id = newToken(10);
        otpQrCodes.put(id, otpQrText);
        return getBaseUrl() + OTP_QR_PATH + "?id=" + id;
    }

    /**
     * The text of the QR a Wi-Fi portal shows for a login: the app's user confirms it once
     * (wifi/{type}/qr_confirm).
     */
    public synchronized String wifiLoginQrText() {
        String code = newToken(12);
        wifiCodes.add(code);
        return "{\"type\":\"portal\",\"wifiApplicationUuid\":\"wifi-office\",\"code\":\"" + code + "\"}";
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = handle(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");

        // Public: binding, company info, login, SMS codes, tokens, forgotten passwords, invitations,
        // the server version.
        if (path.startsWith(COMPANY_QR_PATH)) {
            return companyQrPage(path.substring(COMPANY_QR_PATH.length()));
        }
        if (path.equals(OTP_QR_PATH)) {
            String text = otpQrCodes.get(p.get("id"));
            return text == null ? new Reply(404, "", "text/plain; charset=utf-8")
                    : new Reply(200, text, "text/plain; charset=utf-8");
        }
        if (path.equals("/jpush/messages")) {
            List<String> messages = pendingPushes.remove(p.get("registrationId"));
            return ok(one("messages", messages == null ? Collections.emptyList() : messages));
        }
        if (path.equals(IDP_APP_QR_PATH)) {
            Map<String, Object> app = find(idpApplications, "applicationId", p.get("applicationId"));
            return app == null || p.get("username") == null ? new Reply(404, "", "text/plain; charset=utf-8")
                    : new Reply(200, idpAppAccounts.issueQr(app, p.get("username")), "text/plain; charset=utf-8");
        }
        if (path.equals(M + "/enterprise/base_info")) {
            return companyInfo(p.get("enterpriseId"));
        }
        if (path.startsWith(M + "/enterprise/profile/")) {
            String enterpriseId = path.substring((M + "/enterprise/profile/").length());
            // A demo session has no company bound: the demo server answers with the demo account's company.
            for (Session session : sessions.values()) {
                if (enterpriseId.isEmpty() && demoUsername.equals(session.user.get("username"))) {
                    enterpriseId = str(company, "enterpriseId");
                }
            }
            return companyInfo(enterpriseId);
        }
        if (path.equals(M + "/login")) {
            return passwordLogin(p);
        }
        if (path.equals("/public/mobile/send/captcha")) {
            return sendCaptcha(p.get("username"));
        }
        if (path.equals("/public/mobile/captcha/login")) {
            return captchaLogin(p);
        }
        if (path.equals("/public/mobile/login/refresh")) {
            return refresh(p);
        }
        if (path.equals(M + "/forgot_password/send_code")) {
            return forgotPasswordSendCode(p);
        }
        if (path.equals(M + "/forgot_password/verify_code")) {
            return forgotPasswordVerifyCode(p);
        }
        if (path.equals(M + "/forgot_password/submit")) {
            return forgotPasswordSubmit(p);
        }
        if (path.equals(M + "/invite/qr_code/verify")) {
            return verifyInvitation(p);
        }
        if (path.equals(M + "/invite/qr_code/submit")) {
            return registerByInvitation(p);
        }
        if (path.equals(M + "/version/android")) {
            // The about screen asks for the server's version without a token.
            return new Reply(200, Json.write(one("idpVersion", version.get("idpVersion"))), JSON_TYPE);
        }
        if (path.equals(M + "/device/apply")) {
            return applyDevice(p);
        }
        if (path.equals("/public/mobile/bind_pki_device")) {
            return bindPkiDevice(p);
        }
        if (path.equals(VPN_CERT_PATH)) {
            return vpnCertificate(p);
        }
        if (path.equals("/public/mobile/pki_login")) {
            return pkiLogin(p);
        }
        if (path.equals(VpnGateway.LOGIN_PATH)) {
            String refusal = vpnGateway.refusal(p.get("mode"), p.get("username"), p.get("secret"));
            return refusal == null ? ok(null) : error(403, refusal);
        }
        if (path.startsWith("/public/image/")) {
            // Logos are fetched without a token; each one the data names is a placeholder.
            return path.equals("/public/image/logo.png") || Images.isLogo(path, applications) || Images.isLogo(path, bookmarks)
                    ? new Reply(200, Images.placeholder(path), Images.PNG_TYPE) : new Reply(404, "", JSON_TYPE);
        }
        if (path.startsWith(M + "/device/authorization/") && !path.endsWith("/confirm")) {
            // Cancelled by the device that asked; the uuid names the request.
            deviceRequests.remove(path.substring((M + "/device/authorization/").length()));
            return ok(null);
        }

        if (path.startsWith(M + "/face/")) {
            // The app asks the face service without a token; the person's name names the user.
            Map<String, Object> answer = faces.answer(path.substring((M + "/face").length()), p, users);
            return answer == null ? new Reply(404, "", JSON_TYPE) : ok(answer);
        }

        // Basic auth: the user's own name and password.
        if (path.equals(M + "/user/info") || path.equals(M + "/device")) {
            Map<String, Object> user = basicUser(auth);
            if (user == null) {
                return unauthorized();
            }
            if (path.equals(M + "/device")) {
                addDevice(user, p);
            }
            return ok(null);
        }

        // Everything else needs a current access token.
        Session session = session(auth, p);
        if (session == null) {
            return unauthorized();
        }
        Map<String, Object> user = session.user;
        String username = str(user, "username");

        if (path.equals(M + "/logout")) {
            UserDevices.loggedOut(user, p.get("pushRegistrationId"));
            sessions.remove(session.accessToken);
            refreshSessions.remove(session.refreshToken);
            return ok(null);
        }
        if (path.equals(M + "/password/validate")) {
            return str(user, "password").equals(p.get("password")) ? ok(null) : error(400, "密码错误");
        }
        if (path.equals(M + "/password/modify")) {
            return modifyPassword(session, p);
        }
        if (path.equals(M + "/captcha/check")) {
            String code = smsCodes.get(username);
            if (code == null || !code.equals(p.get("captcha"))) {
                return error(439, "验证码错误");
            }
            smsCodes.remove(username);
            return ok(null);
        }
        if (path.equals(M + "/enterprise/setting")) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("enableRealName", company.get("enableRealName"));
            out.put("locked", company.get("locked"));
            return ok(out);
        }
        if (path.equals(M + "/announcements")) {
            List<Map<String, Object>> unread = new ArrayList<>();
            for (Map<String, Object> notice : announcements) {
                if (!readNotices(username).contains(str(notice, "uuid"))) {
                    unread.add(notice);
                }
            }
            return ok(one("announcements", unread));
        }
        if (path.equals(M + "/announcements/read_all")) {
            for (Map<String, Object> notice : announcements) {
                readNotices(username).add(str(notice, "uuid"));
            }
            return ok(null);
        }
        if (path.startsWith(M + "/announcements/") && path.endsWith("/read")) {
            String uuid = path.substring((M + "/announcements/").length(), path.length() - "/read".length());
            if (find(announcements, "uuid", uuid) == null) {
                return error(404, "公告不存在");
            }
            readNotices(username).add(uuid);
            return ok(null);
        }
        if (path.equals(M + "/applications")) {
            return ok(one("applicationList", withLogos(applications)));
        }
        if (AppAccounts.app(path, applications) != null) {
            return ok(AppAccounts.accounts(AppAccounts.app(path, applications), user, listOf(appAccounts, username),
                    getBaseUrl(), str(company, "appSecret")));
        }
        if (path.equals(M + "/invite/qr_code")) {
            return new Reply(200, Images.qrCode(invitationQrText(username), 350), Images.PNG_TYPE);
        }
        if (path.equals(M + "/bookmarks")) {
            return ok(one("bookmarkList", bookmarkList()));
        }
        if (path.startsWith(M + "/bookmark/account/copy_")) {
            return bookmarkAccount(user, path.substring((M + "/bookmark/account/copy_").length()));
        }
        if (path.equals(M + "/version/android/check")) {
            return checkVersion(p.get("versionName"));
        }
        if (path.equals(M + "/otp/network_apps")) {
            return ok(one("networkApplications", listOf(networkApps, username)));
        }
        if (path.equals(M + "/otp/network_apps/add")) {
            return addNetworkApp(username, p);
        }
        if (path.startsWith(M + "/otp/network_apps/remove")) {
            String uuid = trimSlash(path.substring((M + "/otp/network_apps/remove").length()));
            return find(listOf(networkApps, username), "uuid", uuid, true) ? ok(null) : error(475, "应用不存在");
        }
        if (path.equals(M + "/otp/users/remove")) {
            boolean removed = IdpAppAccounts.remove(listOf(otpUsers, username), p.get("applicationId"), p.get("username"));
            return removed ? ok(null) : error(451, "没有找到对应的Idp应用");
        }
        if (path.startsWith(M + "/otp/users")) {
            return ok(one("otpUserList", listOf(otpUsers, username)));
        }
        if (path.equals(M + "/device/bind")) {
            return bindIdpApp(user, p);
        }
        if (path.equals(M + "/device/remove") || path.equals(M + "/device/logout")) {
            // The company's web page, or another device, takes one of the user's devices off.
            String to = UserDevices.takeOff(user, p.get("deviceId"), path.endsWith("/remove"));
            if (to != null && !to.isEmpty()) {
                push(to, pushMessage(UserDevices.PUSH_DEVICE_LOGOUT));
            }
            return to == null ? error(404, "设备不存在") : ok(null);
        }
        if (path.equals(M + "/device/sync") || path.equals(M + "/device/sync/result")) {
            // Another device of the user asks the others for a data sync, or tells them it is done.
            Map<String, Object> device = UserDevices.find(user, p.get("deviceId"));
            if (device == null) {
                return error(404, "设备不存在");
            }
            Map<String, Object> message = pushMessage(path.endsWith("/result")
                    ? UserDevices.PUSH_SYNC_RESULT : UserDevices.PUSH_SYNC_REQUEST);
            message.put("deviceName", device.get("deviceName"));
            pushToDevices(user, message, str(device, "pushRegistrationId"));
            return ok(null);
        }
        if (path.equals(M + "/device/authorization/confirm")) {
            return confirmDevice(p);
        }
        if (path.equals(M + "/device/remove_current")) {
            find(listOf(user, "devices"), "deviceId", p.get("deviceId"), true);
            return ok(one("removed", ca().remove(username, String.valueOf(p.get("deviceId")))));
        }
        if (path.equals(M + "/push/confirm")) {
            String verifyCode = p.get("verifyCode");
            if (!"pending".equals(confirmations.get(verifyCode))) {
                // Answered already (on another device): the app shows 认证失败 only on an HTTP error.
                return new Reply(400, error(400, "请求已失效").body, JSON_TYPE);
            }
            confirmations.put(verifyCode, "true".equals(p.get("result")) ? "true" : "false");
            return ok(null);
        }
        if (path.equals(M + "/qr_code/confirm") || path.equals(M + "/onetimelogin")
                || path.equals(M + "/onetimelogin/platform")
                || path.equals(M + "/qr_scan_confirm") || path.equals(M + "/qr_scan_submit")) {
            // Only logins this server issued and not yet used; a scanned two-factor QR holds the
            // verifyCode of a pending request.
            String step = path.substring(M.length());
            boolean twoFactor = step.equals("/qr_code/confirm");
            if (twoFactor ? !"pending".equals(confirmations.get(p.get("verifyCode"))) : !webLogins.accept(step, p)) {
                // The PC login screens read errorNumber; the one-time logins and the two-factor
                // confirmation take any answer but an HTTP error as success.
                Reply refused = error(400, "二维码已失效");
                return step.startsWith("/qr_scan_") ? refused : new Reply(400, refused.body, JSON_TYPE);
            }
            if (twoFactor) {
                confirmations.put(p.get("verifyCode"), "true");
            }
            Map<String, Object> record = new LinkedHashMap<String, Object>(p);
            record.put("path", path);
            record.put("username", username);
            scanConfirmations.add(record);
            return ok(null);
        }
        if (path.startsWith(M + "/wifi/") && path.endsWith("/qr_confirm")) {
            return wifiReply(wifiCodes.remove(p.get("code")) ? 0 : 305, null);
        }
        if (path.startsWith(M + "/wifi/") && path.endsWith("/user_login")) {
            // The portal's parameters, as its link gave them to the app, name the company's Wi-Fi.
            return "wifi-office".equals(p.get("wifiApplicationUuid"))
                    ? wifiReply(0, "<html><body>" + str(user, "fullName") + " 已接入企业WiFi</body></html>")
                    : wifiReply(305, null);
        }
        if (path.equals(M + "/ocrFace")) {
            Map<String, Object> card = RealNameRecords.readCard(user, p.get("image"));
            return card == null ? error(400, "未识别到身份证") : ok(card);
        }
        if (path.equals(M + "/authFace")) {
            String refusal = RealNameRecords.verify(user, p);
            return refusal == null ? ok(null) : error(400, refusal);
        }
        if (path.equals(M + "/getRealNameFlag")) {
            return ok(one("realNameFlag", Boolean.TRUE.equals(user.get("realNameFlag"))));
        }
        if (path.equals(M + "/feedback")) {
            feedback.add(username + ": " + (p.containsKey("content") ? p.get("content") : p.get("body")));
            return ok(null);
        }
        if (path.equals(M + "/invite/email")) {
            Map<String, Object> mail = new LinkedHashMap<>();
            mail.put("to", p.get("email"));
            mail.put("message", p.get("message"));
            mailOutbox.add(mail);
            System.out.println("Mail to " + p.get("email") + ": " + p.get("message"));
            return ok(null);
        }
        return new Reply(404, "", JSON_TYPE);
    }

    // ---- company and binding ----

    private Reply companyQrPage(String code) {
        if (!companyQrCodes.containsKey(code)) {
            return error(425, "二维码已失效");
        }
        Map.Entry<String, Object> key = qrKeys.entrySet().iterator().next();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("authKey", key.getKey());
        out.put("info", encrypt(Json.write(scanData()), String.valueOf(key.getValue())));
        return ok(out);
    }

    /** The ScanData the app keeps after binding; enterpriseHost is this server. */
    private Map<String, Object> scanData() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("enterpriseHost", getBaseUrl());
        for (String field : Arrays.asList("appKey", "appSecret", "enterpriseId", "enterpriseFullName",
                "enterpriseShortName", "enterprisePhone", "loginType", "pkiCode")) {
            data.put(field, company.get(field));
        }
        data.put("logoUrl", getBaseUrl() + "/public/image/logo.png");
        return data;
    }

    /** CompanyBaseInfoBean: expired comes from the contract's end date, status from the data. */
    private Reply companyInfo(String enterpriseId) {
        if (enterpriseId == null || !(enterpriseId.equals(company.get("enterpriseId"))
                || enterpriseId.equals(company.get("appKey")))) {
            return error(404, "企业不存在");
        }
        String expiredDate = str(company, "expiredDate");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("logoUrl", getBaseUrl() + "/public/image/logo.png");
        out.put("enterpriseName", company.get("enterpriseFullName"));
        out.put("expired", LocalDate.now().isAfter(LocalDate.parse(expiredDate)));
        out.put("expiredDate", expiredDate);
        for (String field : Arrays.asList("email", "status", "showPKIMobile", "pwdPolicyType", "passwordLength",
                "usernamePolicy", "enabledOtpConfig", "algorithm", "period")) {
            out.put(field, company.get(field));
        }
        return ok(out);
    }

    // ---- login and tokens ----

    /** A demo login names only the device; the server picks the demo account. */
    private Reply passwordLogin(Map<String, String> p) {
        if ("DEMO".equals(p.get("loginType"))) {
            return loggedIn(findUser(demoUsername), p);
        }
        if (!enterpriseMatches(p)) {
            return error(400, "企业不存在");
        }
        Map<String, Object> user = findUser(p.get("username"));
        if (user == null) {
            return error(431, "用户不存在");
        }
        if (!str(user, "password").equals(p.get("password"))) {
            return error(501, "用户名或密码错误");
        }
        if (UserDevices.needsApproval(user, p.get("deviceId"))) {
            return error(601, "账号已在其他设备登录");
        }
        return loggedIn(user, p);
    }

    private Reply sendCaptcha(String usernameOrPhone) {
        Map<String, Object> user = findUser(usernameOrPhone);
        if (user == null) {
            return error(431, "用户不存在");
        }
        String phone = str(user, "phone");
        if (phone.isEmpty()) {
            // No phone to send the code to (e.g. a user registered by invitation).
            return error(400, "用户未绑定手机号");
        }
        sendSms(user);
        return ok(one("phoneNumber", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)));
    }

    private Reply captchaLogin(Map<String, String> p) {
        Map<String, Object> user = findUser(p.get("username"));
        if (user == null) {
            return error(431, "用户不存在");
        }
        String code = smsCodes.get(str(user, "username"));
        if (code == null || !code.equals(p.get("captcha"))) {
            return error(439, "验证码错误");
        }
        if (UserDevices.needsApproval(user, p.get("deviceId"))) {
            // the code stays good for the login after the approval
            return error(601, "账号已在其他设备登录");
        }
        smsCodes.remove(str(user, "username"));
        return loggedIn(user, p);
    }

    /** LoginResponse with new tokens; the device the request names becomes one of the user's. */
    private Reply loggedIn(Map<String, Object> user, Map<String, String> p) {
        addDevice(user, p);
        Session session = newSession(user);
        if (user.get("secret") == null) {
            // The user's TOTP seed: Base32, as the app's OTP screen decodes it.
            user.put("secret", newToken(32).toUpperCase().replaceAll("[^A-Z2-7]", "Q"));
        }
        Map<String, Object> userInfo = new LinkedHashMap<>();
        for (String field : Arrays.asList("userId", "username", "fullName", "phone")) {
            userInfo.put(field, user.get(field));
        }
        userInfo.put("realNameFlag", Boolean.TRUE.equals(user.get("realNameFlag")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("admin", user.get("admin"));
        out.put("needModifyPwd", Boolean.TRUE.equals(user.get("needModifyPwd")));
        out.put("userInfo", userInfo);
        out.put("serverTime", String.valueOf(System.currentTimeMillis()));
        out.put("accessTokenDto", tokenDto(session));
        out.put("secret", user.get("secret"));
        return ok(out);
    }

    /** The app sends clientId/clientSecret, the certificate library appKey/appSecret. */
    private Reply refresh(Map<String, String> p) {
        Session old = refreshSessions.get(p.get("refreshToken"));
        String clientId = p.containsKey("clientId") ? p.get("clientId") : p.get("appKey");
        String clientSecret = p.containsKey("clientSecret") ? p.get("clientSecret") : p.get("appSecret");
        if (old == null || !str(company, "appKey").equals(clientId)
                || !str(company, "appSecret").equals(clientSecret)) {
            return error(401, "refresh token 无效");
        }
        sessions.remove(old.accessToken);
        refreshSessions.remove(old.refreshToken);
        return ok(one("accessTokenDto", tokenDto(newSession(old.user))));
    }

    private Session newSession(Map<String, Object> user) {
        Session session = new Session(user, newToken(32), newToken(32));
        sessions.put(session.accessToken, session);
        refreshSessions.put(session.refreshToken, session);
        return session;
    }

    private static Map<String, Object> tokenDto(Session session) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("accessToken", session.accessToken);
        dto.put("refreshToken", session.refreshToken);
        return dto;
    }

    /** "Authorization: bearer <token>", or access_token in the query as some screens send it. */
    private Session session(String auth, Map<String, String> p) {
        String token = p.get("access_token");
        if (auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7)) {
            token = auth.substring(7).trim();
        }
        return token == null ? null : sessions.get(token);
    }

    private Map<String, Object> basicUser(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        Map<String, Object> user = colon < 0 ? null : findUser(pair.substring(0, colon));
        return user != null && str(user, "password").equals(pair.substring(colon + 1)) ? user : null;
    }

    // ---- passwords ----

    private Reply modifyPassword(Session session, Map<String, String> p) {
        Map<String, Object> user = session.user;
        for (String field : Arrays.asList("oldPwd", "newPwd", "reNewPwd")) {
            p.put(field, appDecrypt(p.get(field)));
        }
        String newPwd = p.get("newPwd");
        if (newPwd == null || newPwd.isEmpty()) {
            return error(400, "参数错误");
        }
        if (!str(user, "password").equals(p.get("oldPwd"))) {
            return error(809, "原密码错误");
        }
        if (!newPwd.equals(p.get("reNewPwd"))) {
            return error(837, "两次输入的密码不一致");
        }
        if (newPwd.equals(p.get("oldPwd"))) {
            return error(808, "新密码不能与原密码相同");
        }
        if (newPwd.length() < ((Number) company.get("passwordLength")).intValue()) {
            return error(838, "新密码不符合密码策略");
        }
        user.put("password", newPwd);
        user.put("needModifyPwd", false);
        pushToDevices(user, pushMessage(PUSH_PASSWORD_CHANGE_LOGOUT), str(session.user, "currentPushId"));
        return ok(null);
    }

    private Reply forgotPasswordSendCode(Map<String, String> p) {
        Map<String, Object> user = findUser(p.get("username"));
        if (user == null) {
            return error(431, "用户不存在");
        }
        sendSms(user);
        String codeUuid = newToken(16);
        resetCodes.put(codeUuid, str(user, "username"));
        return ok(one("codeUuid", codeUuid));
    }

    private Reply forgotPasswordVerifyCode(Map<String, String> p) {
        String username = resetCodes.get(p.get("codeUuid"));
        String code = username == null ? null : smsCodes.get(username);
        if (code == null || !code.equals(p.get("code"))) {
            return error(469, "验证码错误或者过期");
        }
        smsCodes.remove(username);
        verifiedResets.put(p.get("codeUuid"), username);
        return ok(null);
    }

    private Reply forgotPasswordSubmit(Map<String, String> p) {
        String username = verifiedResets.get(p.get("codeUuid"));
        String newPwd = p.get("newPwd");
        if (username == null || newPwd == null || newPwd.isEmpty() || !newPwd.equals(p.get("reNewPwd"))) {
            return error(400, "参数错误");
        }
        verifiedResets.remove(p.get("codeUuid"));
        resetCodes.remove(p.get("codeUuid"));
        findUser(username).put("password", newPwd);
        return ok(null);
    }

    private void sendSms(Map<String, Object> user) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(str(user, "username"), code);
        System.out.println("SMS to " + user.get("phone") + ": 验证码 " + code);
    }

    // ---- invitations ----

    /**
     * A new invitation from the creator, as the text of its QR: {"authKey", "info"}, info holding
     * the invitation's state, company and creator and this server's address, encrypted with authKey.
     */
    private String invitationQrText(String creator) {
        Map<String, Object> invitation = new LinkedHashMap<>();
        invitation.put("state", newToken(16));
        invitation.put("enterpriseUuid", company.get("enterpriseId"));
        invitation.put("creator", creator);
        invitations.add(invitation);
        Map<String, Object> info = new LinkedHashMap<>(invitation);
        info.put("host", getBaseUrl() + "/");
        String key = newToken(16);
        Map<String, Object> qr = new LinkedHashMap<>();
        qr.put("authKey", key);
        qr.put("info", encrypt(Json.write(info), key));
        return Json.write(qr);
    }

    private Reply verifyInvitation(Map<String, String> p) {
        Map<String, Object> invitation = find(invitations, "state", p.get("state"));
        if (invitation == null || Boolean.TRUE.equals(invitation.get("used"))
                || !str(invitation, "enterpriseUuid").equals(p.get("enterpriseUuid"))) {
            return error(400, "二维码已失效");
        }
        return ok(one("enterpriseId", company.get("enterpriseId")));
    }

    /** Registers the invited user and answers with the company's ScanData, encrypted as the QR's. */
    private Reply registerByInvitation(Map<String, String> p) {
        Map<String, Object> invitation = find(invitations, "state", p.get("state"));
        if (invitation == null || Boolean.TRUE.equals(invitation.get("used"))) {
            return error(400, "二维码已失效");
        }
        String email = p.get("email");
        String username = p.containsKey("username") && !p.get("username").isEmpty() ? p.get("username") : email;
        if (email != null && find(users, "email", email) != null) {
            return error(422, "邮箱已注册");
        }
        if (findUser(username) != null) {
            return error(430, "账号已存在");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", String.valueOf(10001 + users.size()));
        user.put("username", username);
        // The app sends the password encrypted with its own key; it is kept in plain text, as the others.
        user.put("password", appDecrypt(p.get("pwd")));
        user.put("fullName", username);
        user.put("phone", "");
        user.put("email", email);
        user.put("admin", false);
        users.add(user);
        invitation.put("used", true);
        Map.Entry<String, Object> key = qrKeys.entrySet().iterator().next();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("authKey", key.getKey());
        out.put("info", encrypt(Json.write(scanData()), String.valueOf(key.getValue())));
        return ok(out);
    }

    // ---- devices ----

    @SuppressWarnings("unchecked")
    private void addDevice(Map<String, Object> user, Map<String, String> p) {
        String deviceId = p.get("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        List<Map<String, Object>> devices = (List<Map<String, Object>>) user.get("devices");
        if (devices == null) {
            devices = new ArrayList<>();
            user.put("devices", devices);
        }
        Map<String, Object> device = find(devices, "deviceId", deviceId);
        if (device == null) {
            device = new LinkedHashMap<>();
            devices.add(device);
        }
        device.put("deviceId", deviceId);
        device.put("deviceName", p.get("deviceName"));
        device.put("type", p.get("type"));
        if (p.get("pushRegistrationId") != null && !p.get("pushRegistrationId").isEmpty()) {
            device.put("pushRegistrationId", p.get("pushRegistrationId"));
            user.put("currentPushId", p.get("pushRegistrationId"));
        }
    }

    /** A new device asks to be trusted: the user's devices get a push to confirm it. */
    private Reply applyDevice(Map<String, String> p) {
        Map<String, Object> user = findUser(p.get("username"));
        if (user == null) {
            return error(431, "用户不存在");
        }
        if (!str(user, "password").equals(p.get("password"))
                && !String.valueOf(p.get("password")).equals(smsCodes.get(str(user, "username")))) {
            return error(501, "用户名或密码错误");
        }
        String uuid = newToken(16);
        Map<String, Object> request = new LinkedHashMap<String, Object>(p);
        request.put("user", user);
        deviceRequests.put(uuid, request);
        Map<String, Object> message = pushMessage(PUSH_REQUEST_TRUST_CONFIRM);
        message.put("deviceAuthorizationUuid", uuid);
        message.put("deviceAuthorizationName", p.get("deviceName"));
        pushToDevices(user, message, p.get("pushRegistrationId"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("deviceAuthorizationUuid", uuid);
        return ok(out);
    }

    @SuppressWarnings("unchecked")
    private Reply confirmDevice(Map<String, String> p) {
        Map<String, Object> request = deviceRequests.remove(p.get("deviceAuthorizationUuid"));
        if (request == null) {
            return error(400, "请求已失效");
        }
        boolean accepted = "true".equals(p.get("result"));
        Map<String, String> device = new HashMap<>();
        for (Map.Entry<String, Object> e : request.entrySet()) {
            if (e.getValue() instanceof String) {
                device.put(e.getKey(), (String) e.getValue());
            }
        }
        if (accepted) {
            addDevice((Map<String, Object>) request.get("user"), device);
        }
        String to = device.get("pushRegistrationId");
        if (to != null) {
            push(to, pushMessage(accepted ? PUSH_OTHER_DEVICE_LOGIN : PUSH_OTHER_DEVICE_REJECT));
        }
        return ok(null);
    }

    // ---- certificates (CertificateAuthority) ----

    private CertificateAuthority ca() {
        if (ca == null) {
            ca = new CertificateAuthority(str(company, "enterpriseShortName"));
        }
        return ca;
    }

    /**
     * A device asks for the user's certificate with the password (encrypted with the app's key).
     * Refusals are HTTP codes, as the app reads them: 511 no such user, 403 a wrong password.
     */
    /** The key the certificate-login library (CertificateLogin.startDownLoadCertificate) encrypts passwords with. */
    private static final String CERTIFICATE_LIBRARY_KEY = "YOUR_AES_KEY_16B";

    private Reply bindPkiDevice(Map<String, String> p) {
        Map<String, Object> user = findUser(p.get("username"));
        if (user == null) {
            return refusal(511, "用户不存在");
        }
        // the app encrypts the password with its own key, the certificate-login library with the library's
        if (!str(user, "password").equals(appDecrypt(p.get("pwd")))
                && !str(user, "password").equals(decrypt(p.get("pwd"), CERTIFICATE_LIBRARY_KEY))) {
            return refusal(403, "用户名或密码错误");
        }
        return certificateReply(user, p.get("deviceId"));
    }

    /** The certificate of a VPN certificate QR, for the current TOTP code of its seed. */
    private Reply vpnCertificate(Map<String, String> p) {
        Map<String, Object> user = findUser(p.get("username"));
        if (user == null || user.get("vpnSecret") == null) {
            return refusal(511, "用户不存在");
        }
        if (!CertificateAuthority.totpMatches(str(user, "vpnSecret"), p.get("captcha"))) {
            return refusal(403, "Invalid user otpCode");
        }
        return certificateReply(user, p.get("deviceId"));
    }

    /** A new PKCS#12 for the user, as {authKey, info}: info is the record encrypted as the company QR's. */
    private Reply certificateReply(Map<String, Object> user, String deviceId) {
        CertificateAuthority.Issued issued = ca().issue(str(user, "username"), deviceId == null ? "" : deviceId);
        Map.Entry<String, Object> key = qrKeys.entrySet().iterator().next();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("authKey", key.getKey());
        out.put("info", encrypt(Json.write(CertificateAuthority.record(issued)), String.valueOf(key.getValue())));
        return ok(out);
    }

    /**
     * Password-free login: hostId is Base64 of {accountUuid, idToken}; the JWT must be signed with
     * the key of the certificate issued under accountUuid (427 otherwise), whose binding still holds
     * (428). Its claims name the device.
     */
    @SuppressWarnings("unchecked")
    private Reply pkiLogin(Map<String, String> p) {
        if (!str(company, "appKey").equals(p.get("appKey")) || !str(company, "appSecret").equals(p.get("appSecret"))) {
            return error(400, "参数错误");
        }
        Map<String, Object> host;
        try {
            host = (Map<String, Object>) Json.parse(new String(Base64.getMimeDecoder().decode(p.get("hostId")),
                    StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return error(400, "参数错误");
        }
        String idToken = str(host, "idToken");
        String username;
        try {
            username = ca().verify(str(host, "accountUuid"), idToken);
        } catch (SecurityException e) {
            return error(427, e.getMessage());
        }
        if (username == null) {
            return error(428, "证书已失效");
        }
        Map<String, Object> claims = (Map<String, Object>) Json.parse(new String(
                Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8));
        p.put("deviceId", str(claims, "deviceId"));
        p.put("pushRegistrationId", str(claims, "pushId"));
        return loggedIn(findUser(username), p);
    }

    // ---- pushes ----

    private Map<String, Object> pushMessage(String type) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("send_time", now());
        return message;
    }

    /** The time as the app shows it (push send_time, seed records). */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Pushes to each of the user's devices except the one named by exceptPushId. */
    @SuppressWarnings("unchecked")
    private void pushToDevices(Map<String, Object> user, Map<String, Object> message, String exceptPushId) {
        List<Map<String, Object>> devices = (List<Map<String, Object>>) user.get("devices");
        if (devices == null) {
            return;
        }
        for (Map<String, Object> device : devices) {
            String to = str(device, "pushRegistrationId");
            if (!to.isEmpty() && !to.equals(exceptPushId)) {
                push(to, message);
            }
        }
    }

    private void push(String pushRegistrationId, Map<String, Object> message) {
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("pushRegistrationId", pushRegistrationId);
        push.put("message", Json.write(message));
        pushOutbox.add(push);
        pendingPushes.computeIfAbsent(pushRegistrationId, id -> new ArrayList<>()).add(str(push, "message"));
        System.out.println("Push to " + pushRegistrationId + ": " + push.get("message"));
    }

    // ---- bookmarks, OTP entries, IdP apps, versions ----

    private List<Object> bookmarkList() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> bookmark : bookmarks) {
            Map<String, Object> item = new LinkedHashMap<>(bookmark);
            item.remove("account");
            item.put("accountExisted", bookmark.get("account") != null);
            list.add(item);
        }
        return withLogos(list);
    }

    /** Copies of the items with a logoUrl kept as a path made a full address on this server. */
    @SuppressWarnings("unchecked")
    private List<Object> withLogos(List<?> items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) item);
            if (str(copy, "logoUrl").startsWith("/")) {
                copy.put("logoUrl", getBaseUrl() + copy.get("logoUrl"));
            }
            list.add(copy);
        }
        return list;
    }

    private Set<String> readNotices(String username) {
        if (!noticeReads.containsKey(username)) {
            noticeReads.put(username, new HashSet<String>());
        }
        return noticeReads.get(username);
    }

    /** The bookmark's account, encrypted with the secret the user's login answer carried. */
    private Reply bookmarkAccount(Map<String, Object> user, String uuid) {
        Map<String, Object> bookmark = find(bookmarks, "uuid", uuid);
        if (bookmark == null || bookmark.get("account") == null) {
            return error(404, "书签不存在");
        }
        return ok(one("info", encrypt(Json.write(bookmark.get("account")), str(user, "secret"))));
    }

    private Reply addNetworkApp(String username, Map<String, String> p) {
        String secret = p.get("networkSecret");
        if (secret == null || secret.isEmpty()) {
            return error(473, "密钥为空");
        }
        List<Map<String, Object>> apps = listOf(networkApps, username);
        if (find(apps, "networkSecret", secret) != null) {
            return error(476, "密钥已存在");
        }
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("uuid", newToken(16));
        app.put("networkName", p.get("networkName"));
        app.put("networkOtpUsername", p.get("networkOtpUsername"));
        app.put("networkSecret", secret);
        app.put("qrCodeStr", p.get("qrCodeStr"));
        app.put("createTime", String.valueOf(System.currentTimeMillis()));
        apps.add(app);
        return ok(new LinkedHashMap<>(app));
    }

    /** Binds this device to an IdP application account (scanned "add_idp_app" QR). */
    private Reply bindIdpApp(Map<String, Object> user, Map<String, String> p) {
        Map<String, Object> app = find(idpApplications, "applicationId", p.get("applicationId"));
        if (app == null) {
            return error(451, "没有找到对应的Idp应用");
        }
        if (p.get("username") == null || p.get("username").isEmpty()) {
            return error(458, "账号为空");
        }
        if (p.get("type") == null || p.get("type").isEmpty()) {
            return error(459, "设备类型为空");
        }
        String secret = idpAppAccounts.secretOf(p.get("applicationId"), p.get("username"));
        if (secret == null) {
            return error(456, "未找到用户信息");
        }
        if (!CertificateAuthority.totpMatches(secret, p.get("otp"))) {
            return error(463, "动态口令无效");
        }
        List<Map<String, Object>> entries = listOf(otpUsers, str(user, "username"));
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("applicationId", p.get("applicationId"));
        entry.put("applicationName", app.get("name"));
        entry.put("username", p.get("username"));
        entry.put("otpSecret", secret);
        entry.put("isInaccessible", p.get("isInaccessible"));
        entry.put("send_time", String.valueOf(System.currentTimeMillis()));
        entries.add(entry);
        return ok(null);
    }

    /** type 0: up to date, 1: an update is offered, 2: the update is required. */
    private Reply checkVersion(String versionName) {
        String newVersion = str(version, "newVersion");
        int type = 0;
        if (versionName != null && compareVersions(versionName, newVersion) < 0) {
            type = Boolean.TRUE.equals(version.get("forceUpdate")) ? 2 : 1;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type);
        out.put("versionInfo", version.get("versionInfo"));
        out.put("downloadURL", version.get("downloadURL"));
        out.put("newVersion", newVersion);
        return ok(out);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---- encryption the app's AesUtils.decrypt undoes ----

    /** AES/CBC with SHA-256(key) as the key and the app's fixed IV; Base64 text (unnamed/AesCipher). */
    static String encrypt(String plain, String key) {
        byte[] iv = {0x02, 0x08, 0x03, 0x05, 0x04, 0x05, 0x03, 0x02, 0x03, 0x00, 0x02, 0x01, 0x00, 0x07, 0x09, 0x01};
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app sends changed passwords encrypted with its own key (utils/CryptoUtil with
     * JzytJin.keyFromJNI, the "jzyt.app.key" setting); text that does not decrypt is kept as sent.
     */
    static String appDecrypt(String text) {
        return decrypt(text, System.getProperty("jzyt.app.key"));
    }

    /** The same cipher with the given key; text that does not decrypt is kept as sent. */
    static String decrypt(String text, String key) {
        if (text == null || key == null) {
            return text;
        }
        byte[] iv = {0x02, 0x08, 0x03, 0x05, 0x04, 0x05, 0x03, 0x02, 0x03, 0x00, 0x02, 0x01, 0x00, 0x07, 0x09, 0x01};
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return text;
        }
    }

    // ---- helpers ----

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static Reply ok(Map<String, Object> fields) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errorNumber", 0);
        out.put("errors", Collections.emptyList());
        if (fields != null) {
            out.putAll(fields);
        }
        return new Reply(200, Json.write(out), JSON_TYPE);
    }

    /** Refusals the app reads from errorNumber come with HTTP 200, as its screens expect. */
    private static Reply error(int errorNumber, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errorNumber", errorNumber);
        out.put("errors", Collections.singletonList(message));
        return new Reply(errorNumber == 500 ? 500 : 200, Json.write(out), JSON_TYPE);
    }

    /** Wi-Fi answers carry errorNum, and the portal's page as Base64 html. */
    private static Reply wifiReply(int errorNum, String html) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errorNum", errorNum);
        if (html != null) {
            out.put("html", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
        }
        return new Reply(200, Json.write(out), JSON_TYPE);
    }

    /** A refusal the app reads from the HTTP status. */
    private static Reply refusal(int status, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errorNumber", status);
        out.put("errors", Collections.singletonList(message));
        return new Reply(status, Json.write(out), JSON_TYPE);
    }

    /** A missing or stale token: HTTP 401, on which the app refreshes its token and retries. */
    private static Reply unauthorized() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errorNumber", 401);
        out.put("errors", Collections.singletonList("未登录或登录已过期"));
        return new Reply(401, Json.write(out), JSON_TYPE);
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private boolean enterpriseMatches(Map<String, String> p) {
        String id = p.containsKey("_enterprise_id") ? p.get("_enterprise_id") : p.get("enterpriseId");
        return id == null || id.isEmpty() || id.equals(company.get("enterpriseId"));
    }

    private Map<String, Object> findUser(String usernameOrPhone) {
        if (usernameOrPhone == null || usernameOrPhone.isEmpty()) {
            return null;
        }
        Map<String, Object> user = find(users, "username", usernameOrPhone);
        user = user != null ? user : find(users, "email", usernameOrPhone);
        return user != null ? user : find(users, "phone", usernameOrPhone);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String field, String value) {
        for (Map<String, Object> item : list) {
            if (value != null && value.equals(item.get(field))) {
                return item;
            }
        }
        return null;
    }

    /** Finds and, when remove is set, removes the item; tells whether it was there. */
    private static boolean find(List<Map<String, Object>> list, String field, String value, boolean remove) {
        for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
            Map<String, Object> item = it.next();
            if (value != null && value.equals(item.get(field))) {
                if (remove) {
                    it.remove();
                }
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOf(Map<String, Object> byUser, String username) {
        Object list = byUser.get(username);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            byUser.put(username, list);
        }
        return (List<Map<String, Object>>) list;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static String trimSlash(String s) {
        return s.startsWith("/") ? s.substring(1) : s;
    }

    private String newToken(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }

    /** Query parameters, then the body: a JSON object or a form. Non-string JSON values as JSON text. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), p);
        String body = readBody(exchange.getRequestBody()).trim();
        if (body.startsWith("{")) {
            Object parsed = Json.parse(body);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
                Object value = e.getValue();
                if (value != null) {
                    p.put(String.valueOf(e.getKey()), value instanceof String ? (String) value : Json.write(value));
                }
            }
        } else if (body.contains("=")) {
            readForm(body, p);
        } else if (!body.isEmpty()) {
            p.put("body", body);
        }
        return p;
    }

    private static void readForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
