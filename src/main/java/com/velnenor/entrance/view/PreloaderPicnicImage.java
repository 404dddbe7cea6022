package com.velnenor.entrance.view;

import android.graphics.Bitmap;

import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds loading of bitmaps from {@link EntranceImageHandler} through {@link Preloader} to a background image.
 */
public class PreloaderPicnicImage extends Component {

    /**
     * Hooks are chained in the order they were added. Each one receives the previous hook's
     * result.
     */
    public interface Listener {
        /**
         * Called when the bitmap has been loaded.
         *
         * @param bitmap
         *            the bitmap loaded
         * @return the resulting bitmap to use
         */
        Bitmap onBitmapLoad(Bitmap bitmap);

        /**
         * Called when the load of the bitmap has failed.
         *
         * @param bitmap
         *            the fall-back bitmap from {@link PreloaderPicnicImage#onBitmapFail()} or the previous listener
         * @return the resulting bitmap to use
         */
        Bitmap onBitmapFail(Bitmap bitmap);

        /**
         * Called when the bitmap has been set
         *
         * @param bitmap
         *            the bitmap set
         */
        void onBitmapSet(Bitmap bitmap);

        class Adapter implements Listener {
            @Override
            public Bitmap onBitmapLoad(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public Bitmap onBitmapFail(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public void onBitmapSet(Bitmap bitmap) {
            }
        }
    }

    /**
     * Direction specifier for none
     */
    public static final int DIRECTION_NONE = 0x00000000;

    /**
     * Direction specifier for vertical
     */
    public static final int DIRECTION_VERTICAL = 0x00000001;

    /**
     * Direction specifier for horizontal
     */
    public static final int DIRECTION_HORIZONTAL = 0x00000002;

    /**
     * Direction specifier for vertical and horizontal (default)
     */
    public static final int DIRECTION_BOTH = 0x00000003;

    /**
     * Sentinel for setEstimatedLoadedSizeBytes. It makes the estimate come from the desired bitmap
     * size.
     */
    protected static final int AUTO = -1;

