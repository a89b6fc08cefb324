/*
 * Exchanges the stored refresh token for a new access token; on success it saves the token and
 * calls back so the caller can repeat its request. A null response, a nonzero errorNumber or a
 * Volley error instead deletes the stored token, opens the login screen, marks the device inactive
 * and sets islogin_status to false. A single instance, created lazily, is shared, and it holds no
 * per-request state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.response.RefreshATResponse;

public class TokenRefresher {

    private static TokenRefresher instance;

    /**
     * Called only after a new token has been saved; it is never called on failure or when
     * credentials are missing, so the caller gets no notice in those cases.
     */
    public interface TokenRefreshCallback{
        void onRefreshed();
    }

    private TokenRefresher() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static TokenRefresher getInstance() {
        if (instance == null) {
            instance = new TokenRefresher();
        }
        return instance;
    }

    public void refreshAccessToken(final Context context, final TokenRefresher.TokenRefreshCallback callback) {
        String urlRefresh = "";
        final String client_id;
        final String client_secret;
        // One specific user id uses fixed client credentials and the bare refresh URL; every other
        // user uses the stored client id and secret and a URL carrying enterprise id and client id
        // query parameters.
        if ("683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
            client_id = "YOUR_CLIENT_ID";
            client_secret = "YOUR_CLIENT_SECRET";
            urlRefresh = ApiConfig.refreshLoginUrl;
        } else {
            client_id = AppPrefs.getClientId(MelteRaApplication.getAppContext());
            client_secret = AppPrefs.getClientSecret(MelteRaApplication.getAppContext());
            String enterpriseId = AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext()).enterpriseId;
            urlRefresh = ApiConfig.refreshLoginUrl + "?_enterprise_id=" + enterpriseId + "&client_id=" + client_id;
        }
        // When either credential is empty, the method returns with no request and no callback, and
        // the stored token is left unchanged.
        if (TextUtils.isEmpty(client_id) || TextUtils.isEmpty(client_secret)) {
            return;
        }
        final AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        Logger2.log("RefreshTokenUtils", "NetService.GET_ACCESS_TOKEN_BY_REFRESH=" + ApiConfig.refreshLoginUrl + "==urlRefresh==" + urlRefresh);
        final RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        JsonPostRequest request = new JsonPostRequest<>(urlRefresh, RefreshATResponse.class,
                ApiConfig.refreshTokenParams(client_id, client_secret, accessTokenDto.refreshToken), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                RefreshATResponse res = (RefreshATResponse) response;
                // A null response runs the same logout steps as other failures, except that it
                // opens the login screen through launchLogin instead of launchLoginCentered.
                if (res == null) {
                    AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                    AccountActivity.launchLogin(IDPMainActivity.instance2);
                    DeviceStateChecker.setActive(MelteRaApplication.getAppContext(), false);
                    AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "islogin_status", false);
                    return;
                }
                Logger2.log("RefreshTokenUtils", "onResponse;token1-->失效了。。。" + response.toString() + ";res.errorNumber=" + res.errorNumber);
                switch (res.errorNumber) {
                    case 0:
                        // The refresh time and the new token are both saved before the callback
                        // runs, so a retried request reads the new token.
                        AppPreferences.putLong(MelteRaApplication.getAppContext(), "token_time", System.currentTimeMillis());
                        AccessTokenDto.storeAccessTokenDtoInfo(MelteRaApplication.getAppContext(), res.getAccessTokenDto());
                        callback.onRefreshed();
                        break;
                    default:
                        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                        AccountActivity.launchLoginCentered(IDPMainActivity.instance2);
                        DeviceStateChecker.setActive(MelteRaApplication.getAppContext(), false);
                        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "islogin_status", false);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.log("RefreshTokenUtils", "onErrorResponse;token1-->失效了。。。" + error.getMessage());
                AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                AccountActivity.launchLoginCentered(IDPMainActivity.instance2);
                DeviceStateChecker.setActive(MelteRaApplication.getAppContext(), false);
                AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "islogin_status", false);
            }
        });
        request.setTag("RefreshTokenUtils");
        // The helper applies its retry policy, so the error listener runs only after Volley's
        // retries are used up.
        RequestRetryHelper.setDefaultRetryPolicy(request);
        queue.add(request);
    }
}
