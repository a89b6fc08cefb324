/*
 * Builds every enterprise-server URL, the Authorization headers and the form parameter maps that
 * requests send. URLs come from buildUrl, which joins getBaseUrl (serverUrl, or the HttpUrlPrefs
 * address when serverUrl is empty) with a path. The public URL fields are snapshots taken by
 * rebuildUrls at class load and again on setEnterpriseName and configureUrls. The get and build
 * methods recompute on every call. serverUrl is shared mutable static state, so the snapshots
 * follow a change to it only after one of those two calls. Each parameter method returns a new
 * HashMap the caller may extend.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints, headers and request bodies of the enterprise server. Every URL is the stored server
 * address (serverUrl, else the one kept in HttpUrlPrefs) plus a path; no host is fixed here.
 * The static URL fields are rebuilt by configureUrls and setEnterpriseName.
 */
public class ApiConfig {

    // Paths already used elsewhere in the app.
    public static final String CAPTCHA_LOGIN_PATH = "/public/mobile/captcha/login";
    public static final String REFRESH_LOGIN_PATH = "/public/mobile/login/refresh";
    public static final String SEND_CAPTCHA_PATH = "/public/mobile/send/captcha";
    public static final String QR_SCAN_SUBMIT_PATH = "/api/enterprise/mobile/qr_scan_submit";
    public static final String QR_SCAN_CONFIRM_PATH = "/api/enterprise/mobile/qr_scan_confirm";
    public static final String ONE_TIME_LOGIN_PATH = "/api/enterprise/mobile/onetimelogin";

    // Paths of this app's own endpoints.
    public static final String LOGIN_PATH = "/api/enterprise/mobile/login";
    public static final String LOGOUT_PATH = "/api/enterprise/mobile/logout";
    public static final String USER_INFO_PATH = "/api/enterprise/mobile/user/info";
    public static final String DEVICE_PATH = "/api/enterprise/mobile/device";
    public static final String DEVICE_AUTHORIZATION_PATH = "/api/enterprise/mobile/device/authorization/";
    public static final String NEW_DEVICE_CONFIRM_PATH = "/api/enterprise/mobile/device/authorization/confirm";
    public static final String APPLY_DEVICE_PATH = "/api/enterprise/mobile/device/apply";
    public static final String BIND_DEVICE_PATH = "/api/enterprise/mobile/device/bind";
    public static final String FEEDBACK_PATH = "/api/enterprise/mobile/feedback";
    public static final String INVITE_PATH = "/api/enterprise/mobile/invite/email";
    public static final String INVITE_QR_CODE_PATH = "/api/enterprise/mobile/invite/qr_code";
    public static final String PUSH_CONFIRM_PATH = "/api/enterprise/mobile/push/confirm";
    public static final String QR_CODE_CONFIRM_PATH = "/api/enterprise/mobile/qr_code/confirm";
    public static final String VALIDATE_PWD_PATH = "/api/enterprise/mobile/password/validate";
    public static final String CAPTCHA_CHECK_PATH = "/api/enterprise/mobile/captcha/check";
    public static final String ANNOUNCEMENT_PATH = "/api/enterprise/mobile/announcements";
    public static final String APPLICATION_LIST_PATH = "/api/enterprise/mobile/applications";
    public static final String BOOKMARK_LIST_PATH = "/api/enterprise/mobile/bookmarks";
    public static final String ENTERPRISE_SETTING_PATH = "/api/enterprise/mobile/enterprise/setting";
    public static final String PROFILE_PATH = "/api/enterprise/mobile/enterprise/profile/";
    public static final String COMPANY_INFO_PATH = "/api/enterprise/mobile/enterprise/base_info";
    public static final String CHECK_ANDROID_VERSION_PATH = "/api/enterprise/mobile/version/android/check";
    public static final String IDP_VERSION_PATH = "/api/enterprise/mobile/version/android";
    public static final String OTP_NETWORK_APP_PATH = "/api/enterprise/mobile/otp/network_apps";
    public static final String OTP_USER_PATH = "/api/enterprise/mobile/otp/users";
    public static final String FORGOT_PASSWORD_SEND_CODE_PATH = "/api/enterprise/mobile/forgot_password/send_code";
    public static final String FORGOT_PASSWORD_VERIFY_CODE_PATH = "/api/enterprise/mobile/forgot_password/verify_code";
    public static final String FACE_PATH = "/api/enterprise/mobile/face";

