package unnamed;

/**
 * 日志输出类.
 */
public final class Logger3 {

	/**
	 * Every static call forwards to this one engine, so added adapters apply process-wide.
	 */
	private static LoggerEngine impl = new DefaultLogger();

	private Logger3() {
		// No instances.
	}

	/**
	 * Add a new log adapter.
	 */
	public static void addAdapter(LogFilter filter) {
		impl.addAdapter(filter);
	}

	public static void debugObject(Object object) {
		impl.debugObject(object);
	}

	/**
	 * Errors logged here never carry a throwable.
	 */
	public static void error(String message, Object... args) {
		impl.error(null, message, args);
	}

	/**
	 * A message you would like to log.
	 */
	public static void verbose(String message, Object... args) {
		impl.verbose(message, args);
	}


	public static void warn(String message, Object... args) {
		impl.warn(message, args);
	}
}
