/*
 * Loads a link through the inherited request path and parses its body from JSON into a
 * caller-given class, using the Gson instance passed in at construction.
 */
package com.velnenor.entrance.sdk.internal.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnenor.entrance.sdk.data.Link;

import java.io.IOException;

public class AbstractJsonServer extends AbstractServer {
    private final Gson mGson;
    public AbstractJsonServer(final EntranceRequestFactory requestFactory, final Gson gson) {
        super(requestFactory);
        mGson = gson;
    }
    protected Gson getGson() {
        return mGson;
    }
    protected <T> T getLinkAs(
            final Link link, final Class<T> type, final boolean useCache) throws IOException,
            JsonParseException {
        // getLink throws IOException on a non-2xx status or blank body, so Gson parses only
        // successful content.
        final EntranceResponse response = getLink(link, useCache);
        return mGson.fromJson(response.getContent(), type);
    }
}
