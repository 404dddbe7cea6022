/*
 * Records when the user is sent to get an app or game, and logs how long it took once that package
 * is later installed. The two static start methods only pack data into intents. onHandleIntent
 * then runs each intent, one at a time on the service's worker thread, and routes it by action.
 * Pending entries are kept as one Gson JSON string in a private SharedPreferences file. Every read
 * drops entries older than 24 hours and writes the pruned list back. An install is logged only if
 * an add for the same package was handled earlier and has not expired.
 */
package com.velnenor.entrance.logging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.velnenor.entrance.data.PromoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An IntentService that monitors package installation.
 */
public class PackageInstallationService extends IntentService {

    private static final String SERVICE_NAME = PackageInstallationService.class
            .getSimpleName();

    private static final String SHARED_PREFS_DB_NAME = "monitored-packages";
    private static final String SHARED_PREFS_KEY = "monitored-packages";

    private static final String ACTION_ADD_MONITORED_PACKAGE = "add-monitored-package";
    private static final String ACTION_PACKAGE_INSTALLED = "package-installed";
    private static final String EXTRA_PACKAGE_NAME = "item-package-name";
    private static final String EXTRA_ITEM_ID = "item-id";
    private static final String EXTRA_ITEM_CATEGORY = "item-category";
    private static final String EXTRA_ITEM_TYPE = "item-type";

    /**
     * 24 hours is 86,400,000 ms, so an entry added at time T is pruned by the first read after T +
     * 86,400,000.
     */
    private static final long MONITOR_PACKAGE_TIMEOUT_MS = TimeUnit.HOURS.toMillis(24);

    public PackageInstallationService() {
        super(SERVICE_NAME);
        // Asks the system to redeliver a pending intent if the process dies before onHandleIntent
        // returns, so an add or install event is not dropped part-way.
        setIntentRedelivery(true);
    }

