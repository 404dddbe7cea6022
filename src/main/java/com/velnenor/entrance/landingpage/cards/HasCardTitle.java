package com.velnenor.entrance.landingpage.cards;

/**
 * Interface for components that can provide card title graphics.
 */
public interface HasCardTitle {

    /**
     * Returns the title component shown for this card.
     */
    public CardTitle getCardTitle();
}
