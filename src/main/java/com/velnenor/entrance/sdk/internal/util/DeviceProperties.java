/*
 * Reads one persisted system property by reflection on the hidden SystemProperties class, yielding
 * null when the property or the reflective call is unavailable.
 */
package com.velnenor.entrance.sdk.internal.util;

import android.content.Context;

import java.lang.reflect.Method;

public class DeviceProperties {

    private static final String LOG_TAG = DeviceProperties.class.getName();

    private static final String PROPERTY_SERVICE_PROVIDERS = "persist.sys.sim_config_ids";

    public static String getSimConfigIds(final Context context) {
        return getSystemProperty(PROPERTY_SERVICE_PROVIDERS, null);
    }

    private static String getSystemProperty(final String key,
            final String defaultReturnValue) {
        String value = defaultReturnValue;

        try {
            // SystemProperties is not public API, so any failure in the lookup or the invocation
            // lands in the catch and returns the default.
            Class<?> systemProps = Class.forName("android.os.SystemProperties");
            Method method = systemProps.getMethod("get", new Class[] { String.class, String.class });

            // get is static, hence the null receiver.
            value = (String) method.invoke(null, new Object[] { key, defaultReturnValue });
        } catch (Exception e) {
            value = defaultReturnValue;
        }

        return value;
    }

}
