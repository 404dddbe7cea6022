// Stand-in for com.velnenor.picnic.ImageRequest of the maker's image library (no registry serves
// it): one image to load, the listener to call and the object handed back to it.
package com.velnenor.picnic;

public class ImageRequest {
    final String mUri;
    final ImageRequestConfig mConfig;
    final ImageCache.ImageListener mListener;
    Object mRequestObject;
    String mCacheKey;

    public ImageRequest(String uri, ImageRequestConfig config, ImageCache.ImageListener listener) {
        mUri = uri;
        mConfig = config;
        mListener = listener;
    }

    public void setRequestObject(Object requestObject) {
        mRequestObject = requestObject;
    }

    /** Images are cached under this key; without one, under the uri's hash. */
    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }
}
