// Stand-in for the MoPub native-ads SDK (its ad service no longer runs): one loaded ad's content, as the
// app reads it. Nothing creates one here, since no ad ever loads.
package com.mopub.nativeads;

public interface NativeResponse {

    String getAdUnitId();

    String getTitle();

    String getText();

    String getMainImageUrl();

    String getIconImageUrl();

    String getCallToAction();

    String getClickDestinationUrl();

    Double getStarRating();

    void destroy();
}
