/*
 * Login reply fields, plus static helpers that keep login-related values in one private
 * SharedPreferences file. The helpers work without an instance. storeSecret and getSecret handle
 * the secret as given, and storeIsAdmin and getAdminKey handle the admin flag. storeNewSecret and
 * getNewSecret pass their value through AesCipher2 on the way in and out. deleteData removes all
 * three keys.
 */
package com.meltera.enterprisetwo.net.response;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;

import java.io.Serializable;

import unnamed.AesCipher2;
import unnamed.Logger2;

public class LoginResponse extends BaseResponse implements Serializable {

    public static final String NEWSECRET_KEY = "newsecret_key";
    public static final String ADMIN_KEY = "admin_key";
    public static final String SECRET_KEY = "secret_key";
    private static final String SECRET_SP = "secret_sp";

    /**
     * Read through isAdmin. The flag kept in preferences is handled separately by storeIsAdmin and
     * getAdminKey.
     */
    private boolean admin;

    public boolean needModifyPwd;
    public PResponse authKeyDto;
    public IDPUser userInfo;
    public String deviceAuthorizationUuid;
    public String serverTime;
    public AccessTokenDto accessTokenDto;
    public String secret;

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Putting null under a key removes it. Afterwards getSecret returns null, getAdminKey returns
     * false, and getNewSecret passes null to AesCipher2.decrypt.
     */
    public static void deleteData(Context context) {
        context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).edit()
            .putString(SECRET_KEY, null)
            .putString(ADMIN_KEY, null)
            .putString(NEWSECRET_KEY, null).apply();
    }

    /**
     * Exposes the raw store, so callers can read keys directly or register change listeners.
     */
    public static SharedPreferences getLoginSp(Context context) {
        return context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored.
     */
    public static String getSecret(Context context) {
        return context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).getString(
            SECRET_KEY, null);
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean getAdminKey(Context context) {
        return context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).getBoolean(ADMIN_KEY,
            false);
    }

    /**
     * Stores the value unchanged, unlike storeNewSecret, which runs it through AesCipher2 first.
     */
    public static void storeSecret(Context context, String secret) {
        context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).edit().
            putString(SECRET_KEY, secret).apply();
    }

    public static void storeIsAdmin(Context context, boolean isAdmin) {
        Logger2.debug("TAG", "isAdmin-->" + isAdmin);
        context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).edit().
            putBoolean(ADMIN_KEY, isAdmin).apply();
    }

    public static void storeNewSecret(Context context, String newSecret) {
        context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).edit().
            putString(NEWSECRET_KEY, AesCipher2.encrypt(newSecret)).apply();
    }

    /**
     * Pairs with storeNewSecret. The stored text is the AesCipher2 output, so reading
     * NEWSECRET_KEY directly yields the encrypted form.
     */
    public static String getNewSecret(Context context) {
        return AesCipher2
            .decrypt(context.getSharedPreferences(SECRET_SP, Context.MODE_PRIVATE).getString(
                NEWSECRET_KEY, null));
    }
}
