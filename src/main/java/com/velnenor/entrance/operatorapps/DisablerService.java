/*
 * Performs the same boot-time check as BootCompletedDisableReceiver, but on the worker thread
 * IntentService provides, one intent at a time. Only BOOT_COMPLETED acts; null intents or actions
 * return at once. If the package in entranceApp resolves, BootCompletedDisableReceiver is disabled
 * for later boots and the package in advancedwidget is disabled. A failed lookup or null
 * PackageManager leaves all settings unchanged.
 */
package com.velnenor.entrance.operatorapps;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * A service that disables the boot receiver and the advanced widget
 * application when Entrance is present.
 */
public class DisablerService extends IntentService {

    private static final String TAG = "DisablerService";
    private static final boolean DEBUG = false;

    public DisablerService() {
        // The name labels the worker thread that IntentService creates.
        super("Disabler service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            final PackageManager pm = getPackageManager();
            final String entranceApp = "com.velnenor.entrance";
            final String advancedwidget = "com.velnenor.advancedwidget.entrance";

            boolean entranceInstalled;

            if (pm != null) {
                try {
                    // The lookup succeeding is the whole test; the returned info is not kept.
                    pm.getPackageInfo(entranceApp, PackageManager.GET_ACTIVITIES);
                    entranceInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    entranceInstalled = false;
                }

                if (entranceInstalled) {
                    final ComponentName receiverComponent = new ComponentName(this, BootCompletedDisableReceiver.class);
                    // Disables the receiver component, not this service; DONT_KILL_APP keeps the
                    // process running.
                    pm.setComponentEnabledSetting(receiverComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    // Flags 0 allow the system to stop the disabled package's processes.
                    pm.setApplicationEnabledSetting(advancedwidget,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            0);

                }
            }
        }
    }
}
