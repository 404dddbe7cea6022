package com.velnenor.entrance.sdk.internal.sync;

import android.annotation.SuppressLint;

import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.entranceserver.EntranceServer;
import com.velnenor.entrance.sdk.internal.entranceserver.ListDownloadHandler;
import com.velnenor.entrance.sdk.internal.entranceserver.ServiceDownloadHandler;
import com.velnenor.entrance.sdk.internal.model.AggregatorRoot;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.ListRef;
import com.velnenor.entrance.sdk.internal.model.Root;
import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.model.Service;
import com.velnenor.entrance.sdk.internal.model.ServiceRef;
import com.velnenor.entrance.sdk.internal.util.CountingLatch;

import java.util.List;

/**
 * Handle all the downloads from the server side.
 */
public class DownloadDirector {

    private final SyncInfo mSyncInfo;
    private final EntranceServer mServer;
    private AggregatorRoot mAggregatorRoot;
    /**
     * Counts downloads still running. waitForDownloadsToFinish blocks until every increment has a
     * matching decrement.
     */
    private CountingLatch mDownloadLatch = new CountingLatch();
    /**
     * Only finished list downloads count as successes. A downloaded service adds nothing here, so
     * a sync where no list needed fetching ends as NO_CHANGE.
     */
    private int mSuccessCount = 0;
    /**
     * Counts a missing root, each failed service and each failed list. Handlers on the net
     * executor's threads raise both counts under this director's lock, before they release their
     * download.
     */
    private int mFailedCount = 0;

    public DownloadDirector(SyncInfo syncInfo, EntranceServer server) {
        mSyncInfo = syncInfo;
        mServer = server;
    }

    /**
     * Asks the server for configuration specific things: root, filter configurations, feature configurations
     * and action dialogs.
     */
    public void initialize() {
        // Without an aggregator root nothing else can be fetched. One failure is recorded and
        // startDownloads later does nothing, so the result is FAILURE.
        mAggregatorRoot = getAggregatorRoot();
        if (mAggregatorRoot == null) {
            mFailedCount++;
        }
        else {
            // This must run before the service loop, because it sets the filter config that
            // decides which services and lists are wanted.
            mSyncInfo.setRootConfiguration(mAggregatorRoot.getConfiguration());
            mSyncInfo.setFeatureConfig(getFeatureConfig());
            mSyncInfo.setActionDialogs(getActionDialogs());
        }
    }

    /**
     * This method will start the asynch downloads of services and lists.
     * Call waitForDownloadsToFinish() to wait for the downloads to finish.
     */
    public void startDownloads() {
        if (mAggregatorRoot != null) {
            downloadNeededServices(mAggregatorRoot.getServiceReferences());
        }
    }

    /**
     * Returns null when the configuration has no action dialogs link, and that null is stored as
     * it is.
     */
    private List<ActionDialogData> getActionDialogs() {
        List<ActionDialogData> actionDialogs = null;
        Link actionDialogsLink = mAggregatorRoot.getConfiguration().getActionDialogsLink();
        if (actionDialogsLink != null) {
            actionDialogs = mServer.getActionDialogs(actionDialogsLink);
        }
        return actionDialogs;
    }

    /**
     * Blocks the thread and waits for all downloads to finish.
     *
     * @return SUCCESS if downloads went ok and none failed.
     * If some failed and some succeeded PARTIAL_FAILURE is returned, if only failures FAILURE.
     * If nothing succeeded or failed, NO_CHANGE is returned.
     */
    public SyncResult waitForDownloadsToFinish() {
        // Returns once the number of running downloads is back to zero. An interrupt does not end
        // the wait.
        mDownloadLatch.awaitUninterruptibly();
        if (mFailedCount == 0 && mSuccessCount == 0) {
            return SyncResult.NO_CHANGE;
        }
        else if (mFailedCount > 0 && mSuccessCount == 0) {
            return SyncResult.FAILURE;
        }
        else if (mFailedCount > 0 && mSuccessCount > 0) {
            return SyncResult.PARTIAL_FAILURE;
        }
        else {
            return SyncResult.SUCCESS;
        }
    }

