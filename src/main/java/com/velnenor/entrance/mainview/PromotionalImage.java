/*
 * Shows an item's large promotional image inside a clipped component, with a tinted rectangle
 * filling the area until the image arrives. loadScreenshot requests the image at the component's
 * current size. On the main thread, a non-null bitmap is set, laid out and then faded in if the
 * component is drawn, or shown at once if not, after which the background is hidden. The preloader
 * resource is notified in every case. unloadScreenshot clears and recycles the held image, and
 * abortScreenshotLoading cancels the stored request before unloading.
 */
package com.velnenor.entrance.mainview;

import android.graphics.Bitmap;

import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Utils;

public class PromotionalImage extends Component {

    private final PromoItem mItem;
    private final EntranceImageHandler mImageHandler;
    private Image mImage;
    private Rectangle mBackground;
    /**
     * Held only after a non-null bitmap arrives, so unloadScreenshot can recycle it; it is cleared
     * again after recycling.
     */
    private EntranceImage mEntranceImageToRecycle;
    /**
     * Id of the latest request; each loadScreenshot overwrites it, so abort cancels only the most
     * recent one.
     */
    private long mJobId;

    public PromotionalImage(Scene scene, PromoItem item, EntranceImageHandler imageHandler) {
        super(scene);
        mItem = item;
        mImageHandler = imageHandler;

        // The image starts hidden and the background is added after it, so only the background
        // shows until a bitmap loads.
        mImage = new Image(scene);
        mImage.setVisible(false);
        addChild(mImage);
        mBackground = new Rectangle(getScene(), createItemImageDefaultColor());
        addChild(mBackground);
        
        // Clipping crops an image that onLayout scales to cover more than the component's bounds.
        setClippingEnabled(true);
    }

    public int createItemImageDefaultColor() {
        return Utils.ColorUtils.setAlpha(EntranceUiUtils.ITEM_IMAGE_BACKGROUND_COLOR, EntranceUiUtils.ITEM_IMAGE_BACKGROUND_OPACITY);
    }

    public void unloadScreenshot() {
        mImage.setBitmap(null);
        if (mEntranceImageToRecycle != null) {
            mEntranceImageToRecycle.recycle();
            mEntranceImageToRecycle = null;
        }
    }

    public void loadScreenshot(final PreloaderResource<?> resource) {
        String url = mItem.getPromotionalImageUrl(ImageSize.LARGE);
        // The width and height are cast from the current size, so the component should be sized
        // before loading; fractional sizes are truncated.
        mJobId = mImageHandler.loadImageAsync(url, (int) getWidth(), (int) getHeight(), null,
                new EntranceImageHandler.EntranceImageListener() {
            @Override
            public void onImageLoadedBGThread(String url, EntranceImage image, Object object) {
                // Not used
            }

            @Override
            public void onImageLoadedMainThread(String url, EntranceImage image, Object object) {
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null) {
                    mEntranceImageToRecycle = image;
                    mImage.setBitmap(bitmap);
                    layout();

                    if (isDrawn()) {
                        // The image is now showing, lets fade it in and remove the background
                        EntranceUiUtils.fadeIn(mImage, EntranceUiUtils.DURATION_FADE_FAST).addListener(new Animation.Listener.Adapter() {
                            @Override
                            public void onFinish(Animation animation) {
                                mBackground.setVisible(false);
                            }
                        });
                    } else {
                        // The image was not visible, lets set it to visible directly
                        // and remove the background without any transition
                        mImage.setVisible(true);
                        mBackground.setVisible(false);
                    }
                }
                // Runs even when the bitmap is null, so the preloader resource always hears that
                // this load ended.
                resource.notifyLoaded(bitmap);
            }
        });
    }

    @Override
    protected void onLayout(float width, float height) {
        Bitmap bitmap = mImage.getBitmap();
        if (bitmap != null) {
            // Only wider-than-tall bitmaps are resized: fit to the width first, then fit to the
            // height if the image would still be shorter than the component. An 800x400 bitmap
            // takes this branch; a 400x800 bitmap keeps its current Image size.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                mImage.setSizeToFitWidth(getWidth());
                if (mImage.getHeight() < getHeight()) {
                    mImage.setSizeToFitHeight(getHeight());
                }
            }
        }

        // The background always matches this component's size, whether or not a bitmap is present.
        mBackground.setSizeTo(this);
    }

    public void abortScreenshotLoading() {
        // Cancels the stored request, then releases any image already shown.
        mImageHandler.cancelRequest(mJobId);
        unloadScreenshot();
    }
}
