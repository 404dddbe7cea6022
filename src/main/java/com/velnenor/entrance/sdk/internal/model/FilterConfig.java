/*
 * Wraps the resolved filters and answers whether any of them uses a given list or service.
 */
package com.velnenor.entrance.sdk.internal.model;

import java.util.Collections;
import java.util.List;

public class FilterConfig {

    private final List<Filter> mFilters;

    public FilterConfig(List<Filter> filters) {
        mFilters = filters;
    }

    /**
     * Stops at the first filter that contains the list id.
     */
    public boolean containsList(ListId listId) {
        for (Filter filter : mFilters) {
            if (filter.contains(listId)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsService(String serviceId) {
        for (Filter filter : mFilters) {
            if (filter.isUsingService(serviceId)) {
                return true;
            }
        }
        return false;
    }

    public List<Filter> getFilters() {
        // A null filter list is reported as an empty immutable list.
        return mFilters == null ? Collections.<Filter>emptyList() : mFilters;
    }
}
