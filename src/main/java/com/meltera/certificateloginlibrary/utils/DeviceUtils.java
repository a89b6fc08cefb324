package com.meltera.certificateloginlibrary.utils;

import android.content.Context;

import unnamed.DeviceIdUtils;
import unnamed.DeviceInfoUtils;

/**
 * The certificate-login library's names for the app's device helpers.
 */
public class DeviceUtils {

    /**
     * The same id the app sends (DeviceInfoUtils), read through the app's context.
     */
    public static String getDeviceId(Context context) {
        return DeviceInfoUtils.getDeviceId();
    }

    public static String getDeviceName() {
        return DeviceInfoUtils.getDeviceModel();
    }

    /**
     * The MAC of the interface that holds the local IP address; "" when it cannot be read.
     */
    public static String getLocalMacAddressFromIp() {
        return DeviceIdUtils.getMacAddress();
    }
}
