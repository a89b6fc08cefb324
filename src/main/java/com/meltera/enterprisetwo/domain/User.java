package com.meltera.enterprisetwo.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The account and password kept for the master-password and trusted-device screens, in the
 * user_sp preferences file. Also the detail type of UserResponse.
 */
public class User {

    private static final String USER_SP = "user_sp";
    /**
     * BaseActivity and BaseFragment listen for changes of this key.
     */
    private static final String USERNAME_KEY = "username_key";
    private static final String PASSWORD_KEY = "password_key";

    public static SharedPreferences getUserSp(Context context) {
        return context.getSharedPreferences(USER_SP, Context.MODE_PRIVATE);
    }

    public static String getUserAccount(Context context) {
        return getUserSp(context).getString(USERNAME_KEY, "");
    }

    public static String getUserPassword(Context context) {
        return getUserSp(context).getString(PASSWORD_KEY, "");
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getUserAccount(context));
    }

    public static void deleteUserInfo(Context context) {
        getUserSp(context).edit().remove(USERNAME_KEY).remove(PASSWORD_KEY).apply();
    }
}
