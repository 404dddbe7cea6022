/*
 * Handles ACTION_SCHEDULE_SYNC broadcasts by requesting a data sync through EntranceDataHandler,
 * then scheduling the same broadcast again 24 hours later with AlarmManager. Each rescheduled
 * intent carries the personal-data and explicit-content flags and a fired count, so the chain of
 * automatic alarms ends after a fixed number.
 */
package com.velnenor.entrance.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SyncAlarmReceiver extends BroadcastReceiver {

    private static final boolean DEBUG = false;

    public static final String ACTION_SCHEDULE_SYNC = "ACTION_SCHEDULE_SYNC";
    public static final String EXTRA_USE_PERSONAL_DATA = "EXTRA_USE_PERSONAL_DATA";
    public static final String EXTRA_ALLOW_EXPLICIT_CONTENT = "EXTRA_ALLOW_EXPLICIT_CONTENT";

    private static final String EXTRA_ALARM_FIRED_COUNT = "EXTRA_ALARM_FIRED_COUNT";
    private static final int ALARM_FIRED_COUNT_INVALID = -1;

    /**
     * Example: a first broadcast with no count gets count 1, then alarms carry 2 and 3; when 3
     * fires it becomes 4 and nothing more is scheduled.
     */
    private static final int MAX_ALLOWED_AUTO_ALARMS = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SCHEDULE_SYNC.equals(intent.getAction())) {
            boolean allowExplicitContent = intent.getBooleanExtra(EXTRA_ALLOW_EXPLICIT_CONTENT,
                    false);
            boolean usePersonalData = intent.getBooleanExtra(EXTRA_USE_PERSONAL_DATA, false);
            int autoSyncCount = intent.getIntExtra(EXTRA_ALARM_FIRED_COUNT,
                    ALARM_FIRED_COUNT_INVALID);

            EntranceDataHandler handler = new EntranceDataHandler(context);
            // The sync runs on every matching broadcast, including the last one in the chain.
            handler.requestSync(usePersonalData, allowExplicitContent, false, null);

            // alarmed count + 1 = next alarm to be fired
            if (autoSyncCount <= ALARM_FIRED_COUNT_INVALID) {
                // Any count at or below -1, including a missing extra, restarts the chain at 1.
                autoSyncCount = 1;
            } else {
                autoSyncCount++;
            }

            if (autoSyncCount <= MAX_ALLOWED_AUTO_ALARMS) {
                setupNextSync(context, allowExplicitContent, usePersonalData, autoSyncCount);
            }
        }
    }

    private static void setupNextSync(Context context, boolean allowExplicitContent,
            boolean usePersonal, int numSync) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.HOUR, 24);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        final Intent newIntent = new Intent(ACTION_SCHEDULE_SYNC);
        newIntent.setClass(context, SyncAlarmReceiver.class);
        newIntent.putExtra(EXTRA_USE_PERSONAL_DATA, usePersonal);
        newIntent.putExtra(EXTRA_ALLOW_EXPLICIT_CONTENT, allowExplicitContent);
        newIntent.putExtra(EXTRA_ALARM_FIRED_COUNT, numSync);

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a new alarm replaces any pending one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC does not wake the device; the alarm is delivered once the device is next awake.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }
}
