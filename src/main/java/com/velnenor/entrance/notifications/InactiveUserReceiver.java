/*
 * Posts the inactive-user reminder when the broadcast scheduled by
 * UserNotifications.notifyInactiveUser fires. It builds an intent to EntranceActivity tagged with
 * a launch-source extra, wraps it in a PendingIntent, and posts an auto-cancelling notification
 * under UserNotifications.INACTIVE_USER_NOTIFICATION_ID, so a later reminder replaces an earlier
 * one instead of stacking.
 */
package com.velnenor.entrance.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.EntranceActivity;

public class InactiveUserReceiver extends BroadcastReceiver {

    /**
     * Action set on the alarm intent in UserNotifications.notifyInactiveUser; onReceive does not
     * check it.
     */
    public static final String ACTION_NOTIFY_INACTIVE_USER = "NOTIFY_INACTIVE_USER";
    /**
     * Value put under the launch extra key to mark this notification as the launch source.
     */
    public static final String LAUNCH_START_EXTRA_INACTIVE_USER_NOTIFICATION = "launch-from-inactive-user-notification";

    @Override
    public void onReceive(final Context context, Intent intent) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchEntranceIntent = new Intent(context, EntranceActivity.class);
        launchEntranceIntent.putExtra("com.velnenor.entrance.launch.start.EXTRA", LAUNCH_START_EXTRA_INACTIVE_USER_NOTIFICATION);

        Resources r = context.getResources();
        String summary = r.getString(R.string.app_name);
        String text = r.getString(R.string.notification_inactive_user_reminder_text);

        // NEW_TASK is needed because the activity is started from outside any existing activity
        // task.
        launchEntranceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras, so only one launch target exists at a time.
        PendingIntent pi = PendingIntent.getActivity(context,0, launchEntranceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
            .setContentTitle(summary)
            .setContentText(text)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_large))
            .setSmallIcon(R.drawable.notification_icon_small);
        Notification notification = builder.build();

        nm.notify(UserNotifications.INACTIVE_USER_NOTIFICATION_ID, notification);

    }

}
