/*
 * Wraps a MoPub native ad response and its rendered View as an Item, so ad cards can travel
 * through the same item model as content. Most getters forward straight to the wrapped response.
 * The shared loading instance, built by the no-argument constructor, carries neither a response
 * nor a view, so only the getters that read the response need an instance built from a real one.
 */
package com.velnenor.entrance.ads;

import android.view.View;

import com.mopub.nativeads.NativeResponse;
import com.velnenor.entrance.sdk.data.ImageReference;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemType;

/**
 * An Item containing data used by Ad cards.
 */
public class AdItem extends Item {

    /**
     * AdUnit hands out this same instance whenever no stored ad can be given yet.
     */
    public static AdItem ADITEM_LOADING = new AdItem();

    private final View mView;

    private NativeResponse mNativeItem;

    private ImageReference mIcon;

    // placeholder item used while ads are loading
    public AdItem() {
        mView = null;
    }

    public AdItem(NativeResponse nativeItem, View view) {
        // The base Item gets the ad unit id, a fixed "apps"/"add" ItemType, and the ad's title and
        // text.
        super(nativeItem.getAdUnitId(), new ItemType("apps", "add", "add"), nativeItem.getTitle(),
                nativeItem.getText());
        mNativeItem = nativeItem;
        mView = view;
    }

    @Override
    public ImageReference getIcon() {
        // Built on the first call and cached, so later calls return the same ImageReference.
        if (mIcon == null) {
            mIcon = new ImageReference(
                    new ImageReference.ImageLink[] {
                            new ImageReference.ImageLink(mNativeItem.getIconImageUrl(), null)
                    });
        }
        return mIcon;
    }

    public String getCallActionString() {
        return mNativeItem.getCallToAction();
    }

    public String getClickDestinationUrl() {
        return mNativeItem.getClickDestinationUrl();
    }

    public String getMainImageUrl() {
        return mNativeItem.getMainImageUrl();
    }

    public String getIconImageUrl() {
        return mNativeItem.getIconImageUrl();
    }

    public Double getStarRating() {
        return mNativeItem.getStarRating();
    }

    public View getAdView() {
        return mView;
    }
}
