/*
 * Sends each log call unchanged to the Android system log through Log.println.
 */
package unnamed;

import android.util.Log;

/**
 * AndroidLogWriter.
 */

public class AndroidLogWriter implements LogWriter {
  @Override public void log(int priority, String tag, String message) {
    Log.println(priority, tag, message);
  }
}
