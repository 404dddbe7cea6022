/*
 * Each setter writes one value with apply, and each getter reads it back with null as the default,
 * so an unset value reads as null. The client name and version read here are passed by the
 * Dispatcher into Network, where null means the header is left out.
 */
package com.velnenor.entrance.logging.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The usage-logging settings, kept in private shared preferences so that the sync service can
 * read them when it uploads the queued log entries.
 */
public class SharedPreferencesUtil {

    /**
     * Renaming this file would make every stored setting read back as null.
     */
    private static final String SHARED_PREFS_NAME = "usage-logging";
    private static final String API_KEY = "API_KEY";
    private static final String ROOT_URL = "ROOT_URL";
    private static final String CLIENT_NAME = "CLIENT_NAME";
    private static final String CLIENT_VERSION = "CLIENT_VERSION";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String HAS_SEN_ACCOUNT = "HAS_SEN_ACCOUNT";

    /**
     * MODE_PRIVATE keeps the preferences file visible only to this app.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply reports no failure and returns before the value reaches disk, but a getter in the
        // same process sees the new value at once.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setAPIKey(Context context, String apiKey) {
        putString(context, API_KEY, apiKey);
    }

    public static String getAPIKey(Context context) {
        return getSharedPreferences(context).getString(API_KEY, null);
    }

    public static void setRootUrl(Context context, String rootUrl) {
        putString(context, ROOT_URL, rootUrl);
    }

    public static String getRootUrl(Context context) {
        return getSharedPreferences(context).getString(ROOT_URL, null);
    }

    public static void setClientName(Context context, String clientName) {
        putString(context, CLIENT_NAME, clientName);
    }

    public static String getClientName(Context context) {
        return getSharedPreferences(context).getString(CLIENT_NAME, null);
    }

    public static void setClientVersion(Context context, String clientVersion) {
        putString(context, CLIENT_VERSION, clientVersion);
    }

    public static String getClientVersion(Context context) {
        return getSharedPreferences(context).getString(CLIENT_VERSION, null);
    }

    public static void setDeviceId(Context context, String deviceId) {
        putString(context, DEVICE_ID, deviceId);
    }

    public static void setHasSenAccount(Context context, boolean hasSenAccount) {
        // Stored as a boolean rather than through putString, so this key must be read with
        // getBoolean; getString on it throws ClassCastException.
        getSharedPreferences(context).edit().putBoolean(HAS_SEN_ACCOUNT, hasSenAccount).apply();
    }
}
