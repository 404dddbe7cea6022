/*
 * Wraps another EntranceServer and moves getService and getList onto an executor from
 * NetExecutorServiceFactory, so those calls return at once and their handlers are invoked on a
 * worker thread. Every other method calls the wrapped server directly on the caller's thread. Each
 * queued download is a small Runnable holding the arguments of one call.
 */
package com.velnenor.entrance.sdk.internal.entranceserver;

import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.DetailedItem;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.data.SearchResult;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.internal.model.AggregatorRoot;
import com.velnenor.entrance.sdk.internal.model.Root;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;
import com.velnenor.entrance.sdk.internal.net.NetExecutorServiceFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs service and list downloads on a thread pool; all other calls are
 * delegated directly to the wrapped EntranceServer.
 */
public class MultiThreadedEntranceServer implements EntranceServer {
    private EntranceServer mServer;
    private ExecutorService mExecutor;

    public MultiThreadedEntranceServer(EntranceServer server) {
        mServer = server;
        // The executor comes from the factory, and this class never shuts it down.
        mExecutor = NetExecutorServiceFactory.getExecutorService();
    }

    @Override
    public Root getRoot() {
        return mServer.getRoot();
    }

    @Override
    public AggregatorRoot getAggregatorRoot(Link aggregatorLink) {
        return mServer.getAggregatorRoot(aggregatorLink);
    }

    @Override
    public void getService(final Link link, final ServiceDownloadHandler serviceHandler) {
        // Returns before the download starts, and results arrive only through the handler; the
        // returned Future is discarded, so nothing here waits for completion.
        mExecutor.submit(new ServiceDownloadTask(link, serviceHandler));
    }

    @Override
    public void getList(final String parentServiceId, final Link link,
            final ListDownloadHandler listHandler) {
        mExecutor.submit(new ListDownloadTask(parentServiceId, link, listHandler));
    }

    @Override
    public DetailedItem getDetailedItem(final Link link) {
        return mServer.getDetailedItem(link);
    }

    @Override
    public SearchResult getSearch(final Link searchService,
            final Map<String, String[]> searchValues) {
        return mServer.getSearch(searchService, searchValues);
    }

    @Override
    public EntranceSyncContext getSyncContext() {
        // Returns the wrapped server's own sync context, so values added through either object are
        // seen by both.
        return mServer.getSyncContext();
    }

    @Override
    public Collection<SearchServiceInfo> getSearchServices() {
        return mServer.getSearchServices();
    }

    @Override
    public FeatureConfig getFeatureConfig(Link featureConfig) {
        return mServer.getFeatureConfig(featureConfig);
    }

    @Override
    public String getAppOperator() {
        return mServer.getAppOperator();
    }

    @Override
    public List<ActionDialogData> getActionDialogs(Link actionDialogList) {
        return mServer.getActionDialogs(actionDialogList);
    }

    /**
     * Runs one getService call on the wrapped server from a worker thread.
     */
    private class ServiceDownloadTask implements Runnable {

        private final Link mLink;
        private final ServiceDownloadHandler mServiceHandler;

        public ServiceDownloadTask(Link link, ServiceDownloadHandler serviceHandler) {
            mLink = link;
            mServiceHandler = serviceHandler;
        }

        @Override
        public void run() {
            // Any Throwable from the download or from the handler is swallowed here; if the
            // wrapped server throws before calling the handler, the handler hears nothing.
            try {
                mServer.getService(mLink, mServiceHandler);
            } catch (Throwable t) {
                // safety precaution. do nothing here
            }
        }
    }

    private class ListDownloadTask implements Runnable {

        private final String mServiceId;
        private final Link mLink;
        private final ListDownloadHandler mListHandler;

        public ListDownloadTask(String serviceId, Link link, ListDownloadHandler listHandler) {
            mServiceId = serviceId;
            mLink = link;
            mListHandler = listHandler;
        }

        @Override
        public void run() {
            // Same rule as for services: a thrown error ends the task silently, and the handler
            // may then receive neither handleList nor handleError.
            try {
                mServer.getList(mServiceId, mLink, mListHandler);
            } catch (Throwable t) {
                // safety precaution. do nothing here
            }
        }
    }
}
