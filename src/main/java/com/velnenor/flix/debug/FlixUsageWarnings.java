package com.velnenor.flix.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.BitmapCache;

import java.lang.ref.WeakReference;

/**
 * Class for providing warnings for things that use the library in a possibly
 * wrong manner.
 */
public class FlixUsageWarnings {
    /**
     * The starting value of sPenaltyLogInterval until setPenaltyLog replaces it.
     */
    public static final int DEFAULT_LOG_INTERVAL = 4000;
    /**
     * The starting value of sPenaltyToastInterval until setPenaltyToast replaces it.
     */
    public static final int DEFAULT_TOAST_INTERVAL = 4000;

    /**
     * Every nested warning class reads this field directly, not isEnabled(). So setEnabled(false)
     * silences them even though isEnabled() gives no information about this value.
     */
    static boolean sEnabled = true;

    static boolean sPenaltyLog = true;
    static boolean sPenaltyToast = false;
    static boolean sPenaltyDeath = false;
    /**
     * This is read only at the moment a warning fires. Setting it does not affect warnings already
     * suppressed, and clearing it does not restore them.
     */
    static boolean sNotifyOnlyOnce = false;
    static boolean sShowAncestors = true;
    /**
     * The default matches the value documented on setStackTraceLength.
     */
    static int sStackTraceLength = 12;

    static int sPenaltyLogInterval = DEFAULT_LOG_INTERVAL;
    /**
     * Half of Long.MIN_VALUE rather than Long.MIN_VALUE itself, so a non-negative time minus this
     * value stays within long range. For example, 1000 - (-4611686018427387904) =
     * 4611686018427388904, which is below Long.MAX_VALUE and far above any int interval.
     * Subtracting Long.MIN_VALUE itself would overflow to a negative number.
     */
    static long sPenaltyLogLastTime = Long.MIN_VALUE / 2;
    static int sPenaltyToastInterval = DEFAULT_TOAST_INTERVAL;
    /**
     * Same half-range start value as sPenaltyLogLastTime, so subtracting it from a non-negative
     * time cannot overflow.
     */
    static long sPenaltyToastLastTime = Long.MIN_VALUE / 2;
    static WeakReference<Context> sWeakContext;

    /**
     * Not instantiable; all state and entry points are static.
     */
    private FlixUsageWarnings() {
    }

    /**
     * Set enabled, and return the old state.
     * @param enabled New state.
     * @return Old state.
     */
    public static boolean setEnabled(boolean enabled) {
        // The old state comes from isEnabled(), not from sEnabled. With isEnabled() as shown, this
        // returns false whatever was set before, while sEnabled still takes the new value.
        boolean old = isEnabled();
        sEnabled = enabled;
        return old;
    }

    /**
     * Is currently enabled?
     * @return True if enabled, false otherwise.
     */
    public static boolean isEnabled() {
        // Always reports the warnings as disabled
        return false;
    }

    /**
     * Set if to notify only once for each warning type.
     * Typically, a whole series of the same warnings will be notified, which
     * can make the log hard to read. But there is also possibly important
     * information to be gained from reading every single warning in the log.
     * @param onceOnly True if to notify only once for each warning type.
     */
    public static void setNotifyOnlyOnce(boolean onceOnly) {
        sNotifyOnlyOnce = onceOnly;
    }

    /**
     * Returns true if notifying only once for each warning type.
     * @return True if notifying only once.
     */
    public static boolean willNotifyOnlyOnce() {
        return sNotifyOnlyOnce;
    }

    /**
     * Set to write to Android Log.
     * @param log Is true if to log the usage warnings.
     */
    public static void setPenaltyLog(boolean log, int interval) {
        // The interval is stored even when log is false, so it is kept when logging is turned back
        // on.
        sPenaltyLog = log;
        sPenaltyLogInterval = interval;
    }

    /**
     * Set to display as Android Toast.
     * @param toast Is true if to display all warnings as toasts.
     */
    public static void setPenaltyToast(boolean toast, int interval, Context context) {
        sPenaltyToast = toast;
        // The interval is stored even when toast is false.
        sPenaltyToastInterval = interval;
        sWeakContext = new WeakReference<Context>(context);
    }

    /**
     * Set to throw a REAL exception.
     * @param doDeath If true, then people who forgot to turn these off will be
     * very annoyed.
     */
    public static void setPenaltyDeath(boolean doDeath) {
        sPenaltyDeath = doDeath;
    }

