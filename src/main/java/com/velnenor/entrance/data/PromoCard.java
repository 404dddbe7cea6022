package com.velnenor.entrance.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A card is a generic object containing a type and a set of properties.
 * <p>
 * Each type defines what properties it needs. This class only
 * forwards get- and set-requests to the internal map of properties.
 * </p>
 */
public class PromoCard {

    /** A list of PromoItems wrapped in a {@link java.util.List} */
    public static final String KEY_DATA = "data";

    /** A String specifying the ad unit id, if any. */
    public static final String KEY_AD_UNIT = "ad_unit";

    /** A {@link PromoFilter} that this Card should be shown for. */
    public static final String KEY_TARGET_FILTER = "target-filter";

    /** A String specifying this card's id */
    public static final String KEY_ID = "id";

    /** An integer specifying this card's layout */
    public static final String KEY_LAYOUT = "layout";

    /** An integer specifying this card's number of elements */
    public static final String KEY_NBR_ELEMENTS = "number";

    /** An integer specifying this card's category layout */
    public static final String KEY_CATEGORY_LAYOUT = "category-layout";

    /** A string specifying which title this should be shown as */
    public static final String KEY_TITLE = "title";

    /** A string specifying which title logo should be shown */
    public static final String KEY_TITLE_LOGO = "title-logo";

    /**
     * Each type decides which KEY_ properties it reads.
     */
    public enum Type {
        BACKGROUND,
        MEDIA_ITEMS,
        WEB,
        ERROR,
        HINT,
        QUESTION,
        ACTION_DIALOG,
        ADVERTISEMENT,
    }

    private Type mType;
    private Map<String, Object> mProperties;

    /**
     * Creates a card with no properties.
     *
     * @param type The card type.
     */
    public PromoCard(Type type) {
        // A mutable map is used, so setProperty on a card built this way can store properties.
        this(type, new HashMap<String, Object>());
    }

    /**
     * Creates a card with the given properties.
     *
     * @param type The type of the card.
     * @param properties The properties of the card.
     */
    public PromoCard(Type type, Map<String, Object> properties) {
        mType = type;
        // The map is stored as given. Later changes by the caller show through, and setProperty
        // writes into the caller's map.
        mProperties = properties;
    }

    /**
     * @return The type of the card.
     */
    public Type getType() {
        return mType;
    }

    /**
     * Convenience method for getting the data property.
     *
     * Equivalent to getProperty(PromoCard.KEY_DATA);
     *
     * @return The data or null if there is none.
     */
    public <T> T getData() {
        // For MEDIA_ITEMS cards built by MediaCardFactory, this is a List of PromoItem.
        return getProperty(PromoCard.KEY_DATA);
    }

    /**
     *
     * @param name The property name.
     * @return True if the property name has a set property. False otherwise
     */
    public boolean hasProperty(String name) {
        return mProperties.containsKey(name);
    }

    /**
     * Returns the property set under a certain name.
     *
     * This method does no null-checks on the property.
     *
     * @param name The property name.
     * @return The set property or null if no property is set.
     */
    public <T> T getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * Returns the property set under a certain name.
     *
     * If no property is set under the name, the default value is returned.
     *
     * This method does no null-checks on either the property or the
     * default value.
     * <p>
     * @param name The property name.
     * @param defaultValue The value to return if no property is set.
     * @return The set property or the supplied default value if no property is set.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(String name, T defaultValue) {
        // A key mapped to null cannot be told apart from a missing key here; both yield
        // defaultValue. hasProperty tells them apart.
        Object prop = mProperties.get(name);
        if (prop == null) {
            prop = defaultValue;
        }
        // The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns
        // the result, not here.
        return (T) prop;
    }

    /**
     * Sets a property with a name.
     *
     * @param name The name to set the property under.
     * @param value The property value.
     */
    public void setProperty(String name, Object value) {
        mProperties.put(name, value);
    }

}
