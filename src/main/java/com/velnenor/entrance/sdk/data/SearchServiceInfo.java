/*
 * Pairs a search service identifier with the link used to query it, both fixed at construction.
 */
package com.velnenor.entrance.sdk.data;

public class SearchServiceInfo {
    private final String mServiceId;
    private final Link mLink;

    public SearchServiceInfo(String identifier, Link link) {
       mServiceId = identifier;
       mLink = link;
    }
    public String getId() {
        return mServiceId;
    }
    public Link getSearchLink() {
        return mLink;
    }
}
