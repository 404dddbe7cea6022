package com.velnenor.entrance.sdk.data;

import java.util.Collections;
import java.util.List;

/**
 * Describes a list of {@link Item}s.
 *
 */
public class ItemListCard extends Card {
    /**
     * Starts empty, so a card without items gives an empty list rather than null.
     */
    private List<Item> items = Collections.emptyList();

    /**
     * IMPORTANT: getItems may return an empty list.
     * @return The {@link Item} that this card contains
     */
    public List<Item> getItems() {
        return items;
    }
}
