/*
 * Entry document listing channels. The aggregator link is found by taking the channel with id
 * "mobile" and then its link whose rel is "services", and either lookup failing gives null.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.velnenor.entrance.sdk.data.Link;

import java.util.Collections;
import java.util.List;

public class Root {

    private List<Channel> channels = Collections.emptyList();

    public Channel getChannelById(String id) {
        for (Channel channel : channels) {
            // The first channel whose id matches wins, and any later duplicates are ignored.
            if (id.contentEquals(channel.getId())) {
                return channel;
            }
        }
        return null;
    }

    public Link getAggregatorLink() {
        Channel channel;
        Link aggregator = null;

        channel = getChannelById("mobile");
        if (channel != null) {
            aggregator = channel.getLinkByRel("services");
        }
        return aggregator;
    }

    /**
     * Private nested type that is filled only from the JSON channels array.
     */
    private static class Channel {

        private String id;
        private List<Link> links = Collections.emptyList();

        public Link getLinkByRel(String rel) {
            for (Link link : getLinks()) {
                if (rel.equals(link.getRel())) {
                    return link;
                }
            }
            return null;
        }

        public String getId() {
            return id;
        }

        public List<Link> getLinks() {
            return links;
        }
    }

}
