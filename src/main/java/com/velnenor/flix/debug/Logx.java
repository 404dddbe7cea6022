package com.velnenor.flix.debug;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "Extended" logging.
 */
public class Logx {

    /**
     * Lower values are the more severe levels; VERBOSE is the most detailed.
     */
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFO = 2;
    public static final int DEBUG = 3;
    public static final int VERBOSE = 4;
    static boolean sLoggingEnabled;
    static int sLoggingLevel;
    static String sLogTag;
    static boolean sFastLogging;
    static String sPrefix;
    static boolean sShowMethodName;
    static boolean sShowThreadName;
    static boolean sClickable;
    /**
     * Fixed width that clickable messages are padded out to before the source reference.
     */
    static final String CLICKABLE_SPACING = "                                                                                                                                                              ";
    /**
     * Iterators of this list see a snapshot, so handlers can be added or removed while another
     * thread walks the list.
     */
    static List<Thread.UncaughtExceptionHandler> sExceptionHandlers
            = new CopyOnWriteArrayList<Thread.UncaughtExceptionHandler>();
    static {
        // Defaults: logging is on up to VERBOSE, the tag is "Logx" and the prefix is "### ".
        // Thread and method names are shown.
        setLoggingEnabled(true);
        setLoggingLevel(VERBOSE);
        setLogTag(Logx.class.getSimpleName());
        setPrefix("###");
        setShowThreadName(true);
        setShowMethodName(true);
        setClickable(false);
        setFastLogging(false);
    }

    /**
     * @param loggingEnabled true to enable logging (default is true, while default logging level is VERBOSE).
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        sLoggingEnabled = loggingEnabled;
    }

    /**
     * @param level The intended logging level, from lowest to highest - ERROR, WARNING, INFO,
     * DEBUG or VERBOSE. By default logging up to VERBOSE level is enabled. Each level represents
     * an increasingly detailed way of logging what's going on.
     */
    public static void setLoggingLevel(int level) {
        sLoggingLevel = level;
    }

    /**
     * @param tag The log tag to use. Default log tag is "Logx".
     */
    public static void setLogTag(String tag) {
        sLogTag = tag;
    }

    /**
     * @param prefix The prefix to use for all the logging messages. Default is a string with
     * three hash characters ("###").
     */
    public static void setPrefix(String prefix) {
        // Stored with a trailing space, so "###" becomes "### ". Null or empty gives no prefix at
        // all.
        sPrefix = prefix == null || prefix.length() == 0 ? "" : prefix + " ";
    }

    /**
     * @param fastLogging true to improve speed at the cost of all log information except the
     * raw message. Default is false.
     */
    public static void setFastLogging(boolean fastLogging) {
        sFastLogging = fastLogging;
    }

    /**
     * @param showThreadName true to enable that the current thread's name is shown in log
     * messages (provides very useful info as to what a log message is in relation to).
     * Default is true.
     */
    public static void setShowThreadName(boolean showThreadName) {
        sShowThreadName = showThreadName;
    }

    /**
     * @param showMethodName true to enable the currently executing method's name to be
     * shown in log messages (provides very useful info as to what a log message is in
     * relation to).
     * Default is true.
     */
    public static void setShowMethodName(boolean showMethodName) {
        sShowMethodName = showMethodName;
    }

    /**
     * @param clickable true to enable clickable log messages. Some IDEs (such as Eclipse)
     * create hyperlinks in the logcat output which the developer can click on to be taken to
     * the code line in question. Default is false.
     */
    public static void setClickable(boolean clickable) {
        sClickable = clickable;
    }

    public static void setupCrashLogging() {
        setupCrashLogging(null);
    }

    public static void setupCrashLogging(final Thread.UncaughtExceptionHandler previousExceptionHandler) {
    }

