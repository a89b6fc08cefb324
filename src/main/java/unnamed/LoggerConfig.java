/*
 * Holds the log format settings and is also the LogSink that applies them. For each message, log
 * writes an optional thread line, then up to methodCount caller lines, then the message in chunks
 * of at most CHUNK_SIZE UTF-8 bytes. All lines go through the same writer and tag. The writer
 * defaults to AndroidLogWriter, created in build or on the first log call. Settings are plain
 * fields, so a setter called after build changes later lines too.
 */
package unnamed;

/**
 * Log line format (tag, thread name, calling methods) and its builder in one: the setters chain,
 * build() ends the chain, and the built value is the sink that writes through a LogWriter.
 */
public class LoggerConfig implements LogSink {

    /**
     * android.util.Log truncates longer entries, so messages are split into chunks of at most this
     * many UTF-8 bytes.
     */
    private static final int CHUNK_SIZE = 4000;

    private boolean threadVisible = true;
    /**
     * Zero or less turns the caller lines off.
     */
    private int methodCount = 2;
    /**
     * Extra stack frames skipped above the first frame outside the logger classes.
     */
    private int methodOffset = 0;
    /**
     * Base tag; a per-call tag is appended to it by formatTag.
     */
    private String tag = "PRETTY_LOGGER";
    private LogWriter writer;

    private LoggerConfig() {
    }

    /**
     * A new builder with the defaults: thread shown, two methods, no offset.
     */
    public static LoggerConfig getInstance() {
        return new LoggerConfig();
    }

    public LoggerConfig setThreadVisible(boolean visible) {
        this.threadVisible = visible;
        return this;
    }

    public LoggerConfig setMethodCount(int count) {
        this.methodCount = count;
        return this;
    }

    public LoggerConfig setMethodOffset(int offset) {
        this.methodOffset = offset;
        return this;
    }

    public LoggerConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LoggerConfig build() {
        if (writer == null) {
            writer = new AndroidLogWriter();
        }
        return this;
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // Created lazily so a config used without build still writes.
        if (writer == null) {
            writer = new AndroidLogWriter();
        }
        String logTag = formatTag(onceOnlyTag);
        if (threadVisible) {
            writer.log(priority, logTag, "Thread: " + Thread.currentThread().getName());
        }
        if (methodCount > 0) {
            logMethods(priority, logTag);
        }
        if (message == null) {
            message = "null";
        }
        // An empty message writes no line at all. chunkEnd always moves past i when i is below the
        // length, so the loop ends.
        for (int i = 0; i < message.length(); ) {
            int end = chunkEnd(message, i);
            writer.log(priority, logTag, message.substring(i, end));
            i = end;
        }
    }

    /**
     * Counts UTF-8 bytes per code point: 1 below 0x80, 2 below 0x800, 3 below 0x10000, else 4. It
     * stops before a code point that would pass 4000 bytes. For 1500 Chinese characters, the first
     * chunk is 1333 characters (3999 bytes) and the second 167. Character.charCount keeps
     * surrogate pairs whole.
     */
    private static int chunkEnd(String message, int start) {
        int bytes = 0;
        int i = start;
        while (i < message.length()) {
            int cp = message.codePointAt(i);
            int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (bytes + n > CHUNK_SIZE) {
                break;
            }
            bytes += n;
            i += Character.charCount(cp);
        }
        return i;
    }

    private String formatTag(String onceOnlyTag) {
        // With tag "PRETTY_LOGGER" and a per-call tag "Net", the result is "PRETTY_LOGGER-Net". An
        // empty per-call tag, or one equal to the base tag, gives the base tag alone.
        if (!LogFormatter.isEmpty(onceOnlyTag) && !onceOnlyTag.equals(tag)) {
            return tag + "-" + onceOnlyTag;
        }
        return tag;
    }

    /**
     * Writes the callers above the logger classes, skipping methodOffset more frames.
     */
    private void logMethods(int priority, String logTag) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int start = firstOutsideLogger(trace) + methodOffset;
        // Limited to the frames left; a start past the end makes count zero or negative, so
        // nothing is written.
        int count = Math.min(methodCount, trace.length - start);
        // Higher indexes are outer callers, so the outermost caller prints first and the nearest
        // caller last.
        for (int i = count; i > 0; i--) {
            int index = start + i - 1;
            // Skips indexes pushed out of range, e.g. by a negative methodOffset.
            if (index < 0 || index >= trace.length) {
                continue;
            }
            StackTraceElement e = trace[index];
            writer.log(priority, logTag, simpleClassName(e.getClassName()) + "." + e.getMethodName()
                    + " (" + e.getFileName() + ":" + e.getLineNumber() + ")");
        }
    }

    /**
     * Returns the index just after the last frame of LoggerConfig, Logger3, LogDelegate or
     * DefaultLogger, or 0 when none is on the stack.
     */
    private static int firstOutsideLogger(StackTraceElement[] trace) {
        int last = 0;
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (name.equals(LoggerConfig.class.getName()) || name.equals(Logger3.class.getName())
                    || name.equals(LogDelegate.class.getName()) || name.equals(DefaultLogger.class.getName())) {
                last = i + 1;
            }
        }
        return last;
    }

    private static String simpleClassName(String name) {
        int dot = name.lastIndexOf('.');
        // "a.b.Foo" gives "Foo"; nested classes keep their "$", e.g. "Outer$Inner".
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
