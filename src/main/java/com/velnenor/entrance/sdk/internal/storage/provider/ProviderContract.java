/*
 * Shared column and call-method names used by EntranceProviderHelper to address EntranceProvider;
 * the column strings equal those in DbContract, so values and projections reach SQLite unchanged.
 */
package com.velnenor.entrance.sdk.internal.storage.provider;

public interface ProviderContract {

    interface List {
        static String SERVICE_ID_FIELD = "service_id";
        static String LIST_ID_FIELD = "list_id";
        static String CREATED_FIELD = "created";
        static String VALID_UNTIL_FIELD = "valid_until";
        static String URL_FIELD = "url";
        static String LIST_TYPE_FIELD = "type";
        static String JSON_FIELD = "json";
    }

    interface KeyValue {
        static String KEY_FIELD = "key";
        static String VALUE_FIELD = "value";
    }

    class SearchService {
        public static final String JSON_SEARCH_LINK_FIELD = "json_search_link";
        public static final String SERVICE_ID_FIELD = "service_id";
    }

    /**
     * EntranceProvider.call compares against this name to reset the database.
     */
    interface CallMethod {
        String CLEAR = "clear";
    }
}
