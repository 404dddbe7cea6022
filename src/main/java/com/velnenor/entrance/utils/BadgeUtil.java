package com.velnenor.entrance.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon through the badge broadcast that many launchers listen
 * to. Launchers without badge support ignore it.
 */
public class BadgeUtil {

    private static final String ACTION_BADGE_COUNT_UPDATE =
            "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * @param count the number shown on the launcher icon; 0 removes the badge.
     */
    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no icon to badge.
        if (launchIntent == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
