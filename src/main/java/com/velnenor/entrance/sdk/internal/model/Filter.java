/*
 * A named group of cards whose JSON lists only card ids under "card_groups". RootConfiguration
 * resolves those ids and appends the matching cards through addCard. After that, contains and
 * isUsingService search the list ids carried by those cards.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.entrance.sdk.data.EntranceCard;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    public static class CardGroup {
        public String id;
        // Note the Cards in the CardGroup are really just references to Cards defined on the
        // RootConfiguration object. The reference is simply a String object corresponding to
        // the unique ID of the desired EntranceCard.
        public List<String> cards;
    }

    private String id;
    private String name;

    @SerializedName("card_groups")
    private List<CardGroup> cardGroups;

    private List<EntranceCard> cards = new ArrayList<EntranceCard>();

    public Filter() {
    }

    public Filter(String name, List<EntranceCard> cards) {
        this.name = name;
        this.cards = cards;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Flattens every group's ids in group order and keeps duplicates. For example, groups [a,b]
     * and [b,c] give [a,b,b,c].
     */
    public List<String> getCardIds() {
        List<String> cardIds = new ArrayList<String>();
        for (CardGroup group : cardGroups) {
            cardIds.addAll(group.cards);
        }
        return cardIds;
    }

    /**
     * Package-private, so only classes in this package can fill the card list.
     */
    void addCard(EntranceCard card) {
        cards.add(card);
    }

    public List<EntranceCard> getCards() {
        return cards;
    }

    /**
     * Returns true at the first card holding an equal ListId, and cards whose lists are null are
     * skipped.
     */
    public boolean contains(ListId listId) {
        for (EntranceCard card : getCards()) {
            if (card.lists == null) { continue; }
            for (ListId cardListId: card.lists) {
                if (listId.equals(cardListId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on each list id's service id, so a single list from that service on any card is
     * enough.
     */
    public boolean isUsingService(String serviceId) {
        for (EntranceCard card : getCards()) {
            if (card.lists == null) { continue; }
            for (ListId cardListId: card.lists) {
                if (serviceId.equals(cardListId.getServiceId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