    // Paths callers append to a host of their own.
    public static final String modifyPasswordPath = "/api/enterprise/mobile/password/modify";
    public static final String submitForgotPasswordPath = "/api/enterprise/mobile/forgot_password/submit";
    public static final String oneTimeLoginPlatformPath = "/api/enterprise/mobile/onetimelogin/platform";
    public static final String verifyInviteQrCodePath = "/api/enterprise/mobile/invite/qr_code/verify";
    /**
     * This is the only path of its group used in this class: getSubmitInviteQrCodeUrl appends it
     * to a host the caller gives, without trimming slashes.
     */
    public static final String submitInviteQrCodePath = "/api/enterprise/mobile/invite/qr_code/submit";

    /** The enterprise server address, set from the scanned enterprise host. */
    public static String serverUrl = "";

    /**
     * These snapshots are filled by rebuildUrls from the base address at that moment. They do not
     * follow later changes to serverUrl or to the stored address until setEnterpriseName or
     * configureUrls runs again.
     */
    public static String loginUrl;
    public static String refreshLoginUrl;
    public static String logoutUrl;
    public static String userInfoUrl;
    public static String deviceUrl;
    public static String deviceAuthorizationUrl;
    public static String newDeviceConfirmUrl;
    public static String faceCheckUrl;
    public static String feedbackUrl;
    public static String inviteUrl;
    public static String oneTimeLoginUrl;
    public static String qrCodeConfirmUrl;
    public static String PUSH_CONFIRM_URL;

    static {
        // Runs once at class load, after serverUrl has been set to "", because field initialisers
        // and static blocks run in textual order. The first snapshot therefore comes from the
        // stored address, or is bare paths such as "/api/enterprise/mobile/login" when there is no
        // application context yet.
        rebuildUrls();
    }

    /** The server address without a trailing slash: serverUrl, else the stored one. */
    public static String getBaseUrl() {
        String base = serverUrl;
        // An empty or null serverUrl falls back to the address stored through HttpUrlPrefs, read
        // with the application context; without a context the base is empty.
        if (TextUtils.isEmpty(base)) {
            Context context = MelteRaApplication.getAppContext();
            base = context == null ? "" : HttpUrlPrefs.getHttpUrl(context);
        }
        // Covers a null stored address, so callers never receive null.
        if (base == null) {
            return "";
        }
        // Strips every trailing slash, so an address ending in "//" yields the same base as one
        // with none, and a path can always be joined with a single slash.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    public static String buildUrl(String path) {
        if (path == null) {
            path = "";
        }
        // Absolute http or https URLs pass through unchanged. A null path is treated as empty and
        // yields the base alone.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Keeps exactly one slash between base and path: "user/info" becomes "/user/info" before
        // joining, "/user/info" is kept as it is, and an empty path adds nothing. With an empty
        // base the result is the path alone.
        return getBaseUrl() + (path.startsWith("/") || path.isEmpty() ? path : "/" + path);
    }

    /** Takes a stored server address (when one is given) and rebuilds the URL fields from it. */
    public static void setEnterpriseName(String url) {
        // An empty or null url keeps the current serverUrl, yet the URLs are still rebuilt; if
        // serverUrl is empty, they pick up whatever address HttpUrlPrefs holds now.
        if (!TextUtils.isEmpty(url)) {
            serverUrl = url;
        }
        rebuildUrls();
    }

    /**
     * Rebuilds the URL fields. A demo login uses the demo server, kept as "demo_login_url" for the
     * main screen's next start.
     */
    public static void configureUrls(Context context, boolean demoLogin) {
        // Only a demo login with a context switches serverUrl. A normal login leaves serverUrl as
        // it is, so any earlier demo or enterprise address stays the base for the rebuild.
        if (demoLogin && context != null) {
            serverUrl = getDemoServerUrl();
            AppPreferences.putString(context, "demo_login_url", serverUrl);
        }
        rebuildUrls();
    }

