/*
 * Collects everything one sync pass learns, per list and overall, and turns it into the changes to
 * write to local storage. Each list has one ListInfo entry, keyed by ListId. First, SyncSession
 * records which local lists are still valid. Then DownloadDirector sets the root configuration,
 * whose filter config decides which services and lists are fetched and kept. As downloads run, it
 * marks lists found on the server, stores new list content and records failed services. Finally
 * getDeletedLists and getNewAndUpdatedLists are read to update storage.
 */
package com.velnenor.entrance.sdk.internal.sync;

import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.model.FilterConfig;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.RootConfiguration;
import com.velnenor.entrance.sdk.internal.model.ServerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncInfo {

    private RootConfiguration mRootConfig;
    private FilterConfig mFilterConfig;
    /**
     * Entries are created lazily by getOrCreateListInfo, both from local metadata and from server
     * results, so one ListId never has two entries.
     */
    private Map<ListId, ListInfo> mListInfos = new HashMap<>();
    /**
     * Ids of services whose download failed; getDeletedLists reads this so their lists, never seen
     * on the server this time, are not removed.
     */
    private Set<String> mFailedServices = new HashSet<>();
    private FeatureConfig mFeatureConfig;
    private List<ActionDialogData> mActionDialogs;

    /**
     * SyncSession passes false for every list when a sync is forced, so all of them count as
     * stale.
     */
    public void addLocalListStatus(ListId id, boolean upToDate) {
        ListInfo info = getOrCreateListInfo(id);
        info.setUpToDate(upToDate);
    }

    /**
     * @return true if there are no local lists or any of them is not up to date.
     */
    public boolean needsSync() {
        // Example: no local lists gives true; three lists with one expired gives true; three valid
        // lists gives false.
        if (!mListInfos.isEmpty()) {
            for (ListInfo info : mListInfos.values()) {
                if (!info.isUpToDate()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The filter config is cached from the given configuration at once, so config must not be
     * null.
     */
    public void setRootConfiguration(RootConfiguration config) {
        mRootConfig = config;
        mFilterConfig = mRootConfig.getFilterConfig();
    }

    public boolean shouldServiceBeDownloaded(String serviceId) {
        // Without a filter config no service is downloaded.
        return mFilterConfig != null && mFilterConfig.containsService(serviceId);
    }

    public boolean shouldListBeDownloaded(ListId listId) {
        ListInfo info = mListInfos.get(listId);
        // A list is fetched only if it is unknown locally or stale, and the filter config contains
        // it. Example: a valid local list is skipped even when the filter contains it.
        return (info == null || !info.isUpToDate())
                && mFilterConfig != null && mFilterConfig.containsList(listId);
    }

    public void markServiceAsFailed(String serviceId) {
        mFailedServices.add(serviceId);
    }

    public void markListAsFoundOnServer(ListId listId) {
        // Only lists in the filter config get an entry here, so a server list outside the filter
        // never becomes a ListInfo.
        if (mFilterConfig.containsList(listId)) {
            ListInfo info = getOrCreateListInfo(listId);
            info.setFoundOnServer(true);
        }
    }

    public void addNewListContent(ListId id, ServerList list) {
        ListInfo info = getOrCreateListInfo(id);
        info.setNewData(list);
    }

    public FilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    public Link getUdlLink() {
        return mRootConfig == null ? null : mRootConfig.getUdlLink();
    }

    /**
     * A local list is deleted when the new filter config drops it, or when the server no longer
     * lists it and its service did not fail.
     */
    public List<ListId> getDeletedLists() {
        List<ListId> idsToDelete;
        if (mFilterConfig == null) {
            // No filter config means no lists downloaded from server.
            idsToDelete = Collections.emptyList();
        }
        else {
            idsToDelete = new ArrayList<>();
            for (ListInfo info : mListInfos.values()) {
                // Example: local list "a/1" whose service "a" failed keeps found-on-server false
                // but is kept, because "a" is in mFailedServices.
                if (!mFilterConfig.containsList(info.mId)) {
                    // The new filter config doesn't contain the lists id.
                    idsToDelete.add(info.mId);

                }
                else if (!info.isFoundOnServer() && !mFailedServices.contains(info.mId.getServiceId())) {
                // Server cannot find this list, so it has been deleted from server.
                // Only remove if the service of the list wasn't failed to download though.
                    idsToDelete.add(info.mId);
                }
            }
        }
        return idsToDelete;
    }

    /**
     * Holds only lists whose content was downloaded in this pass; lists known only from local
     * metadata have no content.
     */
    public List<ServerList> getNewAndUpdatedLists() {
        List<ServerList> result = new ArrayList<>();
        for (ListInfo info : mListInfos.values()) {
            if (info.hasNewContent()) {
                result.add(info.mListData);
            }
        }
        return result;
    }

    private ListInfo getOrCreateListInfo(ListId id) {
        ListInfo info = mListInfos.get(id);
        if (info == null) {
            info = new ListInfo(id);
            mListInfos.put(id, info);
        }
        return info;
    }

    public void setFeatureConfig(FeatureConfig config) {
        mFeatureConfig = config;
    }

    public FeatureConfig getFeatureConfig() {
        return mFeatureConfig;
    }

    public void setActionDialogs(List<ActionDialogData> actionDialogs) {
        mActionDialogs = actionDialogs;
    }

    public List<ActionDialogData> getActionDialogs() {
        return mActionDialogs;
    }

    /**
     * Per-list sync state: local freshness, whether this pass saw it on the server, and any newly
     * downloaded content.
     */
    private static class ListInfo {

        private ListId mId;
        private boolean mUpToDate;
        private boolean mFoundOnServer;
        private ServerList mListData;

        public ListInfo(ListId id) {
            mId = id;
        }

        public void setNewData(ServerList list) {
            mListData = list;
        }

        public void setUpToDate(boolean upToDate) {
            mUpToDate = upToDate;
        }

        public boolean isUpToDate() {
            return mUpToDate;
        }

        public void setFoundOnServer(boolean onServer) {
            mFoundOnServer = onServer;
        }

        public boolean isFoundOnServer() {
            return mFoundOnServer;
        }

        /**
         * True once setNewData has stored a non-null list.
         */
        public boolean hasNewContent() {
            return mListData != null;
        }
    }
}
