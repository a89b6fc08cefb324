/*
 * Decides whether the app must be unlocked again and records that it is locked. isLockEnabled
 * reads the current user's lock type from the login-and-lock store, and setLocked writes a flag to
 * private preferences. The single instance has no fields, so callers in any context share it.
 */
package com.meltera.enterprisetwo.gestureutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;

/**
 * 应用锁状态：当前用户是否开启了解锁方式，以及应用是否处于锁定状态。
 */
public class LockPatternUtils {
    private static final String PREFS_NAME = "lock_pattern";
    private static final String KEY_LOCKED = "locked";
    private static LockPatternUtils instance;

    private LockPatternUtils() {
    }

    public static synchronized LockPatternUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LockPatternUtils();
        }
        return instance;
    }

    /**
     * 当前用户的解锁方式为手势、指纹、人脸或声纹（1-4）之一时为 true。
     */
    public boolean isLockEnabled(Context context) {
        String userId = IDPUser.getIDPUser(context).userId;
        int lockType = new UserLoginAndLockManager(context).getUserState(userId).getLockType();
        // Any other value, such as 0 or 5, means no unlock method and gives false.
        return lockType >= 1 && lockType <= 4;
    }

    public void setLocked(Context context, boolean locked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but reads in the same process see the new
        // value at once.
        prefs.edit().putBoolean(KEY_LOCKED, locked).apply();
    }
}
