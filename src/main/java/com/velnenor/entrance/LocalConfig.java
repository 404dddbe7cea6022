package com.velnenor.entrance;

public class LocalConfig {

    /** True if debugging is enabled */
    public static final boolean DEBUG = false;
    /**
     * Differs from EntranceConfig.UPDATE_CENTER_ENABLED, which is false.
     */
    public static final boolean UPDATE_CENTER_ENABLED = true;

    /**
     * Has no body; calling it changes nothing.
     */
    public static void configure() {
    }
}
