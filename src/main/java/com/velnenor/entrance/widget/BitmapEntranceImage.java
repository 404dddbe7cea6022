package com.velnenor.entrance.widget;

import android.graphics.Bitmap;

import com.velnenor.entrance.storage.EntranceImageHandler;

/**
 * An image over a plain bitmap, such as one decoded from a resource: its source size is -1 and
 * {@link #recycle()} leaves the bitmap alone.
 */
public class BitmapEntranceImage extends EntranceImageHandler.PicnicEntranceImage {

    public BitmapEntranceImage(Bitmap bitmap) {
        super(bitmap);
    }
}