    /**
     * Set stack trace length, for each usage warning.
     * @param stackTraceLength Length of stack trace. Default: 12
     */
    public static void setStackTraceLength(int stackTraceLength) {
        sStackTraceLength = stackTraceLength;
    }

    /**
     * Set if to show ancestors in many warnings.
     * Very useful, but can get confusing. Good way to deduce who is the
     * culprit, but also can show a lot of ancestors, which makes the log hard
     * to read.
     * @param show If true, show ancestors in many warnings, otherwise don't.
     */
    public static void setShowAncestors(boolean show) {
        sShowAncestors = show;
    }

    /**
     * Report a warning about usage of Flix.
     * @param message Warning message, adhering to String.format syntax.
     * @param args Optional format arguments to message.
     */
    public static void usageWarn(String message, Object... args) {
        // Passes 2 as the frame count for the usageWarn methods themselves and no extra frames for
        // the stack trace.
        usageWarn(2, 0, message, args);
    }

    /**
     * Report a warning about usage of Flix.
     * Makes skipping a number of lines of the stack trace possible. Additional
     * line skipping for the message is taken into account.
     * @param skipLength Number of lines of the stacktrace to skip, excluding
     * the message line.
     * @param message Warning message, adhering to String.format syntax.
     * @param args Optional format arguments to message.
     */
    public static void usageWarn(int skipLength, String message, Object... args) {
        // The same fixed 2 for the usageWarn frames; the caller's skipLength is forwarded as the
        // extra stack-trace skip.
        usageWarn(2, skipLength, message, args);
    }

    /**
     * Report a warning about usage of Flix. Does nothing; no warning is output.
     * @param warnSkipLength Number of lines of the stacktrace to skip, for usageWarn method.
     * @param stackTraceSkipLength Number of lines of the stacktrace to skip, excluding the warn
     * method.
     * @param message Warning message, adhering to String.format syntax.
     * @param args Optional format arguments to message.
     */
    private static void usageWarn(int warnSkipLength, int stackTraceSkipLength, String message,
            Object... args) {
    }

    /**
     * When sShowAncestors is true, c must be non-null because its parent is read. When it is
     * false, a null c just prints "Component: null".
     */
    protected static String getAncestryTree(Component c) {
        if (sShowAncestors) {
            final Component component = c;
            int nbrAncestors = 0;
            // The ancestors are counted first, so the printing loop below runs exactly that many
            // times and never calls getParent() on null.
            for (Component ancestor = component.getParent(); ancestor != null; ancestor =
                    ancestor.getParent()) {
                nbrAncestors++;
            }

            final StringBuilder buf = new StringBuilder("Component: ").append(component).append(
                    '\n');

            Component ancestor = component.getParent();
            int ancestorIndex = 0;

            // Each ancestor line starts with this fixed offset, then two more spaces per level.
            // For example, component C with parent P and grandparent G gives "Component: C", then
            // P after 13 spaces, then G after 15 spaces.
            final String offset = "             ";
            while (ancestorIndex < nbrAncestors) {
                for (int i = 0; i < ancestorIndex; i++) {
                    buf.append("  ");
                }

                buf.append(offset).append(ancestor).append('\n');
                ancestorIndex++;
                ancestor = ancestor.getParent();
            }

            return buf.toString();
        } else {
            // With ancestors turned off, only the component line is returned. It keeps the
            // trailing newline so that messages ending with the tree look the same either way.
            return "Component: " + c + '\n';
        }
    }

    /**
     * Class for providing warnings for everything that is platform related.
     */
    public static class PlatformWarnings {
        /**
         * These flags are static and only ever set to true in shown code. Once a platform warning
         * is disabled, it stays disabled in this process.
         */
        private static boolean sDisableReflectionAccessFailed;
        private static boolean sDisableResourceAccessFailed;
        private static boolean sDisableAll;

        /**
         * Disables all platform warnings.
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disables warnings from {@link #reflectionAccessFailed()}.
         */
        public static void disableReflectionAccessFailed() {
            sDisableReflectionAccessFailed = true;
        }

        /**
         * Disables warnings from {@link #resourceAccessFailed()}.
         */
        public static void disableResourceAccessFailed() {
            sDisableResourceAccessFailed = true;
        }

