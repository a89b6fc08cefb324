package com.meltera.enterprisetwo.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The logged-in user as the server sends it (LoginResponse.userInfo), plus static helpers over the
 * idp_user_sp preferences file. The bind username is the user id the device's lock and
 * certificate records are kept under; it outlives a logout.
 */
public class IDPUser implements Serializable {

    private static final String IDP_USER_SP = "idp_user_sp";
    private static final String USER_INFO_KEY = "idp_user_info";
    /**
     * BaseActivity and BaseFragment listen for changes of this key.
     */
    private static final String USERNAME_KEY = "username_key";
    private static final String BIND_USERNAME_KEY = "bind_username";

    public String userId;
    public String username;
    public String fullName;
    public String phone;
    public boolean realNameFlag;

    public static SharedPreferences getIDPUserSp(Context context) {
        return context.getSharedPreferences(IDP_USER_SP, Context.MODE_PRIVATE);
    }

    /**
     * Never null; before a login every field is unset.
     */
    public static IDPUser getIDPUser(Context context) {
        String json = getIDPUserSp(context).getString(USER_INFO_KEY, null);
        IDPUser user = null;
        if (!TextUtils.isEmpty(json)) {
            user = new Gson().fromJson(json, IDPUser.class);
        }
        return user == null ? new IDPUser() : user;
    }

    /**
     * A null user writes nothing.
     */
    public static void storeIDPUserInfo(Context context, IDPUser user) {
        if (user == null) {
            return;
        }
        getIDPUserSp(context).edit()
            .putString(USER_INFO_KEY, new Gson().toJson(user))
            .putString(USERNAME_KEY, user.username)
            .apply();
    }

    /**
     * Removes the user info; the bind username stays.
     */
    public static void deleteIDPUserInfo(Context context) {
        getIDPUserSp(context).edit().remove(USER_INFO_KEY).remove(USERNAME_KEY).apply();
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getIDPUser(context).userId);
    }

    public static String getBindUsername(Context context) {
        return getIDPUserSp(context).getString(BIND_USERNAME_KEY, "");
    }

    public static void storeBindUsername(Context context, String bindUsername) {
        getIDPUserSp(context).edit().putString(BIND_USERNAME_KEY, bindUsername).apply();
    }

    /**
     * The user uuid of the VPN account whose certificate was fetched: the certificate's owner, whose
     * userId the VPN screens and the SMS login read.
     */
    public static void storeUserUuid(Context context, String userUuid) {
        IDPUser user = getIDPUser(context);
        user.userId = userUuid;
        getIDPUserSp(context).edit().putString(USER_INFO_KEY, new Gson().toJson(user)).apply();
    }
}