    /**
     * Adds an exception handler.
     * @param exceptionHandler the exception handler to add.
     */
    public static void addExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        sExceptionHandlers.add(exceptionHandler);
    }

    /**
     * Removes an exception handler.
     * @param exceptionHandler The exception handler to remove.
     */
    public static void removeExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        sExceptionHandlers.remove(exceptionHandler);
    }

    /**
     * Removes all exception handlers.
     */
    public static void clearExceptionHandlers() {
        sExceptionHandlers.clear();
    }

    /**
     * Builds "<prefix>[thread] Class.method(): message", optionally padded and followed by a
     * clickable source reference. sourceStackDepth indexes the stack of a Throwable created here,
     * so index 0 is formatMessage itself.
     */
    static String formatMessage(String logMessage, int sourceStackDepth, boolean acquireStackTrace) {
        String message = logMessage;
        // Fast logging returns the raw message, with no prefix and no stack walk.
        if (!sFastLogging) {
            StringBuilder buf = new StringBuilder();
            if (sPrefix.length() != 0) {
                buf.append(sPrefix);
                // Add prefix at line breaks also.
                logMessage = logMessage.replace("\n", "\n" + sPrefix);
            }
            if (acquireStackTrace) {
                StackTraceElement stack = null;
                boolean showCallerInfo = sShowMethodName || sClickable;
                if (showCallerInfo) {
                    // The stack is only captured when the method name or source link needs it,
                    // since capturing it is relatively expensive.
                    stack = new Throwable().getStackTrace()[sourceStackDepth];
                }
                if (showCallerInfo || sShowThreadName) {
                    if (sShowThreadName) {
                        buf.append("[").append(Thread.currentThread().getName()).append("] ");
                    }
                    if (sShowMethodName) {
                        String className = stack.getClassName();
                        buf.append(className.substring(className.lastIndexOf('.') + 1)).append('.');
                        buf.append(stack.getMethodName()).append("()");
                    }
                    // Drop a trailing space before the separator.
                    if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ' ') {
                        buf.setLength(buf.length() - 1);
                    }
                    buf.append(": ");
                    buf.append(logMessage);
                    if (sClickable) {
                        // Add enough spaces to align the source code reference, so it looks nicer.
                        int spaceLength = Math.max(4, CLICKABLE_SPACING.length() - buf.length());
                        // Pads to the width of CLICKABLE_SPACING with at least 4 spaces, then adds
                        // "at Class.method(File.java:Line)" for the IDE to link.
                        buf.append(CLICKABLE_SPACING, 0, spaceLength).append(" at ").append(stack.getClassName() + "." + stack.getMethodName() + "(" + stack.getFileName() + ":" + stack.getLineNumber()).append(')');
                    }
                    message = buf.toString();
                } else {
                    // With neither caller info nor thread name shown, only the prefix and the
                    // message remain.
                    message = buf.append(logMessage).toString();
                }
            } else {
                message = buf.append(logMessage).toString();
            }
        }
        return message;
    }

    static String toStringSafe(Object object) {
        // Null becomes the text "null" rather than causing a NullPointerException.
        return object != null ? object.toString() : "null";
    }

    /**
     * Joins the elements with ", ". The array must hold at least one element, because the last
     * element is read at index length - 1.
     */
    static String arrayToString(Object[] array) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < array.length - 1; i++) {
            buffer.append(array[i]).append(", ");
        }
        buffer.append(array[array.length - 1]);
        return buffer.toString();
    }

    public static void e() {
    }

    public static void e(String message) {
    }

    public static void e(Object object) {
    }

    public static void e(Object... objects) {
    }

    @SuppressWarnings("unused")
    public static void e(Throwable exception) {
    }

    public static void w() {
    }

    public static void w(String message) {
    }

    public static void w(Object object) {
    }

    public static void w(Object... objects) {
    }

    @SuppressWarnings("unused")
    public static void w(Throwable throwable) {
    }

    public static void i() {
    }

    public static void i(String message) {
    }

    public static void i(Object object) {
    }

    public static void i(Object... objects) {
    }

    @SuppressWarnings("unused")
    public static void i(Throwable throwable) {
    }

    public static void d() {
    }

    public static void d(String message) {
    }

    public static void d(Object object) {
    }

    public static void d(Object... objects) {
    }

    @SuppressWarnings("unused")
    public static void d(Throwable throwable) {
    }

    public static void v() {
    }

    public static void v(String message) {
    }

    public static void v(Object object) {
    }

    public static void v(Object... objects) {
    }

    @SuppressWarnings("unused")
    public static void v(Throwable throwable) {
    }

    /**
     * The first line carries the given prefix and the throwable itself; the frame lines use the
     * global prefix plus a space.
     */
    static String buildStackTrace(Throwable throwable, String prefix) {
        StringBuilder buf = new StringBuilder();
        buf.append(prefix).append(throwable.toString()).append("\n");
        return appendStackTrace(buf, throwable, sPrefix + " ", null).toString();
    }

    /**
     * Appends each frame as a tab-indented "at" line. Then it recurses through the cause chain,
     * writing a "Caused by:" line before each cause's own frames.
     */
    static CharSequence appendStackTrace(StringBuilder buf, Throwable throwable, String prefix, StackTraceElement[] parentStack) {
        StackTraceElement[] stack = throwable.getStackTrace();
        if (stack != null) {
            final int nbrElements = stack.length;
            for (int i = 0; i < nbrElements; i++) {
                buf = buf.append(prefix).append("\tat ").append(stack[i].toString()).append("\n");
            }
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            buf = buf.append(prefix).append("Caused by: ").append(cause.toString()).append("\n");
            appendStackTrace(buf, cause, prefix, stack);
        }
        return buf;
    }

    /**
     * Short version logging methods.
     */
    @SuppressWarnings("unused")
    public static class Short {

        public static void e() {
        }

        public static void e(String message) {
        }

        public static void e(Throwable throwable) {
        }

        public static void e(final Object object) {
        }

        public static void e(final Object... objects) {
        }

        public static void e(String message, Throwable throwable) {
        }

        public static void w() {
        }

        public static void w(String message) {
        }

        public static void w(Object object) {
        }

        public static void w(Object... objects) {
        }

        public static void w(Throwable throwable) {
        }

        public static void w(String message, Throwable throwable) {
        }

        public static void i() {
        }

        public static void i(String message) {
        }

        public static void i(Throwable throwable) {
        }

        public static void i(Object object) {
        }

        public static void i(Object... objects) {
        }

        public static void d() {
        }

        public static void d(String message) {
        }

        public static void d(Throwable throwable) {
        }

        public static void d(Object object) {
        }

        public static void d(Object... objects) {
        }

        public static void v() {
        }

        public static void v(String message) {
        }

        public static void v(Throwable throwable) {
        }

        public static void v(Object object) {
        }

        public static void v(Object... objects) {
        }
    }
}
