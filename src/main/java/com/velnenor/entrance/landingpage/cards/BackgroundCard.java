/*
 * Shows a fixed-height card whose picture is a stack of bitmap layers loaded on demand through a
 * preloader resource. BackgroundCardResource requests every sub-image of the card's ParallaxIcon
 * and collects the results on the main thread. Once all of them have arrived, it vignettes the
 * first layer (in landscape only), fades its bottom edge, and turns the set into Image children of
 * mLayers. If any result has no bitmap, a single failure image replaces the whole set.
 * mLoadingState, guarded by the card's monitor, goes from unloaded to loading to loaded, and back
 * to unloaded on unload or abort.
 */
package com.velnenor.entrance.landingpage.cards;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.sdk.data.ParallaxIcon;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.SharedFloat;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A card that displays an parallax image.
 */
public class BackgroundCard extends ParallaxCard {

    /**
     * 12.5 grid units, truncated to whole pixels and then passed to roundDownToNearest with 2;
     * with a grid of 7, 87.5 becomes 87 and then 86.
     */
    protected static final int CARD_HEIGHT = Utils.roundDownToNearest((int) (GRID * 12.5f), 2);

    // We don't support a loaded state without a background. Currently we will
    // just apply a fallback image in case there is no image available.
    protected static final int STATE_UNLOADED = 0;
    /**
     * Only onLoadResource moves the state from unloaded to loading, and only a completed image set
     * moves it to loaded.
     */
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_LOADED = 2;

    /**
     * Ids returned by loadImageAsync, kept so that onAbortResourceLoading can cancel each pending
     * request.
     */
    protected final List<Long> mOngoingImageJobs;
    /**
     * Every image accepted by onImageLoadedMainThread ends up here until recycleLayers runs;
     * access is synchronized on the list itself.
     */
    protected List<EntranceImage> mEntranceImagesToRecycle;
    /**
     * Read and written by the resource only inside synchronized (BackgroundCard.this).
     */
    protected int mLoadingState;
    protected EntranceImageHandler mImageHandler;
    /**
     * Container whose alpha and visibility follow the combined fade in setFading, just as the
     * layers do.
     */
    protected Component mExtraContent;
    /**
     * Each client id passed to setFading contributes its own value, and set returns the combined
     * one; it starts at 1, which setFading treats as fully faded.
     */
    protected SharedFloat mFading;

    public BackgroundCard(Scene scene, ParallaxIcon image, EntranceImageHandler imageHandler,
            LayoutChangeListener changeListener) {
        super(scene, changeListener);
        mImageHandler = imageHandler;
        mOngoingImageJobs = new ArrayList<Long>();
        mEntranceImagesToRecycle = new ArrayList<EntranceImage>();
        mFading = new SharedFloat(SharedFloat.MODE_INVERSE_MULTIPLY, 1f);

        mExtraContent = new Component(scene);
        addChild(mExtraContent);

        // The data must be set before the resource exists, because onLoadResource reads it back
        // through getData().
        setData(image);
        new BackgroundCardResource();
    }

    @Override
    public void onLayout(float wantedWidth, float wantedHeight) {
        setWidth(wantedWidth);
        // The wanted height is ignored; the stored width is what applyBackgroundImage fits the
        // first layer to.
        setHeight(CARD_HEIGHT);
        mLayoutWidth = wantedWidth;
    }

    public void setFading(float fading) {
        setFading(null, fading);
    }

    /**
     * Alpha is 1 minus the combined fading, so a combined value of 0.25 gives an alpha of 0.75.
     * Layers are only touched when the combined value changes, but the extra content is also
     * refreshed whenever it is still visible.
     */
    public void setFading(String clientId, float fading) {
        float prevFading = mFading.get();
        fading = mFading.set(clientId, fading);
        float combinedAlpha = (1f - fading);
        if (fading != prevFading || combinedAlpha > ARGB_PRECISION) {
            int nbrLayers = mLayers.getNbrChildren();
            for (int i = 0; i < nbrLayers; i++) {
                Component layer = mLayers.getChild(i);
                if (fading != prevFading) {
                    if (combinedAlpha > ARGB_PRECISION) {
                        layer.setVisible(true);
                        // The first layer takes the alpha directly; the upper layers take a
                        // decelerated alpha and a darkening filter that grows with the fading
                        // value.
                        if (i == 0) {
                            layer.setAlpha(combinedAlpha);
                        } else {
                            layer.setAlpha(Utils.decelerate(combinedAlpha, 2f));
                            LightingColorFilter colorFilter = LightingModifier.getDarkenFilter(Utils
                                    .decelerate(fading, 1.5f));
                            layer.getPaint().setColorFilter(colorFilter);
                        }
                    } else {
                        // Below ARGB_PRECISION a layer is hidden rather than drawn at near-zero
                        // alpha.
                        layer.setVisible(false);
                    }
                }
            }
            mExtraContent.setAlpha(combinedAlpha);
            mExtraContent.setVisible(combinedAlpha > ARGB_PRECISION);
        }
    }

