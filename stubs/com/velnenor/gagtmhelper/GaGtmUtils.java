// Stand-in for the maker's Google Analytics / Tag Manager helper library: no-op; no container is
// loaded (so the listener is never called) and pushed events and screen views are dropped.
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmUtils {

    private static final GaGtmUtils INSTANCE = new GaGtmUtils();

    public interface onContainerLoadedListener {
        void onContainerLoaded(boolean fromDisk);
    }

    public static void init(String containerId, int defaultContainerRes, int timeout,
            onContainerLoadedListener listener) {
    }

    public static GaGtmUtils getInstance(Context context) {
        return INSTANCE;
    }

    public void pushEvent(String category, String action, String label, long value) {
    }

    public void pushAppView(String screenName) {
    }
}