        /**
         * Notify that a reflection access failed, because the target field,
         * method or constructor could not be found.
         */
        public static void reflectionAccessFailed() {
            // The per-warning flag, the class-wide flag and the global flag are all checked. Any
            // one of them suppresses the warning.
            if (sDisableReflectionAccessFailed || sDisableAll || !sEnabled) {
                return;
            }

            // Notify-only-once works by setting this warning's own disable flag before the warning
            // is issued, so later calls return at the guard above. In shown code the flag is never
            // cleared, so turning sNotifyOnlyOnce off later does not bring the warning back.
            if (sNotifyOnlyOnce) {
                sDisableReflectionAccessFailed = true;
            }

            final String message = "Access to a field, method or constructor using reflection\n"
                    + "failed. Perhaps the internal structure of the target class has\n"
                    + "been changed. Please investigate if something needs to be done to\n"
                    + "the affected Flix code in order to retain the same functionality\n"
                    + "as before.";
            usageWarn(message);
        }

        /**
         * Notify that a resource access failed, using a resource name string.
         */
        public static void resourceAccessFailed() {
            if (sDisableResourceAccessFailed || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableResourceAccessFailed = true;
            }

            final String message = "Access to a resource using its resource name failed. Perhaps\n"
                    + "the the resource has been moved, renamed or removed. Please\n"
                    + "investigate if something needs to be done to the affected Flix\n"
                    + "code in order to retain the same functionality as before.";
            usageWarn(message);
        }
    }

    /**
     * Class for providing warnings for something related to performance.
     */
    public static class PerformanceWarnings {
        /**
         * These are one-way static flags like the platform ones. sDisableResourceNotClosed guards
         * resourceForciblyClosed.
         */
        private static boolean sDisableEvictedFromBitmapCache;
        private static boolean sDisableResourceNotClosed;
        private static boolean sDisablePotentialMemoryLeak;
        private static boolean sDisableAll;

        /**
         * Disables all performance warnings.
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disables warnings from {@link #evictedFromBitmapCache(BitmapCache,
         * Bitmap)}.
         */
        public static void disableEvictedFromBitmapCache() {
            sDisableEvictedFromBitmapCache = true;
        }

        /**
         * Disables warnings from {@link #resourceForciblyClosed(Object)}.
         */
        public static void disableResourceNotClosed() {
            sDisableResourceNotClosed = true;
        }

        /**
         * Disables warnings from {@link #potentialMemoryLeak()} and
         * {@link #potentialMemoryLeakEnded(int)}.
         */
        public static void disablePotentialMemoryLeak() {
            sDisablePotentialMemoryLeak = true;
        }

        /**
         * Notify that a bitmap was evicted from the cache.
         * @param bitmapCache Bitmap cache.
         * @param bitmap Bitmap that has been evicted from the cache.
         */
        public static void evictedFromBitmapCache(BitmapCache bitmapCache, Bitmap bitmap) {
            if (sDisableEvictedFromBitmapCache || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableEvictedFromBitmapCache = true;
            }

            // The expression is float because of 100.0f, so it is a float division. For example,
            // 30 hits and 10 misses give 100 * 30 / 40 = 75.0, shown as "75.0%". With no hits and
            // no misses it is 0f / 0, which gives NaN and is formatted as "NaN".
            float hitPercent =
                    100.0f * bitmapCache.hitCount()
                            / (bitmapCache.hitCount() + bitmapCache.missCount());
            String message =
                    "A Bitmap was evicted from the bitmap cache. If this happens\n"
                            + "frequently during execution, the bitmap cache may not be large\n"
                            + "enough. Allocate a larger BitmapCache using\n"
                            + "Scene.setBitmapCache() if performance or loading times suffer.\n\n"
                            + "Bitmap evicted: %s (%d x %d)\n"
                            + "Total number of bitmaps evicted from cache: %d\n"
                            + "Cache hit percentage: %.1f%%\n";
            // Width and height are read into locals so they fill the two %d slots in the message.
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int bitmapsEvicted = bitmapCache.evictionCount();
            // Skips 4 extra stack-trace lines beyond the warn frames. Both bitmapCache and bitmap
            // are dereferenced above, so neither may be null.
            usageWarn(4, message, bitmap, bitmapWidth, bitmapHeight, bitmapsEvicted, hitPercent);
        }

