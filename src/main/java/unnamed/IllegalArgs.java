/*
 * Throws IllegalArgumentException whose message is format filled with args by String.format.
 */
package unnamed;

public class IllegalArgs {

    public static void throwIllegalArgument(String format, Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }
}
