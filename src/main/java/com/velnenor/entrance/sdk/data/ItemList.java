package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;
import com.velnenor.entrance.sdk.internal.model.ListId;

import java.util.Collections;
import java.util.List;

/**
 * Describes a list of {@link Item}s
 */
public class ItemList {

    private String category;
    private String id;
    @SerializedName("publisher_logo")
    private ImageReference publisherLogo;
    private String region;
    private String name;
    /**
     * The field name is also the JSON key. It defaults to false.
     */
    private boolean isMixedList = false;
    /**
     * Starts empty, so an absent key gives an empty list.
     */
    private List<Item> items = Collections.emptyList();
    private ParallaxIcon parallaxIcon;
    /**
     * Starts as a non-null ImageReference, and setIcon ignores null, so setIcon can never clear
     * the icon.
     */
    private ImageReference icon = new ImageReference();

    private List<ListId> listsToMixIn = Collections.emptyList();

    /**
     * @internal
     * Creates a new instance.
     */
    public ItemList() {
    }

    /**
     * @internal
     * @param id
     * @param name
     * @param items
     * @param isMixedList Whether this should be a mixed list or not.
     */
    public ItemList(String id, String name, List<Item> items, boolean isMixedList) {
        this.id = id;
        this.name = name;
        // The list is stored as passed, without a copy. A null argument replaces the empty
        // default.
        this.items = items;
        this.isMixedList = isMixedList;
    }

    /**
     * @return The id of the {@link ItemList}
     */
    public String getId() {
        return id;
    }

    /**
     * @return true if this list a mixed list
     */
    public boolean isMixedList() {
        return isMixedList;
    }

    public String getCategory() {
        return category;
    }

    /**
     * @internal
     * Sets the name of this list.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The name of this {@link ItemList}
     */
    public String getName() {
        return name;
    }

    /**
     * IMPORTANT: This is an optional parameter. Can be null.
     * @return The ImageReference of the logo of the {@link ItemList}
     */
    public ImageReference getPublisherLogo() {
        return publisherLogo;
    }

    public String getRegion() {
        return region;
    }

    /**
     * @return The {@link Item}s contained in this {@link ItemList}
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * @internal
     * Sets the icon for this list; a null icon is ignored.
     *
     * @param icon
     */
    public void setIcon(ImageReference icon) {
        if (icon != null) {
            this.icon = icon;
        }
    }

    /**
     * @return the icon associated with this list.
     */
    public ImageReference getIcon() {
        return icon;
    }

    /**
     * Sets the parallax icon for this list.
     *
     * @internal
     * @param parallaxIcon
     */
    public void setParallaxIcon(ParallaxIcon parallaxIcon) {
        this.parallaxIcon = parallaxIcon;
    }

    /**
     * @return the parallax icon associated with this list.
     */
    public ParallaxIcon getParallaxIcon() {
        return parallaxIcon;
    }

    /**
     * Sets the lists that should be mixed in with this list.
     *
     * @internal
     * @param names List of full sdkListId's
     */
    public void setListsThatShouldBeMixedIn(List<ListId> names) {
        // Stored without copying. Passing null replaces the empty default.
        this.listsToMixIn = names;
    }

    /**
     * Gets the lists that this list should be mixed with.
     *
     * @internal
     * @return List of full sdkListId's
     */
    public List<ListId> getListsThatShouldBeMixedIn() {
        return listsToMixIn;
    }
}
