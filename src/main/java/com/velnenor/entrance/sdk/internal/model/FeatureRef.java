package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.Collections;
import java.util.List;

public class FeatureRef {
    private static final String DEFAULT_LINK = "default";
    private List<Link> links = Collections.emptyList();

    /**
     * Prefers the link named "default", else the first. With no links at all, returns null.
     */
    public Link getLink() {
        for (Link link : links) {
            if (DEFAULT_LINK.equals(link.getName())) {
                return link;
            }
        }
        return links.isEmpty() ? null : links.get(0);
    }
}