    @Override
    protected boolean cull(float left, float top, float right, float bottom, RectF cullingRect) {
        boolean onScreen = true;
        if (cullingRect != null) {
            if (left > cullingRect.right || top > cullingRect.bottom || right < cullingRect.left
                    || bottom < cullingRect.top) {
                onScreen = false;
            }
            int nbrLayers = mLayers.getNbrChildren();
            for (int i = 0; i < nbrLayers; i++) {
                // Layers are shifted by offsets and padding and can reach past the card's bounds,
                // so any visible layer keeps the card drawn.
                onScreen |= !mLayers.getChild(i).isCulled();
            }
        }
        onScreen = !onScreen;
        if (onScreen != mCulled) {
            cullingChanged(onScreen);
            dispatchCullingChanged(onScreen);
        }
        return onScreen;
    }

    @Override
    public boolean isDrawn() {
        return super.isDrawn();
    }

    /**
     * Every child of mLayers is an Image, because applyBackgroundImage is the only place that adds
     * layers here; an unloaded card has no children and reports 0.
     */
    public int getResourcesSizeBytes() {
        int result = 0;
        int nbrLayers = mLayers.getNbrChildren();
        for (int i = 0; i < nbrLayers; i++) {
            Image layer = (Image) mLayers.getChild(i);
            result += Utils.getBitmapSizeBytes(layer.getBitmap());
        }
        return result;
    }

    protected void recycleLayers() {
        synchronized (mEntranceImagesToRecycle) {
            // The loop walks from the end and always removes the last element, which is the one
            // just recycled, so the index stays valid as the list shrinks.
            for (int i = mEntranceImagesToRecycle.size() - 1; i >= 0; i--) {
                mEntranceImagesToRecycle.get(i).recycle();
                mEntranceImagesToRecycle.remove(mEntranceImagesToRecycle.size() - 1);
            }
        }
    }

    /**
     * One slot per sub-image. The URL matches incoming results, the offsets are in source pixels,
     * and sourceWidth lets applyBackgroundImage undo any downscaling done at load.
     */
    private static class LayerBitmap {
        Bitmap bitmap;
        String mUrl;
        int mOffsetX;
        int mOffsetY;
        int sourceWidth;

        public LayerBitmap(String url, int offsetX, int offsetY) {
            mUrl = url;
            mOffsetX = offsetX;
            mOffsetY = offsetY;
        }
    }

