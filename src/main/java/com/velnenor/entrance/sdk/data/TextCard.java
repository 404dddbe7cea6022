package com.velnenor.entrance.sdk.data;

/**
 * The card that is used to deliver text
 */
public class TextCard extends Card {

    private String text;

    /**
     * text has no setter and no constructor sets it. Instances built with these constructors
     * return null from getText.
     */
    TextCard() {
        //Intentional blank
    }

    /**
     * Creates a new instance by id.
     * @param id
     */
    public TextCard(int id) {
        super(id);
    }

    /**
     * Creates a new instance by name.
     * @param name
     */
    public TextCard(String name) {
        super(name);
    }

    /**
     * @return The text of the card
     */
    public String getText() {
        return text;
    }
}
