package com.velnenor.entrance.sdk.internal.model;

/**
 * Holds a service id together with the raw JSON of its search link.
 */
public class ServerSearchService {
    private final String mServiceId;
    private final String mRawJsonSearchLink;

    public ServerSearchService(String serviceId, String serverSearchLink) {
        mServiceId = serviceId;
        mRawJsonSearchLink = serverSearchLink;
    }

    public String getId() {
        return mServiceId;
    }

    public String getSearchLinkJson() {
        return mRawJsonSearchLink;
    }
}
