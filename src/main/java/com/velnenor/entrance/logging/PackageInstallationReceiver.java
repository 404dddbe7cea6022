package com.velnenor.entrance.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Broadcast receiver that listens to broadcasts triggered on app installation.
 * If the broadcast occurs and the application is not just replacing an existing
 * one, get the name of the installed package and start the installation service for it.
 */
public class PackageInstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing UID, and broadcasts without one are ignored.
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        boolean isUidValid = uid != -1;
        // Replacements are updates of an existing app, so they are skipped and only new installs
        // start the service.
        boolean isPackageReplaced = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (isUidValid && !isPackageReplaced) {
            PackageManager pm = context.getPackageManager();
            String installedPackageName = pm.getNameForUid(uid);
            // getNameForUid returns null for an unknown UID, and the empty check skips that case.
            if (!TextUtils.isEmpty(installedPackageName)) {
                PackageInstallationService
                        .startForPackageInstalled(context, installedPackageName);
            }
        }
    }
}