        /**
         * Notify that a resource with a close() method was forcibly closed
         * by the garbage collector.
         * @param resource Resource that was forcibly closed when garbage
         * collected.
         */
        public static void resourceForciblyClosed(Object resource) {
            if (sDisableResourceNotClosed || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableResourceNotClosed = true;
            }

            String message =
                    "A resource that has a close()-method was forcibly closed when\n"
                            + "garbage collected. For best performance and memory usage,\n"
                            + "resources should be manually closed by calling close() when not\n"
                            + "needed any more.\n"
                            + "Resource: %s";
            // Uses the same extra skip length of 4 as the bitmap eviction warning.
            usageWarn(4, message, resource);
        }

        /**
         * Notify that a potential memory leak was detected.
         */
        public static void potentialMemoryLeak() {
            // Neither memory-leak method checks sNotifyOnlyOnce. Both are controlled only by
            // disablePotentialMemoryLeak and the class and global flags.
            if (sDisablePotentialMemoryLeak || sDisableAll || !sEnabled) {
                return;
            }

            String message =
                    "A potential memory leak was detected. Some objects could not\n"
                            + "be removed from memory when closing application. Please take a\n"
                            + "HPROF memory dump, and determine what is keeping them alive.\n"
                            + "(In MAT: Histogram, search for 'Scene' or 'DebugScene'. Path to GC\n"
                            + "Roots / Merge Shortest Path to GC Roots on scene)\n"
                            + "The application process will be kept alive for 60 seconds. Please\n"
                            + "take the memory dump during that time.";
            usageWarn(message);
        }

        /**
         * Notify that a previous potential memory leak ended.
         * @param afterSeconds Time in seconds before the potential memory leak
         * was detected to be gone.
         */
        public static void potentialMemoryLeakEnded(int afterSeconds) {
            // Shares its disable flag with potentialMemoryLeak, so disabling one disables both.
            if (sDisablePotentialMemoryLeak || sDisableAll || !sEnabled) {
                return;
            }

            String message =
                    "A previous potential memory leak ended after %d seconds. It was\n"
                            + "a temporary memory leak and the memory has been reclaimed.\n";
            // afterSeconds fills the single %d in the message.
            usageWarn(message, afterSeconds);
        }
    }

    /**
     * Class for providing warnings for things that use the library in a possibly wrong manner.
     */
    public static class SceneWarnings {
        /**
         * One-way static flags; disabling touch warnings cannot be undone through this class.
         */
        private static boolean sDisableTouchEventNotConsumed;
        private static boolean sDisableTouchNotEnabled;
        private static boolean sDisableAll;

        /**
         * Disables all scene warnings.
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disables warnings from {@link #touchEventNotConsumed(MotionEvent)}.
         */
        public static void disableTouchEventNotConsumed() {
            sDisableTouchEventNotConsumed = true;
        }

        /**
         * Disables warnings from {@link #touchNotEnabled()}.
         */
        public static void disableTouchNotEnabled() {
            sDisableTouchNotEnabled = true;
        }

        /**
         * Notify that a touch event was not consumed by the scene. This means
         * that the scene will not receive any future events from this touch
         * gesture, because Android will consume the gesture. If this
         * is not the desired behavior, then please use
         * Scene.setConsumeTouchEvents(true).
         * @param event Touch event that was not consumed.
         */
        public static void touchEventNotConsumed(MotionEvent event) {
            // The event is only formatted into the message through %s and is not changed here.
            if (sDisableTouchEventNotConsumed || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableTouchEventNotConsumed = true;
            }

            String message =
                    "Touch event was not consumed by the scene. No further events\n"
                            + "from this touch gesture will be forwarded to the scene,\n"
                            + "because Android will consume them. If this is not the desired\n"
                            + "behavior, then please make sure that one of your touchable\n"
                            + "components consumes the event, or use\n"
                            + "Scene.setConsumeTouchEvents(true).\n"
                            + "Touch event: %s";
            // The event fills the single %s in the message.
            usageWarn(message, event);
        }

        /**
         * Notify that touch is disabled on the scene. Far from certain that it
         * is an error though.
         */
        public static void touchNotEnabled() {
            if (sDisableTouchNotEnabled || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableTouchNotEnabled = true;
            }

            String message =
                    "Touch is currently disabled a the scene level. This is most\n"
                            + "likely intentional, but could lead to confusion if it isn't.\n";
            usageWarn(message);
        }
    }

