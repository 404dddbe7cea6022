package com.velnenor.entrance.sdk.internal.model;

import java.util.Collections;
import java.util.Map;

/**
 * The "client_values" of the aggregator root: parameters and headers the server wants sent with
 * later requests. Either map may be absent, then it is empty.
 */
public class ClientValues {
    private Map<String, String> params;
    private Map<String, String> headers;

    public Map<String, String> getParams() {
        return params != null ? params : Collections.<String, String> emptyMap();
    }

    public Map<String, String> getHeaders() {
        return headers != null ? headers : Collections.<String, String> emptyMap();
    }
}
