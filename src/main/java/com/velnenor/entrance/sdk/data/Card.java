package com.velnenor.entrance.sdk.data;

import android.content.Context;
import android.content.res.Resources;

/**
 * The base data object class representing a card.
 */
public class Card {

    private String name = "";
    /**
     * -1 means no resource id; getName then returns the plain name.
     */
    private int nameId = -1;

    Card() {
    }

    /**
     * Create a card with optionally translatable string id, if you have external strings.
     *
     * @param nameId
     *            The id of a string resource to use as name.
     */
    public Card(final int nameId) {
        this.nameId = nameId;
    }

    /**
     * Create a card with a card name.
     *
     * @param name
     *            The card name.
     */
    public Card(final String name) {
        this.name = name;
    }

    /**
     * Returns the card name, either directly or resolved with the provided context.
     *
     * @param c
     *            context which context to use to resolve string id.
     * @return the name as string.
     */
    public String getName(Context c) {
        if (nameId != -1) {
            try {
                // Looked up on every call and written back into name. A later failed lookup
                // therefore returns the last string that resolved.
                name = c.getString(nameId);
            } catch (Resources.NotFoundException e) {
                // Ignore, keep the current name.
            }
        }

        return name;
    }

}
