// Stand-in for the MoPub native-ads SDK (its ad service no longer runs): the renderer registered on the
// placer; it never renders, since no ad loads.
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {

    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
    }
}
