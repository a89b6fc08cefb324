/*
 * Adapter contract: DefaultLogger asks isLoggable before it calls log.
 */
package unnamed;

public interface LogFilter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
