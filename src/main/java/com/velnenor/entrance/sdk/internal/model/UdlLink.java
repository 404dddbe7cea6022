/*
 * A Link whose required headers and params each gain one fixed extra entry. The inherited lists
 * are copied before the append, so each call returns a new list and the parent's lists are left
 * unchanged.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Link} that additionally requires the Api-Key header and the accountId param.
 */
public class UdlLink extends Link {

    public UdlLink() {
        super();
    }

    public UdlLink(String href) {
        super(href);
    }

    @Override
    public List<String> getRequiredHeaders() {
        // For example, if the base link requires ["Accept"], this returns ["Accept", "Api-Key"].
        List<String> headers = new ArrayList<String>(super.getRequiredHeaders());
        headers.add("Api-Key");
        return headers;
    }

    @Override
    public List<String> getRequiredParams() {
        // Each call appends "accountId" to a fresh copy, so repeated calls never add it twice.
        List<String> params = new ArrayList<String>(super.getRequiredParams());
        params.add("accountId");
        return params;
    }
}
