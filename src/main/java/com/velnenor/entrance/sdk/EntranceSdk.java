package com.velnenor.entrance.sdk;

import android.content.Context;
import android.os.ResultReceiver;
import android.util.Pair;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.DelegatingDetailItem;
import com.velnenor.entrance.sdk.data.DetailedItem;
import com.velnenor.entrance.sdk.data.DetailedUpdateCenterItem;
import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.ItemType;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.data.SearchResult;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.data.SearchStatus;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.sdk.internal.CardProvider;
import com.velnenor.entrance.sdk.internal.DataSources;
import com.velnenor.entrance.sdk.internal.entranceserver.EntranceServer;
import com.velnenor.entrance.sdk.internal.entranceserver.EntranceServerFactory;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.sync.SyncService;
import com.velnenor.entrance.sdk.internal.sync.SyncTimestampHelper;
import com.velnenor.entrance.sdk.internal.uepserver.UepServer;
import com.velnenor.entrance.sdk.internal.uepserver.UepServerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Main SDK class. This is the class used to communicate with Entrance.
 */
public class EntranceSdk {
    /**
     * Every query goes through this context. This object holds no other state.
     */
    private final Context mContext;

    /**
     * The sync was successful.
     */
    public static final int SYNC_RESULT_SUCCESS = 1;

    /**
     * The sync resulted in no change.
     */
    public static final int SYNC_RESULT_NO_CHANGE = 0;

    /**
     * The sync failed.
     */
    public static final int SYNC_RESULT_FAILURE = 2;

    /**
     * Key of the recommended next sync time in the result data.
     */
    public static final String RECOMMENDED_NEXT_SYNC_TIME = "recommended-next-sync-time";

    /**
     * Constructs an EntranceSdk.
     * 
     * @param context The application context.
     */
    public EntranceSdk(Context context) {
        mContext = context;
    }

    /**
     * Requests a sync to be performed.
     * 
     * @param clientInfo The context used to perform the synchronization.
     * @param force Whether the sync should be forced.
     * @param resultReceiver Used to receive the result of the sync request.
     */
    public void requestSync(ClientInfo clientInfo, boolean force,
            ResultReceiver resultReceiver) {
        // Returns nothing itself; any result is reported through resultReceiver.
        SyncService.start(mContext, force, clientInfo, resultReceiver);
    }

    /**
     * Get cards that correspond to a given filter id.
     * 
     * @param filterId The id corresponding to a filter.
     * @return The cards.
     */
    public List<EntranceCard> getCards(String filterId) {
        // A new provider is built on every call.
        CardProvider cp = new CardProvider(mContext);
        return cp.getCards(filterId);
    }

    /**
     * Gets the current cards based on the stored filter.
     * 
     * @return The list of cards based on the stored filter.
     */
    public List<EntranceCard> getCards() {
        CardProvider cp = new CardProvider(mContext);
        return cp.getCards();
    }

    /**
     * Returns the item list that corresponds to the given list id.
     * 
     * @param id The id of the list that is wanted.
     * @return The item list that corresponds to the given list id.
     */
    public ItemList getItemList(ListId id) {
        if ("updatecenter".equals(id.getServiceId())) {
            return DataSources.updateCenter(mContext).getList(id);
        }
        return DataSources.localStorage(mContext).getList(id);
    }

    /**
     * Returns a list with available item types.
     * 
     * @return The list with available item types.
     */
    public List<ItemType> getAvailableTypes() {
        return DataSources.localStorage(mContext).getFoundTypes();
    }

