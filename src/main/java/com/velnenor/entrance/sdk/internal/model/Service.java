/*
 * A service with an id, list references, and optional operator and search link sections. Each link
 * getter returns null when its section is absent, otherwise the first link of that section.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.Collections;
import java.util.List;

public class Service {
    private String id;
    private List<ListRef> lists = Collections.emptyList();
    private Links operator;
    private Links search;

    public Service() {
    }

    public Service(String id, List<ListRef> lists) {
        this.id = id;
        this.lists = lists;
    }

    public List<ListRef> getListRefs() {
        return lists;
    }

    public String getId() {
        return id;
    }

    public Link getSearchLink() {
        return search != null ? search.getLink() : null;
    }

    public Link getOperatorLink() {
        return operator != null ? operator.getLink() : null;
    }
}
