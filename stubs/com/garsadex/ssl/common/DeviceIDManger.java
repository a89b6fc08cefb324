// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// Device identity sent with the authorisation requests. The mobile id is made once per install
// (prefs "garsadex_device") when the SDK has been given a context by GarsadexAuth, else once per
// process.
package com.garsadex.ssl.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.SecureRandom;
import java.util.UUID;

public class DeviceIDManger {
    private static final DeviceIDManger INSTANCE = new DeviceIDManger();
    private final SecureRandom random = new SecureRandom();
    private Context context;
    private String mobileId;

    public static DeviceIDManger getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized String getMobileId() {
        if (mobileId == null) {
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("garsadex_device", Context.MODE_PRIVATE);
                mobileId = prefs.getString("mobile_id", null);
                if (mobileId == null) {
                    mobileId = UUID.randomUUID().toString();
                    prefs.edit().putString("mobile_id", mobileId).apply();
                }
            } else {
                mobileId = UUID.randomUUID().toString();
            }
        }
        return mobileId;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /** A fresh non-negative random number for each request. */
    public int getRandCode() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
