/*
 * Holds a search response: result sets, each tagged by object kind with a count and its items,
 * plus a status that callers replace through setStatus.
 */
package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class SearchResult {
    /**
     * Starts as NO_RESULT, so a result whose status is never set reports nothing to display.
     */
    private SearchStatus mStatusCode = new SearchStatus(SearchStatus.StatusCode.NO_RESULT);

    List<ResultSet> result = Collections.emptyList();

    public List<ResultSet> getResults() {
        return result;
    }

    public void setStatus(SearchStatus status){
        mStatusCode = status;
    }

    public SearchStatus getStatus() {
        return mStatusCode;
    }

    public static class ResultSet {
        @SerializedName("object_kind")
        private String type;

        private int count;

        private List<Item> items = Collections.emptyList();

        public String getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public List<Item> getItems() {
            return items;
        }
    }
}