    public class BackgroundCardResource extends ComponentResource implements
            EntranceImageHandler.EntranceImageListener {

        /**
         * True while a multi-layer set is being collected; a failed result clears it so that the
         * fallback path builds a single layer.
         */
        private boolean mIsLoadingParallaxImages;

        private ParallaxIcon mIcon;

        private LayerBitmap[] mLayerBitmaps;

        public BackgroundCardResource() {
            super(BackgroundCard.this, DIRECTION_VERTICAL);
        }

        @Override
        public int onEstimateLoadedSizeBytes(Preloader preloader,
                PreloaderResource<Component> resource) {
            // Room for one LARGE by LARGE bitmap at 4 bytes per pixel plus half that again; with a
            // size of 1000 that is 4,000,000 + 2,000,000 = 6,000,000 bytes.
            return ImageSize.LARGE * ImageSize.LARGE * 4
                    + ((ImageSize.LARGE / 2) * ImageSize.LARGE * 4);
        }

        @Override
        public void onLoadResource(Preloader preloader, PreloaderResource<Component> resource) {
            synchronized (BackgroundCard.this) {
                // Repeated load calls while loading or loaded do nothing.
                if (mLoadingState == STATE_UNLOADED) {
                    mLoadingState = STATE_LOADING;
                    mIcon = (ParallaxIcon) getData();
                    loadImages();
                }
            }
        }

        @Override
        public void onUnloadResource(Preloader preloader, PreloaderResource<Component> resource) {
            synchronized (BackgroundCard.this) {
                // The state is reset first, so that results still in flight are recycled on
                // arrival instead of being applied.
                mLoadingState = STATE_UNLOADED;
            }
            mLayers.clear();
            recycleLayers();
        }

        @Override
        public void onAbortResourceLoading(Preloader preloader,
                PreloaderResource<Component> resource) {
            for (long imageJob : mOngoingImageJobs) {
                mImageHandler.cancelRequest(imageJob);
            }
            mOngoingImageJobs.clear();
            synchronized (BackgroundCard.this) {
                // A card that has already loaded keeps its layers when loading is aborted.
                if (mLoadingState == STATE_LOADING) {
                    onUnloadResource(preloader, resource);
                }
            }
        }

        /**
         * All slots are created before the first request is issued, so every result can be matched
         * against the full set by URL.
         */
        public void loadImages() {
            mIsLoadingParallaxImages = true;
            ParallaxIcon.SubImage[] subImages = mIcon.getImages();
            mLayerBitmaps = new LayerBitmap[subImages.length];
            for (int i = 0; i < subImages.length; i++) {
                ParallaxIcon.SubImage image = subImages[i];
                mLayerBitmaps[i] = new LayerBitmap(image.getHref(), image.getOffsetX(),
                        image.getOffsetY());
            }
            for (ParallaxIcon.SubImage image : subImages) {
                mOngoingImageJobs.add(mImageHandler.loadImageAsync(image.getHref(),
                        ImageSize.LARGE, ImageSize.LARGE, null, this));
            }
        }

        public Bitmap getFailedBitmap() {
            Bitmap failedBitmap = EntranceUiUtils.getFailedBitmap(getScene());
            // The failure icon is placed on a LARGE by LARGE background of colour 0x1f000000, so
            // it has the same nominal size as a requested image.
            return EntranceUiUtils.addBackground(failedBitmap, 1f, 0x1f000000, ImageSize.LARGE,
                    ImageSize.LARGE);
        }

        @Override
        public void onImageLoadedBGThread(String requestedUrl, EntranceImage image,
                Object clientObject) {
            // Loaded images are handled in onImageLoadedMainThread.
        }

        @Override
        public void onImageLoadedMainThread(String requestedUrl, EntranceImage image,
                Object clientObject) {
            synchronized (BackgroundCard.this) {
                // Results that arrive after an unload, an abort or a completed load are recycled
                // and dropped.
                if (mLoadingState != STATE_LOADING) {
                    image.recycle();
                    return;
                }
            }
            Bitmap bitmap = image.getBitmap();
            // A missing bitmap abandons the layered set: images kept so far are recycled, and the
            // fallback bitmap goes through the single-layer branch below.
            if (bitmap == null) {
                mIsLoadingParallaxImages = false;
                mLayerBitmaps = null;
                recycleLayers();
                bitmap = getFailedBitmap();
            }
            if (bitmap != null) {
                boolean finished = false;
                if (mIsLoadingParallaxImages) {
                    int loadedCount = 0;
                    // Filled slots are counted, and every empty slot whose URL equals the
                    // requested one takes this bitmap, so two sub-images with the same URL are
                    // filled by one result. With three sub-images, the second arrival gives a
                    // count of 2 and nothing is applied yet.
                    for (LayerBitmap lbm : mLayerBitmaps) {
                        if (lbm.bitmap != null) {
                            loadedCount++;
                        } else if (requestedUrl != null && requestedUrl.equals(lbm.mUrl)) {
                            lbm.bitmap = bitmap;
                            lbm.sourceWidth = image.getSourceWidth();
                            loadedCount++;
                        }
                    }
                    if (loadedCount == mLayerBitmaps.length) {
                        if (EntranceUtils.isOrientationLandscape(getScene().getContext())) {
                            mLayerBitmaps[0].bitmap = addItemVignette(getScene(),
                                    mLayerBitmaps[0].bitmap);
                        }
                        // Only the first (background) layer gets its bottom faded.
                        mLayerBitmaps[0].bitmap = fadeBottom(getScene(), mLayerBitmaps[0].bitmap);
                        applyBackgroundImage();
                        finished = true;
                    }
                } else {
                    // The fallback layer has no URL, zero offsets and no source width.
                    mLayerBitmaps = new LayerBitmap[1];
                    mLayerBitmaps[0] = new LayerBitmap(null, 0, 0);
                    mLayerBitmaps[0].bitmap = addItemVignette(getScene(), bitmap);
                    applyBackgroundImage();
                    finished = true;
                }
                if (finished) {
                    synchronized (BackgroundCard.this) {
                        // Setting the loaded state makes any later result be recycled at the state
                        // check above.
                        mLoadingState = STATE_LOADED;
                    }
                    // The FadeInOnLoad client first hides the card. If the card is drawn, it then
                    // animates from 1 to 0 over 250 ms; otherwise it becomes fully visible at
                    // once.
                    setFading("FadeInOnLoad", 1f);
                    if (isDrawn()) {
                        Animation animateFade = new Animation(250L) {
                            @Override
                            public void onUpdate(float progress, float accumulatedTime) {
                                setFading("FadeInOnLoad", 1f - progress);
                            }
                        };
                        getScene().addTask(animateFade);
                    } else {
                        setFading("FadeInOnLoad", 0f);
                    }
                    notifyLoaded();
                }

                synchronized (mEntranceImagesToRecycle) {
                    // Accepted images, including the one that triggered the fallback, are kept
                    // alive until unload because the layers may draw their bitmaps.
                    mEntranceImagesToRecycle.add(image);
                }
            }
        }

        /**
         * The first layer is fitted to the layout width, and bgScaling maps its source pixels to
         * displayed pixels. Each upper layer is rescaled so that its own source pixels use that
         * same factor. For example, with bgScaling 0.5, a layer decoded 500 wide from a 1000-wide
         * source has layerScaled 0.5 and layerScaling 1, so it is shown 500 wide. An offset of 200
         * then places it 100 pixels right of the background's left edge.
         */
        private void applyBackgroundImage() {
            Scene scene = getScene();
            mLayers.clear();
            int nbrLayers = mLayerBitmaps.length;
            Image bgLayer = new Image(scene, mLayerBitmaps[0].bitmap);
            mLayers.addChild(bgLayer);
            bgLayer.setCullingEnabled(true);
            // Layers start hidden; setFading makes them visible once the fade-in runs.
            bgLayer.setVisible(false);
            bgLayer.setSizeToFitWidth(mLayoutWidth);
            bgLayer.setPivotPoint(0.5f, 0f);
            mLayers.setSizeTo(bgLayer);
            float bgScaling = Utils.calculateScalingToFit(mLayerBitmaps[0].sourceWidth,
                    bgLayer.getWidth());
            for (int i = 1; i < nbrLayers; i++) {
                LayerBitmap lbm = mLayerBitmaps[i];
                Image layer = new Image(scene, lbm.bitmap);
                float layerScaled = layer.getWidth() / lbm.sourceWidth;
                float layerScaling = bgScaling / layerScaled;
                layer.setVisible(false);
                layer.setWidth(layer.getWidth() * layerScaling);
                layer.setHeight(layer.getHeight() * layerScaling);
                layer.setX(bgLayer.getPointX(0f) + lbm.mOffsetX * bgScaling, 0f);
                layer.setPadding(0, lbm.mOffsetY * bgScaling, 0, 0);
                layer.setPivotPoint(0.5f, 0f);
                mLayers.addChild(layer);
            }
            // The slots are dropped once they have been turned into layers.
            mLayerBitmaps = null;
        }

        private Bitmap addItemVignette(Scene scene, Bitmap bitmap) {
            // A Canvas can only draw into a mutable bitmap, so an immutable one is copied first.
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            }
            Canvas canvas = new Canvas(bitmap);

            Image vignette = new Image(scene, R.drawable.title_image_dim);
            vignette.cacheBitmapIfAbsent();
            vignette.setSize(bitmap.getWidth(), bitmap.getHeight());
            if (EntranceUtils.isOrientationLandscape(scene.getContext())) {
                // In landscape the dim drawable is rotated 90 degrees before it is stretched over
                // the bitmap.
                vignette.setRotation(90);
            }
            vignette.drawAt(canvas, 0.0f, 0.0f, 0.0f, 0.0f);

            return bitmap;
        }

