package com.meltera.certificateloginlibrary.response;

import android.content.Context;

import com.meltera.enterprisetwo.utils.JzytJin;

import java.util.HashMap;
import java.util.Map;

/**
 * The certificate-login library's view of the binding QR code: only the PKI code is read. Its
 * static map gives, for the 8-character authKey of a QR code or response, the key its info is
 * encrypted with; it looks keys up in the app's key table (JzytJin) and keeps what it found.
 */
public class ScanData {

    private static SecretMap secretMap;

    public String pkiCode;

    /**
     * Starts a fresh map, so keys are looked up again for the company just configured.
     */
    public static synchronized void setMapInfo(Context context) {
        secretMap = new SecretMap();
    }

    public static synchronized Map<String, String> getMapInfo(Context context) {
        if (secretMap == null) {
            setMapInfo(context);
        }
        return secretMap;
    }

    private static class SecretMap extends HashMap<String, String> {
        @Override
        public synchronized String get(Object authKey) {
            String key = super.get(authKey);
            if (key == null && authKey instanceof String) {
                key = new JzytJin().getValueData((String) authKey);
                if (key != null) {
                    put((String) authKey, key);
                }
            }
            return key;
        }
    }
}
