/*
 * Pairs a list id with its links, and getLink prefers the link named "default", then the first
 * link, then null.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListRef {

    private static final String DEFAULT = "default";

    private String id;
    private List<Link> links = Collections.emptyList();

    public ListRef() {
    }

    public ListRef(String id, Link link) {
        this.id = id;
        // Arrays.asList gives a fixed-size, single-element list.
        this.links = Arrays.asList(link);
    }

    public String getId() {
        return id;
    }

    public Link getLink() {
        if (links == null || links.isEmpty()) {
            return null;
        }

        for (Link link : links) {
            if (DEFAULT.equals(link.getName())) {
                return link;
            }
        }

        return links.get(0);
    }
}