        private Bitmap fadeBottom(Scene scene, Bitmap bitmap) {
            // The result needs an alpha channel and a mutable bitmap, so any other config is
            // copied to ARGB_8888.
            boolean hasCompatibleAlphaConfig = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                    || bitmap.getConfig() == Bitmap.Config.ARGB_4444;
            if (!bitmap.isMutable() || !hasCompatibleAlphaConfig) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            bitmap.setHasAlpha(true);
            Bitmap tempBitmap = EntranceUiUtils.getTempBitmap();
            // The temp bitmap is shared, so it is locked while it holds this intermediate result.
            synchronized (tempBitmap) {
                tempBitmap.eraseColor(0x0);
                Canvas tempCanvas = new Canvas(tempBitmap);
                float fadeStart = 0.80f;
                // Opaque down to 80% of the height, then fading to transparent at the bottom; a
                // 500-pixel image stays fully opaque to row 400.
                LinearGradient gradient = new LinearGradient(0f, 0f, 0f, bitmap.getHeight(),
                        new int[] {
                                0xFFFFFFFF, 0x00FFFFFF
                        },
                        new float[] {
                                fadeStart, 1f
                        }, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(gradient);
                tempCanvas.drawPaint(paint);
                // MULTIPLY draws the image over the white gradient, keeping its colours while
                // taking the gradient's alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                paint.setShader(null);
                tempCanvas.drawBitmap(bitmap, 0f, 0f, paint);
                // The target is cleared first because drawing the result over the old pixels would
                // blend with them instead of replacing them.
                bitmap.eraseColor(0x0);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(tempBitmap, 0f, 0f, null);
            }
            return bitmap;
        }
    }
}