    /**
     * Fetches a detailed item from the server.
     * 
     * @param item An item with a detailed link.
     * @return A detailed item or null if the detailed item could not be fetched.
     */
    public DetailedItem getDetailedItem(Item item) {
        // Branch order matters. An already detailed item is returned as is. Update center items
        // take their own path even if they also carry a details link. Only plain items without a
        // details link are wrapped locally.
        DetailedItem returnObj = null;
        if (item == null) {
            returnObj = null;
        } else if (item instanceof DetailedItem) {
            returnObj = (DetailedItem)item;
        } else if (item instanceof UpdateCenterItem) {
            // Prefers the stored copy with the same id and falls back to the passed item when none
            // is stored.
            UpdateCenterItem updateCenterItem = DataSources.updateCenter(mContext).getItem(item.getId());
            if (updateCenterItem == null) {
                updateCenterItem = (UpdateCenterItem)item;
            }

            // Release notes come from the UEP server, not the Entrance server.
            UepServer server = UepServerFactory.createUepServer(mContext);

            // Without a release notes link, or when the notes cannot be fetched, the result is
            // null rather than the plain item.
            if (updateCenterItem.getReleaseNotesLink() != null) {
                String description = server.getReleaseNotes(updateCenterItem
                        .getReleaseNotesLink());
                if (description != null) {
                    returnObj = new DetailedUpdateCenterItem(updateCenterItem, description);
                } else {
                    returnObj = null;
                }
            } else {
                returnObj = null;
            }
        } else if (item.getDetailsLink() != null) {
            Link link = item.getDetailsLink();

            EntranceServer server = EntranceServerFactory.createEntranceServer(mContext);
            returnObj = server.getDetailedItem(link);
        } else {
            returnObj = new DelegatingDetailItem(item);
        }
        return returnObj;
    }

    /**
     * Performs a search for the given query and returns the result.
     * 
     * @param query The query string.
     * @param searchService The search service link.
     * @param serviceId The service ID.
     * @return Pair<SearchStatus,ArrayList<ItemList>> where SearchStatus is the status of the query
     *         and ArrayList<ItemList> contains the search results in lists.
     */
    public Pair<SearchStatus, ArrayList<ItemList>> search(String query, Link searchService,
            String serviceId) {
        // Any missing argument yields null instead of a pair, so callers must check for null
        // before reading the status.
        if (query == null || searchService == null || serviceId == null) {
            return null;
        }

        Map<String, String[]> parameters = new HashMap<String, String[]>();
        parameters.put("query", new String[] {query});
        // At most 15 results are requested per query.
        parameters.put("limit", new String[] {"15"});
        // Only the "music" and "videos" service ids add an object_kind filter. Any other service
        // id sends none.
        if ("music".equals(serviceId)) {
            parameters.put("object_kind", new String[] { "song", "release" });
        }
        if ("videos".equals(serviceId)) {
            parameters.put("object_kind", new String[] { "movie" });
        }

        EntranceServer server = EntranceServerFactory.createEntranceServer(mContext);
        SearchResult searchResult = server.getSearch(searchService, parameters);

        // For any status other than OK, the pair carries the status with a null list. Callers must
        // check the status before using the lists.
        if(searchResult.getStatus().get() != SearchStatus.StatusCode.OK){
        	return new Pair<SearchStatus, ArrayList<ItemList>>(searchResult.getStatus(), null);
        	
        } else {
        	// One ItemList per result group, in result order, each tagged with the service id.
        	ArrayList<ItemList> lists = new ArrayList<ItemList>(searchResult.getResults().size());
        	
        	for (int i = 0; i < searchResult.getResults().size(); i++) {
				lists.add(new ItemList(serviceId, searchResult.getResults().get(i).getType(),
						searchResult.getResults().get(i).getItems(), false));
			}
        	
        	return new Pair<SearchStatus, ArrayList<ItemList>>(searchResult.getStatus(), lists);
        }
    }

    /**
     * Returns the last sync time.
     * 
     * @return The last sync time.
     */
    public long getLastSyncTime() {
        return DataSources.localStorage(mContext).getLastSyncTimestamp();
    }

    /**
     * Returns the recommended next sync time.
     * 
     * @return The recommended next sync time.
     */
    public long getRecommendedSynchTime() {
        // The result is on the same scale as System.currentTimeMillis(). Invalid stored timestamps
        // give the current time, meaning sync now. Otherwise it is the earliest valid-until time
        // across lists, falling back to the current time when no list has one.
        Long syncTime = null;
        if (!SyncTimestampHelper.areSyncTimestampsValid(DataSources.localStorage(mContext))) {
            syncTime = new Long(System.currentTimeMillis());
        }
        if (syncTime == null) {
            syncTime = SyncTimestampHelper
                    .getEarliestValidUntilTimestampForLists(DataSources.localStorage(mContext));
        }
        if (syncTime == null) {
            syncTime = System.currentTimeMillis();
        }

        return syncTime;
    }

