/*
 * Runs one sync pass. Local list metadata goes into a SyncInfo first, and that decides whether
 * anything else runs. If a sync is needed, the steps must run in order: initializing the
 * DownloadDirector sets the root configuration in SyncInfo. The UDL step needs that for its link,
 * and the downloads need it for the filter config. Local storage changes only for SUCCESS or
 * PARTIAL_FAILURE.
 */
package com.velnenor.entrance.sdk.internal.sync;

import com.velnenor.entrance.logging.dispatch.Dispatcher;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.entranceserver.EntranceServer;
import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.storage.LocalStorageListProvider;
import com.velnenor.entrance.sdk.internal.udlserver.UdlUpdater;

import java.util.List;

/**
 * Handles how to sync with local storage and entrance server.
 */
public class SyncSession {

    private final boolean mForceSync;
    private final LocalStorageListProvider mLocalStorage;
    private final EntranceServer mServer;
    private final UdlUpdater mUdlUpdater;
    private final SyncInfo mSyncInfo;
    /**
     * Stays NO_CHANGE when no sync is needed.
     */
    private SyncResult mResult = SyncResult.NO_CHANGE;
    private DownloadDirector mDownloadDirector;
    private Dispatcher mDispatcher;

    public SyncSession(boolean forceSync, LocalStorageListProvider localStorage, EntranceServer server, UdlUpdater udlUpdater, Dispatcher dispatcher) {
        mForceSync = forceSync;
        mLocalStorage = localStorage;
        mServer = server;
        mUdlUpdater = udlUpdater;
        mDispatcher = dispatcher;
        mSyncInfo = new SyncInfo();
    }

    public SyncResult sync() {
        // Must run before syncIsNeeded, which reads the statuses recorded here.
        readListInformationFromLocalStorage();
        if (syncIsNeeded()) {
            mDispatcher.dispatch();
            initializeConfigurationFromServer();
            updateUdlPersonalData();
            downloadNeededDataFromServer();
            updateLocalStorage();
        }
        return mResult;
    }

    private void readListInformationFromLocalStorage() {
        List<ServerList> lists = mLocalStorage.getMetadataForSyncedLists();
        for (ServerList list : lists) {
            // Example: a list valid until a past time is stale, while a forced sync marks every
            // list stale.
            boolean upToDate = mForceSync ? false : list.getValidUntil() > System.currentTimeMillis();
            mSyncInfo.addLocalListStatus(list.getId(), upToDate);
        }
    }

    private boolean syncIsNeeded() {
        return mForceSync || mSyncInfo.needsSync();
    }

    private void initializeConfigurationFromServer() {
        mDownloadDirector = new DownloadDirector(mSyncInfo, mServer);
        mDownloadDirector.initialize();
    }

    private void downloadNeededDataFromServer() {
        mDownloadDirector.startDownloads();
        // Blocks until every service and list download started by the director has finished.
        mResult = mDownloadDirector.waitForDownloadsToFinish();
    }

    private void updateLocalStorage() {
        // NO_CHANGE and FAILURE leave storage untouched, so lists from before stay as they were.
        if (mResult == SyncResult.SUCCESS || mResult == SyncResult.PARTIAL_FAILURE) {
            mLocalStorage.setFilterConfig(mSyncInfo.getFilterConfig());
            mLocalStorage.removeLists(mSyncInfo.getDeletedLists());
            mLocalStorage.updateOrAddLists(mSyncInfo.getNewAndUpdatedLists());
            mLocalStorage.setSyncContextValues(mServer.getSyncContext().getValues());
            mLocalStorage.setLastSyncTimestamp(System.currentTimeMillis());
            // Clearing first makes the stored search services a full replacement, not a merge.
            mLocalStorage.removeAllSearchServices();
            mLocalStorage.setSearchServices(mServer.getSearchServices());
            mLocalStorage.setFeatureConfig(mSyncInfo.getFeatureConfig());
            mLocalStorage.setAvailableActionDialogs(mSyncInfo.getActionDialogs());
        }
    }

    private void updateUdlPersonalData() {
        // Null when the root download failed, since the root configuration then was never set.
        Link udlLink = mSyncInfo.getUdlLink();
        if (udlLink != null) {
            mUdlUpdater.update(udlLink);
        }
    }
}
