/*
 * Loads the native library "Jzyt-jni" once, when the class is first initialized. On API 19 and
 * above it uses System.loadLibrary, and below that it uses ReLinker; it then exposes two native
 * string methods.
 */
package com.meltera.enterprisetwo.utils;

import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.meltera.enterprisetwo.application.MelteRaApplication;

public class JzytJin {


    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("Jzyt-jni");
        } else {
            ReLinker.loadLibrary(MelteRaApplication.getAppContext(), "Jzyt-jni");
        }

    }


    public native String getValueData(String data);

    public native String keyFromJNI();

}
