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

import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings("javadoc")
public interface EntranceServer {

    /**
     * Get root.
     *
     * @return root object
     */
    Root getRoot();

    /**
     * Get aggregator root
     * @param link aggregator link
     *
     * @return aggregator root object
     */
    AggregatorRoot getAggregatorRoot(Link link);

    /**
     * Download service to determine lists of Item:s available for the aggregator.
     *
     * @param link The link to the service.
     * @param serviceHandler The service handler.
     */
    void getService(Link link, ServiceDownloadHandler serviceHandler);

    /**
     * Download list
     * @param parentServiceId parent service id of list, can be any string
     * @param link link to list
     * @param listHandler list handler used to receive the list
     */
    void getList(String parentServiceId, Link link, ListDownloadHandler listHandler);

    /**
     * Download detailed item for a link.
     * @param link the link of detailed item
     * @return a DetailedItem or null if it could not be loaded
     */
    DetailedItem getDetailedItem(Link link);

    /**
     * Download a search query
     * @param searchService link to the search service
     * @param searchParams search parameters
     * @return A search result and the results status
     */
    SearchResult getSearch(Link searchService, Map<String, String[]> searchParams);

    /**
     * In DefaultEntranceServer this context builds requests, and getAggregatorRoot adds the root's
     * request values to it.
     */
    EntranceSyncContext getSyncContext();

    /**
     * In DefaultEntranceServer, these are the services with a search link seen so far by
     * getService.
     */
    Collection<SearchServiceInfo> getSearchServices();

    /**
     * In DefaultEntranceServer, null when the config cannot be loaded or parsed.
     */
    FeatureConfig getFeatureConfig(Link featureConfig);

    /**
     * In DefaultEntranceServer, the operator title, or null when it cannot be loaded.
     */
    String getAppOperator();

    /**
     * In DefaultEntranceServer, null on failure and an empty list when the response lists no
     * dialogs.
     */
    public List<ActionDialogData> getActionDialogs(Link actionDialogList);

}
