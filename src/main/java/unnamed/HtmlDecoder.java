package unnamed;

import android.util.Base64;

/**
 * The Wi-Fi login reply carries its HTML page Base64-encoded.
 */
public class HtmlDecoder {

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return new byte[0];
        }
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
