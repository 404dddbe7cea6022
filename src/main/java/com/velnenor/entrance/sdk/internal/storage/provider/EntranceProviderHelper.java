/*
 * Translates storage calls into ContentResolver operations on EntranceProvider. It builds
 * ContentValues and projections from ProviderContract names, queries with parameterized
 * selections, and turns cursor rows back into ServerList or ServerSearchService objects. ItemType
 * is stored as JSON text and parsed again on read. Every query closes its cursor in a finally
 * block and treats a null cursor as an empty result.
 */
package com.velnenor.entrance.sdk.internal.storage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.velnenor.entrance.sdk.data.Constants;
import com.velnenor.entrance.sdk.data.ItemType;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.model.ServerSearchService;
import com.velnenor.entrance.sdk.internal.util.CursorUtil;
import com.velnenor.entrance.sdk.internal.util.StringUtils;
import com.velnenor.entrance.sdk.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntranceProviderHelper {
    /**
     * Full projection, used when the list body is needed.
     */
    private static final String[] LIST_ALL_FIELDS = {
            ProviderContract.List.SERVICE_ID_FIELD,
            ProviderContract.List.LIST_ID_FIELD,
            ProviderContract.List.CREATED_FIELD,
            ProviderContract.List.VALID_UNTIL_FIELD,
            ProviderContract.List.URL_FIELD,
            ProviderContract.List.LIST_TYPE_FIELD,
            ProviderContract.List.JSON_FIELD
    };
    /**
     * Same columns without json, so rows read with this projection produce a ServerList whose raw
     * JSON is the null default.
     */
    private static final String[] LIST_ALL_FIELDS_BUT_JSON = {
            ProviderContract.List.SERVICE_ID_FIELD,
            ProviderContract.List.LIST_ID_FIELD,
            ProviderContract.List.CREATED_FIELD,
            ProviderContract.List.VALID_UNTIL_FIELD,
            ProviderContract.List.URL_FIELD,
            ProviderContract.List.LIST_TYPE_FIELD
    };
    private static final String[] KEYVALUE_ONLY_VALUE_FIELD = {
            ProviderContract.KeyValue.VALUE_FIELD
    };
    private static final String[] SEARCH_ALL_FIELDS = {
            ProviderContract.SearchService.SERVICE_ID_FIELD,
            ProviderContract.SearchService.JSON_SEARCH_LINK_FIELD
    };

    /**
     * Takes two arguments in order: service id, then list id.
     */
    private static final String LIST_ID_SELECTION = ProviderContract.List.SERVICE_ID_FIELD + " = ? AND " + ProviderContract.List.LIST_ID_FIELD + " = ?";
    /**
     * Matches every list row whose service id differs from the single argument.
     */
    private static final String SERVICE_ID_SELECTION = ProviderContract.List.SERVICE_ID_FIELD + " != ?";

    private final ContentResolver mContentResolver;

    public EntranceProviderHelper(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    public void clear() {
        // No argument or extras are needed; the provider acts on the method name alone.
        mContentResolver.call(EntranceProvider.BASE_URI, ProviderContract.CallMethod.CLEAR, null, null);
    }

    public void store(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(ProviderContract.KeyValue.KEY_FIELD, key);
        values.put(ProviderContract.KeyValue.VALUE_FIELD, value);

        // The provider applies SQLiteDatabase.CONFLICT_REPLACE to this insert.
        mContentResolver.insert(EntranceProvider.KEY_VALUE_URI, values);
    }

    public String load(String key) {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    EntranceProvider.KEY_VALUE_URI,
                    KEYVALUE_ONLY_VALUE_FIELD,
                    ProviderContract.KeyValue.KEY_FIELD + " = ?",
                    StringUtils.toArray(key),
                    null
            );

            // Reads the single projected value column of the first matching row; no row or a null
            // cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            CursorUtil.closeSilently(cursor);
        }
        return null;
    }

    public void storeLists(List<ServerList> serverLists) {

        // EntranceProvider does not override bulkInsert, so ContentProvider's default inserts each
        // ContentValues one at a time through insert.
        ContentValues[] contentValues = new ContentValues[serverLists.size()];

        for (int i = 0; i < serverLists.size(); i++) {
            ServerList list = serverLists.get(i);
            contentValues[i] = getContentValues(list);
        }

        mContentResolver.bulkInsert(EntranceProvider.LISTS_URI, contentValues);
    }

    public void storeList(ServerList serverList) {
        // Convenience wrapper that stores one list through the same bulk path.
        storeLists(Collections.singletonList(serverList));
    }

    /**
     * Every stored list row is returned, except the mix service's lists unless includeIfMixType.
     */
    public List<ServerList> getLists(boolean includeJson, boolean includeIfMixType) {
        List<ServerList> result = new ArrayList<>();

        // Example: getLists(false, false) queries without the json column and with "service_id !=
        // ?" bound to FILTER_MIX_LIST; getLists(true, true) has no selection and returns every row
        // with its body.
        String[] fields = includeJson ? LIST_ALL_FIELDS : LIST_ALL_FIELDS_BUT_JSON;
        String selection = null;
        String[] selectionArgs = null;
        if (!includeIfMixType) {
            selection = SERVICE_ID_SELECTION;
            selectionArgs = new String[]{Constants.InternalType.FILTER_MIX_LIST};
        }

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    EntranceProvider.LISTS_URI,
                    fields,
                    selection,
                    selectionArgs,
                    null
            );

            // Visits every row; an empty result or a null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                result.add(toServerList(cursor));
            }
        } finally {
            CursorUtil.closeSilently(cursor);
        }

        return result;
    }

    public ServerList getList(ListId id) {
        // Argument order has to match LIST_ID_SELECTION, with the service id first.
        String[] selectionArgs = new String[]{id.getServiceId(), id.getListId()};

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    EntranceProvider.LISTS_URI,
                    LIST_ALL_FIELDS,
                    LIST_ID_SELECTION,
                    selectionArgs,
                    null
            );

            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                return toServerList(cursor);
            }
        } finally {
            CursorUtil.closeSilently(cursor);
        }

        return null;
    }

    public void removeList(ListId id) {
        String[] selectionArgs = new String[]{id.getServiceId(), id.getListId()};
        mContentResolver.delete(EntranceProvider.LISTS_URI, LIST_ID_SELECTION, selectionArgs);
    }

    public void removeListsFromService(String serviceId) {
        // Deletes every list row of one service, unlike removeList, which targets one list.
        mContentResolver.delete(EntranceProvider.LISTS_URI, ProviderContract.List.SERVICE_ID_FIELD + " = ?", StringUtils.toArray(serviceId));
    }

    private ServerList toServerList(Cursor cursor) {
        // Columns are read by name with defaults of null or 0L handed to CursorUtil, which covers
        // the json column being left out by LIST_ALL_FIELDS_BUT_JSON.
        Gson gson = GsonUtil.getGson();

        String serviceId = CursorUtil.getString(cursor, ProviderContract.List.SERVICE_ID_FIELD, null);
        String listId = CursorUtil.getString(cursor, ProviderContract.List.LIST_ID_FIELD, null);
        long created = CursorUtil.getLong(cursor, ProviderContract.List.CREATED_FIELD, 0L);
        long validUntil = CursorUtil.getLong(cursor, ProviderContract.List.VALID_UNTIL_FIELD, 0L);
        String url = CursorUtil.getString(cursor, ProviderContract.List.URL_FIELD, null);
        String json = CursorUtil.getString(cursor, ProviderContract.List.JSON_FIELD, null);
        String typeJson = CursorUtil.getString(cursor, ProviderContract.List.LIST_TYPE_FIELD, null);
        // A null type column gives a null type; otherwise the stored JSON is parsed back into
        // ItemType.
        ItemType type = typeJson == null ? null : gson.fromJson(typeJson, ItemType.class);

        ServerList serverList = new ServerList(
                new ListId(serviceId, listId), url, created, validUntil, json
        );
        serverList.setType(type);
        return serverList;
    }

    private ContentValues getContentValues(ServerList serverList) {
        Gson gson = GsonUtil.getGson();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.List.SERVICE_ID_FIELD, serverList.getId().getServiceId());
        values.put(ProviderContract.List.LIST_ID_FIELD, serverList.getId().getListId());
        values.put(ProviderContract.List.CREATED_FIELD, serverList.getCreated());
        // Gson writes a null type as the text "null", which toServerList parses back to null, so a
        // missing type survives the round trip.
        values.put(ProviderContract.List.LIST_TYPE_FIELD, gson.toJson(serverList.getType()));
        values.put(ProviderContract.List.VALID_UNTIL_FIELD, serverList.getValidUntil());
        values.put(ProviderContract.List.URL_FIELD, serverList.getUrl());
        values.put(ProviderContract.List.JSON_FIELD, serverList.getRawJson());
        return values;
    }

    public void storeSearchServices(List<ServerSearchService> searchServices) {

        // Builds one row per service for a bulk insert that goes through the provider's
        // replace-on-conflict insert one row at a time.
        ContentValues[] contentValues = new ContentValues[searchServices.size()];

        for (int i = 0; i < searchServices.size(); i++) {
            ServerSearchService service = searchServices.get(i);
            ContentValues values = new ContentValues();
            values.put(ProviderContract.SearchService.SERVICE_ID_FIELD, service.getId());
            values.put(ProviderContract.SearchService.JSON_SEARCH_LINK_FIELD, service.getSearchLinkJson());
            contentValues[i] = values;
        }

        mContentResolver.bulkInsert(EntranceProvider.SEARCH_SERVICES_URI, contentValues);
    }

    public List<ServerSearchService> getSearchServices() {
        List<ServerSearchService> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    EntranceProvider.SEARCH_SERVICES_URI,
                    SEARCH_ALL_FIELDS,
                    null,
                    null,
                    null
            );

            // Converts every row; a null cursor yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                result.add(toServerSearchService(cursor));
            }
        } finally {
            CursorUtil.closeSilently(cursor);
        }

        return result;
    }

    private ServerSearchService toServerSearchService(Cursor cursor) {

        String serviceId = CursorUtil.getString(cursor, ProviderContract.SearchService.SERVICE_ID_FIELD, null);
        String json = CursorUtil.getString(cursor, ProviderContract.SearchService.JSON_SEARCH_LINK_FIELD, null);

        return new ServerSearchService(serviceId, json);
    }

    public void removeAllSearchServices() {
        // A null selection deletes every search service row.
        mContentResolver.delete(EntranceProvider.SEARCH_SERVICES_URI, null, null);
    }
}