    public class PicnicResource extends ComponentResource implements
            EntranceImageHandler.EntranceImageListener {

        protected String mUrl;
        /**
         * Stays -1 until a load through loadImageAsync returns a job id. An abort resets it to 0.
         */
        protected long mJobId = -1;
        protected int mDesiredBitmapWidth;
        protected int mDesiredBitmapHeight;
        protected EntranceImageHandler mImageHandler;
        protected ComponentAnimation mFadeInAnim;
        protected int mLoadingState;

        public PicnicResource(String url, EntranceImageHandler imageHandler) {
            super(PreloaderPicnicImage.this);
            mUrl = url;
            mImageHandler = imageHandler;
        }

        public void setDesiredBitmapSize(int width, int height) {
            mDesiredBitmapWidth = width;
            mDesiredBitmapHeight = height;
        }

        @Override
        public int onEstimateLoadedSizeBytes(Preloader preloader,
                PreloaderResource<Component> resource) {
            if (mEstimatedLoadedSizeBytes != AUTO) {
                return mEstimatedLoadedSizeBytes;
            }
            // Four bytes per pixel. A 200x100 desired size gives 80,000 bytes. The constructors
            // without a size give 0.
            return mDesiredBitmapWidth * mDesiredBitmapHeight * 4;
        }

        @Override
        public void onLoadResource(Preloader preloader,
                PreloaderResource<Component> resource) {
            // The memory-cache path returns no job id, so mJobId keeps its previous value.
            if (mUseMemCache) {
                mImageHandler.loadFromMemCacheAsync(mUrl, mDesiredBitmapWidth, mDesiredBitmapHeight,
                        null, this);
            } else {
                mJobId = mImageHandler.loadImageAsync(mUrl, mDesiredBitmapWidth,
                        mDesiredBitmapHeight, null, this);
            }
        }

        @Override
        public void onUnloadResource(Preloader preloader,
                PreloaderResource<Component> resource) {
            // Goes back to the loading look: default color, hidden image, no bitmap.
            setBackgroundColor(mDefaultColorArgb);
            mImage.setVisible(false);
            mImage.setBitmap(null);
            // The lock is needed because the loading thread assigns mEntranceImageToRecycle.
            synchronized (mEntranceImageLock) {
                if (mEntranceImageToRecycle != null) {
                    mEntranceImageToRecycle.recycle();
                    mEntranceImageToRecycle = null;
                }
            }
            if (mFadeInAnim != null) {
                getScene().removeTask(mFadeInAnim);
            }
        }

        @Override
        public void onAbortResourceLoading(Preloader preloader,
                PreloaderResource<Component> resource) {
            mImageHandler.cancelRequest(mJobId);
            mJobId = 0;
        }

        /**
         * Runs on the loading thread. A null bitmap is treated as a failure: the onBitmapFail
         * result goes through the listener chain instead. Scene and image state change only inside
         * the task posted below.
         */
        @Override
        public void onImageLoadedBGThread(String url, final EntranceImage entranceImage, Object userData) {
            Bitmap bitmap = entranceImage.getBitmap();
            if (bitmap != null) {
                synchronized (mEntranceImageLock) {
                    // The loaded image is kept before any hook can replace the bitmap, so
                    // unloading recycles what the handler delivered.
                    mEntranceImageToRecycle = entranceImage;
                }
                bitmap = onBitmapLoad(bitmap);
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    bitmap = mListeners.get(i).onBitmapLoad(bitmap);
                }
            } else {
                bitmap = onBitmapFail();
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    bitmap = mListeners.get(i).onBitmapFail(bitmap);
                }
            }
            final Bitmap result = bitmap;
            // Apply the result on the scene's scheduler rather than on the loading thread
            getScene().addTask(new Scheduler.Task() {
                @Override
                public boolean onUpdate(long dt) {
                    mImage.setBitmap(result);
                    // Auto-sizing is skipped when no bitmap resulted, such as after a failure with
                    // no fallback.
                    if (mAutoSizeToBitmap && result != null) {
                        setSize(result.getWidth(), result.getHeight());
                    }
                    // The image fades in over 250 ms only if the component is being drawn.
                    // Otherwise it appears at once at full alpha.
                    if (isDrawn()) {
                        mFadeInAnim = new ComponentAnimation(mImage, 250);
                        mFadeInAnim.setVisibleOnStart(true);
                        mFadeInAnim.setAlpha(0, 1);
                        mFadeInAnim.addListener(new Animation.Listener.Adapter() {
                            @Override
                            public void onFinish(Animation animation) {
                                // The placeholder color is cleared only after the fade ends, so it
                                // shows behind the image while the image is still partly
                                // transparent.
                                setBackgroundColor(0);
                                mImage.setVisible(true);
                                mFadeInAnim = null;
                            }
                        });
                        getScene().addTask(mFadeInAnim);
                    } else {
                        setBackgroundColor(0);
                        mImage.setVisible(true);
                        mImage.setAlpha(1);
                    }
                    // Reports the size of the final bitmap, after the hooks, to the preloader.
                    notifyLoaded(Utils.getBitmapSizeBytes(result));
                    onBitmapSet(result);
                    int nbrListeners = mListeners != null ? mListeners.size() : 0;
                    for (int i = 0; i < nbrListeners; i++) {
                        mListeners.get(i).onBitmapSet(result);
                    }
                    // Returning false makes this a one-shot task.
                    return false;
                }
            });
        }

        @Override
        public void onImageLoadedMainThread(String url, EntranceImage image, Object userData) {
        }

    }

    protected Image mImage;
    protected List<Listener> mListeners;
    protected PicnicResource mResource;
    protected int mDefaultColorArgb;
    protected int mEstimatedLoadedSizeBytes;
    protected boolean mAutoSizeToBitmap;
    protected boolean mUseMemCache;
    protected EntranceImage mEntranceImageToRecycle;
    protected Object mEntranceImageLock = new Object();

    /**
     * @param scene            the scene
     * @param url              the url of the picnic image
     * @param desiredWidth     the desired width of the bitmap
     * @param desiredHeight    the desired height of the bitmap
     * @param imageHandler     the image handler to use
     * @param weightDirection  the weight direction (currently unused)
     */
    public PreloaderPicnicImage(Scene scene, String url, int desiredWidth,
            int desiredHeight, EntranceImageHandler imageHandler, int weightDirection) {
        super(scene);
        // mImage must exist before setSize, because the override resizes it. mResource must exist
        // before setDesiredBitmapSize, which forwards to it.
        mImage = new Image(scene);
        addChild(mImage);
        // The image follows this component's size rather than the bitmap's. Auto-sizing is done by
        // resizing this component after a load.
        mImage.setAutoSizeToBitmap(false);
        mImage.setVisible(false);
        setEstimatedLoadedSizeBytes(AUTO);
        mResource = new PicnicResource(url, imageHandler);
        // The desired size is both the initial layout size and the requested bitmap size. With
        // auto-size on, a loaded bitmap then overrides the layout size.
        setSize(desiredWidth, desiredHeight);
        setDesiredBitmapSize(desiredWidth, desiredHeight);
        setAutoSizeToBitmap(true);
    }

    /**
     * @param scene            the scene
     * @param url              the url of the picnic image
     * @param imageHandler     the image handler to use
     */
    public PreloaderPicnicImage(Scene scene, String url,
            EntranceImageHandler imageHandler) {
        this(scene, url, 0, 0, imageHandler, DIRECTION_BOTH);
    }

