package com.velnenor.entrance.imageviewer;

import android.graphics.Bitmap;

import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.entrance.utils.preloader.PreloaderResourceLoader;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.Utils;

/**
 * Handles the image loading given an image url for a image viewer item
 */
public class ImageViewerItem
        extends ImageButton
        implements PreloaderResourceLoader<ImageViewerItem>, EntranceImageHandler.EntranceImageListener {

    private final EntranceImageHandler mImageHandler;
    private EntranceImage mEntranceImageToRecycle;

    private final int mStackDepth;
    private long mJobId;

    /**
     * Image Viewer Item constructor
     *
     * @param scene The current scene
     * @param stackDepth The depth of the activity's stack, passed on to the image loading
     * @param imageHandler Image Handler for image loading
     */
    public ImageViewerItem(Scene scene, int stackDepth, EntranceImageHandler imageHandler) {
        super(scene);
        mStackDepth = stackDepth;
        mImageHandler = imageHandler;
        setBitmap(null);
    }

    /**
     * Sets the background color of this object based on whether the passed bitmap is valid.
     *
     * @param bitmap
     *            The bitmap to use
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        // Auto-sizing is off while a null bitmap is set, so the placeholder size from layout is
        // kept, and it is turned back on afterwards. The background is translucent black while
        // empty and transparent once an image is shown.
        setAutoSizeToBitmaps(bitmap != null);
        super.setBitmap(bitmap);
        setBackgroundColor(bitmap == null ? 0x1F000000 : 0x00000000);
        setAutoSizeToBitmaps(true);
    }

    /**
     * estimates the loaded size in bytes of this component
     */
    @Override
    public int onEstimateLoadedSizeBytes(Preloader preloader, PreloaderResource<ImageViewerItem> r) {
        //Four bytes per pixel of the parent's size
        return Math.round(getParent().getWidth() * getParent().getHeight() * 4f);
    }

    @Override
    public float onCalculateResourceWeight(Preloader preloader, PreloaderResource<ImageViewerItem> r) {
        // The weight is the item's horizontal distance from the scene origin. An item whose
        // position cannot be computed keeps an infinite weight.
        float weight = Float.POSITIVE_INFINITY;
        try {
            weight = Math.abs(getWorldX(getScene()));
        } catch (RuntimeException e) {
            //Keep the infinite weight if the world position can't be computed
        }
        return weight;
    }

    @Override
    public void onLoadResource(Preloader preloader, PreloaderResource<ImageViewerItem> r) {
        // A square of the parent's longest side is requested so the image fits either orientation.
        // An 850 x 722 parent requests 850 x 850.
        int size = Math.round(Math.max(getParent().getWidth(), getParent().getHeight()));
        // Only the latest job id is kept, and onAbortResourceLoading cancels that one.
        mJobId = mImageHandler.loadImageAsync((String) r.getExtra(), size, size, preloader, mStackDepth, this);
    }

    @Override
    public void onUnloadResource(Preloader preloader, PreloaderResource<ImageViewerItem> r) {
        // The unload runs as a scene scheduler task. Clearing the bitmap comes before the recycle,
        // so the item never draws a recycled bitmap.
        getScene().getScheduler().addTask(new Scheduler.Task() {
            @Override
            public boolean onUpdate(long t) {
                // Unload resource
                setBitmap(null);
                if (mEntranceImageToRecycle != null) {
                    mEntranceImageToRecycle.recycle();
                    mEntranceImageToRecycle = null;
                }
                return false;
            }
        });
    }

    @Override
    public void onAbortResourceLoading(Preloader preloader, PreloaderResource<ImageViewerItem> r) {
        mImageHandler.cancelRequest(mJobId);
    }

    @Override
    public void onImageLoadedBGThread(String requestedUrl, EntranceImage image, Object clientObject) {
    }

    @Override
    public void onImageLoadedMainThread(String requestedUrl, EntranceImage image, Object clientObject) {
        Bitmap bitmap = image.getBitmap();
        ((Preloader) clientObject).notifyLoaded(this, Utils.getBitmapSizeBytes(bitmap));
        ((Preloader) clientObject).requestUpdate();
        if (bitmap != null) {
            // This image is kept so that unloading can recycle it.
            mEntranceImageToRecycle = image;
            setBitmap(bitmap);
            setSizeToFit(getParent().getWidth(), getParent().getHeight(), false);
            getScene().invalidate();
        }
    }

    @Override
    public void onPreDraw() {
        Scene s = getScene();
        // dx is the distance from the scene origin measured in scene widths. An item at the origin
        // is fully opaque and fades toward 0.3 as it moves away.
        float dx = Math.abs(getWorldX(s)) / s.getWidth();
        float alpha = Utils.linear(1f, 0.3f, Utils.accelerate(dx));
        setAlpha(alpha);
    }
}
