/*
 * Holds the content of one advertisement: heading, body, button caption, banner and logo image
 * references, rating, action and an optional ad view. The private constructor means instances come
 * only from the static create factory, which copies each argument into its field. The image
 * getters turn a stored reference into a URL for the requested size.
 */
package com.velnenor.entrance.data;

import android.view.View;

import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.sdk.data.ImageReference;

/**
 * Represents an advertisement item
 */
public class AdvertisementItem {

    private String mHeading, mBody, mButtonCaption;
    private ImageReference mBannerImageRef,mLogoImageRef;
    /**
     * The 1.0 default is only a field initializer, because create always overwrites it with 1.91,
     * so every instance reports 1.91.
     */
    private float mBannerImageAspectRatio = 1.0f;
    private float mRating;
    private Action mAction;
    private View mAdView;

    private AdvertisementItem() {
    }

    public String getHeading() {
        return mHeading;
    }

    public String getBody() {
        return mBody;
    }

    public String getButtonCaption() {
        return mButtonCaption;
    }

    /**
     * Returns null when no banner reference was given; otherwise it passes the requested size to
     * the reference.
     */
    public String getBannerImageUrl(int requestedSize) {
        return mBannerImageRef != null ? mBannerImageRef.getImageUrlSized(requestedSize) : null;
    }

    public String getLogoImageUrl(int requestedSize) {
        return mLogoImageRef != null ? mLogoImageRef.getImageUrlSized(requestedSize) : null;
    }

    public float getBannerImageAspectRatio() {
        return mBannerImageAspectRatio;
    }

    public Action getAction() {
        return mAction;
    }

    public static AdvertisementItem create(String heading, String body, String buttonCaption, ImageReference bannerImage, ImageReference logoImage, float rating, Action action, View adView) {
        AdvertisementItem item = new AdvertisementItem();

        item.mHeading = heading;
        item.mBody = body;
        item.mButtonCaption = buttonCaption;
        item.mAction = action;
        item.mBannerImageRef = bannerImage;
        item.mLogoImageRef = logoImage;
        item.mRating = rating;
        // Fixed value: no parameter sets the banner aspect ratio.
        item.mBannerImageAspectRatio = 1.91f;
        item.mAdView = adView;

        return item;
    }

    public float getRating() {
        return mRating;
    }

    public View getAdsView() {
        return mAdView;
    }
}
