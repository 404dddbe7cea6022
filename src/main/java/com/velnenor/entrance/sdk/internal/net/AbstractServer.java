package com.velnenor.entrance.sdk.internal.net;

import com.velnenor.entrance.sdk.data.Link;

import java.io.IOException;

/**
 * The base class used when accessing the server.
 */
public class AbstractServer {
    private final EntranceRequestFactory mRequestFactory;

    public AbstractServer(final EntranceRequestFactory requestFactory) {
        mRequestFactory = requestFactory;
    }

    protected EntranceRequestFactory getRequestFactory() {
        return mRequestFactory;
    }

    /**
     * Loads a link from the server.
     * @param link The link to load.
     * @param useCache True if it should use cached data.
     * @return Returns an {@link EntranceResponse}.
     * @throws IOException Thrown in the case of io errors on the request.
     */
    protected EntranceResponse getLink(final Link link, final boolean useCache) throws IOException {
        // get(true) first waits out 202 pending replies, so the check below only sees the final
        // response.
        final EntranceResponse response = getRequestFactory()
                .createRequest(link, useCache)
                .get(true);
        // A 2xx reply with a blank body also fails, so callers always get a response that has
        // content.
        if (!response.hasSuccessStatusCode() || !response.hasContent()) {
            throw new IOException("Unexpected response code: " + response.getStatusCode() + "\n"
                    + response.getContent());
        }
        return response;
    }
}
