/*
 * Output contract taking an Android priority, a tag and the message.
 */
package unnamed;

/**
 * LogWriter.
 */

public interface LogWriter {
  void log(int priority, String tag, String message);
}
