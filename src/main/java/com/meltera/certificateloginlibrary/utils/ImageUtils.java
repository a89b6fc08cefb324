package com.meltera.certificateloginlibrary.utils;

import android.graphics.Bitmap;

import java.io.IOException;

import unnamed.ErrorReporter;
import unnamed.ImageHolder;

/**
 * Image helpers of the certificate-login library.
 */
public class ImageUtils {

    /**
     * The bitmap as Base64 JPEG (ImageHolder.encode); null when it cannot be encoded.
     */
    public static String createImgToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            return ImageHolder.encode(bitmap);
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        }
    }
}