    /**
     * Returns the search services.
     * 
     * @return The search services.
     */
    public List<SearchServiceInfo> getSearchServices() {
        return DataSources.localStorage(mContext).getSearchServices();
    }

    /**
     * Returns the feature config.
     * 
     * @return The feature config.
     */
    public FeatureConfig getFeatureConfig() {
        return DataSources.localStorage(mContext).getFeatureConfig();
    }

    /**
     * Gets the update center download setting.
     * 
     * @return The update center download setting.
     */
    public UpdateCenterItem.AutomaticDownloadSetting getUpdateCenterDownloadSetting() {
        return DataSources.updateCenter(mContext).getDownloadSetting();
    }

    /**
     * Sets the update center download setting.
     * 
     * @param setting The setting to set.
     */
    public void setUpdateCenterDownloadSetting(
            UpdateCenterItem.AutomaticDownloadSetting setting) {
        DataSources.updateCenter(mContext).setDownloadSetting(setting);

    }

    /**
     * Gets the update center item corresponding to the given id.
     * 
     * @param id The id corresponding to the item.
     * @return The update center item corresponding to the given id.
     */
    public UpdateCenterItem getUpdateCenterItem(String id) {
        return DataSources.updateCenter(mContext).getItem(id);
    }

    /**
     * Returns the number of updates that the user has not yet seen.
     * 
     * @return The number of updates that the user has not yet seen.
     */
    public int getNrOfUnseenUpdates() {
        return DataSources.updateCenter(mContext).getNrOfUnseenUpdates();
    }

    /**
     * Marks the updates as seen by the user.
     */
    public void markUpdatesAsOld() {
        DataSources.updateCenter(mContext).markUpdatesAsOld();
    }

    /**
     * Returns the Update Center list.
     * 
     * @return The Update Center list.
     */
    public ItemList getUpdateCenterOperatorList() {
        // Fixed id of the operator list in update center storage.
        ListId id = new ListId("updatecenter", "operator");
        return DataSources.updateCenter(mContext).getList(id);
    }

    /**
     * @return The operator for the application.
     */
    public String getOpAppsProvider() {
        // A temporary ClientInfo with no root URL and client name "entrance". Personal data and
        // explicit content are allowed, so account_id is added to the request values.
        String apiKey = mContext.getResources().getString(R.string.entrance_api_key);
        ClientInfo syncContext = new ClientInfo(mContext, null,
                apiKey, true, true, "entrance",
                EntranceApplication.getApplicationVersionName());
        EntranceServer server = EntranceServerFactory.createEntranceServer(mContext, syncContext);
        return server.getAppOperator();
    }

    /**
     * Returns the update center item corresponding to the given package name.
     * 
     * @param packageName The package name.
     * @return The update center item corresponding to the given package name.
     */
    public UpdateCenterItem getUpdateCenterItemByPackage(String packageName) {
        return DataSources.updateCenter(mContext).getItemByPackage(packageName);
    };

    /**
     * Returns the set of bookmarked items.
     * 
     * @return The set of bookmarked items.
     */
    public LinkedHashSet<PromoItem> getBookmarkedItems() {
        return DataSources.localStorage(mContext).getBookmarkedItems();
    }

    /**
     * Sets the bookmarked items.
     * 
     * @param bookmarks The bookmarked items to set.
     */
    public void setBookmarkedItems(LinkedHashSet<PromoItem> bookmarks) {
        DataSources.localStorage(mContext).setBookmarkedItems(bookmarks);
    }

    /**
     * Returns the consumed action dialogs (already presented to the user).
     * 
     * @return The consumed action dialogs.
     */
    public List<Integer> getConsumedActionDialogs() {
        return DataSources.localStorage(mContext).getConsumedActionDialogs();
    }

    /**
     * Sets the consumed action dialogs.
     * 
     * @param consumedActionDialogs The action dialogs that has been consumed.
     */
    public void setConsumedActionDialogs(List<Integer> consumedActionDialogs) {
        DataSources.localStorage(mContext).setConsumedActionDialogs(consumedActionDialogs);
    }

    /**
     * Returns the available action dialogs.
     * 
     * @return The available action dialogs.
     */
    public List<ActionDialogData> getAvailableActionDialogs() {
        return DataSources.localStorage(mContext).getAvailableActionDialogs();
    }
}
