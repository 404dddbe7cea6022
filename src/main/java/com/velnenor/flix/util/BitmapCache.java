package com.velnenor.flix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * Least recently used cache of bitmaps, limited by the bytes the bitmaps take. Bitmaps loaded
 * from resources are kept under their boxed resource id, as {@code Image} does.
 */
public class BitmapCache extends LruCache<Object, Bitmap> {

    /**
     * @param fractionOfHeap the share of the maximum heap the cache may use, e.g. 0.01f for 1%
     */
    public BitmapCache(float fractionOfHeap) {
        this((int) Math.max(1, Utils.getTotalHeapMemory() * fractionOfHeap));
    }

    /**
     * @param maxSize the most bytes the cached bitmaps may take
     */
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object key, Bitmap bitmap) {
        return (int) Utils.getBitmapAllocatedSizeBytes(bitmap);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
        if (evicted) {
            FlixUsageWarnings.PerformanceWarnings.evictedFromBitmapCache(this, oldValue);
        }
    }

    /**
     * Empties the cache. Unlike evictAll, this is not reported as eviction.
     */
    public void clear() {
        for (Object key : snapshot().keySet()) {
            remove(key);
        }
    }

    /**
     * Puts the bitmap in the cache unless the key already has one.
     *
     * @return the bitmap already cached under the key, or null if the given one was put
     */
    public synchronized Bitmap putIfAbsent(Object key, Bitmap bitmap) {
        Bitmap cached = get(key);
        if (cached == null) {
            put(key, bitmap);
        }
        return cached;
    }

    /**
     * Gets a resource bitmap from the cache, decoding and caching it if absent.
     */
    public Bitmap load(Resources res, int resId) {
        Bitmap bitmap = get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, resId);
            if (bitmap != null) {
                putIfAbsent(resId, bitmap);
            }
        }
        return bitmap;
    }
}
