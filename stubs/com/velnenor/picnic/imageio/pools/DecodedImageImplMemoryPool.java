// Stand-in for com.velnenor.picnic.imageio.pools.DecodedImageImplMemoryPool of the maker's image
// library (no registry serves it): where the image cache takes the bitmap each decode is drawn into.
package com.velnenor.picnic.imageio.pools;

import android.graphics.Bitmap;

public interface DecodedImageImplMemoryPool {

    DecodedImageImpl get(int width, int height, Bitmap.Config config);

    void recycle(DecodedImageImpl image);

    void clear();
}
