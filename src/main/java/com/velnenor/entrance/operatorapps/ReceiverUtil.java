/*
 * Toggles a receiver component's enabled state through PackageManager, writing only when the state
 * would change. enable forces COMPONENT_ENABLED_STATE_ENABLED; reset returns an explicitly enabled
 * component to COMPONENT_ENABLED_STATE_DEFAULT, so the manifest setting applies again, and leaves
 * disabled or default components untouched. Both pass DONT_KILL_APP so the calling process keeps
 * running.
 */
package com.velnenor.entrance.operatorapps;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ReceiverUtil {

    public static void reset(Context context, Class<? extends BroadcastReceiver> receiver) {
        PackageManager p = context.getPackageManager();
        ComponentName component = new ComponentName(context, receiver);
        if (p.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            p.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                         PackageManager.DONT_KILL_APP);
        }
    }

    public static void enable(Context context, Class<? extends BroadcastReceiver> receiver) {
        PackageManager p = context.getPackageManager();
        ComponentName component = new ComponentName(context, receiver);
        if (p.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            p.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                         PackageManager.DONT_KILL_APP);
        }
    }
}
