/*
 * Holds one named category of promo items plus its display metadata, such as image URL, parallax
 * image, region, mixed flag and image size. Apart from the name and the initial items, all of
 * these are set through plain setters after construction.
 */
package com.velnenor.entrance.data;

import android.text.TextUtils;

import com.velnenor.entrance.sdk.data.ParallaxIcon;

import java.util.ArrayList;
import java.util.List;

public class PromoCategory {

    private final String mName;
    /**
     * Never null after construction, because a null list passed to the constructor is replaced by
     * an empty one. setItems stores whatever it is given, which is why getNumItems checks for
     * null.
     */
    private List<PromoItem> mItems = new ArrayList<PromoItem>();
    private String mCategory;
    private String mId;
    private String mRegion;
    private String mImageUrl;
    private ParallaxIcon mParallaxImage;
    private boolean mIsMixed;
    private int mImageSize;

    public PromoCategory(String name) {
        this(name, new ArrayList<PromoItem>());
    }

    public PromoCategory(String name, List<PromoItem> itemList) {
        mName = name;
        mItems = (itemList == null) ? new ArrayList<PromoItem>() : itemList;
    }

    public String getName() {
        return mName;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setParallaxImage(ParallaxIcon parallaxImage) {
        mParallaxImage = parallaxImage;
    }

    public ParallaxIcon getParallaxImage() {
        return mParallaxImage;
    }

    /**
     * True only when a parallax image is set, it has at least one sub-image, and every sub-image
     * has a non-empty href. A single empty href makes the whole image invalid.
     */
    public boolean hasValidParallaxImage() {
        boolean result = false;
        if (mParallaxImage != null) {
            ParallaxIcon.SubImage[] images = mParallaxImage.getImages();
            if (images != null && images.length != 0) {
                result = true;
                for (ParallaxIcon.SubImage im : images) {
                    if (TextUtils.isEmpty(im.getHref())) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the category name, the same value as getName.
     */
    public String getCountry() {
        return mName;
    }

    /**
     * Reports 0 instead of failing when setItems has stored a null list.
     */
    public int getNumItems() {
        return (mItems != null) ? mItems.size() : 0;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this category.
     */
    public List<PromoItem> getItems() {
        return mItems;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public boolean isMixed() {
        return mIsMixed;
    }

    public void setMixed(boolean isMixed) {
        mIsMixed = isMixed;
    }

    public void setItems(List<PromoItem> itemList) {
        mItems = itemList;
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    public int getImageSize() {
        return mImageSize;
    }
}