    /** The demo server: the system property "demo.login.url" when set, else the fixed one. */
    public static String getDemoServerUrl() {
        return System.getProperty("demo.login.url", "https://sandbox.example");
    }

    private static void rebuildUrls() {
        loginUrl = buildUrl(LOGIN_PATH);
        refreshLoginUrl = buildUrl(REFRESH_LOGIN_PATH);
        logoutUrl = buildUrl(LOGOUT_PATH);
        userInfoUrl = buildUrl(USER_INFO_PATH);
        deviceUrl = buildUrl(DEVICE_PATH);
        deviceAuthorizationUrl = buildUrl(DEVICE_AUTHORIZATION_PATH);
        newDeviceConfirmUrl = buildUrl(NEW_DEVICE_CONFIRM_PATH);
        // faceCheckUrl is FACE_PATH plus "/detect"; the face person endpoints further down are
        // built per call instead.
        faceCheckUrl = buildUrl(FACE_PATH + "/detect");
        feedbackUrl = buildUrl(FEEDBACK_PATH);
        inviteUrl = buildUrl(INVITE_PATH);
        oneTimeLoginUrl = buildUrl(ONE_TIME_LOGIN_PATH);
        qrCodeConfirmUrl = buildUrl(QR_CODE_CONFIRM_PATH);
        PUSH_CONFIRM_URL = buildUrl(PUSH_CONFIRM_PATH);
    }

    // ---- URL getters (built from the current server address on each call) ----

    public static String getCaptchaLoginUrl() {
        // Unlike the snapshot fields, each getter from here on calls buildUrl afresh, so it always
        // reflects the current serverUrl or stored address.
        return buildUrl(CAPTCHA_LOGIN_PATH);
    }

    public static String getSendCaptchaUrl() {
        return buildUrl(SEND_CAPTCHA_PATH);
    }

    public static String getCaptchaCheckUrl() {
        return buildUrl(CAPTCHA_CHECK_PATH);
    }

    public static String getQrScanSubmitUrl() {
        return buildUrl(QR_SCAN_SUBMIT_PATH);
    }

    public static String getQrScanConfirmUrl() {
        return buildUrl(QR_SCAN_CONFIRM_PATH);
    }

    public static String getValidatePwdUrl() {
        return buildUrl(VALIDATE_PWD_PATH);
    }

    public static String getApplyDeviceUrl() {
        return buildUrl(APPLY_DEVICE_PATH);
    }

    public static String getBindDeviceUrl() {
        return buildUrl(BIND_DEVICE_PATH);
    }

    public static String getAnnouncementListUrl() {
        return buildUrl(ANNOUNCEMENT_PATH);
    }

    public static String getAnnouncementReadAllUrl() {
        return buildUrl(ANNOUNCEMENT_PATH + "/read_all");
    }

    public static String getAnnouncementReadUrl(String uuid) {
        // For uuid u the path is ANNOUNCEMENT_PATH + "/u/read"; the uuid goes into the path
        // exactly as given.
        return buildUrl(ANNOUNCEMENT_PATH + "/" + uuid + "/read");
    }

    public static String getApplicationListUrl() {
        return buildUrl(APPLICATION_LIST_PATH);
    }

    public static String getBookmarkListUrl() {
        return buildUrl(BOOKMARK_LIST_PATH);
    }

    public static String getEnterpriseSettingUrl() {
        return buildUrl(ENTERPRISE_SETTING_PATH);
    }

    /** The enterprise is appended by the caller. */
    public static String getProfileUrl() {
        return buildUrl(PROFILE_PATH);
    }

    public static String getCompanyInfoUrl(String host, String enterpriseId) {
        // A non-empty host replaces the configured base; a null or empty host falls back to
        // getBaseUrl. Trailing slashes are stripped in either case.
        String base = TextUtils.isEmpty(host) ? getBaseUrl() : host;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Joins directly rather than through buildUrl and appends a query. The id is form-encoded,
        // so "a b" becomes "a+b", and a null id becomes an empty value.
        return base + COMPANY_INFO_PATH + "?enterpriseId=" + encode(enterpriseId);
    }