    /**
     * Starts monitoring of a PromoItem (application or game) whose installation should be
     * logged.
     *
     * @param context the context from which you want to call this service
     * @param item    the PromoItem that is going to be installed
     */
    public static void startForAddMonitoredPackage(Context context, PromoItem item) {
        if (context == null || item == null) {
            return;
        }

        String packageName = item.getPackageName();
        String category = item.getCategoryId();
        // This is read before the type check, so getRawItem() must be non-null even for items that
        // end up ignored.
        String itemId = item.getRawItem().getId();

        // Only APP and GAME items are tracked; any other type leaves itemType null and the call
        // returns without starting the service. The string later becomes the media-type of the
        // install log entry.
        String itemType = null;
        if (item.getType() == PromoItem.Type.APP) {
            itemType = "app";
        } else if (item.getType() == PromoItem.Type.GAME) {
            itemType = "game";
        }

        if (packageName == null || itemType == null) {
            return;
        }

        Intent intent = new Intent(context, PackageInstallationService.class);
        intent.setAction(ACTION_ADD_MONITORED_PACKAGE);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_ITEM_CATEGORY, category);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
        context.startService(intent);
    }

    /**
     * Call this from the package installation notification receiver. This will cause the
     * PackageInstallationService to check if the installed package{@code packageName} is something
     * we're interested in logging data for.
     *
     * @param context     the context from which you want to call this service
     * @param packageName the name of the installed package
     */
    public static void startForPackageInstalled(Context context, String packageName) {
        // There are no null checks here; a null packageName matches no stored entry, because the
        // lookup calls equals on the stored name.
        Intent intent = new Intent(context, PackageInstallationService.class);
        intent.setAction(ACTION_PACKAGE_INSTALLED);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Actions other than the two defined ones are ignored.
        if (ACTION_ADD_MONITORED_PACKAGE.equals(action)) {
            handleAddMonitoredPackage(intent);
        } else if (ACTION_PACKAGE_INSTALLED.equals(action)) {
            handleInstalledPackage(intent);
        }
    }

    private void handleAddMonitoredPackage(Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String itemId = intent.getStringExtra(EXTRA_ITEM_ID);
        String itemCategory = intent.getStringExtra(EXTRA_ITEM_CATEGORY);
        String itemType = intent.getStringExtra(EXTRA_ITEM_TYPE);

        // The constructor stamps the current time, so the install delay is measured from when this
        // intent is handled, not from when it was sent.
        MonitoredPackage monitoredPackage =
                new MonitoredPackage(packageName, itemId, itemCategory, itemType);

        // readMonitoredPackages already prunes and stores once, so the second store is what saves
        // the new entry. IntentService handles intents one at a time, so this read-modify-write
        // does not interleave with another intent of this service.
        MonitoredPackages monitoredPackages = readMonitoredPackages();
        monitoredPackages.list.add(monitoredPackage);
        storeMonitoredPackages(monitoredPackages);
    }

    private void handleInstalledPackage(Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        MonitoredPackages monitoredPackages = readMonitoredPackages();
        // Only the first matching entry in list order is logged; if one package was added twice,
        // that is the older entry still valid. Example: added at 1,000,000 ms and installed at
        // 1,060,000 ms gives timeToInstall 60,000.
        for (MonitoredPackage mp : monitoredPackages.list) {
            if (mp.packageName.equals(packageName)) {
                long timeToInstall = System.currentTimeMillis() - mp.timestamp;

                UsageLogging.logInstallApplication(mp.itemId,
                        mp.mediaType,
                        mp.category,
                        mp.packageName,
                        timeToInstall);
                break;
            }
        }
    }

    private void storeMonitoredPackages(MonitoredPackages monitoredPackages) {
        Gson gson = new GsonBuilder().create();
        // Gson uses the field names of the nested classes as JSON keys, so renaming a field makes
        // stored entries lose that value on the next read.
        String monitoredPackagesJson = gson.toJson(monitoredPackages);

        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_DB_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, which blocks only the worker thread and ensures the next
        // intent reads the updated list.
        sp.edit().putString(SHARED_PREFS_KEY, monitoredPackagesJson).commit();
    }

    private MonitoredPackages readMonitoredPackages() {
        MonitoredPackages monitoredPackages = null;

        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_DB_NAME, Context.MODE_PRIVATE);
        String monitoredPackagesJson = sp.getString(SHARED_PREFS_KEY, null);

        Gson gson = new GsonBuilder().create();
        try {
            // Gson returns null for a null or empty string, which is the case before anything has
            // been stored. Malformed JSON throws and is treated the same way, which discards every
            // stored entry.
            monitoredPackages = gson.fromJson(monitoredPackagesJson, MonitoredPackages.class);
        } catch (JsonSyntaxException e) {
            // leave monitoredPackages as null!
        }

        if (monitoredPackages == null) {
            monitoredPackages = new MonitoredPackages();
        } else {
            Iterator<MonitoredPackage> iterator = monitoredPackages.list.iterator();
            while (iterator.hasNext()) {
                MonitoredPackage mp = iterator.next();
                // The clock is read again for each entry; an entry is kept while the current time
                // is at most its validUntil.
                if (mp.validUntil < System.currentTimeMillis()) {
                    iterator.remove();
                }
            }
        }

        // persist the list without expired entries
        storeMonitoredPackages(monitoredPackages);

        return monitoredPackages;
    }

    /**
     * Wraps the list so it serializes as one JSON object with a list field; the initializer
     * supplies an empty list when nothing has been stored.
     */
    private static class MonitoredPackages { // POJO
        private List<MonitoredPackage> list = new ArrayList<>();
    }

    /**
     * One pending install: the item data to log, the time it was added, and the time after which
     * reads drop it.
     */
    private static class MonitoredPackage {
        private String packageName;
        private String itemId;
        private String category;
        private String mediaType;
        private long timestamp;
        private long validUntil;

        public MonitoredPackage(String packageName, String itemId, String itemCategory,
                String itemType) {
            this.packageName = packageName;
            this.itemId = itemId;
            this.category = itemCategory;
            this.mediaType = itemType;
            this.timestamp = System.currentTimeMillis();
            this.validUntil = timestamp + MONITOR_PACKAGE_TIMEOUT_MS;
        }
    }
}
