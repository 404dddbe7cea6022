package com.velnenor.entrance.storage;

import android.graphics.Bitmap;

/**
 * Container for a downloaded image. Holds a reference to the original width and height of the image.
 */
public interface EntranceImage {

    /**
     * @return The bitmap of the downloaded image.
     */
    Bitmap getBitmap();

    /**
     * @param bitmap Sets the bitmap of this image.
     */
    void setBitmap(Bitmap bitmap);

    /**
     * @return The source width of the bitmap.
     */
    int getSourceWidth();

    /**
     * @return The source height of the bitmap.
     */
    int getSourceHeight();

    /**
     * Recycles the bitmap.
     */
    void recycle();
}
