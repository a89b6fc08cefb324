package testsupport;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.response.LoginResponse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.DeviceStateChecker;
import unnamed.HttpUrlPrefs;
import unnamed.JsonPostRequest;
import unnamed.VolleyProvider;

/**
 * A device bound to the stand-in server's company (stored as BindDeviceActivity stores a scanned
 * company) with zhangsan logged in: the login request the app sends, its answer stored as
 * LoginFragmentTwo.onLoginSuccess stores it.
 */
public final class PushSession {

    private PushSession() {
    }

    public static LoginResponse bindAndLogin(TestServer rule) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScanData scanData = new ScanData();
        scanData.enterpriseHost = rule.server.getBaseUrl();
        scanData.appKey = "xinghe-mobile";
        scanData.appSecret = "s3cr3t-xinghe-mobile";
        scanData.enterpriseId = "xinghe";
        scanData.enterpriseFullName = "星河科技有限公司";
        scanData.enterpriseShortName = "星河科技";
        scanData.loginType = "U_P";
        scanData.logoUrl = rule.server.getBaseUrl() + "/public/image/logo.png";
        AppPrefs.saveAppKey(context, scanData.appKey);
        AppPrefs.saveAppSecret(context, scanData.appSecret);
        AppPrefs.saveLoginType(context, scanData.loginType);
        ApiConfig.serverUrl = scanData.enterpriseHost;
        HttpUrlPrefs.setHttpUrl(context, scanData.enterpriseHost);
        HttpUrlPrefs.setHttpBaseUrl(context, scanData.enterpriseHost);
        AppPrefs.saveScanData(context, scanData);
        AppPrefs.setFlag(context, true);
        ApiConfig.configureUrls(context, false);

        final LoginResponse[] answer = new LoginResponse[1];
        final VolleyError[] failure = new VolleyError[1];
        VolleyProvider.getQueue(context).add(new JsonPostRequest<>(ApiConfig.loginUrl + "?_enterprise_id=xinghe",
                LoginResponse.class, ApiConfig.loginParams("zhangsan", "Zs@123456", "xinghe"),
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        answer[0] = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failure[0] = error;
                    }
                }));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null || failure[0] != null;
            }
        });
        if (answer[0] == null) {
            throw new AssertionError("login failed: " + failure[0]);
        }
        LoginResponse login = answer[0];
        DeviceStateChecker.setLoggedIn(context, true);
        AppPreferences.putBoolean2(context, "islogin_status", true);
        IDPUser.storeIDPUserInfo(context, login.userInfo);
        IDPUser.storeBindUsername(context, login.userInfo.userId);
        AccessTokenDto.storeAccessTokenDtoInfo(context, login.accessTokenDto);
        LoginResponse.storeIsAdmin(context, login.isAdmin());
        LoginResponse.storeNewSecret(context, login.secret);
        return login;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
