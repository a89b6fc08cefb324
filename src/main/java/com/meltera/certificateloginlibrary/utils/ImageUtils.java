package com.meltera.certificateloginlibrary.utils;

public class ImageUtils {
}
