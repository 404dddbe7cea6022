/*
 * Declares the storage operations the SDK needs for synced lists, sync bookkeeping, search
 * services, feature config and action dialogs, with ContentProviderStorage as the implementation
 * backed by a content provider.
 */
package com.velnenor.entrance.sdk.internal.storage;

import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.ItemType;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.internal.model.FilterConfig;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.ServerList;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class LocalStorageListProvider {

  public abstract void setFilterConfig(FilterConfig filterConfig);

  /**
   * Implementations insert or replace each given list by its id.
   */
  public abstract void updateOrAddLists(List<ServerList> serverLists);

  public abstract void removeLists(List<ListId> listIdsToRemove);

  public abstract void clear();

  public abstract void setSyncContextValues(Map<String, String> syncContextValues);

  public abstract Map<String, String> getSyncContextValues();

  /**
   * Returns list metadata only; ContentProviderStorage omits the raw JSON and the mix service's
   * lists.
   */
  public abstract List<ServerList> getMetadataForSyncedLists();

  public abstract void setLastSyncTimestamp(long value);

  /**
   * Pairs with setLastSyncTimestamp; ContentProviderStorage returns Long.MIN_VALUE when nothing
   * was stored.
   */
  public abstract long getLastSyncTimestamp();

  public abstract void setSearchServices(Collection<SearchServiceInfo> serverSearchServiceList);

  public abstract List<SearchServiceInfo> getSearchServices();

  public abstract void removeAllSearchServices();

  public abstract void setFeatureConfig(FeatureConfig featureConfig);

  public abstract FeatureConfig getFeatureConfig();

  public abstract List<ItemType> getFoundTypes();

  /**
   * Only the setter is part of this contract; reading the dialogs goes through the concrete
   * ContentProviderStorage.
   */
  public abstract void setAvailableActionDialogs(List<ActionDialogData> actionDialogs);
}
