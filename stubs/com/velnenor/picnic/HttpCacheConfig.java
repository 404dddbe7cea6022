// Stand-in for com.velnenor.picnic.HttpCacheConfig of the maker's image library (no registry serves
// it). A downloaded image stays in the disk cache until the cache drops it and is never fetched
// again, which is what the code's ten-year minimum expiry asks for; offline mode loads from the
// cache only.
package com.velnenor.picnic;

public class HttpCacheConfig {
    boolean mOfflineMode;

    public HttpCacheConfig(int defaultExpirySeconds, int minExpirySeconds, int unused) {
    }

    public void setOfflineMode(boolean offlineMode) {
        mOfflineMode = offlineMode;
    }
}
