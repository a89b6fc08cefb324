package com.meltera.certificateloginlibrary.utils;

public class DeviceUtils {
}
