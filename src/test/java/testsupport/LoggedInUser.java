/*
 * Sets up the app as bound and logged in against an IdentityServer in two stages. bind reads the
 * server's binding QR, follows its link, decrypts the enterprise data and stores it. login calls
 * bind, sends the app's own login request through Volley, waits for the answer with waitFor and
 * stores the user, token, admin flag and secret. waitFor drives the Robolectric main looper, where
 * Volley delivers its callbacks, so tests that wait on app work use it too.
 */
package testsupport;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.utils.JzytJin;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import identityserver.IdentityServer;
import unnamed.AesUtils;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.DeviceIdUtils;
import unnamed.DeviceStateChecker;
import unnamed.GsonUtils;
import unnamed.HttpUrlPrefs;
import unnamed.JsonPostRequest;
import unnamed.SplashStore;
import unnamed.UuidGenerator;
import unnamed.VolleyProvider;
import unnamed.VpnConfigStore;

/**
 * A bound, logged-in user for screen tests: the company's data is read from the server's binding
 * QR and kept as the app's binding does (QrScanHandler.saveScanData), then the user logs in with
 * the app's own login request and the answer is kept as LoginFragmentTwo.onLoginSuccess keeps it.
 */
public final class LoggedInUser {

    private LoggedInUser() {
    }

    public static LoginResponse login(IdentityServer server, String username, String password) throws Exception {
        Context context = MelteRaApplication.getAppContext();
        bind(server, context);
        // A one-element array lets the anonymous listener hand the response out, since a captured
        // local must be effectively final.
        final LoginResponse[] answer = new LoginResponse[1];
        // The enterprise id comes from the scan data that bind has just saved, so bind must run
        // first.
        VolleyProvider.getQueue(context).add(new JsonPostRequest<>(ApiConfig.loginUrl + "?_enterprise_id="
                + AppPrefs.getScanData(context).enterpriseId, LoginResponse.class,
                ApiConfig.loginParams(username, password, AppPrefs.getScanData(context).enterpriseId),
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        answer[0] = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        throw new AssertionError("login failed: " + error);
                    }
                }));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        LoginResponse response = answer[0];
        IDPUser user = response.userInfo;
        DeviceStateChecker.setLoggedIn(context, true);
        UserLoginAndLockManager lockManager = new UserLoginAndLockManager(context);
        // Deleting all stored user data before adding this user leaves a single user entry,
        // whatever an earlier test left.
        lockManager.delAllUserData();
        lockManager.addUser(user.userId);
        AppPreferences.putBoolean(context, "islogin_status", true);
        IDPUser.storeIDPUserInfo(context, user);
        IDPUser.storeBindUsername(context, user.userId);
        // token_time records when the token was stored, as the current time in milliseconds.
        AppPreferences.putLong(context, "token_time", System.currentTimeMillis());
        AccessTokenDto.storeAccessTokenDtoInfo(context, response.accessTokenDto);
        LoginResponse.storeIsAdmin(context, response.isAdmin());
        // The app's first start (VersionChangeUtils.migrateEncryptedData) made the key the secret is stored with.
        if (AppPreferences.getString(context, "uuid").isEmpty()) {
            AppPreferences.putString(context, "uuid", UuidGenerator.generate());
            AppPreferences.putBoolean(context, "isEncryptData", true);
        }
        LoginResponse.storeNewSecret(context, response.secret);
        return response;
    }

    public static void bind(IdentityServer server, Context context) throws Exception {
        // The QR text is JSON whose info field is AES-decrypted with its own authKey to reach the
        // JSON that holds qrCodeLinkUrl.
        JSONObject qr = new JSONObject(server.bindingQrText());
        String link = new JSONObject(AesUtils.decrypt(qr.getString("info"), qr.getString("authKey")))
                .getString("qrCodeLinkUrl");
        // The linked page is again JSON with info and authKey, but here the key that decrypts info
        // comes from JzytJin.getValueData applied to authKey.
        JSONObject page = new JSONObject(get(link));
        String json = AesUtils.decrypt(page.getString("info"), new JzytJin().getValueData(page.getString("authKey")));
        // The decrypted JSON maps onto ScanData, whose fields are then saved one by one.
        // enterpriseHost becomes the enterprise name and both the HTTP URL and the base URL.
        ScanData scanData = GsonUtils.fromJson(json, ScanData.class);
        AppPrefs.saveAppKey(context, scanData.appKey);
        AppPrefs.saveAppSecret(context, scanData.appSecret);
        AppPrefs.saveLoginType(context, scanData.loginType);
        ApiConfig.setEnterpriseName(scanData.enterpriseHost);
        HttpUrlPrefs.setHttpUrl(context, scanData.enterpriseHost);
        HttpUrlPrefs.setHttpBaseUrl(context, scanData.enterpriseHost);
        AppPrefs.saveScanData(context, scanData);
        AppPrefs.savePkiCode(context, scanData.pkiCode);
        AppPrefs.setBound(context, true);
        VpnConfigStore.setVpnFinished(context, true);
        // The guide was seen on this version, so the main screen does not route to it.
        SplashStore.setGuidePage(context, DeviceIdUtils.getVersionCode(context));
    }

    /**
     * Fetches a URL and returns the whole body. The \A delimiter makes the Scanner return the
     * entire stream as one token, and an empty body would throw NoSuchElementException.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms after the call starts. A condition already true returns after a
        // single looper idle, without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs callbacks posted to the main looper, such as Volley deliveries, and the
            // 20 ms sleep gives background threads time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle runs anything posted while the condition was being met, so the caller
        // continues from a settled main thread.
        ShadowLooper.idleMainLooper();
    }
}
