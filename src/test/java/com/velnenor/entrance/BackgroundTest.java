/*
 * Robolectric tests that deliver intents to the app's receivers, alarms and services as Android
 * would, then check the notifications, alarms, logged queue entries and component states that
 * result. fire and broadcast send an intent and idle the main looper, so the receiver has run
 * before the test asserts anything. A service start is only recorded, so each test builds the
 * IntentService from the recorded intent and runs handleIntent itself. All helpers read shadows of
 * the one application's system services, so each step of a test sees what the earlier steps left
 * behind.
 */
package com.velnenor.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.logging.PackageInstallationReceiver;
import com.velnenor.entrance.logging.PackageInstallationService;
import com.velnenor.entrance.logging.Queue;
import com.velnenor.entrance.notifications.UserNotifications;
import com.velnenor.entrance.operatorapps.BootCompletedDisableReceiver;
import com.velnenor.entrance.operatorapps.DisablerService;
import com.velnenor.entrance.operatorapps.OpAppService;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.internal.sync.SyncService;
import com.velnenor.entrance.sdk.util.GsonUtil;
import com.velnenor.flix.components.Scene;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

/**
 * Receivers and services get the intents Android would send them: alarms fire by sending their
 * PendingIntent, started services run from the intent they were started with.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each alarm the app sets instead of scheduling it; getNextScheduledAlarm
     * returns null once none are left, which is what ends the loop in the sync test.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));

    private void fire(PendingIntent operation) throws Exception {
        // Sending the PendingIntent posts its broadcast or start; idling the main looper
        // afterwards lets the receiver run before the caller asserts.
        operation.send();
        ShadowLooper.idleMainLooper();
    }

    private Notification notification(int id) {
        // Returns null when no notification with this id has been posted.
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private void broadcast(Intent intent) {
        // Broadcasts are delivered on the main looper, so without the idle no receiver would have
        // run by the time the test checks.
        mApp.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the OpAppService start that the last broadcast or alarm made, if any. */
    private void runOpAppService() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        if (intent != null) {
            // handleIntent runs the service's intent handling on the test thread, so its effects
            // are in place when this returns.
            Robolectric.buildIntentService(OpAppService.class, intent).create().handleIntent();
        }
    }

    @Test
    public void inactiveUserAlarmPostsReminderThatOpensEntrance() throws Exception {
        // weekday 6 with 18:30 is expected back as Calendar day 6 (FRIDAY, since Calendar counts
        // SUNDAY as 1) at hour 18, minute 30.
        FeatureConfig.InactiveUserNotificationConfig config = new Gson().fromJson(
                "{\"max_nbr_notifications\":1,\"hours\":18,\"minutes\":30,\"weekday\":6,\"weeks_from_now\":1}",
                FeatureConfig.InactiveUserNotificationConfig.class);
        UserNotifications.notifyInactiveUser(mApp, config);
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The minute is not zero-padded, so a config minute of 5 would read "18:5" here.
        assertEquals("6 18:30", at.get(Calendar.DAY_OF_WEEK) + " " + at.get(Calendar.HOUR_OF_DAY)
                + ":" + at.get(Calendar.MINUTE));

        // Delivering the alarm is what posts the reminder; before it no notification exists.
        fire(alarm.operation);

        Notification reminder = notification(UserNotifications.INACTIVE_USER_NOTIFICATION_ID);
        assertEquals("Entrance", reminder.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped by the PendingIntent, which must target
        // EntranceActivity.
        assertEquals(EntranceActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The next sync may not schedule another: at most max_nbr_notifications ever.
        UserNotifications.notifyInactiveUser(mApp, config);
        assertNull(mAlarms.getNextScheduledAlarm());
    }

    @Test
    public void installOfMonitoredPackageIsLoggedWithItsTimeToInstall() throws Exception {
        // Captured before the install is requested, so it bounds the logged time to install from
        // above at the end.
        long start = System.currentTimeMillis();
        Item item = GsonUtil.getGson().fromJson("{\"id\":\"app-notes\",\"bundle_id\":\"com.example.notes\","
                + "\"type\":{\"service\":\"apps\",\"id\":\"app\",\"name\":\"App\"}}", Item.class);
        Scene scene = new Scene();
        scene.setContext(mApp);
        // Asking for the item's intent starts PackageInstallationService with the item, which is
        // run next so the package is being watched before any install.
        ItemLauncher.triggerGetIntent(scene, new PromoItem(item));
        Robolectric.buildIntentService(PackageInstallationService.class,
                shadowOf(mApp).getNextStartedService()).create().handleIntent();

        // Only the second package matches the item's bundle_id, so exactly one queue entry is
        // expected; the first shows that unrelated installs log nothing.
        String[] installed = {"com.example.other", "com.example.notes"};
        for (int i = 0; i < installed.length; i++) {
            String packageName = installed[i];
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            // Distinct uids, 10100 and 10101, so the broadcast's EXTRA_UID differs per package.
            info.applicationInfo.uid = 10100 + i;
            shadowOf(mApp.getPackageManager()).installPackage(info);
            // Robolectric keeps only the actions of a manifest receiver's filter, so the system's
            // package: data would not match it: the broadcast names its receiver.
            broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                    .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid)
                    .setClass(mApp, PackageInstallationReceiver.class));
            // The receiver only starts the service; the log entry is written when this run handles
            // the start.
            Robolectric.buildIntentService(PackageInstallationService.class,
                    shadowOf(mApp).getNextStartedService()).create().handleIntent();
        }

        List<String> entries = Queue.getEntries(mApp);
        assertEquals(1, entries.size());
        JSONObject entry = new JSONObject(entries.get(0));
        // The time is removed from the entry because it varies between runs; the rest is then
        // compared as one exact string.
        long timeToInstall = Long.parseLong((String) entry.remove("timeToInstall"));
        assertTrue(timeToInstall >= 0 && timeToInstall <= System.currentTimeMillis() - start);
        assertEquals("{\"type\":\"install-application\",\"device_set\":\"\",\"item-id\":\"app-notes\","
                + "\"media-type\":\"app\",\"packageName\":\"com.example.notes\"}", entry.toString());
    }

    @Test
    public void scheduledSyncRunsAndReArmsItselfThreeTimes() throws Exception {
        // An anonymous subclass, so that its initializer can call setupNextSync(0) on the new
        // controller.
        new EntranceController(mApp, null, new EntranceDataHandler(mApp), null) {
            {
                setupNextSync(0);
            }
        };
        int syncs = 0;
        // Each fired sync may arm the next alarm; the loop runs until firing one leaves none
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm(); alarm != null;
                alarm = mAlarms.getNextScheduledAlarm()) {
            fire(alarm.operation);
            Intent sync = shadowOf(mApp).getNextStartedService();
            assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
            // The default true makes a missing extra fail, so the extra must be present and false.
            assertEquals(false, sync.getBooleanExtra("force-sync", true));
            syncs++;
        }
        // Four syncs: the first alarm set by setupNextSync and the three that re-armed it.
        assertEquals(4, syncs);
    }

    @Test
    public void updateCentreSyncShowsOperatorAppsUntilTheSimChanges() throws Exception {
        // Registers the update centre provider under its authority, so the app's queries for
        // operator data reach it.
        Robolectric.setupContentProvider(UpdateCenterProvider.class, "com.sonyericsson.updatecenter.provider");
        TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
        // A ready SIM with a subscriber id lets the service identify the current SIM.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("240010000000001");

        broadcast(new Intent(OpAppService.UPDATE_CENTER_SYNCED));
        Intent badge = shadowOf(mApp).getBroadcastIntents().get(1); // after the update centre's own
        // The badge count the sync announces is read from the second recorded broadcast.
        assertEquals(4, badge.getIntExtra("badge_count", -1));
        runOpAppService(); // the operator host cannot be reached: the update centre names the operator

        Notification opApps = notification(UserNotifications.AP_APP_NOTIFICATION_ID);
        assertEquals("Apps from Example Mobile", opApps.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("entrance://app/operators"), shadowOf(opApps.contentIntent).getSavedIntent().getData());
        // The reminder a week later posts it once more and is not renewed.
        ShadowAlarmManager.ScheduledAlarm reminder = mAlarms.getNextScheduledAlarm();
        // Clearing the notifications first means the check below can only pass if the reminder
        // posts it anew.
        mApp.getSystemService(NotificationManager.class).cancelAll();
        fire(reminder.operation);
        runOpAppService();
        assertEquals("Apps from Example Mobile", notification(UserNotifications.AP_APP_NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));
        // No alarm after the reminder: it is not rescheduled.
        assertNull(mAlarms.getNextScheduledAlarm());

        // Already shown: further syncs are not forwarded, until a new SIM starts over.
        broadcast(new Intent(OpAppService.UPDATE_CENTER_SYNCED));
        // Null here means the receiver started no service for this sync.
        assertNull(shadowOf(mApp).getNextStartedService());
        // A SIM state change to READY starts the service, which resets the shown state so the next
        // sync is forwarded again.
        broadcast(new Intent(OpAppService.ACTION_SIM_STATE_CHANGED).putExtra("ss", "READY"));
        runOpAppService();
        broadcast(new Intent(OpAppService.UPDATE_CENTER_SYNCED));
        // The forwarded start keeps the sync action, which OpAppService handles.
        assertEquals(OpAppService.UPDATE_CENTER_SYNCED, shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void bootWithTheOtherEntranceInstalledDisablesThisApp() {
        PackageManager pm = mApp.getPackageManager();
        ComponentName receiver = new ComponentName(mApp, BootCompletedDisableReceiver.class);
        // Boot without the other Entrance package installed: the receiver must stay in its default
        // state.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));

        // Installing a package with this name is what the boot receiver looks for before disabling
        // the app.
        PackageInfo entrance = new PackageInfo();
        entrance.packageName = "com.velnenor.entrance";
        shadowOf(pm).installPackage(entrance);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Both the boot receiver and the whole application end up disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting(mApp.getPackageName()));

        // Resets the app to enabled, then runs DisablerService alone to show that the service
        // itself disables the app.
        pm.setApplicationEnabledSetting(mApp.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        Robolectric.buildIntentService(DisablerService.class, new Intent(Intent.ACTION_BOOT_COMPLETED))
                .create().handleIntent();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting(mApp.getPackageName()));
    }
}
