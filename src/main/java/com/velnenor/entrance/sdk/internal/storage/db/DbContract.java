/*
 * Names the SQLite tables and columns behind EntranceProvider; the column strings equal those in
 * ProviderContract, so projections and selections built by the helper pass straight through the
 * provider to these tables.
 */
package com.velnenor.entrance.sdk.internal.storage.db;

public class DbContract {

    /**
     * Holds one text value per key; ContentProviderStorage stores its JSON settings here.
     */
    public static class KeyValueTable {
        public static final String NAME = "keyvalue";

        public static class Column {
            public static final String KEY = "key";
            public static final String VALUE = "value";
        }
    }

    /**
     * One row per search service id with the service's search Link as JSON.
     */
    public static class SearchServiceTable {
        public static final String NAME = "searchservice";

        public static class Column {
            public static final String SERVICE_ID = "service_id";
            public static final String JSON_SEARCH_LINK = "json_search_link";
        }
    }

    /**
     * Rows are addressed by service_id and list_id together; type holds ItemType as JSON and json
     * holds the raw list body.
     */
    public static class ListTable {
        public static final String NAME = "lists";

        public static class Column {
            public static final String SERVICE_ID = "service_id";
            public static final String LIST_ID = "list_id";
            public static final String CREATED = "created";
            public static final String VALID_UNTIL = "valid_until";
            public static final String URL = "url";
            public static final String TYPE = "type";
            public static final String JSON = "json";
        }
    }

}
