package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 解析 otpauth 二维码内容
 */
public class UriUtils {

    public static Uri parse(String contents) {
        return Uri.parse(contents == null ? "" : contents.trim());
    }

    /**
     * The "secret" query parameter; when the URI does not yield one, the text after "secret=" in
     * the raw contents up to the next '&'. Null when there is none.
     */
    public static String extractSecret(Uri uri, String contents) {
        String secret = null;
        try {
            secret = uri.getQueryParameter("secret");
        } catch (UnsupportedOperationException e) {
            // An opaque URI has no query to read.
        }
        if (TextUtils.isEmpty(secret) && contents != null) {
            int start = contents.indexOf("secret=");
            if (start >= 0) {
                start += "secret=".length();
                int end = contents.indexOf('&', start);
                secret = end < 0 ? contents.substring(start) : contents.substring(start, end);
            }
        }
        return TextUtils.isEmpty(secret) ? null : secret.trim();
    }
}
