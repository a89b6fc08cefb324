/*
 * Null-safe emptiness check: null and "" count as empty, but whitespace does not.
 */
package unnamed;

class StringUtil {
    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
