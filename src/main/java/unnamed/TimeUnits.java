/*
 * Converts between milliseconds and seconds; the division truncates, so 1999 ms becomes 1 s.
 */
package unnamed;

public class TimeUnits {
    public static final long toSeconds(long millis) {
        return millis / 1000;
    }

    public static final long toMillis(long seconds) {
        return seconds * 1000;
    }
}
