/*
 * On each broadcast, forwards the intent to OpAppService unless the synced flag in default
 * SharedPreferences is already set, then sets the launcher badge to the SDK's count of unseen
 * updates. Checking the flag here skips starting the service once a sync has been recorded; a SIM
 * change clears the flag, so forwarding resumes after it.
 */
package com.velnenor.entrance.operatorapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.utils.BadgeUtil;

public class UpdateCenterSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startOpAppServiceIfNecessary(context, intent);
        updateLauncherBadge(context);
    }

    private void updateLauncherBadge(Context context) {
        EntranceSdk entranceSdk = new EntranceSdk(context);
        int nrOfNotSeenUpdates = entranceSdk.getNrOfUnseenUpdates();
        BadgeUtil.setBadge(context, nrOfNotSeenUpdates);
    }

    private void startOpAppServiceIfNecessary(Context context, Intent intent) {
        Resources resources = context.getResources();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean alreadySynced =
                sp.getBoolean(resources.getString(R.string.op_app_update_center_synced), false);
        if (!alreadySynced) {
            // Action kept as received, so OpAppService dispatches on it.
            intent.setClass(context, OpAppService.class);
            context.startService(intent);
        }
    }
}
