package com.velnenor.flix.debug;

import java.util.ArrayList;

/**
 * Convenient methods for <code>Flix</code> debugging.
 */
public class FlixDebug {

    // StringBuffer for repeated concatenating
    private static StringBuffer sBuf = new StringBuffer();

    // List that is used for timing
    private static ArrayList<Timing> sTimingStack = new ArrayList<Timing>();

    // Message when nothing is given to the stopTiming method
    private static final String NO_MESSAGE = "";

    // Whether the start timing calls should print messages
    @SuppressWarnings("unused")
    private static boolean sTimingStartMessages = true;
    // If the messages should contain the entire stack of timings
    private static boolean sLogTimingCompleteStack = false;

    /**
     * Static helpers only; never instantiated.
     */
    private FlixDebug() {
    }

    /**
     * Print a stack trace.
     */
    public static void printStackTrace() {
        // Start level 1 plus the skip in the full overload leaves out this method's frame, so the
        // trace begins at the caller.
        printStackTrace(null, 1, 0);
    }

    /**
     * Print a stack trace with a message.
     * @param message The message to print before the stack trace.
     */
    public static void printStackTrace(String message) {
        printStackTrace(message, 1, 0);
    }

    /**
     * Print a stack trace.
     * @param stackTraceLength How many stack trace levels that should be printed.
     */
    public static void printStackTrace(int stackTraceLength) {
        printStackTrace(null, 1, stackTraceLength);
    }

    /**
     * Print a stack trace from a specific level.
     * @param stackTraceStart The level in the stack trace to start from.
     * @param stackTraceLength How many stack trace levels that should be printed.
     */
    public static void printStackTrace(int stackTraceStart, int stackTraceLength) {
        // The start level is passed through unchanged, so level 0 is this method's own frame and 1
        // is its caller.
        printStackTrace(null, stackTraceStart, stackTraceLength);
    }

    /**
     * Print a stack trace with a message.
     * @param message The message to print before the stack trace.
     * @param stackTraceLength How many stack trace levels that should be printed.
     */
    public static void printStackTrace(String message, int stackTraceLength) {
        printStackTrace(message, 1, stackTraceLength);
    }

    /**
     * Print a stack trace with a message from a specific level.
     * @param message The message to print before the stack trace.
     * @param stackTraceStart The level in the stack trace to start from.
     * @param stackTraceLength How many stack trace levels that should be printed.
     */
    public static void printStackTrace(String message, int stackTraceStart, int stackTraceLength) {
        // Skips this method's own frame, which is always element 0.
        stackTraceStart++;
        if (message != null) {
            Logx.v("Thread " + Thread.currentThread().getName() + ": " + message);
        }

        // Created only to capture the current stack; it is never thrown.
        Exception e = new Exception();
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        int end;
        // A length of 0 or less prints to the bottom of the stack. A positive length is clamped so
        // the loop stays inside the array.
        if (stackTraceLength > 0) {
            end = Math.min(stackTraceStart + stackTraceLength, stackTraceElements.length);
        } else {
            end = stackTraceElements.length;
        }
        for (int i = stackTraceStart; i < end; i++) {
            Logx.v("\tat " + stackTraceElements[i]);
        }
        Logx.v();
    }

    /**
     * Forces an exception to be passed to the default uncaught exception handler.
     * <p>
     * Used if there is a problem discovered that should stop execution to
     * discover how it happened.
     * @param message Message connected to the exception.
     */
    public static void forceException(String message) {
        Exception ex = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        // This is null when no default handler is set, and the next line would then throw
        // NullPointerException.
        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        exceptionHandler.uncaughtException(Thread.currentThread(), ex);
    }

    /**
     * Whether the startTiming methods should print messages on call or not.
     * @param enabled Whether the start timing calls should print messages.
     */
    public static void setTimingStartMessages(boolean enabled) {
        // Only stored; the timing methods here do nothing and never read it.
        sTimingStartMessages = enabled;
    }

    /**
     * Starts a timing, same as startTiming(String message).
     * @param message Message for the timing.
     */
    public static void timing(String message) {
        startTiming(message);
    }

    /**
     * Stops the current timing, same as stopTiming().
     */
    public static void timing() {
        stopTiming();
    }

    /**
     * Starts a timing. Timing is disabled in this build, so this does nothing.
     */
    public static void startTiming() {
    }

    /**
     * Starts a timing with a message. Timing is disabled in this build, so this
     * does nothing.
     * @param message Message for the timing.
     */
    public static void startTiming(String message) {
    }

    /**
     * Stops the current timing. Timing is disabled in this build.
     * @param message Message for the timing.
     * @return always 0.
     */
    public static long stopTiming(String message) {
        // Callers always get an elapsed time of 0.
        return 0;
    }

    /**
     * Stops the current timing. Timing is disabled in this build.
     * @return always 0.
     */
    public static long stopTiming() {
        return 0;
    }

    /**
     * Clears all timings. Timing is disabled in this build, so this does nothing.
     */
    public static void clearTimings() {
    }

    /**
     * Creates a message string showing all the nested stack prefix messages.
     * @param message , message to be added to the end of the string.
     * @return The message containing other messages if there are stack messages.
     */
    private static String createMessageStackString(String message) {
        String result;
        // Example: with the complete stack on, timings "a" and "b", and message "c", the result is
        // "a:   b:   c:   ".
        if (sLogTimingCompleteStack && !sTimingStack.isEmpty()) {
            // The shared static buffer is reused, so it must be cleared before each build.
            sBuf.setLength(0); // clear
            int size = sTimingStack.size();
            for (int i = 0; i < size; i++) {
                sBuf.append(sTimingStack.get(i).message);
                sBuf.append(":   ");
            }
            sBuf.append(message);
            sBuf.append(":   ");
            result = sBuf.toString();
        } else {
            result = message + ":   ";
        }
        return result;
    }

    /**
     * Timing object. Contains timing info.
     */
    protected static class Timing {
        long startTime;
        long startTimeThread;
        String message;

        /**
         * Creates a timing object.
         * @param message Message for what we are timing.
         */
        public Timing(String message) {
            this.message = message;
        }

        /**
         * Get message for the timing object.
         * @return Message on what the timing object is timing.
         */
        public String getMessage() {
            return message;
        }

        /**
         * Gets the start time of the timing object.
         * @return the start time.
         */
        public long getStartTime() {
            return startTime;
        }

        /**
         * Gets the thread start time of the timing object.
         * @return the thread start time.
         */
        public long getStartTimeThread() {
            return startTimeThread;
        }
    }

}
