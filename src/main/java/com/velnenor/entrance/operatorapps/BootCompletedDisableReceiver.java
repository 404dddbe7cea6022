/*
 * Runs once per boot. It decides whether the package in entranceApp is installed by whether a
 * PackageManager lookup throws NameNotFoundException. When the package is present, this receiver's
 * own component is disabled so later boots skip it, and the package in advancedwidget is disabled
 * as a whole. A null context, intent or action, any other action, or a null PackageManager makes
 * it return without changes.
 */
package com.velnenor.entrance.operatorapps;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * On boot, disables this receiver and the advanced widget application
 * when Entrance is installed on the device.
 */
public class BootCompletedDisableReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompletedDisableReceiver";
    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }

        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            final PackageManager pm = context.getPackageManager();
            final String entranceApp = "com.velnenor.entrance";
            final String advancedwidget = "com.velnenor.advancedwidget.entrance";
            boolean entranceInstalled;

            if (pm != null) {

                try {
                    // Only the lookup's success counts; the returned info is not kept.
                    pm.getPackageInfo(entranceApp, PackageManager.GET_ACTIVITIES);
                    entranceInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    entranceInstalled = false;
                }

                if (entranceInstalled) {
                    final ComponentName receiverComponent = new ComponentName(context, BootCompletedDisableReceiver.class);
                    // DONT_KILL_APP keeps the running process alive while this receiver is turned
                    // off.
                    pm.setComponentEnabledSetting(receiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    // Flags 0 omit DONT_KILL_APP, so the disabled package's processes may be
                    // stopped.
                    pm.setApplicationEnabledSetting(advancedwidget, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            0);
                }
            }
        }
    }
}
