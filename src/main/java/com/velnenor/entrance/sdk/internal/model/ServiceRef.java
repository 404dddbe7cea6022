/*
 * A service id with its links, where getLink prefers the link named "default" and otherwise
 * returns the first one. Equality and hash code use only the id, so refs that share an id but
 * differ in links are equal and collapse into one entry in a set.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceRef {
    private static final String DEFAULT_LINK = "default";
    private String id;
    private List<Link> links = Collections.emptyList();

    public ServiceRef() {
    }

    public ServiceRef(String id, Link link) {
        this.id = id;
        // A fresh ArrayList is used here, so this single-link list can still grow.
        this.links = new ArrayList<Link>();
        links.add(link);
    }

    public String getId() {
        return id;
    }

    public Link getLink() {
        for (Link link : links) {
            if (DEFAULT_LINK.equals(link.getName())) {
                return link;
            }
        }
        return links.get(0);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31 × 1 + 0 = 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ServiceRef other = (ServiceRef) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
