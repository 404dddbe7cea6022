// Stand-in for the MoPub native-ads SDK (its ad service no longer runs): the ad layout binding given to
// the renderer, which never renders.
package com.mopub.nativeads;

public class ViewBinder {

    public static class Builder {

        public Builder(int layoutId) {
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
