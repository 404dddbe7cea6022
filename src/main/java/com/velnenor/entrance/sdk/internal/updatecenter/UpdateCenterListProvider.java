/*
 * Reads application-update rows from a content provider into UpdateCenterItem objects and wraps
 * them in an ItemList, optionally keeping only operator or non-operator apps and dropping
 * installed entries (state 400). Every item read goes through getItems, which queries a URI, finds
 * columns by name, parses the extended metadata JSON with Gson and builds each item through the
 * item factory. The class also reads and writes the automatic-download setting in a separate
 * settings table. It counts unseen updates against a SeenUpdatesTracker held in SharedPreferences,
 * and markUpdatesAsOld replaces that tracker's contents with the current not-installed items.
 */
package com.velnenor.entrance.sdk.internal.updatecenter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.sdk.data.ExtendedMetaDataInfo;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.util.CursorUtil;
import com.velnenor.entrance.sdk.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpdateCenterListProvider {

    private static final String LOG_TAG = UpdateCenterListProvider.class.getSimpleName();

    private final Context mContext;
    /**
     * Loaded from preferences once, when the provider is constructed, and written back only by
     * markUpdatesAsOld.
     */
    private SeenUpdatesTracker mSeenUpdates;

    public UpdateCenterListProvider(Context context) {
        mContext = context;
        mSeenUpdates = new SeenUpdatesTracker(context);
    }

    /**
     * Returns every row, including installed ones, with no operator filtering and always under the
     * app-update resource name.
     */
    public ItemList getUnfilteredList() {
        final List<Item> items = getItems(UpdateContract.ApplicationUpdate.CONTENT_URI);
        final String name =
                mContext.getResources().getString(R.string.item_type_id_app_update);
        return new ItemList("updatecenter",
                name, items, false);
    }

    /**
     * A null listid, or any string other than "operator" or "non_operator", leaves the filter at
     * ALL, so only the installed entries are removed; for example "operator" keeps only items
     * whose isOperatorApp() is true.
     */
    public ItemList getList(final ListId listid) {
        final List<Item> items = getItems(UpdateContract.ApplicationUpdate.CONTENT_URI);

        UpdateCenterAppFilter appFilter = UpdateCenterAppFilter.ALL;
        String listIdString = listid == null ? null : listid.getListId();
        if (listIdString != null && "non_operator".equals(listIdString)) {
            appFilter = UpdateCenterAppFilter.NON_OPERATOR;
        } else if (listIdString != null && "operator".equals(listIdString)) {
            appFilter = UpdateCenterAppFilter.OPERATOR;
        }

        // Both loops walk from the end so that removing index i never shifts an element that has
        // not been visited yet.
        if (appFilter != UpdateCenterAppFilter.ALL) {
            // Keep only the apps that match the operator filter
            for (int i = items.size() - 1; i >= 0; --i) {
                UpdateCenterItem item = (UpdateCenterItem) items.get(i);
                if ((item.isOperatorApp() &&
                        appFilter == UpdateCenterAppFilter.NON_OPERATOR)
                        || (!item.isOperatorApp() &&
                                appFilter == UpdateCenterAppFilter.OPERATOR)) {
                    items.remove(i);
                }
            }
        }

        // Remove all items that are installed (state 400) or don't match the filter.
        for (int i = items.size() - 1; i >= 0; --i) {
            UpdateCenterItem item = (UpdateCenterItem) items.get(i);
            if (item.getState() == 400
                    || (item.isOperatorApp() &&
                            appFilter == UpdateCenterAppFilter.NON_OPERATOR)
                    || (!item.isOperatorApp() &&
                    appFilter == UpdateCenterAppFilter.OPERATOR)) {
                items.remove(i);
            }
        }

        // The default name comes from resources. Under OPERATOR it is replaced by the first
        // remaining item's list name and then formatted into notification_op_apps_text. The fixed
        // English fallback is used only when that item returns a null list name. With an empty
        // list the resource name stays non-null, so it is the value that gets formatted.
        String listName = mContext.getResources().getString(R.string.item_type_id_app_update);
        if (appFilter == UpdateCenterAppFilter.OPERATOR) {
            if (items.size() > 0) {
                UpdateCenterItem ucItem = (UpdateCenterItem) items.get(0);
                listName = ucItem.getListName();
            }
            if (listName == null) {
                listName = "Operator Application Updates";
            } else {
                listName = mContext.getString(R.string.notification_op_apps_text,
                        listName);
            }
        }

        return new ItemList("updatecenter",
                listName, items, false);
    }

    /**
     * Queries with no projection, selection or sort order, and a null cursor gives an empty list.
     * If a row throws, the items already built are still returned. The cursor is closed in every
     * case, including the early return.
     */
    private List<Item> getItems(final Uri uri) {
        final List<Item> items = new ArrayList<Item>();
        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return items;
            }

            // Column indexes are looked up once by name, before the row loop, rather than for each
            // row.
            final int idColIdx = cursor.getColumnIndex("_id");
            final int nameColIdx = cursor.getColumnIndex("name");
            final int packageNameColIdx = cursor.getColumnIndex("package");
            final int stateColIdx = cursor.getColumnIndex("state");
            final int sumCurSizeColIdx =
                    cursor.getColumnIndex("sum_current_size");
            final int sumTotSizeColIdx = cursor.getColumnIndex("sum_size");
            final int updateTypeColIdx =
                    cursor.getColumnIndex("update_type");
            final int versionColIdx = cursor.getColumnIndex("version");
            final int extendedMetaDataUrlColIdx =
                    cursor.getColumnIndex("extended_meta_data");
            final int permissionsColIdx =
                    cursor.getColumnIndex("total_permissions");

            if (cursor.moveToFirst()) {
                do {
                    // The integer _id is turned into a string here, and that string is the id that
                    // getItem parses back and that observers use as their map key.
                    final String id = Integer.toString(cursor.getInt(idColIdx));
                    final String name = cursor.getString(nameColIdx);
                    final String packageName = cursor.getString(packageNameColIdx);
                    final int state = cursor.getInt(stateColIdx);
                    final int sumCurSize = cursor.getInt(sumCurSizeColIdx);
                    final int sumTotSize = cursor.getInt(sumTotSizeColIdx);
                    final int updateType = cursor.getInt(updateTypeColIdx);
                    final String version = cursor.getString(versionColIdx);
                    final String extendedMetaDataJson = cursor.getString(extendedMetaDataUrlColIdx);
                    final String permissions = cursor.getString(permissionsColIdx);

                    // A null metadata column makes Gson return null, so the item is then built
                    // with a null info.
                    final ExtendedMetaDataInfo info = GsonUtil.getGson().fromJson(
                            extendedMetaDataJson, ExtendedMetaDataInfo.class);

                    final UpdateCenterItem item =
                            new UpdateCenterItem.UpdateCenterItemFactory(mContext).createItem(
                            id, name, packageName, state, sumCurSize, sumTotSize, updateType,
                            version, info, permissions);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Return the items read so far
        } finally {
            CursorUtil.closeSilently(cursor);
        }

        return items;
    }

    /**
     * Constructs and returns the UpdateCenterItem from the given ID.
     * Will return null if no item found with given ID.
     *
     * @param id the item id
     * @return the UpdateCenterItem, or null if item not found
     */
    public UpdateCenterItem getItem(String id) {
        // Parses the id as an integer and appends it to the content URI, so "12" queries .../12
        // and returns at most that row. A non-numeric id returns null without querying.
        try {
            final Uri uri = ContentUris.withAppendedId(UpdateContract.ApplicationUpdate.CONTENT_URI,
                    Integer.parseInt(id));
            final List<Item> items = getItems(uri);

            if (items.size() > 0) {
                return (UpdateCenterItem) items.get(0);
            }
        } catch (NumberFormatException e) {
            // Not a valid ID
        }

        return null;
    }

    /**
     * Reads the column from the first settings row only. If the cursor is null, empty or the query
     * throws, autoSetting stays -1 and that value is passed to map.
     */
    public UpdateCenterItem.AutomaticDownloadSetting getDownloadSetting() {
        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        int autoSetting = -1;
        try {
            cursor = resolver.query(UpdateContract.Settings.CONTENT_URI, null,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                final int autoUpdateColIdx = cursor.getColumnIndex(
                        "auto_update_setting_for_applications");
                autoSetting = cursor.getInt(autoUpdateColIdx);
            }
        } catch (Exception e) {
        } finally {
            CursorUtil.closeSilently(cursor);
        }

        return UpdateCenterItem.AutomaticDownloadSetting.map(autoSetting);
    }

    public void setDownloadSetting(UpdateCenterItem.AutomaticDownloadSetting automaticDownloadSetting) {
        // UNKNOWN is never written. Any exception from the update is ignored, so the caller gets
        // no sign of failure.
        if (automaticDownloadSetting != UpdateCenterItem.AutomaticDownloadSetting.UNKNOWN) {
            final ContentResolver resolver = mContext.getContentResolver();
            final ContentValues values = new ContentValues();

            values.put("auto_update_setting_for_applications",
                    automaticDownloadSetting.getValue());
            try {
                resolver.update(UpdateContract.Settings.CONTENT_URI, values, null, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the number of 'unseen' updates (i.e. not installed updates that have not
     * been marked as seen).
     */
    public int getNrOfUnseenUpdates() {
        // Counts pending items whose package::version key is missing from the seen set, so a new
        // version of an already seen package is counted again.
        List<UpdateCenterItem> items = getNotInstalledItems();
        int count = 0;
        for (UpdateCenterItem item : items) {
            if (mSeenUpdates.isUnseen(item)) {
                count++;
            }
        }
        return count;
    }

    public void markUpdatesAsOld() {
        // Replaces, rather than adds to, the seen set with the current pending items.
        List<UpdateCenterItem> items = getNotInstalledItems();
        mSeenUpdates.setSeenItems(items);
    }

    /**
     * Keeps only items whose state is not 400, preserving the provider's row order.
     */
    private List<UpdateCenterItem> getNotInstalledItems() {
        List<Item> items = getItems(UpdateContract.ApplicationUpdate.CONTENT_URI);
        List<UpdateCenterItem> notInstalledItems = new ArrayList<UpdateCenterItem>(items.size());
        for (Item item : items) {
            UpdateCenterItem ucItem = (UpdateCenterItem) item;
            if (ucItem.getState() != 400) {
                notInstalledItems.add(ucItem);
            }
        }
        return notInstalledItems;
    }

    public UpdateCenterItem getItemByPackage(String packageName) {
        // Appends the package name as a path segment and returns the first row, or null when the
        // query gives nothing.
        final Uri uri = Uri.withAppendedPath(UpdateContract.ApplicationUpdate.CONTENT_URI, packageName);
        final List<Item> items = getItems(uri);

        return (items.size() > 0) ? (UpdateCenterItem) items.get(0) : null;
    }

    /**
     * Holds the package::version keys of updates the user has seen. It keeps an in-memory copy and
     * mirrors it to the "UpdatePrefs" preferences file.
     */
    private static class SeenUpdatesTracker {
        private static final String SEEN_UPDATES_KEY = "seen_updates";
        private Set<String> mSeenUpdates;
        private SharedPreferences mPrefs;

        public SeenUpdatesTracker(Context context) {
            mPrefs = context.getSharedPreferences("UpdatePrefs", Context.MODE_PRIVATE);
            Set<String> stored = mPrefs.getStringSet(SEEN_UPDATES_KEY, null);
            // The stored set is copied because the set returned by getStringSet must not be
            // modified.
            mSeenUpdates = stored == null ? null : new HashSet<String>(stored);
            if (mSeenUpdates == null) {
                mSeenUpdates = new HashSet<String>();
            }
        }

        /**
         * Returns whether the given item is considered as unseen or not.
         */
        public boolean isUnseen(UpdateCenterItem item) {
            return !mSeenUpdates.contains(getKey(item));
        }

        /**
         * Marks all the given items as seen.
         */
        public void setSeenItems(Collection<UpdateCenterItem> items) {
            // Clearing first means keys of updates that are no longer pending drop out of the
            // stored set.
            mSeenUpdates.clear();
            for (UpdateCenterItem item : items) {
                mSeenUpdates.add(getKey(item));
            }
            // A fresh copy is stored so that preferences never hold the live set. apply() writes
            // asynchronously.
            mPrefs.edit().putStringSet(SEEN_UPDATES_KEY, new HashSet<String>(mSeenUpdates)).apply();
        }

        /**
         * For example, package a.b at version 2.1 gives "a.b::2.1", so each version is tracked
         * separately.
         */
        private String getKey(UpdateCenterItem item) {
            // Take the package name and version into account to create a unique item key.
            return item.getPackageName() + "::" + item.getVersion();
        }
    }

    private enum UpdateCenterAppFilter {
        ALL, OPERATOR, NON_OPERATOR
    }
}
