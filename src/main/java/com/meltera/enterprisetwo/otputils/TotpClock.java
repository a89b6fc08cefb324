package com.meltera.enterprisetwo.otputils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Source of time for TOTP.
 * This clock maintains a configured offset in minutes from the system clock.
 */
public class TotpClock implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Object lock = new Object();
    private final SharedPreferences preferences;

    /**
     * Null means the value has not been read yet or was invalidated. It is loaded lazily from
     * preferences.
     */
    private Integer correctionMinutes;   // 时间修正偏差量

    public TotpClock(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registering here makes the cached correction reset whenever the setting changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * @return 修正后的时间
     */
    public long getCorrectedTime() {
        long systemUtcTime = System.currentTimeMillis();
        // The minutes are turned into milliseconds. A correction of 2 adds 120000 ms; -1 subtracts
        // 60000 ms.
        return systemUtcTime + getCorrectionMinutes() * 60000L;
    }

    /**
     * @return 时间差值
     */
    public int getCorrectionMinutes() {
        synchronized (lock) {
            if (correctionMinutes == null) {
                try {
                    // The correction may be stored either as an Integer or as a String
                    correctionMinutes = preferences.getInt("timeCorrectionMinutes", 0);
                } catch (ClassCastException e) {
                    // A string value that is not a number throws NumberFormatException from here.
                    correctionMinutes = Integer.valueOf(preferences.getString(
                            "timeCorrectionMinutes", "0"));
                }
            }

            return correctionMinutes;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if(key.equals("timeCorrectionMinutes")) {
            // Clearing the cache makes the next getCorrectionMinutes call reread the stored value.
            synchronized (lock) {
                correctionMinutes = null;
            }
        }
    }
}
