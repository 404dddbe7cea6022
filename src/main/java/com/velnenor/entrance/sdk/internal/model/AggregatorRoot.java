/*
 * Top of the aggregator document, holding a root configuration, service references and optional
 * client values. Field defaults mean a missing key gives an empty configuration and an empty
 * service list rather than null.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregatorRoot {
    private RootConfiguration configuration = new RootConfiguration();

    private List<ServiceRef> services = Collections.emptyList();

    @SerializedName("client_values")
    private ClientValues clientValues;

    public AggregatorRoot() {
    }

    public AggregatorRoot(RootConfiguration conf, List<ServiceRef> serviceRefs) {
        configuration = conf;
        services = serviceRefs;
    }

    /**
     * Params are copied first and headers are put over them, so a header overwrites a param with
     * the same name. For example, param lang=en and header lang=de give lang=de. Without client
     * values the returned empty map is immutable.
     */
    public Map<String, String> getRequestValues() {
        final Map<String, String> values;
        if (clientValues != null) {
            values = new HashMap<String, String>(clientValues.getParams());
            values.putAll(clientValues.getHeaders());
        } else {
            values = Collections.emptyMap();
        }
        return values;
    }

    public RootConfiguration getConfiguration() {
        return configuration;
    }

    public List<ServiceRef> getServiceReferences() {
        return services;
    }
}
