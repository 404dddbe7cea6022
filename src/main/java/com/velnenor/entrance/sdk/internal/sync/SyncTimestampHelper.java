package com.velnenor.entrance.sdk.internal.sync;

import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.storage.LocalStorageListProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncTimestampHelper {
    private static final long MAX_SYNC_TIME_DIFF_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * If this method returns {@code false}, we need to re-sync with the server. The timestamps
     * are treated as invalid if there are no synced lists, if the last sync lies in the future,
     * or if the latest valid-until timestamp is too far ahead of the current time.
     */
    public static boolean areSyncTimestampsValid(LocalStorageListProvider localStorage) {
        boolean valid = false;
        Long latestValidUntilTimestamp = getLatestValidUntilTimestampForLists(localStorage);

        if (latestValidUntilTimestamp != null) {
            long lastSyncTimeMs = localStorage.getLastSyncTimestamp();
            long currentTimeMs = System.currentTimeMillis();

            // Example: a latest valid-until 8 days from now exceeds the 7-day limit and forces a
            // sync. A last sync later than now, as after the clock was set back, forces one too.
            if (currentTimeMs >= lastSyncTimeMs && latestValidUntilTimestamp - currentTimeMs <= MAX_SYNC_TIME_DIFF_MS) {
                valid = true;
            }
        }

        return valid;
    }

    public static Long getEarliestValidUntilTimestampForLists(LocalStorageListProvider localStorage) {
        List<ServerList> allLists = localStorage.getMetadataForSyncedLists();
        // Starts at Long.MAX_VALUE so any list lowers it. If it is still MAX_VALUE, there were no
        // lists and null is returned.
        long earliest = Long.MAX_VALUE;
        for (ServerList list : allLists) {
            if (list.getValidUntil() < earliest) {
                earliest = list.getValidUntil();
            }
        }

        return earliest == Long.MAX_VALUE ? null : earliest;
    }

    public static Long getLatestValidUntilTimestampForLists(LocalStorageListProvider localStorage) {
        List<ServerList> allLists = localStorage.getMetadataForSyncedLists();
        // Starts at Long.MIN_VALUE so any list raises it. If it is still MIN_VALUE, there were no
        // lists and null is returned.
        long latest = Long.MIN_VALUE;
        for (ServerList list : allLists) {
            if (list.getValidUntil() > latest) {
                latest = list.getValidUntil();
            }
        }

        return latest == Long.MIN_VALUE ? null : latest;
    }
}
