package unnamed;

import android.util.Log;

/**
 * Decrypts the server's encrypted payloads (a QR code's "info", bookmark account data, a
 * certificate's password record) with the key agreed for them: {@link AesCipher}.
 */
public class AesUtils {

    private static final String TAG = "AesUtils";

    /** Returns null when info cannot be decrypted with key. */
    public static String decrypt(String info, String key) {
        try {
            return new AesCipher(key).decrypt(info);
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed: " + e);
            return null;
        }
    }
}
