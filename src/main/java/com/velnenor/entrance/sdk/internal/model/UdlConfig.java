/*
 * Holds the personal-data consent flag plus UDL links. The allow and disallow getters return the
 * first link whose rel is "allowpersonaldata" or "disallowpersonaldata", and null when none
 * matches.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.List;

public class UdlConfig {
    private boolean personalDataAllowed;
    private List<UdlLink> links;

    public boolean isPersonalDataAllowed() {
        return personalDataAllowed;
    }

    public Link getAllowLink() {
        return getLinkWithRel("allowpersonaldata");
    }

    public Link getDisallowLink() {
        return getLinkWithRel("disallowpersonaldata");
    }

    private Link getLinkWithRel(String rel) {
        for (UdlLink link : links) {
            if (rel.equals(link.getRel())) {
                return link;
            }
        }
        return null;
    }
}
