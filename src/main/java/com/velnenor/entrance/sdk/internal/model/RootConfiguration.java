/*
 * Root configuration holding cards, filters, and references to feature, action-dialog and UDL
 * links. Filters arrive with card ids only, and the first getFilterConfig call resolves those ids
 * against the card list and appends the cards to each filter. A flag makes that resolution run
 * once. Each link getter returns null when its section is absent.
 */
package com.velnenor.entrance.sdk.internal.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.data.Link;

import java.util.List;

public class RootConfiguration {
    @SerializedName("action_dialogs")
    private ActionDialogsRef actionDialogs;

    private List<EntranceCard> cards;
    private FeatureRef features;
    private List<Filter> filters;
    private UdlConfig udl;

    /**
     * Prevents later getFilterConfig calls from appending the same cards to the filters a second
     * time.
     */
    private boolean cardsAreAddedToFilters = false;

    public RootConfiguration() {
    }

    public RootConfiguration(List<Filter> filters) {
        this.filters = filters;
    }

    public Link getUdlLink() {
        return udl != null ? udl.link : null;
    }

    public FilterConfig getFilterConfig() {
        if (!cardsAreAddedToFilters) {
            addCardsToFilters();
        }
        // Each call builds a new FilterConfig around the same filter list, which already holds the
        // resolved cards.
        return new FilterConfig(filters);
    }

    private void addCardsToFilters() {
        Log.d("Entrance SDK", "Adding cards to filters");
        for (Filter filter : filters) {
            List<String> cardIds = filter.getCardIds();
            for (String cardId : cardIds) {
                // Ids that match no card are skipped without error.
                EntranceCard card = getCard(cardId);
                if (card != null) {
                    filter.addCard(card);
                }
            }
        }
        cardsAreAddedToFilters = true;
    }

    /**
     * Linear search that returns the first card with an equal id.
     */
    private EntranceCard getCard(String id) {
        for (EntranceCard card : cards) {
            if (id.equals(card.id)) {
                return card;
            }
        }
        return null;
    }

    public Link getFeatureRefLink() {
        return features != null ? features.getLink() : null;
    }

    public Link getActionDialogsLink() {
        return actionDialogs != null ? actionDialogs.getLink() : null;
    }

    private static class UdlConfig {
        private UdlLink link;
    }
}
