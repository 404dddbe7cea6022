package com.velnenor.entrance.sdk;

/**
 * Contains various constants used by the SDK.
 */
public class Config {
    /**
     * True if debug output should be printed out.
     */
    public static final boolean DEBUG = false;
    
    /**
     * The Entrance SDK log tag.
     */
    public static final String LOG_TAG = "Entrance SDK";
}
