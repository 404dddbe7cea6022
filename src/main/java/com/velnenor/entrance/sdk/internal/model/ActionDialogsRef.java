/*
 * Holds the links of an action-dialog reference and picks one of them. The link named "default"
 * wins, otherwise the first link is used, and an empty list gives null.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.Collections;
import java.util.List;

public class ActionDialogsRef {
    private static final String DEFAULT_LINK = "default";
    private List<Link> links = Collections.emptyList();

    public Link getLink() {
        for (Link link : links) {
            if (DEFAULT_LINK.equals(link.getName())) {
                return link;
            }
        }
        return links.size() > 0 ? links.get(0) : null;
    }
}
