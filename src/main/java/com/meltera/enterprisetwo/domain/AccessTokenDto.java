package com.meltera.enterprisetwo.domain;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The access and refresh token the server hands out at login and refresh, plus static helpers
 * over the access_token_sp preferences file. Serializable because it rides inside LoginResponse.
 */
public class AccessTokenDto implements Serializable {

    private static final String ACCESS_TOKEN_SP = "access_token_sp";
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";
    public static final String FIRST_LOGIN_KEY = "first_login";
    public static final String SERVER_TIME_KEY = "server_time";

    public String accessToken;
    public String refreshToken;

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(ACCESS_TOKEN_SP, Context.MODE_PRIVATE);
    }

    /**
     * A null dto writes nothing.
     */
    public static void storeAccessTokenDtoInfo(Context context, AccessTokenDto dto) {
        if (dto == null) {
            return;
        }
        getSp(context).edit()
            .putString(ACCESS_TOKEN_KEY, dto.accessToken)
            .putString(REFRESH_TOKEN_KEY, dto.refreshToken)
            .apply();
    }

    /**
     * Never null. Before a login, or after deleteAccessTokenDtoInfo, both tokens are null.
     */
    public static AccessTokenDto getAccessTokenDto(Context context) {
        SharedPreferences sp = getSp(context);
        AccessTokenDto dto = new AccessTokenDto();
        dto.accessToken = sp.getString(ACCESS_TOKEN_KEY, null);
        dto.refreshToken = sp.getString(REFRESH_TOKEN_KEY, null);
        return dto;
    }

    /**
     * The stored tokens under the names a web app expects in its query string.
     */
    public static Map<String, String> getAccessToken(Context context) {
        AccessTokenDto dto = getAccessTokenDto(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put(ACCESS_TOKEN_KEY, dto.accessToken);
        map.put(REFRESH_TOKEN_KEY, dto.refreshToken);
        return map;
    }

    /**
     * Removes both tokens; the first-login flag and server time stay.
     */
    public static void deleteAccessTokenDtoInfo(Context context) {
        getSp(context).edit().remove(ACCESS_TOKEN_KEY).remove(REFRESH_TOKEN_KEY).apply();
    }

    public static void storeFirstLogin(Context context, boolean firstLogin) {
        getSp(context).edit().putBoolean(FIRST_LOGIN_KEY, firstLogin).apply();
    }

    public static void storeServerTime(Context context, String serverTime) {
        getSp(context).edit().putString(SERVER_TIME_KEY, serverTime).apply();
    }
}
