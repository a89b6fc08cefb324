package unnamed;

import android.util.Log;

/**
 * The app's password cipher, keyed with JzytJin.keyFromJNI(): passwords and the certificate
 * password are kept and sent as {@link AesCipher} text; crypt is another name of encrypt.
 */
public class CryptoUtil {

    private static final String TAG = "CryptoUtil";

    /** Returns null when text cannot be encrypted. */
    public static String encrypt(String text, String key) {
        try {
            return new AesCipher(key).encrypt(text);
        } catch (Exception e) {
            Log.w(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /** Returns null when text cannot be decrypted with key. */
    public static String decrypt(String text, String key) {
        try {
            return new AesCipher(key).decrypt(text);
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    /** A certificate password stored by {@link #encrypt}. */
    public static String decryptPassword(String text, String key) {
        return decrypt(text, key);
    }

    public static String crypt(String text, String key) {
        return encrypt(text, key);
    }
}
