// Stand-in for com.velnenor.picnic.DecodedImage of the maker's image library (no registry serves
// it): a decoded bitmap and the size of the image it was decoded from. The bitmap may be shared
// through the memory cache, so recycle() only drops the reference.
package com.velnenor.picnic;

import android.graphics.Bitmap;

public class DecodedImage {
    private Bitmap mData;
    int mSourceWidth;
    int mSourceHeight;
    Runnable mOnInvalidate;

    protected DecodedImage(Bitmap data) {
        mData = data;
    }

    /** Another handle on the same bitmap; invalidating it runs onInvalidate. */
    DecodedImage share(Runnable onInvalidate) {
        DecodedImage image = new DecodedImage(mData);
        image.mSourceWidth = mSourceWidth;
        image.mSourceHeight = mSourceHeight;
        image.mOnInvalidate = onInvalidate;
        return image;
    }

    public Bitmap getData() {
        return mData;
    }

    /** The pixels were changed by the caller, so the memory cache stops handing them out. */
    public void invalidateData() {
        if (mOnInvalidate != null) {
            mOnInvalidate.run();
        }
    }

    public void recycle() {
        mData = null;
    }

    public int getSourceWidth() {
        return mSourceWidth;
    }

    public int getSourceHeight() {
        return mSourceHeight;
    }
}
