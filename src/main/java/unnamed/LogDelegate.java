/*
 * LogFilter that accepts every priority and tag and passes each message to a LogSink, either the
 * one given or one built from LoggerConfig.
 */
package unnamed;

/**
 * LogDelegate .
 */

public class LogDelegate implements LogFilter {
    private final LogSink delegate;

    public LogDelegate() {
        delegate = LoggerConfig.getInstance().build();
    }

    public LogDelegate(LogSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        delegate.log(priority, tag, message);
    }
}
