/*
 * Text helpers for log output: an empty-text check, a stack-trace renderer that stays silent for
 * host lookup failures, and an object printer that lists array elements.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Text helpers for DefaultLogger.
 */
final class LogFormatter {

    /**
     * Static helpers only; no instances are made.
     */
    private LogFormatter() {
    }

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The stack trace of a throwable. An UnknownHostException anywhere in the chain gives "" so
     * that offline runs do not flood the log.
     */
    static String throwableToString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        Throwable t = tr;
        // Walks the whole cause chain, so an UnknownHostException wrapped in another exception
        // also gives "".
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace includes every "Caused by" section, so the text covers the full chain.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Arrays are printed element by element; null prints as "null".
     */
    static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        // Non-arrays use their own toString, e.g. a List prints as "[a, b]".
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        // Primitive arrays cannot be cast to Object[], so each type needs its own Arrays.toString
        // overload; int[]{1, 2} gives "[1, 2]".
        if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        }
        if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        // deepToString also expands nested arrays, e.g. Object[]{new int[]{1}} gives "[[1]]"
        // rather than a type and hash.
        return Arrays.deepToString((Object[]) object);
    }
}
