/*
 * Splits a query string on '&' into an insertion-ordered map of decoded names to decoded values,
 * with decode handling each part.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析URL查询串 "a=1&b=2"
 */
public class UriQueryParser {

    /**
     * Names and values are URL-decoded; a name without "=" maps to "". A later duplicate name
     * replaces the earlier value.
     */
    public static Map<String, Object> parse(String query) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Null or empty input returns the empty map rather than a map holding one empty name.
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            // An empty piece from "a=1&&b=2" or a trailing '&' adds nothing.
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "a=1=2" gives the name "a" and the value "1=2".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" keeps that part's raw text instead of failing the
            // whole parse.
            return s;
        }
    }
}
