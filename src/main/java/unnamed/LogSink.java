package unnamed;

/**
 * 日志记录接口
 */
public interface LogSink {
    /**
     * 记录日志
     * @param priority The priority/type of this log message
     * @param tag      Tag for the log message.
     * @param message  The message you would like logged.
     */
    void log(int priority, String tag, String message);
}
