// Stand-in for the MoPub native-ads SDK (its ad service no longer runs): the ad positions given to
// the stream placer, which never loads an ad and so never uses them.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static class MoPubClientPositioning {

        public MoPubClientPositioning addFixedPosition(int position) {
            return this;
        }
    }
}
