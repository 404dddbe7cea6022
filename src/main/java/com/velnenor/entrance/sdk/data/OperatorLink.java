package com.velnenor.entrance.sdk.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains a Link object that can be used to access operator info
 */
public class OperatorLink extends Link {
    /**
     * Every getter ignores the inherited fields and returns these constants, so all instances
     * behave alike. equals still compares the inherited href field, not getHref().
     */
    private static final String APPS_OPERATOR_HREF = "https://apps.vendor.example/v1/operator";

    /**
     * Lists from Arrays.asList are fixed-size and shared by all instances, so callers cannot add
     * or remove entries.
     */
    private static final List<String> REQUIRED_PARAMS = Arrays.asList("model", "locale");
    private static final List<String> OPTIONAL_PARAMS = Arrays
            .asList("country_code", "mcc", "mnc", "spn");
    private static final List<String> REQUIRED_HEADERS = Arrays.asList("Api-Key");

    /**
     * Get the operator object link.
     *
     * Note: When using this link to request an operator object over the network,
     * both {@link OperatorLink#getRequiredParams()} and {@link OperatorLink#getRequiredHeaders()}
     * must be satisfied.
     *
     * @return the url to operator object
     */
    @Override
    public String getHref() {
        return APPS_OPERATOR_HREF;
    }

    /**
     * Get the required parameters.
     *
     * @return List of all required parameter names needed to access operator object
     */
    @Override
    public List<String> getRequiredParams() {
        return REQUIRED_PARAMS;
    }

    /**
     * Get the optional parameters.
     *
     * @return List of optional parameter names
     */
    @Override
    public List<String> getOptionalParams() {
        return OPTIONAL_PARAMS;
    }

    /**
     * Get the required headers
     *
     * @return List of all required headers
     */
    @Override
    public List<String> getRequiredHeaders() {
        return REQUIRED_HEADERS;
    }

    /**
     * Get the optional headers.
     *
     * @return Always an empty list
     */
    @Override
    public List<String> getOptionalHeaders() {
        return Collections.emptyList();
    }
}
