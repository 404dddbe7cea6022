/*
 * Turns a SyncResult into one of three integer result codes plus a recommended next sync time in
 * epoch milliseconds, and sends both through a ResultReceiver, the time in a Bundle.
 */
package com.velnenor.entrance.sdk.internal.sync;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Handles sending the result back to the caller.
 */
public class SyncResultSender {

    /**
     * Bundle key for the recommended next sync time, in epoch milliseconds.
     */
    public static final String RECOMMENDED_NEXT_SYNC_TIME = "recommended-next-sync-time";
    public static final int SYNC_RESULT_SUCCESS = 1;
    public static final int SYNC_RESULT_FAILURE = 2;
    public static final int SYNC_RESULT_NO_CHANGE = 0;
    private static final long FIVE_MINUTES = 5 * 60 * 1000;
    private static final long TWENTYFOUR_HOURS = 24 * 60 * 60 * 1000;
    private final SyncResult mSyncResult;
    private final long mNextTimeDataIsStale;

    /**
     * nextTimeDataIsStale is an epoch millisecond time at which stored data expires.
     */
    public SyncResultSender(SyncResult syncResult, long nextTimeDataIsStale) {
        mSyncResult = syncResult;
        mNextTimeDataIsStale = nextTimeDataIsStale;
    }

    public void sendResult(ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putLong(RECOMMENDED_NEXT_SYNC_TIME, getRecommendedNextSyncTime());
        resultReceiver.send(getResultCode(), bundle);
    }

    private int getResultCode() {
        switch (mSyncResult) {
            case NO_CHANGE:
                return SYNC_RESULT_NO_CHANGE;
            case SUCCESS:
            // A partial failure is reported as success because local storage was still updated for
            // it.
            case PARTIAL_FAILURE:
                return SYNC_RESULT_SUCCESS;
            case FAILURE:
            default:
                return SYNC_RESULT_FAILURE;
        }
    }

    private long getRecommendedNextSyncTime() {
        // Clamping to now keeps the recommendation from lying in the past. Example: SUCCESS with
        // data stale in one hour gives min(now+24h, now+1h) = now+1h; PARTIAL_FAILURE with stale
        // time already past gives now, that is, sync at once.
        long timeDataIsStale = Math.max(System.currentTimeMillis(), mNextTimeDataIsStale);
        long recommendedNextSync;
        switch (mSyncResult) {
            case NO_CHANGE:
                recommendedNextSync = Math.min(timeFromNow(TWENTYFOUR_HOURS), timeDataIsStale);
                break;
            case SUCCESS:
                recommendedNextSync = Math.min(timeFromNow(TWENTYFOUR_HOURS), timeDataIsStale);
                break;
            case PARTIAL_FAILURE:
                recommendedNextSync = Math.min(timeFromNow(FIVE_MINUTES), timeDataIsStale);
                break;
            case FAILURE:
            default:
                recommendedNextSync = Math.min(timeFromNow(FIVE_MINUTES), timeDataIsStale);
                break;
        }

        return recommendedNextSync;
    }

    private long timeFromNow(long milliseconds) {
        return System.currentTimeMillis() + milliseconds;
    }
}
