/*
 * Runs a one-shot operator-app reminder driven by broadcasts forwarded from the receivers in this
 * package. A sync-success action records in a static flag, mirrored to default SharedPreferences,
 * that a sync happened; once synced and online, a notification naming an operator app is posted
 * and an alarm is set seven days out, whose firing posts it again and clears the alarm. Offline,
 * ConnectionChangedReceiver is enabled so a connectivity change retries. A SIM change clears the
 * flag and alarm, and boot re-arms a stored alarm time. initialize must run before each handler
 * because they use the preferences and keys it loads.
 */
package com.velnenor.entrance.operatorapps;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.notifications.UserNotifications;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.utils.EntranceUtils;

import java.util.Calendar;

public class OpAppService extends IntentService {

    /**
     * Deep link opened by the notification tap through ACTION_VIEW.
     */
    private static final String DEEP_LINK_ENTRANCE_OPERATOR = "entrance://app/operators";
    private static final boolean DEBUG = false;
    /**
     * Days added to the current time in createAlarm.
     */
    private static final int DAYS_UNTIL_ALARM = 7;
    public static final String ACTION_ALARM_SCHEDULED_NOTIFICATION = "ACTION_SCHEDULED_NOTIFICATION";
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Action handled as the sync-success signal: it sets the synced flag and tries to notify.
     */
    public static final String UPDATE_CENTER_SYNCED = "com.sonyericsson.updatecenter.action.SYNC_SUCCESS";

    private SimUtil mSimUtil;
    private SharedPreferences mSharedPreferences = null;
    private String mUpdateCenterKey;
    private String mAlarmTimeKey;

    /**
     * Static so values persist across service instances in one process; initialize still reloads
     * them from preferences whenever a new instance starts.
     */
    private static boolean sUpdateCenterSynced;
    private static long sAlarmTime;

    public OpAppService() {
        super("Operator app service");
    }

    private void initialize() {
        // mSharedPreferences doubles as the loaded marker, so loading runs once per service
        // instance.
        if (mSharedPreferences == null) {
            final Resources resources = getResources();
            mUpdateCenterKey = resources.getString(R.string.op_app_update_center_synced);
            mAlarmTimeKey = resources.getString(R.string.op_app_notification_alarm_time);
            mSimUtil = new SimUtil(this);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sUpdateCenterSynced = mSharedPreferences.getBoolean(mUpdateCenterKey, false);
            // 0 means no alarm is pending; cancelAlarm writes the same value.
            sAlarmTime = mSharedPreferences.getLong(mAlarmTimeKey, 0);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initialize();

        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (UPDATE_CENTER_SYNCED.equals(action)) {
            sUpdateCenterSynced = true;
            mSharedPreferences.edit().putBoolean(mUpdateCenterKey, true).apply();
            notifyIfReady();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            notifyIfReady();
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            reCreateAlarm();
        } else if (ACTION_SIM_STATE_CHANGED.equals(action)) {
            // The && skips isSimChanged unless the SIM is ready; isSimChanged also stores the new
            // id, so each change is reported once.
            if (mSimUtil.isSimReady() && mSimUtil.isSimChanged()) {
                handleSimChanged();
            }
        } else if (ACTION_ALARM_SCHEDULED_NOTIFICATION.equals(action)) {
            sendNotification();
            // After the alarm fires the receiver is no longer needed, and clearing the stored time
            // keeps a reboot from re-arming it.
            ReceiverUtil.reset(this, ConnectionChangedReceiver.class);
            cancelAlarm();
        }
    }

    private void handleSimChanged() {
        // With the flag cleared, nothing is sent until a new sync-success action arrives.
        cancelAlarm();
        ReceiverUtil.reset(this, ConnectionChangedReceiver.class);
        mSharedPreferences.edit().putBoolean(mUpdateCenterKey, false).apply();
        sUpdateCenterSynced = false;
    }

    private void notifyIfReady() {
        // Not synced yet: every action routed here does nothing.
        if (sUpdateCenterSynced) {
            if (!EntranceUtils.isOnline(this)) {
                // Offline: the next connectivity broadcast comes back through
                // ConnectionChangedReceiver and calls this method again.
                ReceiverUtil.enable(this, ConnectionChangedReceiver.class);
            } else {
                ReceiverUtil.reset(this, ConnectionChangedReceiver.class);
                sendNotification();
                // Runs after each successful send, so a repeated sync or connectivity event moves
                // the alarm to seven days after that send.
                createAlarm();
            }
        }
    }

    private void reCreateAlarm() {
        // Time restored from preferences; an RTC time already past makes AlarmManager fire right
        // away.
        if (sAlarmTime > 0) {
            setAlarm(sAlarmTime);
        }
    }

    private void createAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: a send at noon on the 3rd sets the alarm for noon on the 10th.
        calendar.add(Calendar.DATE, DAYS_UNTIL_ALARM);
        long alarmTimeInMillis = calendar.getTimeInMillis();

        // Stored so reCreateAlarm can restore the alarm after reboot, since AlarmManager alarms do
        // not survive a restart.
        mSharedPreferences.edit().putLong(mAlarmTimeKey, alarmTimeInMillis).apply();
        sAlarmTime = alarmTimeInMillis;

        setAlarm(alarmTimeInMillis);
    }

    private void setAlarm(long alarmTimeInMillis) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_ALARM_SCHEDULED_NOTIFICATION);
        intent.setClass(this, OpAppService.class);
        // Same action, class and request code as in cancelAlarm, so both address one PendingIntent
        // and a new set replaces any earlier alarm.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device; the alarm is delivered when it next wakes.
        alarmManager.set(AlarmManager.RTC, alarmTimeInMillis, pintent);
    }

    private void cancelAlarm() {
        mSharedPreferences.edit().putLong(mAlarmTimeKey, 0).apply();
        sAlarmTime = 0;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_ALARM_SCHEDULED_NOTIFICATION);
        intent.setClass(this, OpAppService.class);
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pintent);
    }

    private void sendNotification() {
        EntranceSdk entranceSdk = new EntranceSdk(this);
        String ucOpAppName = getUcOpAppsProvider(entranceSdk);
        String apOpAppName = entranceSdk.getOpAppsProvider();

        // check available operator apps on device
        if (ucOpAppName == null && apOpAppName == null) {
            return;
        }

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK_ENTRANCE_OPERATOR));

        String summary = getResources().getString(R.string.notification_op_apps_title);
        String text = String.format(getResources().getString(R.string.notification_op_apps_text),
                (apOpAppName == null) ? ucOpAppName : apOpAppName);

        PendingIntent pi = PendingIntent.getActivity(this,0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(summary)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.statusbar_launcher);
        Notification notification = builder.build();

        // Fixed id, so a repeat notification replaces the visible one.
        nm.notify(UserNotifications.AP_APP_NOTIFICATION_ID, notification);
    }

    private String getUcOpAppsProvider(EntranceSdk entranceSdk) {
        ItemList operatorApps = entranceSdk.getUpdateCenterOperatorList();
        if (operatorApps == null || operatorApps.getItems() == null) {
            return null;
        }

        // get first valid(state) operator app
        for (int i = 0; i < operatorApps.getItems().size(); i++) {
            UpdateCenterItem appItem = (UpdateCenterItem) operatorApps.getItems().get(i);
            // Items with state 400 are skipped; the first other item's list name is returned.
            if (appItem.getState() != 400) {
                return appItem.getListName();
            }
        }
        return null;
    }
}
