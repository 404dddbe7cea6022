/*
 * Persists the SDK's sync state by turning each value into JSON with the shared Gson instance and
 * passing it to EntranceProviderHelper, which forwards every read and write through the
 * ContentResolver to EntranceProvider. Single values such as the filter config, sync context, last
 * sync timestamp, feature config, bookmarks and action dialogs live as rows in the key-value table
 * under fixed keys. Lists and search services go to their own tables. A getter whose key has no
 * stored row returns an empty or default object instead of null.
 */
package com.velnenor.entrance.sdk.internal.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.ItemType;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.internal.model.FilterConfig;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.model.ServerSearchService;
import com.velnenor.entrance.sdk.internal.storage.provider.EntranceProviderHelper;
import com.velnenor.entrance.sdk.internal.util.StringUtils;
import com.velnenor.entrance.sdk.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements LocalStorageListProvider on top of the content provider, adding bookmark,
 * consumed-dialog and list-body accessors that the abstract contract does not declare.
 */
public class ContentProviderStorage extends LocalStorageListProvider {
    /**
     * Keys into the key-value table, one JSON or text value per key; renaming a key leaves data
     * stored under the old name unread.
     */
    private static final String FILTERCONFIG_KEY = "filterconfig";
    private static final String SYNCCONTEXT_KEY = "synccontext";
    private static final String LAST_SYNC_TIMESTAMP_KEY = "LastSyncTimestamp";
    private static final String FEATURECONFIG_KEY = "featureconfig";
    private static final String BOOKMARKED_ITEMS_KEY = "bookmarkedItems";
    private static final String CONSUMED_ACTION_DIALOGS_KEY = "consumedActionDialogs";
    private static final String AVAILABLE_ACTION_DIALOGS_KEY = "availableActionDialogs";
    private final Context mContext;
    private final EntranceProviderHelper mHelper;
    private final Gson mGson;

    /**
     * Only the context's ContentResolver is used for storage, so all access goes through the
     * provider rather than opening the database directly.
     */
    public ContentProviderStorage(Context context) {
        mContext = context;
        mHelper = new EntranceProviderHelper(context.getContentResolver());
        mGson = GsonUtil.getGson();
    }

    @Override
    public void clear() {
        // Sends the provider's clear call, which resets the database through DatabaseHelper.reset.
        mHelper.clear();
    }

    @Override
    public List<ServerList> getMetadataForSyncedLists() {
        // Fetches rows without the JSON column and leaves out lists of the FILTER_MIX_LIST
        // service, so each returned ServerList carries metadata only.
        return mHelper.getLists(false, false);
    }

    @Override
    public void setFilterConfig(FilterConfig filterConfig) {
        // The provider inserts key-value rows with SQLiteDatabase.CONFLICT_REPLACE, so this write
        // goes to the same key each time.
        String json = mGson.toJson(filterConfig);
        mHelper.store(FILTERCONFIG_KEY, json);
    }

    public FilterConfig getFilterConfig() {
        String json = mHelper.load(FILTERCONFIG_KEY);
        if (json != null) {
            return mGson.fromJson(json, FilterConfig.class);
        } else {
            // A config that was never stored reads as one with an empty list rather than null.
            return new FilterConfig(Collections.emptyList());
        }
    }

    public ItemList getList(ListId id) {
        // Looks up one full row, including its JSON, by service id and list id together; the body
        // is then parsed into an ItemList.
        ServerList serverList = mHelper.getList(id);
        if (serverList != null) {
            return mGson.fromJson(serverList.getRawJson(), ItemList.class);
        } else {
            return new ItemList();
        }
    }

    @Override
    public void updateOrAddLists(List<ServerList> serverLists) {
        mHelper.storeLists(serverLists);
    }

    @Override
    public void removeLists(List<ListId> listIdsToRemove) {
        // Each id triggers its own provider delete, so the removals are separate operations and
        // not one transaction.
        for (ListId id : listIdsToRemove) {
            mHelper.removeList(id);
        }
    }

    @Override
    public void setSyncContextValues(Map<String, String> syncContextValues) {
        String json = mGson.toJson(syncContextValues);
        mHelper.store(SYNCCONTEXT_KEY, json);
    }

    @Override
    public Map<String, String> getSyncContextValues() {
        String json = mHelper.load(SYNCCONTEXT_KEY);
        if (json != null) {
            // A TypeToken keeps the generic Map<String, String> type, which a plain class literal
            // would lose to erasure.
            Type type = new TypeToken<Map<String, String>>() { }.getType();
            return mGson.fromJson(json, type);
        } else {
            return new HashMap<>();
        }
    }

    @Override
    public void setLastSyncTimestamp(long value) {
        // The timestamp is stored as its decimal text, since the key-value table holds strings.
        mHelper.store(LAST_SYNC_TIMESTAMP_KEY, value + "");
    }

