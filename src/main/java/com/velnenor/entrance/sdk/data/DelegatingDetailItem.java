/*
 * Wraps an existing Item so it can be passed wherever a DetailedItem is expected. Each overridden
 * method forwards to the wrapped item, including equals, hashCode and toString, so the wrapper
 * adds no data of its own. Any inherited method not overridden here runs against the wrapper's own
 * inherited state, not the wrapped item's.
 */
package com.velnenor.entrance.sdk.data;

import java.util.List;

/**
 * A detailed item that delegates all its values to a wrapped {@link Item}.
 */
public class DelegatingDetailItem extends DetailedItem {

    /**
     * Set once in the constructor. A null item makes every forwarding call throw
     * NullPointerException.
     */
    private Item item;

    /**
     * Hashes exactly like the wrapped item, keeping hashCode in line with the forwarding equals
     * below.
     */
    @Override
    public int hashCode() {
        return item.hashCode();
    }

    /**
     * Keeps the reference as given, so later changes to the item show through every getter.
     */
    public DelegatingDetailItem(Item item) {
        this.item = item;
    }

    @Override
    public List<Card> getCards() {
        return item.getCards();
    }

    @Override
    public String getId() {
        return item.getId();
    }

    @Override
    public ItemType getType() {
        return item.getType();
    }

    @Override
    public String getName() {
        return item.getName();
    }

    @Override
    public String getPackageName() {
        return item.getPackageName();
    }

    @Override
    public List<Action> getActions() {
        return item.getActions();
    }

    @Override
    public Action getAction(String type) {
        return item.getAction(type);
    }

    @Override
    public ImageReference getIcon() {
        return item.getIcon();
    }

    @Override
    public String getReason() {
        return item.getReason();
    }

    @Override
    public String getGenre() {
        return item.getGenre();
    }

    @Override
    public String getStudio() {
        return item.getStudio();
    }

    @Override
    public Rating getRating() {
        return item.getRating();
    }

    @Override
    public String getReleaseYear() {
        return item.getReleaseYear();
    }

    @Override
    public String getArtist() {
        return item.getArtist();
    }

    @Override
    public boolean isExplicit() {
        return item.isExplicit();
    }

    @Override
    public String getLabel() {
        return item.getLabel();
    }

    @Override
    public String getVendor() {
        return item.getVendor();
    }

    @Override
    public Link getDetailsLink() {
        return item.getDetailsLink();
    }

    @Override
    public String getProvider() {
        return item.getProvider();
    }

    @Override
    public String getReleaseDate() {
        return item.getReleaseDate();
    }

    @Override
    public String getPrice() {
        return item.getPrice();
    }

    @Override
    public List<String> getPlatform() {
        return item.getPlatform();
    }

    @Override
    public String getSubTitle() {
        return item.getSubTitle();
    }

    @Override
    public String getPublisherLogoUrlSimple() {
        return item.getPublisherLogoUrlSimple();
    }

    @Override
    public String getPublisherLogoUrlDetailed() {
        return item.getPublisherLogoUrlDetailed();
    }

    /**
     * Log output and debug text show the wrapped item's description, not a wrapper-specific one.
     */
    @Override
    public String toString() {
        return item.toString();
    }

    @Override
    public ContentRating getContentRating() {
        return item.getContentRating();
    }

    /**
     * Passes o unchanged to the wrapped item's equals, so the result is whatever that item decides
     * about o. For example, comparing the wrapper with its own item asks item.equals(item).
     */
    @Override
    public boolean equals(Object o) {
        return item.equals(o);
    }
}