    /**
     * Class for providing warnings for things that use the library in a possibly wrong manner.
     */
    public static class ComponentWarnings {
        /**
         * One-way static flags. Most component warnings also set their own flag when
         * notify-only-once is on; illegalValue, illegalHierarchyModification and
         * usingFindInBackgroundThread do not.
         */
        private static boolean sDisableIllegalValue;
        private static boolean sDisableIllegalHierarchyModification;
        private static boolean sDisableUsingFindInBackgroundThread;
        private static boolean sDisableBackgroundAlphaColorZero;
        private static boolean sDisableClippingNotSupportedIn3d;
        private static boolean sDisableScalingChildrenNotSupportedIn3d;
        private static boolean sDisableProjectionShouldBe3d;
        private static boolean sDisableDrawNull;
        private static boolean sDisableNotPreparedForDrawing;
        private static boolean sDisableIntegerProvidedToResourceId;
        private static boolean sDisableViewWrappersRootNotSetup;
        private static boolean sDisableAll;

        /**
         * Disables all component warnings.
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disables warnings from {@link #illegalValue(Component, int, float)}.
         */
        public static void disableIllegalValue() {
            sDisableIllegalValue = true;
        }

        /**
         * Disables warnings from {@link #illegalHierarchyModification(Component)}.
         */
        public static void disableIllegalHierarchyModification() {
            sDisableIllegalHierarchyModification = true;
        }

        /**
         * Disables warnings from {@link #usingFindInBackgroundThread(Component)}.
         */
        public static void disableUsingFindInBackgroundThread() {
            // Sets the flag checked by usingFindInBackgroundThread.
            sDisableUsingFindInBackgroundThread = true;
        }

        /**
         * Disables warnings from {@link #backgroundColorAlphaZero(Component, int)}.
         */
        public static void disableBackgroundAlphaColorZero() {
            sDisableBackgroundAlphaColorZero = true;
        }

        /**
         * Disables warnings from {@link #clippingNotSupportedIn3d(Component)}.
         */
        public static void disableClippingNotSupportedIn3d() {
            sDisableClippingNotSupportedIn3d = true;
        }

        /**
         * Disables warnings from {@link #scalingChildrenNotSupportedIn3d(Component)}.
         */
        public static void disableScalingChildrenNotSupportedIn3d() {
            sDisableScalingChildrenNotSupportedIn3d = true;
        }

        /**
         * Disables warnings from {@link #projectionShouldBe3d(Component)}.
         */
        public static void disableProjectionShouldBe3d() {
            sDisableProjectionShouldBe3d = true;
        }

        /**
         * Disables warnings from {@link #drawNull(Component)}.
         */
        public static void disableDrawNull() {
            sDisableDrawNull = true;
        }

        /**
         * Disables warnings from {@link #notPreparedForDrawing(Component)}.
         */
        public static void disableNotPreparedForDrawing() {
            sDisableNotPreparedForDrawing = true;
        }

        /**
         * Disables warnings from {@link #integerProvidedToResourceId(Component, int)}.
         */
        public static void disableIntegerProvidedToResourceId() {
            sDisableIntegerProvidedToResourceId = true;
        }

        /**
         * Disables warnings from {@link #viewWrappersRootNotSetUp(Component)}.
         */
        public static void disableViewWrappersRootNotSetUp() {
            sDisableViewWrappersRootNotSetup = true;
        }

        /**
         * Notify that a one value or more will be illegal. Done by checking
         * if it is NaN or outside the legal range, which are typically: < -10
         * million, and > 10 million.
         * @param component Component with the illegal values set.
         * @param value1 Value to check for NaN or outside value range.
         */
        public static void assertLegalValue(Component component, float value1) {
            // Passes 1 as the skip length because illegalValue is called directly from here. The
            // multi-value overloads pass 2 because the private assertLegalValue adds one more
            // frame between the caller and illegalValue.
            if (value1 > 10000000 || value1 < -10000000 || Float.isNaN(value1)) {
                illegalValue(component, 1, value1);
            }
        }

        /**
         * Notify that one or more values will be illegal. Done by checking if
         * each is NaN or outside the legal range, which are typically: < -10
         * million, and > 10 million.
         * @param component Component with the illegal values set.
         * @param value1 First value to check for NaN or outside value range.
         * @param value2 Second value to check for NaN or outside value range.
         */
        public static void assertLegalValues(Component component, float value1, float value2) {
            // Each value is checked on its own, so two out-of-range values produce two separate
            // warnings, both pointing past the same two frames.
            assertLegalValue(component, 2, value1);
            assertLegalValue(component, 2, value2);
        }