    /**
     * Returns null when either the root or the aggregator root could not be fetched.
     */
    private AggregatorRoot getAggregatorRoot() {
        Root root = mServer.getRoot();
        AggregatorRoot aggregatorRoot = null;
        if (root != null) {
            Link aggregatorLink = root.getAggregatorLink();
            aggregatorRoot = mServer.getAggregatorRoot(aggregatorLink);
        }
        return aggregatorRoot;
    }

    /**
     * Request that requested services be downloaded from the server.
     * This will attempt to download lists in those services too.
     *
     * @param services A list of the services to download.
     */
    private void downloadNeededServices(List<ServiceRef> services) {
        for (ServiceRef service : services) {
            if (mSyncInfo.shouldServiceBeDownloaded(service.getId())) {
                // Services without an http or https href are skipped: no download starts and no
                // failure is counted.
                if (isHttpLink(service.getLink())) {
                    ServiceHandler serviceHandler = new ServiceHandler(service.getId());
                    // The count is raised before the request is issued, so a handler that finishes
                    // early cannot take it below the work still pending.
                    registerDownloadStarted();
                    mServer.getService(service.getLink(), serviceHandler);
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean isHttpLink(Link link) {
        // The href is lowercased so that "HTTP" and "https" prefixes both match.
        return link != null && link.getHref() != null && link.getHref().toLowerCase().startsWith("http");
    }

    /**
     * Request that all the needed lists of the given service should be downloaded.
     *
     * @param service The service to look for needed lists in.
     */
    private void downloadNeededLists(Service service) {
        List<ListRef> lists = service.getListRefs();
        for (ListRef list : lists) {
            ListId listId = new ListId(service.getId(), list.getId());
            // Marked before the up-to-date check, so a list that needs no download is still known
            // to exist on the server and is not deleted.
            mSyncInfo.markListAsFoundOnServer(listId);
            if (mSyncInfo.shouldListBeDownloaded(listId)) {
                ListHandler handler = new ListHandler(listId);
                registerDownloadStarted();
                mServer.getList(service.getId(), list.getLink(), handler);
            }
        }
    }

    private void registerDownloadStarted() {
        mDownloadLatch.increment();
    }

    private void registerDownloadFinished() {
        mDownloadLatch.decrement();
    }

    private FeatureConfig getFeatureConfig() {
        FeatureConfig featureConfig = null;
        Link featureConfigLink = mAggregatorRoot.getConfiguration().getFeatureRefLink();
        if (featureConfigLink != null) {
            featureConfig = mServer.getFeatureConfig(featureConfigLink);
        }

        if (featureConfig == null) {
            // No feature config downloaded, fall back to a default feature config.
            featureConfig = new FeatureConfig();
        }

        return featureConfig;
    }

    private class ListHandler implements ListDownloadHandler {
        private final ListId mListId;

        public ListHandler(ListId listId) {
            mListId = listId;
        }

        @Override
        public void handleList(ServerList list) {
            mSyncInfo.addNewListContent(mListId, list);
            synchronized (DownloadDirector.this) {
                mSuccessCount++;
            }
            registerDownloadFinished();
        }

        @Override
        public void handleError(Exception e) {
            synchronized (DownloadDirector.this) {
                mFailedCount++;
            }
            registerDownloadFinished();
        }
    }

    private class ServiceHandler implements ServiceDownloadHandler {

        private final String mServiceId;

        public ServiceHandler(String serviceId) {
            mServiceId = serviceId;
        }

        @Override
        public void handleService(Service service) {
            // Lists are queued before this service releases its own slot, so the latch stays above
            // zero until the list downloads are counted.
            downloadNeededLists(service);
            registerDownloadFinished();
        }

        @Override
        public void handleError(Exception e) {
            // Marking the service as failed keeps its stored lists from being treated as deleted
            // from the server.
            mSyncInfo.markServiceAsFailed(mServiceId);
            synchronized (DownloadDirector.this) {
                mFailedCount++;
            }
            registerDownloadFinished();
        }
    }
}
