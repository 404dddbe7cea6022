package com.velnenor.entrance;

/**
 * Utility class hosting compile time configuration of entrance.
 */
public class EntranceConfig {

    /** True if debugging is enabled */
    public static final boolean DEBUG = false;

    /**
     * Defines whether an Update Center flavour of the app can be build.
     */
    public static final boolean UPDATE_CENTER_ENABLED = false;

    /** Version of ToS commands that are vaild. */
    public static final int TOS_VERSION = 1;

}
