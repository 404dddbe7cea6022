/*
 * Link holder that ignores link names and returns the first link, or null when the list is null or
 * empty.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.Collections;
import java.util.List;

public class Links {

    private List<Link> links = Collections.emptyList();

    public Link getLink() {
        if (links == null || links.isEmpty()) {
            return null;
        }

        return links.get(0);
    }
}
