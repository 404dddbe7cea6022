package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.velnenor.flix.util.BitmapCache;

/**
 * An Image is a component in the Scene that is used to display a Bitmap.
 */
public class Image extends Component implements Component.BitmapComponent {

    /**
     * The resource id.
     */
    protected int mResId;

    /**
     * The bitmap.
     */
    protected Bitmap mBitmap;

    /**
     * The bitmap bounds properties.
     */
    protected Rect mBitmapSourceBounds;
    /**
     * Destination rectangle for drawing. Null means the bitmap is drawn at its own size at the
     * origin.
     */
    protected RectF mImageBounds;

    /**
     * Determines whether the image should automatically size itself to the
     * bounds of a set bitmap.
     */
    protected boolean mAutoSizeToBitmap;

    /**
     * Determines whether the image uses a cached bitmap.
     */
    protected boolean mCached;

    /**
     * Constructs an Image without a bitmap.
     * 
     * @param scene The parent scene.
     */
    public Image(Scene scene) {
        this(scene, null);
    }

    /**
     * Constructs an Image with a bitmap set.
     * 
     * @param scene The parent scene.
     * @param bitmap The bitmap to use.
     */
    public Image(Scene scene, Bitmap bitmap) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(bitmap);
    }

    /**
     * Constructs an Image with a resource loaded and set.
     * 
     * @param scene The parent scene.
     * @param resId Resource ID.
     */
    public Image(Scene scene, int resId) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(resId);
    }

    /**
     * Constructs an Image with a resource loaded and set.
     * 
     * @param scene The parent scene.
     * @param resId Resource id.
     * @param options The {@link BitmapFactory} options used during decoding.
     *            This argument may be {@code null}.
     */
    public Image(Scene scene, int resId, BitmapFactory.Options options) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(resId, options);
    }

    /**
     * Sets the bitmap used for this image.
     * 
     * @param bitmap The bitmap to use.
     */
    public void setBitmap(Bitmap bitmap) {
        // Id 0 gives a null cache key, so cacheBitmap and uncacheBitmap do nothing for this
        // bitmap.
        mResId = 0;
        mCached = true; // do not cache explicitly set bitmaps
        setNewBitmap(bitmap);
    }

    /**
     * Sets the bitmap used for this image.
     * 
     * @param resId The resource to load.
     */
    public void setBitmap(int resId) {
        setBitmap(resId, null);
    }

    /**
     * Sets the bitmap used for this image by loading the resource.
     * 
     * @param resId The resource to load.
     * @param options The {@link BitmapFactory} options used during decoding.
     *            This argument may be {@code null}.
     */
    public void setBitmap(int resId, BitmapFactory.Options options) {
        if (resId == 0) {
            setBitmap((Bitmap)null);
        } else {
            assertContext();
            // The id must be set before the lookup, because getCacheKey reads it.
            mResId = resId;
            Bitmap bitmap = getResourceFromCache(mScene);
            if (bitmap != null) {
                // The bitmap came from the cache, so it is marked as cached and
                // cacheBitmapIfAbsent will not add it again.
                mCached = true;
            } else {
                Resources res = mScene.getContext().getResources();
                bitmap = decodeResource(res, resId, options);
                mCached = false;
                // Automatically cache bitmap if the size does not exceed the threshold
                if ((Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount()
                        : bitmap.getRowBytes() * ((long)bitmap.getHeight())) <= mScene.getBitmapAutoCacheSize()) {
                    // mBitmap is set first because cacheResource stores mBitmap. If the scene has
                    // no bitmap cache, this throws IllegalStateException.
                    mBitmap = bitmap;
                    cacheBitmapIfAbsent();
                }
            }
            setNewBitmap(bitmap);
        }
    }

    private void setNewBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A null bitmap leaves the current size unchanged.
        if (mAutoSizeToBitmap && mBitmap != null) {
            setSizeToBitmap();
        }
        // Run even when no resizing happened, so the destination rectangle matches the new bitmap.
        updateImageBounds();
    }

    /**
     * @return The current bitmap.
     */
    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Sets the size of the component to the size of the bitmap.
     */
    public void setSizeToBitmap() {
        if (mBitmap != null) {
            setSize(mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        updateImageBounds();
    }

    /**
     * Sets whether the image should automatically size itself to the bitmap
     * bounds when a new bitmap is set.
     * 
     * @param enabled <code>true</code> if automatic sizing should be enabled.
     */
    public void setAutoSizeToBitmap(boolean enabled) {
        mAutoSizeToBitmap = enabled;
    }

    /**
     * Sets the rectangle representing which part of the bitmap that is to be
     * drawn in this Image component. The part of the bitmap will be positioned
     * and scaled to fit in this components bounding box.
     * 
     * @param left The left side of the rectangle to be drawn, in bitmap space
     *            coordinates.
     * @param top The top of the rectangle to be drawn, in bitmap space
     *            coordinates.
     * @param right The right side of the rectangle to be drawn, in bitmap space
     *            coordinates.
     * @param bottom The bottom of the rectangle to be drawn, in bitmap space
     *            coordinates.
     */
    public void setBitmapSourceBounds(int left, int top, int right, int bottom) {
        setBitmapSourceBounds(new Rect(left, top, right, bottom));
    }

    /**
     * Sets the rectangle representing which part of the bitmap that is to be
     * drawn in this Image component. The part of the bitmap will be positioned
     * and scaled to fit in this components bounding box.
     * 
     * @param bitmapSourceBounds The rectangle of the part of the bitmap to be
     *            drawn.
     */
    public void setBitmapSourceBounds(Rect bitmapSourceBounds) {
        // The Rect is kept by reference. An existing destination rectangle is left as it is.
        mBitmapSourceBounds = bitmapSourceBounds;
        if (mImageBounds == null) {
            mImageBounds = new RectF(0, 0, mWidth, mHeight);
        }
    }

    /**
     * Updates the image bounds. This method must be always called when the size
     * is modified.
     */
    protected void updateImageBounds() {
        // A destination is needed when the size differs from the bitmap, e.g. a 64 x 64 bitmap in
        // a 128 x 64 component is drawn into RectF(0, 0, 128, 64) and stretched.
        if (mBitmap != null && (mWidth != mBitmap.getWidth() || mHeight != mBitmap.getHeight())) {
            if (mImageBounds == null) {
                mImageBounds = new RectF(0, 0, mWidth, mHeight);
            } else {
                mImageBounds.set(0, 0, mWidth, mHeight);
            }
        } else if (mBitmapSourceBounds == null) {
            // The bitmap is drawn at its own size and there are no source
            // bounds, so no destination bounds are needed
            mImageBounds = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            if (mImageBounds != null) {
                // A null source rectangle draws the whole bitmap.
                canvas.drawBitmap(mBitmap, mBitmapSourceBounds, mImageBounds, mPaint);
            } else {
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            }
        }
    }

    /**
     * Caches the bitmap to use through all its instances.
     * Note that the bitmap will not be unloaded from
     * memory until it's manually uncached. Don't cache bitmaps that might not
     * be reused again.
     */
    public void cacheBitmap() {
        // put replaces any bitmap already stored under the key.
        cacheResource(false);
        mCached = true;
    }

    /**
     * Caches the bitmap to use through all its instances if it doesn't exist in the
     * cache already.
     * Note that the bitmap will not be unloaded from
     * memory until it's manually uncached. Don't cache bitmaps that might not
     * be reused again.
     */
    public void cacheBitmapIfAbsent() {
        if (!mCached) {
            cacheResource(true);
            mCached = true;
        }
    }

    /**
     * Uncaches the bitmap. This will remove it from the resource cache.
     */
    public void uncacheBitmap() {
        Object cacheKey = getCacheKey();
        // Only resource-loaded images have a key. For explicitly set bitmaps, mCached stays
        // unchanged.
        if (cacheKey != null) {
            // if cached, remove from cache (there should still be a copy in
            // mBitmap, so we can keep using the image).
            BitmapCache bitmapCache = getScene().getBitmapCache();
            if (bitmapCache != null) {
                bitmapCache.remove(cacheKey);
            }
            mCached = false;
        }
    }

    /**
     * Puts the current loaded bitmap in the bitmap cache.
     * 
     * @param ifAbsent <code>true</code> if the bitmap should be put in the
     *            cache only if the key is not found in the cache,
     *            <code>false</code> if that check should be ignored/bypassed.
     */
    protected void cacheResource(boolean ifAbsent) {
        Object cacheKey = getCacheKey();
        if (cacheKey != null) {
            BitmapCache bitmapCache = getScene().getBitmapCache();
            if (bitmapCache == null) {
                throw new IllegalStateException(
                        "Bitmap cache not set up. Use Scene.setBitmapCache()");
            }
            if (ifAbsent) {
                bitmapCache.putIfAbsent(cacheKey, mBitmap);
            } else {
                bitmapCache.put(cacheKey, mBitmap);
            }
        }
    }

    /**
     * Gets the resource in the cache.
     * 
     * @param scene The scene in which to fetch the bitmap.
     * @return The bitmap, or null if it wasn't obtained from cache.
     */
    protected Bitmap getResourceFromCache(Scene scene) {
        BitmapCache bitmapCache = scene.getBitmapCache();
        return bitmapCache != null ? bitmapCache.get(getCacheKey()) : null;
    }

    /**
     * Returns the key used for bitmap caching.
     * 
     * @return The key.
     */
    protected Object getCacheKey() {
        // The boxed resource id is the key. Id 0 gives null, meaning the bitmap cannot be cached.
        return mResId != 0 ? mResId : null;
    }

    /**
     * Decodes a bitmap resource.
     * 
     * @param res The resources object used to fetch the bitmap.
     * @param resId The resource to load.
     * @param options The {@link BitmapFactory} options used during decoding.
     *            This argument may be {@code null}.
     * @return The loaded bitmap.
     */
    protected Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
        // BitmapFactory returns null when decoding fails, and that is turned into an exception.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap == null) {
            throw new IllegalArgumentException(
                    "Invalid bitmap resource: 0x" + Integer.toHexString(resId));
        }
        return bitmap;
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mBitmap;
    }

}