    public static String getCheckAndroidVersionUrl() {
        return buildUrl(CHECK_ANDROID_VERSION_PATH);
    }

    public static String getIdpVersionUrl() {
        return buildUrl(IDP_VERSION_PATH);
    }

    public static String getOtpNetworkAppListUrl() {
        return buildUrl(OTP_NETWORK_APP_PATH);
    }

    public static String getOtpNetworkAppAddUrl() {
        return buildUrl(OTP_NETWORK_APP_PATH + "/add");
    }

    public static String getOtpNetworkAppRemoveUrl() {
        return buildUrl(OTP_NETWORK_APP_PATH + "/remove");
    }

    public static String getOtpUserListUrl() {
        return buildUrl(OTP_USER_PATH);
    }

    public static String getRemoveOtpUserUrl() {
        return buildUrl(OTP_USER_PATH + "/remove");
    }

    public static String getSendForgotPasswordCodeUrl() {
        return buildUrl(FORGOT_PASSWORD_SEND_CODE_PATH);
    }

    public static String getVerifyForgotPasswordCodeUrl() {
        return buildUrl(FORGOT_PASSWORD_VERIFY_CODE_PATH);
    }

    public static String getInviteQrCodeUrl() {
        return buildUrl(INVITE_QR_CODE_PATH);
    }

    /** The invite QR code carries its own enterprise host. */
    public static String getSubmitInviteQrCodeUrl(String host) {
        // The host is joined as given, without trimming and without falling back to the base
        // address.
        return host + submitInviteQrCodePath;
    }

    public static String buildFaceCreateUrl(String name, List<String> faceIds) {
        // faceIds are joined with commas before encoding, so ["1","2"] is sent as faceIds=1%2C2.
        // The name is encoded too, and a null name becomes empty.
        return buildUrl(FACE_PATH + "/person/create") + "?name=" + encode(name)
                + "&faceIds=" + encode(TextUtils.join(",", faceIds));
    }

    public static String buildFaceDeleteUrl(String name) {
        return buildUrl(FACE_PATH + "/person/delete") + "?name=" + encode(name);
    }

    public static String buildFaceGetUrl(String name) {
        return buildUrl(FACE_PATH + "/person") + "?name=" + encode(name);
    }

    public static String buildFaceMatchUrl(String name, String faceId) {
        return buildUrl(FACE_PATH + "/person/match") + "?name=" + encode(name) + "&faceId=" + encode(faceId);
    }

    private static String encode(String value) {
        try {
            // Form-encodes in UTF-8, turning a space into "+" and a comma into "%2C"; null becomes
            // an empty string, so no query parameter reads "null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this raw fallback is not reached in
            // practice.
            return value;
        }
    }

    // ---- Headers ----

    /** "Authorization: bearer &lt;stored access token&gt;". */
    public static Map<String, String> getBearerHeader() {
        Map<String, String> headers = new HashMap<>();
        Context context = MelteRaApplication.getAppContext();
        // Reads the token through the application context on each call, so a token saved after
        // login is used by the next header.
        AccessTokenDto dto = context == null ? null : AccessTokenDto.getAccessTokenDto(context);
        // With no context, no stored token or a null token, the header is still sent, carrying
        // "bearer " with nothing after it.
        headers.put("Authorization", "bearer " + (dto == null || dto.accessToken == null ? "" : dto.accessToken));
        return headers;
    }

    public static Map<String, String> basicAuthHeader(String username, String password) {
        Map<String, String> headers = new HashMap<>();
        // Standard HTTP Basic credentials: "user:pass" is Base64-encoded with NO_WRAP, because a
        // trailing line break would corrupt the header value.
        String pair = username + ":" + password;
        String encoded;
        try {
            encoded = Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset, reached only if UTF-8 were
            // unavailable.
            encoded = Base64.encodeToString(pair.getBytes(), Base64.NO_WRAP);
        }
        headers.put("Authorization", "Basic " + encoded);
        return headers;
    }

    // ---- Request bodies ----

