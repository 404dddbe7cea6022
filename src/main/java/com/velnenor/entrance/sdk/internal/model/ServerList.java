package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.ItemType;

/**
 * One list as stored locally: one row of the lists table. The raw JSON is null when only the
 * metadata was read.
 */
public class ServerList {
    private final ListId mId;
    private final String mUrl;
    private final long mCreated;
    private final long mValidUntil;
    private final String mRawJson;
    private ItemType mType;

    /**
     * For a list downloaded now: created is the current time.
     */
    public ServerList(ListId id, String url, long validUntil, String rawJson) {
        this(id, url, System.currentTimeMillis(), validUntil, rawJson);
    }

    public ServerList(ListId id, String url, long created, long validUntil, String rawJson) {
        mId = id;
        mUrl = url;
        mCreated = created;
        mValidUntil = validUntil;
        mRawJson = rawJson;
    }

    public ListId getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getCreated() {
        return mCreated;
    }

    public long getValidUntil() {
        return mValidUntil;
    }

    public String getRawJson() {
        return mRawJson;
    }

    public ItemType getType() {
        return mType;
    }

    public void setType(ItemType type) {
        mType = type;
    }
}
