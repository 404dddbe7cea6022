package com.velnenor.entrance.ads;

/**
 * Notified when ad model data has been loaded.
 */
public interface AdsLoadedListener {

    /**
     * Called when ad model data has been loaded.
     */
    void onAdLoaded(AdItem ad);

    /**
     * Called on the main thread when no ad arrived within the timeout; the listener is no longer
     * queued.
     */
    void onAdLoadTimedOut();

}
