package com.velnenor.entrance.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.settings.EntrancePreferences;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedules the inactive-user reminder. The two ids below keep this app's two notification kinds
 * from replacing each other.
 */
public class UserNotifications {

    /**
     * Id used for inactive user reminder notifications.
     */
    public static final int INACTIVE_USER_NOTIFICATION_ID = 5688;

    /**
     * Id used for operator app notifications.
     */
    public static final int AP_APP_NOTIFICATION_ID = 5687;

    /**
     * At most config.getMaxNbrNotifications() reminders are ever scheduled. The stored count rises
     * when the alarm is set, not when it fires, so a cancelled or lost alarm still counts.
     */
    public static void notifyInactiveUser(Context context, FeatureConfig.InactiveUserNotificationConfig config) {

        int nbrNotifications = EntrancePreferences.getNbrIssuedInactiveUserNotifications();

        if (nbrNotifications < config.getMaxNbrNotifications()) {

            Intent intent = new Intent(InactiveUserReceiver.ACTION_NOTIFY_INACTIVE_USER);
            intent.setClass(context, InactiveUserReceiver.class);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancelling first means only one reminder alarm is outstanding, and a repeat call
            // moves it.
            alarmManager.cancel(pintent);

            long timeOfAlarm = getComingWeekdayAt(config.getHours(), config.getMinutes(), config.getWeekDay(), config.getWeeksFromNow());
            // RTC does not wake the device, so delivery can come later than the set time.
            alarmManager.set(AlarmManager.RTC, timeOfAlarm, pintent);

            nbrNotifications++;
            EntrancePreferences.setNbrIssuedInactiveUserNotifications(nbrNotifications);
        }
    }

    /**
     * Returns time in milliseconds of the first coming weekday, incremented numbers of weeks from current point in time,
     * at the time specified hours from midnight.
     *
     * @param hours From midnight
     * @param minutes Minutes added after the hours
     * @param weekDay Calendar day of week
     * @param weeksFromNow Number of weeks to add
     *
     * @return Milliseconds of the coming time specified.
     */
    private static long getComingWeekdayAt(int hours, int minutes, int weekDay, int weeksFromNow) {

        // Example: today is Thursday (5), weeksFromNow is 1 and weekDay is Monday (2). The
        // calendar moves to next Thursday at midnight, then (2-5)%7 = -3, plus 7 gives 4, landing
        // on the Monday 11 days out. A matching weekday gives a difference of 0, so weeksFromNow 0
        // can yield a time earlier today.
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();

        calendar.setTime(currentTime);

        // Set time in day to midnight
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Add desired amount of weeks to the calendar
        calendar.add(Calendar.WEEK_OF_YEAR, weeksFromNow);

        // Find out which weekday it currently is in the calendar
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);

        // Do modulo operation for positive remainder.
        int difference = ((weekDay - currentWeekDay) % 7 + 7) % 7;

        // Add the needed difference to the calendar which is now aligned in the wanted weeks
        calendar.add(Calendar.DAY_OF_YEAR, difference);

        // Set the hours and minutes of the day in the calendar
        calendar.add(Calendar.HOUR, hours);
        // Hours and minutes are added to midnight, so 9 and 30 give 09:30. Larger values roll into
        // following days.
        calendar.add(Calendar.MINUTE, minutes);

        // Return the time
        Date timeOfReminderNotification = calendar.getTime();
        return timeOfReminderNotification.getTime();
    }

}
