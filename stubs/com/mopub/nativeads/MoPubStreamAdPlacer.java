// Stand-in for the MoPub native-ads SDK (its ad service no longer runs): a stream ad placer that never
// loads an ad, so no listener call comes and the app's own timeout ends its ad cards.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {

    public MoPubStreamAdPlacer(Context context,
            MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
    }

    public void registerAdRenderer(MoPubNativeAdRenderer renderer) {
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
    }

    public void setItemCount(int itemCount) {
    }

    public void loadAds(String adUnitId) {
    }

    /** No ad is ever loaded, so there is no ad data at any position. */
    public Object getAdData(int position) {
        return null;
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void destroy() {
    }
}
