package com.velnenor.entrance.widget;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.HashMap;

/** Simple bitmap cache for the widget tiles. */
public class WidgetTileImageCache {

    /** Tag for log output. */
    private static final String TAG = WidgetTileImageCache.class.getSimpleName();
    /** Debug flag. */
    private static final boolean DEBUG = false;

    /**
     * The cache.
     */
    private HashMap<String, Bitmap> mCache;
    /**
     * Defines the default image to show for large images.
     */
    private Bitmap mDefaultLargeImage;
    /**
     * Defines the default image to show for small images.
     */
    private Bitmap mDefaultSmallImage;

    /**
     * Constructor.
     */
    public WidgetTileImageCache() {
        mCache = new HashMap<String, Bitmap>();
    }

    /**
     * Stores a bitmap associated with a key in the cache. If there is an
     * already associated value it will be discarded.
     * @param key The key
     * @param bmp The new bitmap.
     */
    public void put(String key, Bitmap bmp) {
        // A replaced bitmap is dropped without being recycled.
        mCache.put(key, bmp);
    }

    /**
     * Returns the bitmap associated with the key.
     *
     * @param key The key
     * @return The bitmap associated with the key, and null if there is no such bitmap.
     */
    public Bitmap get(String key) {
        return mCache.get(key);
    }

    /**
     * Clears and frees all memory for the cache.
     */
    public void clear() {
        // Every stored bitmap is recycled, so bitmaps returned earlier by get() must no longer be
        // drawn. Values must be non-null, since isRecycled() is called on each one.
        Collection<Bitmap> values = mCache.values();
        for (Bitmap bmp : values) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        mCache.clear();

        // The defaults are freed too, and getDefaultSmallImage() and getDefaultLargeImage() return
        // null until setDefaultImages() is called again.
        if (mDefaultSmallImage != null && !mDefaultSmallImage.isRecycled()) {
            mDefaultSmallImage.recycle();
            mDefaultSmallImage = null;
        }
        if (mDefaultLargeImage != null && !mDefaultLargeImage.isRecycled()) {
            mDefaultLargeImage.recycle();
            mDefaultLargeImage = null;
        }
    }

    /**
     * Sets the default images.
     * @param smallImage The small image.
     * @param largeImage The large image.
     */
    public void setDefaultImages(Bitmap smallImage, Bitmap largeImage) {
        // The cache takes ownership of these bitmaps, since clear() recycles them.
        mDefaultSmallImage = smallImage;
        mDefaultLargeImage = largeImage;
    }

    /**
     * Returns the default large image.
     * @return The large image.
     */
    public Bitmap getDefaultLargeImage() {
        return mDefaultLargeImage;
    }

    /**
     * Returns the default small image.
     * @return The small image.
     */
    public Bitmap getDefaultSmallImage() {
        return mDefaultSmallImage;
    }
}
