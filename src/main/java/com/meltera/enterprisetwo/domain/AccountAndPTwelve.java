package com.meltera.enterprisetwo.domain;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;

/**
 * An account and its P12 certificate (Base64 data and password), as the server sends it
 * (decrypted) and as UserLoginAndLockManager keeps it per user.
 */
public class AccountAndPTwelve {

    private static final String ACCOUNT_P12_SP = "account_p12_sp";
    private static final String ACCOUNT_P12_KEY = "account_p12";

    private String accountUuid;
    private String p12Data;
    private String p12Pwd;

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getP12Data() {
        return p12Data;
    }

    public void setP12Data(String p12Data) {
        this.p12Data = p12Data;
    }

    public String getP12Pwd() {
        return p12Pwd;
    }

    public void setP12Pwd(String p12Pwd) {
        this.p12Pwd = p12Pwd;
    }

    /**
     * The copy last kept by storeAccountAndP, or null when none was kept.
     */
    public static AccountAndPTwelve getAccountAndP(Context context) {
        String json = context.getSharedPreferences(ACCOUNT_P12_SP, Context.MODE_PRIVATE)
            .getString(ACCOUNT_P12_KEY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, AccountAndPTwelve.class);
    }

    /**
     * Keeps a copy of the current user's record from the lock database, so that it can be bound
     * again after the database was cleared.
     */
    public static void storeAccountAndP(Context context) {
        AccountAndPTwelve record = new UserLoginAndLockManager(context)
            .getAccountAndPTwelve(IDPUser.getIDPUser(context).userId);
        context.getSharedPreferences(ACCOUNT_P12_SP, Context.MODE_PRIVATE).edit()
            .putString(ACCOUNT_P12_KEY, new Gson().toJson(record)).apply();
    }
}