    private static Map<String, String> deviceParams() {
        // Base map for every request that identifies this device. Each call makes a new map, so
        // the keys that loginParams and the others add never leak into another request.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", DeviceInfoUtils.getDeviceId());
        params.put("deviceName", DeviceInfoUtils.getDeviceModel());
        params.put("pushRegistrationId", DeviceInfoUtils.getPushRegistrationId());
        params.put("type", "ANDROID");
        return params;
    }

    public static Map<String, String> loginParams(String username, String password, String enterpriseId) {
        Map<String, String> params = deviceParams();
        params.put("username", username);
        params.put("password", password);
        params.put("enterpriseId", enterpriseId);
        return params;
    }

    /** The demo server decides the demo account; the request names only the device. */
    public static Map<String, String> demoLoginParams() {
        Map<String, String> params = deviceParams();
        params.put("loginType", "DEMO");
        return params;
    }

    public static Map<String, String> adminParams(String username, String enterpriseId) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("enterpriseId", enterpriseId);
        return params;
    }

    public static Map<String, String> captchaLoginParams(String username, String captcha, String enterpriseId) {
        Map<String, String> params = deviceParams();
        params.put("username", username);
        params.put("captcha", captcha);
        params.put("enterpriseId", enterpriseId);
        return params;
    }

    public static Map<String, String> refreshTokenParams(String clientId, String clientSecret, String refreshToken) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("refreshToken", refreshToken);
        return params;
    }

    public static Map<String, String> logoutParams(String pushRegistrationId) {
        Map<String, String> params = new HashMap<>();
        params.put("pushRegistrationId", pushRegistrationId);
        return params;
    }

    /** Cancelling a pending device authorisation carries the current access token. */
    public static Map<String, String> tokenParams() {
        Map<String, String> params = new HashMap<>();
        Context context = MelteRaApplication.getAppContext();
        AccessTokenDto dto = context == null ? null : AccessTokenDto.getAccessTokenDto(context);
        // With no context or no stored token, the value is an empty string.
        params.put("accessToken", dto == null ? "" : dto.accessToken);
        return params;
    }

    public static Map<String, String> deviceInfoParams(String deviceId) {
        Map<String, String> params = deviceParams();
        // Replaces this device's id from deviceParams with the given one and keeps the other
        // device fields, so the body pairs that id with this phone's model and push id.
        params.put("deviceId", deviceId);
        return params;
    }

    public static Map<String, String> enterpriseIdParams(String enterpriseId) {
        Map<String, String> params = new HashMap<>();
        params.put("enterpriseId", enterpriseId);
        return params;
    }

    public static Map<String, String> masterPasswordParams(String masterPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("masterPassword", masterPassword);
        return params;
    }

    public static Map<String, String> messageParams(String email, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("message", message);
        return params;
    }

    public static Map<String, String> oneTimeLoginParams(String qrContent) {
        Map<String, String> params = new HashMap<>();
        params.put("qrContent", qrContent);
        return params;
    }

    public static Map<String, String> socialLoginParams(String qrContent, String jwt, String secret, String username) {
        Map<String, String> params = new HashMap<>();
        params.put("qrContent", qrContent);
        params.put("jwt", jwt);
        params.put("secret", secret);
        params.put("username", username);
        return params;
    }

    public static Map<String, String> verifyCodeParams(String verifyCode) {
        Map<String, String> params = new HashMap<>();
        params.put("verifyCode", verifyCode);
        return params;
    }

    public static Map<String, String> verifyCodeResultParams(String verifyCode, String result) {
        // Starts from the verifyCode map and adds the result, so both keys go into one body.
        Map<String, String> params = verifyCodeParams(verifyCode);
        params.put("result", result);
        return params;
    }

    public static Map<String, String> deviceAuthorizationParams(String deviceAuthorizationUuid, String result) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceAuthorizationUuid", deviceAuthorizationUuid);
        params.put("result", result);
        return params;
    }

    public static Map<String, String> faceImageParams(String imageBase64) {
        Map<String, String> params = new HashMap<>();
        params.put("image", imageBase64);
        return params;
    }
}