    @Override
    public long getLastSyncTimestamp() {
        // When the key has no row, load returns null; Long.MIN_VALUE is the default handed to
        // StringUtils.parseLong for that case.
        return StringUtils.parseLong(mHelper.load(LAST_SYNC_TIMESTAMP_KEY), Long.MIN_VALUE);
    }

    @Override
    public void setSearchServices(Collection<SearchServiceInfo> searchServiceInfos) {
        // Null entries are skipped; only the search Link is JSON-encoded, while the id goes into
        // its own column. Rows of services missing from this collection stay stored until
        // removeAllSearchServices runs.
        List<ServerSearchService> serverSearchServices = new ArrayList<>();
        for (SearchServiceInfo info : searchServiceInfos) {
            if (info != null) {
                String json = mGson.toJson(info.getSearchLink());
                ServerSearchService serverService = new ServerSearchService(info.getId(), json);
                serverSearchServices.add(serverService);
            }
        }
        mHelper.storeSearchServices(serverSearchServices);
    }

    @Override
    public List<SearchServiceInfo> getSearchServices() {
        List<SearchServiceInfo> searchServiceInfos = new ArrayList<>();
        List<ServerSearchService> serverServiceList = mHelper.getSearchServices();

        // Null rows are skipped, and so is any row whose link JSON is null, because Gson returns
        // null when parsing a null string.
        for (ServerSearchService service : serverServiceList) {
            if (service != null) {
                Link searchLink = mGson.fromJson(service.getSearchLinkJson(), Link.class);
                if (searchLink != null) {
                    searchServiceInfos.add(new SearchServiceInfo(service.getId(), searchLink));
                }
            }
        }

        return searchServiceInfos;
    }

    @Override
    public void removeAllSearchServices() {
        mHelper.removeAllSearchServices();
    }

    @Override
    public void setFeatureConfig(FeatureConfig featureConfig) {
        String json = mGson.toJson(featureConfig);
        mHelper.store(FEATURECONFIG_KEY, json);
    }

    @Override
    public FeatureConfig getFeatureConfig() {
        String json = mHelper.load(FEATURECONFIG_KEY);
        if (json != null) {
            return mGson.fromJson(json, FeatureConfig.class);
        } else {
            // A feature config that was never stored comes back as a freshly constructed default.
            return new FeatureConfig();
        }
    }

    @Override
    public List<ItemType> getFoundTypes() {
        // Uses the same mix-service-excluding query as getMetadataForSyncedLists; the HashSet
        // drops duplicate types, so the returned order is unspecified.
        List<ServerList> serverLists = mHelper.getLists(false, false);
        Set<ItemType> foundTypes = new HashSet<>();
        for (ServerList serverList : serverLists) {
            if (serverList.getType() != null) {
                foundTypes.add(serverList.getType());
            }
        }

        return new ArrayList<>(foundTypes);
    }

    public LinkedHashSet<PromoItem> getBookmarkedItems() {
        // Parsing into a LinkedHashSet keeps the stored order of bookmarks across the round trip
        // and drops items that PromoItem equality treats as equal.
        String json = mHelper.load(BOOKMARKED_ITEMS_KEY);
        if (json != null) {
            Type type = new TypeToken<LinkedHashSet<PromoItem>>() { }.getType();
            return mGson.fromJson(json, type);
        } else {
            return new LinkedHashSet<>();
        }
    }

    public void setBookmarkedItems(LinkedHashSet<PromoItem> items) {
        String json = mGson.toJson(items);
        mHelper.store(BOOKMARKED_ITEMS_KEY, json);
    }

    /**
     * Stored as a JSON array of integers under its own key, with an empty mutable list when
     * absent.
     */
    public List<Integer> getConsumedActionDialogs() {
        String json = mHelper.load(CONSUMED_ACTION_DIALOGS_KEY);
        if (json != null) {
            Type type = new TypeToken<ArrayList<Integer>>() { }.getType();
            return mGson.fromJson(json, type);
        } else {
            return new ArrayList<>();
        }
    }

    public void setConsumedActionDialogs(List<Integer> dialogs) {
        String json = mGson.toJson(dialogs);
        mHelper.store(CONSUMED_ACTION_DIALOGS_KEY, json);
    }

    @Override
    public void setAvailableActionDialogs(List<ActionDialogData> actionDialogs) {
        String json = mGson.toJson(actionDialogs);
        mHelper.store(AVAILABLE_ACTION_DIALOGS_KEY, json);
    }

    public List<ActionDialogData> getAvailableActionDialogs() {
        // Unlike the other getters, this one also guards against Gson returning null for a stored
        // JSON "null" and then yields an immutable empty list.
        List<ActionDialogData> dialogList;
        String json = mHelper.load(AVAILABLE_ACTION_DIALOGS_KEY);
        if (json != null) {
            Type type = new TypeToken<ArrayList<ActionDialogData>>() { }.getType();
            dialogList = mGson.fromJson(json, type);
        } else {
            dialogList = new ArrayList<>();
        }
        return dialogList != null ? dialogList : Collections.<ActionDialogData>emptyList();
    }
}
