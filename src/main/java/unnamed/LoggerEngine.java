/*
 * Engine contract behind Logger3: logging by level, plus registration of output adapters.
 */
package unnamed;

/**
 * LoggerEngine.
 */

public interface LoggerEngine {
  void debugObject(Object object);

  void error(Throwable t, String message, Object... args);

  void warn(String message, Object... args);

  void verbose(String message, Object... args);

  void addAdapter(LogFilter adapter);
}