        /**
         * Notify that one or more values will be illegal. Done by checking if
         * each is NaN or outside the legal range, which are typically: < -10
         * million, and > 10 million.
         * @param component Component with the illegal values set.
         * @param value1 First value to check for NaN or outside value range.
         * @param value2 Second value to check for NaN or outside value range.
         * @param value3 Third value to check for NaN or outside value range.
         */
        public static void assertLegalValues(
                Component component, float value1, float value2, float value3) {
            assertLegalValue(component, 2, value1);
            assertLegalValue(component, 2, value2);
            assertLegalValue(component, 2, value3);
        }

        /**
         * Notify that one or more values will be illegal. Done by checking if
         * each is NaN or outside the legal range, which are typically: < -10
         * million, and > 10 million.
         * @param component Component with the illegal values set.
         * @param value1 First value to check for NaN or outside value range.
         * @param value2 Second value to check for NaN or outside value range.
         * @param value3 Third value to check for NaN or outside value range.
         * @param value4 Fourth value to check for NaN or outside value range.
         */
        public static void assertLegalValues(
                Component component, float value1, float value2, float value3, float value4) {
            assertLegalValue(component, 2, value1);
            assertLegalValue(component, 2, value2);
            assertLegalValue(component, 2, value3);
            assertLegalValue(component, 2, value4);
        }

        /**
         * Shared by the multi-value overloads. The skip length covers this frame plus the public
         * overload that called it.
         */
        private static void assertLegalValue(Component component, int stackTraceSkipLength,
                float value) {
            // NaN fails both comparisons, so it needs the explicit isNaN test. Positive and
            // negative infinity fall outside the range and are caught by the comparisons. The
            // bounds are exclusive, so exactly 10,000,000 and -10,000,000 pass.
            if (value > 10000000 || value < -10000000 || Float.isNaN(value)) {
                illegalValue(component, stackTraceSkipLength, value);
            }
        }

        /**
         * Notify that a component has set an illegal value. The value may be
         * NaN or outside the legal range, which are typically: < -10 million,
         * and > 10 million.
         * @param component Component with the illegal values set.
         * @param stackTraceSkipLength Extra stack trace length to skip.
         * @param value Value that is above 10 million, or below -10 million.
         */
        public static void illegalValue(Component component, int stackTraceSkipLength, float value) {
            // No notify-only-once check here either. Every illegal value is reported while this
            // warning is enabled.
            if (sDisableIllegalValue || sDisableAll || !sEnabled) {
                return;
            }

            String message =
                    "A component has set an illegal value '%s'.\n"
                            + "Components may be drawn in unexpected places, or drawing could\n"
                            + "stop completely due to Canvas transforms failing, and not being\n"
                            + "able to recover.\n" + getAncestryTree(component);
            // The caller's skip length is forwarded unchanged, so the reported frame matches the
            // caller of the assert method.
            usageWarn(stackTraceSkipLength, message, value);
        }

        /**
         * Notify that a component hierarchy was illegally modified.
         * @param component Component which was modified illegally.
         */
        public static void illegalHierarchyModification(Component component) {
            // This warning has no notify-only-once check. While enabled, it is reported again on
            // every illegal modification.
            if (sDisableIllegalHierarchyModification || sDisableAll || !sEnabled) {
                return;
            }

            // Looper.myLooper() returns null on a thread without a looper, and null also differs
            // from the main looper. So any thread other than the main thread counts as background
            // here.
            final boolean isBackground = Looper.myLooper() != Looper.getMainLooper();
            // The scene is checked for null before isDrawingScene() is called on it. A component
            // with no scene is never treated as drawing.
            final boolean isDrawing = (component.getScene() != null)
                    && component.getScene().isDrawingScene();
            // When both conditions hold, the background-thread message wins, because isBackground
            // is tested first below.
            if (isBackground || isDrawing) {
                // This is illegal!
                // Only do warning if attached to scene as well.
                if (component.isDescendantOf(component.getScene())) {
                    if (isBackground) {
                        String message =
                                "Modifying component hierarchy in background threads is not\n"
                                        + "allowed, if the component is attached to scene. It will\n"
                                        + "likely cause errors while rendering and traversing the scene\n"
                                        + "graph.\n" + getAncestryTree(component);
                        usageWarn(message);
                    } else {
                        String message =
                                "Modifying component hierarchy while drawing the scene is\n"
                                        + "not allowed, if the component is attached to scene.\n"
                                        + getAncestryTree(component);
                        usageWarn(message);
                    }
                }
            }
        }

