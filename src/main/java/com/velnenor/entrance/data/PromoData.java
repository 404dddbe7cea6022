package com.velnenor.entrance.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories keep insertion order. The out-of-the-box flag is fixed at construction.
 */
public class PromoData {

    private final boolean mIsOutOfTheBox;
    private final List<PromoCategory> mCategories;

    /**
     * Creates an empty promo data holder.
     *
     * @param useShippingLocale Whether the data is shipping (out of the box) data.
     */
    public PromoData(boolean useShippingLocale) {
        mIsOutOfTheBox = useShippingLocale;
        mCategories = new ArrayList<PromoCategory>();
    }

    /**
     * Checks if the data is out of the box data.
     *
     * @return True if data is set out of the box data.
     */
    public boolean isOutOfTheBox() {
        return mIsOutOfTheBox;
    }

    /**
     * Returns the number of categories.
     *
     * @return Number of categories.
     */
    public int getNumCategories() {
        return mCategories.size();
    }

    /**
     * Returns all categories and items in the categories.
     *
     * @return The List of categories.
     */
    public List<PromoCategory> getCategories() {
        // Returns the live list; a caller adding to it bypasses addCategory.
        return mCategories;
    }

    public void addCategory(PromoCategory data) {
        mCategories.add(data);
    }

}
