package com.velnenor.flix.debug;

/**
 * Settings related to the Flix build.
 */
public class FlixConfiguration {

    /**
     * If components should be prepared for drawing automatically.
     */
    public static final boolean AUTO_PREPARE_COMPONENTS_FOR_DRAWING = false;

    /**
     * If debugging is enabled in this build.
     */
    public static final boolean DEBUG_ENABLED = false;

    // Only in debug!
    public static boolean sDebugEnabled = true;

    /**
     * Sets if debugging should be enabled or not. This will only work if the debug option
     * of the library is set. This means that this request will be ignored in release
     * builds.
     * @param enable True if debugging is to be enabled.
     */
    public static void setDebugEnabled(boolean enable) {
        // The value is stored either way, but it only matters when DEBUG_ENABLED is true.
        sDebugEnabled = enable;
    }

    /**
     * Returns the current enabled state of the debugging.
     * @return The current enabled state of the debugging.
     */
    public static boolean isDebugEnabled() {
        // With DEBUG_ENABLED false, this always returns false, whatever sDebugEnabled holds.
        if (DEBUG_ENABLED) {
            return sDebugEnabled;
        }
        return false;
    }

    /**
     * If components should only be drawn on integer positions.
     */
    public static final boolean DRAW_ONLY_ON_INTEGER_POSITIONS = false;

}