        /**
         * Notify that {@link Component#find(String)} was illegally used in a background thread.
         * @param component Component that the find() was made on.
         */
        public static void usingFindInBackgroundThread(Component component) {
            // Like illegalHierarchyModification, this warning ignores sNotifyOnlyOnce and repeats
            // on every matching call.
            if (sDisableUsingFindInBackgroundThread || sDisableAll || !sEnabled) {
                return;
            }
            final boolean isBackground = Looper.myLooper() != Looper.getMainLooper();
            // The scene null check comes first so that the descendant test only runs for
            // components that have a scene.
            if (isBackground && component.getScene() != null) {
                // Only do warning if attached to scene as well.
                if (component.isDescendantOf(component.getScene())) {
                    String message =
                            "Finding components in background threads may be dangerous.\n"
                                    + "If an orientation change is made, the scene will be destroyed\n"
                                    + "and no components will be found. Try finding and storing the\n"
                                    + "component before entering background thread, either in a\n"
                                    + "local final variable, or a member variable. Or ensure that\n"
                                    + "the code can handle a null result.\n"
                                    + getAncestryTree(component);
                    usageWarn(message);
                }
            }
        }

        /**
         * Notify that setting background color with non-zero RGB values, but zero
         * alpha value. The background color will not be rendered.
         * @param component Component that a background color of with 0x00 as alpha
         * was attempted to set.
         * @param argbColor Color value in format 0xAARRGGBB, that had the problem.
         */
        public static void backgroundColorAlphaZero(Component component, int argbColor) {
            if (sDisableBackgroundAlphaColorZero || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableBackgroundAlphaColorZero = true;
            }

            // %08X prints the int as eight unsigned hex digits. For example, 0x00FF0000 prints as
            // "0x00FF0000" and -1 prints as "0xFFFFFFFF".
            String message =
                    "Component background color '0x%08X' was set, with zero alpha.\n"
                            + "It will not be rendered. Don't forget to include the alpha\n"
                            + "component in 0xAARRGGBB when setting a background color.\n"
                            + getAncestryTree(component);
            usageWarn(message, argbColor);
        }