    /**
     * @param scene            the scene
     * @param url              the url of the picnic image
     * @param imageHandler     the image handler to use
     * @param weightDirection  the weight direction (currently unused)
     */
    public PreloaderPicnicImage(Scene scene, String url,
            EntranceImageHandler imageHandler, int weightDirection) {
        this(scene, url, 0, 0, imageHandler, weightDirection);
    }

    /**
     * @param scene            the scene
     * @param url              the url of the picnic image
     * @param desiredWidth     the desired width of the bitmap
     * @param desiredHeight    the desired height of the bitmap
     * @param imageHandler     the image handler to use
     */
    public PreloaderPicnicImage(Scene scene, String url, int desiredWidth,
            int desiredHeight, EntranceImageHandler imageHandler) {
        this(scene, url, desiredWidth, desiredHeight, imageHandler, DIRECTION_BOTH);
    }

    /**
     * Get the image used
     *
     * @return the image used
     */
    public Image getImage() {
        return mImage;
    }

    /**
     * Get the current bitmap
     *
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return mImage.getBitmap();
    }

    /**
     * Gets the Entrance image being displayed
     *
     * @return the Entrance image
     */
    public EntranceImage getEntranceImage() {
        synchronized (mEntranceImageLock) {
            return mEntranceImageToRecycle;
        }
    }

    /**
     * The entrance image lock.
     *
     * @return the entrance image lock.
     */
    public Object getEntranceImageLock() {
        return mEntranceImageLock;
    }

    /**
     * Get the image url
     *
     * @return the image url
     */
    public String getUrl() {
        return mResource.mUrl;
    }

    /**
     * Get the resource used
     *
     * @return the resource
     */
    public PreloaderResource<?> getResource() {
        return mResource;
    }

    /**
     * Set if to use mem cached version
     *
     * @param use true if to use mem cached version instead of normal
     */
    public void setUseMemCache(boolean use) {
        mUseMemCache = use;
    }

    /**
     * Sets if to auto-resize the size to that of the loaded bitmaps or not
     *
     * @param autoSize true if to auto-resize, otherwise false
     */
    public void setAutoSizeToBitmap(boolean autoSize) {
        mAutoSizeToBitmap = autoSize;
    }

    /**
     * Sets the speced size of the desired bitmap
     *
     * @param width the desired width
     * @param height the desired height
     */
    public void setDesiredBitmapSize(int width, int height) {
        mResource.setDesiredBitmapSize(width, height);
    }

    /**
     * Get the desired bitmap size
     *
     * @return the desired bitmap width
     */
    public int getDesiredBitmapWidth() {
        return mResource.mDesiredBitmapWidth;
    }

    /**
     * Get the desired bitmap size
     *
     * @return the desired bitmap height
     */
    public int getDesiredBitmapHeight() {
        return mResource.mDesiredBitmapHeight;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mImage.setSize(width, height);
    }

    /**
     * Sets the default color which is used while loading
     *
     * @param defaultColor the default color ARGB
     */
    public void setDefaultColor(int defaultColor) {
        // The background is replaced only while it still shows the old default, meaning before a
        // load or after an unload. A shown image, whose background was cleared to 0, is left alone
        // unless the old default was 0 too.
        if (getBackgroundColor() == mDefaultColorArgb) {
            setBackgroundColor(defaultColor);
        }
        mDefaultColorArgb = defaultColor;
    }

    /**
     * Sets the default bitmap color which is used while loading
     *
     * @param defaultColor the default bitmap color ARGB
     */
    public void setDefaultBitmap(int defaultColor) {
        // Only stores the color. It is used as the background on the next unload.
        mDefaultColorArgb = defaultColor;
    }

    /**
     * Sets the estimated loaded size in bytes. Is used in pre-loading. If set to {@value #AUTO}
     * the it will be auto-calculated based on desired bitmap width/height
     *
     * @param sizeBytes the estimated loaded size in bytes
     */
    public void setEstimatedLoadedSizeBytes(int sizeBytes) {
        mEstimatedLoadedSizeBytes = sizeBytes;
    }

    /**
     * Called on bitmap load
     *
     * @param bitmap the loaded bitmap
     * @return the bitmap to use
     */
    public Bitmap onBitmapLoad(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Called when bitmap load failed
     *
     * @return the bitmap to use, null for none
     */
    public Bitmap onBitmapFail() {
        return null;
    }

    /**
     * Called when bitmap has been set
     *
     * @param bitmap
     *            the bitmap set
     */
    public void onBitmapSet(Bitmap bitmap) {
    }

    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
