package com.velnenor.entrance.sdk.data;

import java.util.Collections;
import java.util.List;

/**
 * The card that is used to deliver a list of strings
 */

public class TextListCard extends Card {

    /**
     * Package-visible and starts empty, so the no-arg constructor gives an empty list.
     */
    List<String> items = Collections.emptyList();

    TextListCard() {
        //Intentional blank
    }

    /**
     * Creates a new instance by id.
     * @param id
     * @param items
     */
    public TextListCard(int id, List<String> items) {
        super(id);
        // The list is kept as passed, not copied. Passing null replaces the empty default, and
        // getStrings then returns null.
        this.items = items;
    }

    /**
     * Creates a new instance by name.
     * @param name
     * @param items
     */
    public TextListCard(String name, List<String> items) {
        super(name);
        this.items = items;
    }

    /**
     * @return The list of strings.
     */
    public List<String> getStrings() {
        return items;
    }
}