        /**
         * Notify that clipping was drawn in 3D just now, which is not supported.
         * @param component Component that clipping was attempted to draw.
         */
        public static void clippingNotSupportedIn3d(Component component) {
            if (sDisableClippingNotSupportedIn3d || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableClippingNotSupportedIn3d = true;
            }

            String message =
                    "Clipping is enabled for this component, and it's currently drawn\n"
                            + "in 3D, either because an ancestor or itself has enabled\n"
                            + "PROJECTION_3D. Clipping in 3D is not supported. But there is a\n"
                            + "workaround if an ancestor has enabled 3D projection. Set the\n"
                            + "projection of this component or its parent to PROJECTION_2D.\n"
                            + "This allows clipping to work correctly, even if we are rotated\n"
                            + "in 3D.\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }

        /**
         * Notify that scaling was enabled for the component, while it is drawn
         * in 3D, which is not supported.
         * @param component Component that requested scaling while drawn in 3D.
         */
        public static void scalingChildrenNotSupportedIn3d(Component component) {
            if (sDisableScalingChildrenNotSupportedIn3d || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableScalingChildrenNotSupportedIn3d = true;
            }

            String message =
                    "Scaling is enabled for this component and its children. It's\n"
                            + "currently drawn in 3D, either because an ancestor or itself has\n"
                            + "enabled PROJECTION_3D. Scaling cannot be propagated to children\n"
                            + "when 3D projection is enabled, so this component's children will\n"
                            + "not be automatically scaled with this component.\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }

        /**
         * Notify that projection probably should be 3d, based on the fact that
         * this component or one of its ancestors is moved or rotated in 3D.
         * @param component Component that is being moved or rotated in 3D.
         */
        public static void projectionShouldBe3d(Component component) {
            if (sDisableProjectionShouldBe3d || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableProjectionShouldBe3d = true;
            }

            String message =
                    "This component is moved or rotated in 3D (moved in Z or rotated\n"
                            + "around X or Y axes), but it is currently drawn in 2D. Set this\n"
                            + "component's or an ancestor's projection to PROJECTION_3D in order\n"
                            + "to see the effects of 3D transformations on the component.\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }

        /**
         * Notify that a component was drawn, but could not because there was nothing to draw.
         * @param component Component that could not be drawn.
         */
        public static void drawNull(Component component) {
            if (sDisableDrawNull || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableDrawNull = true;
            }

            String message =
                    "Component was drawn, but it's invisible because it doesn't have\n"
                            + "any data to draw (i.e. a bitmap or text was null or had no size).\n"
                            + "It is bad practice to have a component which is visible but has\n"
                            + "no data, and it may impact performance.\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }

        /**
         * Notify that a component is not prepared for drawing, so it can do such things as
         * getting bitmap sizes.
         * @param component Component that has not been prepared yet.
         */
        public static void notPreparedForDrawing(Component component) {
            if (sDisableNotPreparedForDrawing || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableNotPreparedForDrawing = true;
            }

            String message =
                    "Component is trying to do an operation that requires it to be\n"
                            + "prepared for drawing, but it's not. The operation may have been\n"
                            + "called on the wrong component, or the component actually needs to\n"
                            + "be prepared, using Component.prepareForDrawing().\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }

        /**
         * Notify about an integer was provided when a resource ID was expected.
         * @param component Component on having its string resource ID set with an integer.
         * @param value Value that was provided as an integer, instead of String.
         */
        public static void integerProvidedToResourceId(Component component, int value) {
            if (sDisableIntegerProvidedToResourceId || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableIntegerProvidedToResourceId = true;
            }

            // The integer fills the %s slot, which comes before the appended ancestry tree.
            String message =
                    "An integer was provided to a method that expects an Android\n"
                            + "Resource ID. Android did not recognize this integer as a Resource\n"
                            + "ID, and there is another method with the same name that takes a\n"
                            + "string parameter. Perhaps the integer should be converted using\n"
                            + "String.valueOf(integer) before calling the method?\n"
                            + "Integer: %s\n"
                            + getAncestryTree(component);
            usageWarn(message, value);
        }

        /**
         * Notify that a ViewWrapper was added to scene, but the root has not been initialized.
         * @param component Component that likely is the view wrapper that was added to scene.
         */
        public static void viewWrappersRootNotSetUp(Component component) {
            if (sDisableViewWrappersRootNotSetup || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisableViewWrappersRootNotSetup = true;
            }

            final String message =
                    "A ViewWrapper was added to scene, but the ViewWrapperRoot has\n"
                            + "not been set up. This means that the View within the ViewWrapper\n"
                            + "will not get any updates or invalidates (because it's not\n"
                            + "connected to the Android view hierarchy).\n"
                            + "For static views, whose content does not change, this normally\n"
                            + "doesn't matter. But if your view needs to get updates, call\n"
                            + "SceneView.setupViewWrappers() before creating any wrappers.\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }
    }

    /**
     * Class for providing warnings for things that use the library in a possibly wrong manner.
     */
    public static class LayouterWarnings {
        /**
         * One-way static flags for layouter warnings.
         */
        private static boolean sDisablePlaceBeforeAddingToParent;
        private static boolean sDisableAll;

        /**
         * Disables all layouter warnings.
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disables warnings from {@link #placeBeforeAddingToParent(Component)}.
         */
        public static void disablePlaceBeforeAddingToParent() {
            sDisablePlaceBeforeAddingToParent = true;
        }

        /**
         * Notify that layout was performed on a component before adding it to
         * another component. This may lead to confusion. When later adding the
         * component, it will be moved based on its new parent's position. (If
         * the component is placed against a future sibling, it shouldn't be
         * any problem though.)
         * @param component Component that was placed before being added to a parent.
         */
        public static void placeBeforeAddingToParent(Component component) {
            if (sDisablePlaceBeforeAddingToParent || sDisableAll || !sEnabled) {
                return;
            }

            if (sNotifyOnlyOnce) {
                sDisablePlaceBeforeAddingToParent = true;
            }

            final String message =
                    "Layout was performed on a component before adding it to another\n"
                            + "component. This may lead to confusion. When later adding the\n"
                            + "component to another, it will be moved based on its new parent's\n"
                            + "position. (If the component is placed against a future sibling,\n"
                            + "it shouldn't be any problem though.)\n"
                            + "Any unexpected placement of components may be an effect of this.\n"
                            + "If so, simply add the component to its designated parent before\n"
                            + "placing it.\n"
                            + getAncestryTree(component);
            usageWarn(message);
        }
    }
}
