// Stand-in for the MoPub native-ads SDK (its ad service no longer runs): the placer's ad listener,
// implemented by the app.
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {

    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
