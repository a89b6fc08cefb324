/*
 * Logging engine behind Logger3's static calls. Each level method formats its message with
 * String.format when arguments are given and takes any per-thread tag. It then calls write, which
 * appends a throwable's text and sends the result to every registered adapter whose isLoggable
 * accepts the priority and tag. Adapters are called in the order they were registered.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultLogger.
 */
class DefaultLogger implements LoggerEngine {

  /**
   * Per-thread tag; popTag clears it after reading, so a tag applies to a single message.
   */
  private final ThreadLocal<String> tagHolder = new ThreadLocal<>();
  private final List<LogFilter> adapters = new ArrayList<>();

  @Override
  public void debugObject(Object object) {
    String message = LogFormatter.objectToString(object);
    log(Log.DEBUG, null, message);
  }

  @Override
  public void error(Throwable t, String message, Object... args) {
    log(Log.ERROR, t, message, args);
  }

  @Override
  public void warn(String message, Object... args) {
    log(Log.WARN, null, message, args);
  }

  @Override
  public void verbose(String message, Object... args) {
    log(Log.VERBOSE, null, message, args);
  }

  /**
   * Writes a message to every adapter that accepts its priority and tag.
   */
  public synchronized void write(int priority, String tag, String message,
      Throwable t) {
    String realMessage = message;
    // Example: the message "fail" with an exception gives "fail : " followed by the throwable's
    // text; a null message with an exception uses the throwable's text alone.
    if (t != null && message != null) {
      realMessage = message + " : " + LogFormatter.throwableToString(t);
    }
    if (t != null && message == null) {
      realMessage = LogFormatter.throwableToString(t);
    }
    // When LogFormatter.isEmpty reports the text as empty, adapters receive a fixed placeholder
    // instead.
    if (LogFormatter.isEmpty(realMessage)) {
      realMessage = "Empty/NULL log message";
    }
    for (LogFilter tree : adapters) {
      if (tree.isLoggable(priority, tag)) {
        tree.log(priority, tag, realMessage);
      }
    }
  }

  @Override
  public void addAdapter(LogFilter adapter) {
    adapters.add(adapter);
  }

  private synchronized void log(int priority, Throwable t, String message,
      Object... args) {
    String tag = popTag();
    message = format(message, args);
    write(priority, tag, message, t);
  }

  private String popTag() {
    String tag = this.tagHolder.get();
    if (tag != null) {
      this.tagHolder.remove();
      return tag;
    }
    return null;
  }

  private String format(String message, Object... args) {
    // Without arguments the message is used as it stands, so a '%' in plain text is not parsed as
    // a format specifier.
    if (args != null && args.length != 0) {
      message = String.format(message, args);
    }
    return message;
  }
}
