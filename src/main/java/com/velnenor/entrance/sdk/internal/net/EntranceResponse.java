/*
 * Holds the status code, body text and header map of one HTTP exchange and answers questions about
 * them: which status class it falls in, the last value of a named header, and the Retry-After
 * value in seconds, with -1 as the fallback passed to the parser.
 */
package com.velnenor.entrance.sdk.internal.net;

import com.velnenor.entrance.sdk.internal.util.HttpHeaderUtil;
import com.velnenor.entrance.sdk.internal.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Represents a response to an Entrance get/post request.
 */
public class EntranceResponse {
    /** Constant used when sync time isn't present. */
    private static final int SYNC_TIME_NONE = -1;

    private final int mStatusCode;
    private final String mContent;
    private final Map<String, List<String>> mHeaderFields;

    EntranceResponse(final int statusCode, final String content,
            final Map<String, List<String>> headerFields) {
        mStatusCode = statusCode;
        mContent = content;
        mHeaderFields = headerFields;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * AbstractServer.getLink rejects any response for which this returns false, along with non-2xx
     * ones.
     */
    public boolean hasContent() {
        return StringUtils.isNotBlank(mContent);
    }

    public String getContent() {
        return mContent;
    }

    public String getEtagHeader() {
        return getLastHeader("ETag");
    }

    public int getCacheTime() {
        return HttpHeaderUtil.getCacheTime(mHeaderFields);
    }

    public int getRetryAfterHeader() {
        return StringUtils.parseInt(getLastHeader("Retry-After"), SYNC_TIME_NONE);
    }

    /**
     * The lookup uses the exact key, so the key's case must match the map's. When a header
     * repeats, the last entry wins, so values [a, b] give b. A missing key, a null list or an
     * empty list gives null.
     */
    private String getLastHeader(final String name) {
        String result = null;
        if (mHeaderFields.containsKey(name)) {
            final List<String> values = mHeaderFields.get(name);
            final int size = values == null ? 0 : values.size();
            if (size > 0) {
                result = values.get(size - 1);
            }
        }
        return result;
    }

    public boolean hasSuccessStatusCode() {
        return getStatusCode() >= 200 && getStatusCode() < 300;
    }

    public boolean hasAnyErrorStatusCode() {
        return getStatusCode() >= 400 && getStatusCode() < 600;
    }

    public boolean hasNotModifiedStatusCode() {
        return getStatusCode() == 304;
    }

    /**
     * 202 marks a pending result, and EntranceRequest.get(true) keeps polling while this holds.
     */
    public boolean hasPendingStatusCode() {
        return getStatusCode() == 202;
    }
}
