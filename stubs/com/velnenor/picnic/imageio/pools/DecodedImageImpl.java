// Stand-in for com.velnenor.picnic.imageio.pools.DecodedImageImpl of the maker's image library (no
// registry serves it): the bitmap buffer a memory pool hands out for a decode.
package com.velnenor.picnic.imageio.pools;

import android.graphics.Bitmap;

import com.velnenor.picnic.DecodedImage;

public class DecodedImageImpl extends DecodedImage {

    public DecodedImageImpl(Bitmap data) {
        super(data);
    }

    /** Shrinks the buffer's visible size in place (the buffer must be mutable and large enough). */
    public void reconfigure(int width, int height, Bitmap.Config config) {
        getData().reconfigure(width, height, config);
    }
}
