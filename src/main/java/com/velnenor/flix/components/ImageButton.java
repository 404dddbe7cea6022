package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A StateButton whose released and pressed graphics are Image components. The setters and getters
 * cast them to Image, so any other graphic type fails with ClassCastException.
 */
public class ImageButton extends StateButton implements ButtonListener {

    /**
     * Interface definition for a callback to be invoked by an {@link ImageButton}.
     */
    public interface Listener extends ButtonListener {

        /**
         * Forwards Button callbacks to the ImageButton variants by casting the button's parent. It
         * is only valid for buttons whose parent is an ImageButton. The Button variants are final
         * so that subclasses override only the ImageButton ones.
         */
        public static class Adapter implements ButtonListener {
            public void onPress(ImageButton button, float sceneX, float sceneY) {}
            public void onRelease(ImageButton button, float sceneX, float sceneY) {}
            public void onClick(ImageButton button, float sceneX, float sceneY) {}
            public void onLongPress(ImageButton button, float sceneX, float sceneY) {}
            public void onDrag(ImageButton button, float sceneX, float sceneY) {}
            public void onHoverEnter(ImageButton button) {}
            public void onHoverExit(ImageButton button) {}

            public final void onPress(Button button, float sceneX, float sceneY) {
                onPress((ImageButton)(button.getParent()), sceneX, sceneY);
            }
            public final void onRelease(Button button, float sceneX, float sceneY) {
                onRelease((ImageButton)(button.getParent()), sceneX, sceneY);
            }
            public final void onClick(Button button, float sceneX, float sceneY) {
                onClick((ImageButton)(button.getParent()), sceneX, sceneY);
            }
            public final void onLongPress(Button button, float sceneX, float sceneY) {
                onLongPress((ImageButton)(button.getParent()), sceneX, sceneY);
            }
            public final void onDrag(Button button, float sceneX, float sceneY) {
                onDrag((ImageButton)(button.getParent()), sceneX, sceneY);
            }
            public final void onHoverEnter(Button button) {
                onHoverEnter((ImageButton)(button.getParent()));
            }
            public final void onHoverExit(Button button) {
                onHoverExit((ImageButton)(button.getParent()));
            }
        }

    }

    public ImageButton(Scene scene) {
        // With a single component, pressed and released can be the same Image. The setters check
        // identity before setting the pressed one.
        super(scene, createDefaultImage(scene));
    }

    public ImageButton(Scene scene, Bitmap bitmap) {
        super(scene, createDefaultImage(scene));
        setBitmap(bitmap);
    }

    public ImageButton(Scene scene, Bitmap releasedBitmap, Bitmap pressedBitmap) {
        // Two separate Images, so both state bitmaps are kept.
        super(scene, createDefaultImage(scene), createDefaultImage(scene));
        setBitmaps(releasedBitmap, pressedBitmap);
    }

    public ImageButton(Scene scene, int resId) {
        super(scene, createDefaultImage(scene));
        setBitmap(resId);
    }

    public ImageButton(Scene scene, int resId, BitmapFactory.Options options) {
        super(scene, createDefaultImage(scene));
        setBitmap(resId, options);
    }

    public ImageButton(Scene scene, int releasedResId, int pressedResId) {
        super(scene, createDefaultImage(scene), createDefaultImage(scene));
        setBitmaps(releasedResId, pressedResId);
    }

    public ImageButton(Scene scene, int releasedResId, int pressedResId, BitmapFactory.Options options) {
        super(scene, createDefaultImage(scene), createDefaultImage(scene));
        setBitmaps(releasedResId, pressedResId, options);
    }

    /**
     * All graphics must be Images, because every setter casts to Image.
     */
    protected static Image createDefaultImage(Scene scene) {
        return new Image(scene);
    }

    /**
     * Sets the bitmap for this ImageButton. This will use the same bitmap for both states.
     *
     * @param bitmap The bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmaps(bitmap, bitmap);
    }

    /**
     * Sets the bitmap for this ImageButton. This will use the same bitmap for both states.
     *
     * @param resId The resource ID of the bitmap.
     */
    public void setBitmap(int resId) {
        setBitmap(resId, null);
    }

    /**
     * Sets the bitmap for this ImageButton. This will use the same bitmap for both states.
     *
     * @param resId The resource ID of the bitmap.
     * @param options The {@link BitmapFactory} options used during decoding.
     */
    public void setBitmap(int resId, BitmapFactory.Options options) {
        setBitmaps(resId, resId, options);
    }

    /**
     * Sets the bitmaps for this ImageButton.
     *
     * @param releasedBitmap The bitmap used when the button is in released state.
     * @param pressedBitmap The bitmap used when the button is in pressed state.
     */
    public void setBitmaps(Bitmap releasedBitmap, Bitmap pressedBitmap) {
        Image released = (Image)mReleasedComponent;
        Image pressed = (Image)mPressedComponent;
        released.setBitmap(releasedBitmap);
        // When both states share one Image, pressedBitmap is ignored, so the shared Image is not
        // set twice.
        if (pressed != released) {
            pressed.setBitmap(pressedBitmap);
        }
        if (mAutoSizeToGraphic) {
            // The button size follows the released image only.
            setSizeTo(released);
        }
        // Refreshes the shown graphic for the current pressed state.
        updateGraphic(isPressed());
    }

    /**
     * Sets the bitmaps for this ImageButton.
     *
     * @param releasedResId The resource ID of the bitmap used when the button is in released state.
     * @param pressedResId The resource ID of the bitmap used when the button is in pressed state.
     */
    public void setBitmaps(int releasedResId, int pressedResId) {
        setBitmaps(releasedResId, pressedResId, null);
    }

    /**
     * Sets the bitmaps for this ImageButton.
     *
     * @param releasedResId The resource ID of the bitmap used when the button is in released state.
     * @param pressedResId The resource ID of the bitmap used when the button is in pressed state.
     * @param options The {@link BitmapFactory} options used during decoding.
     */
    public void setBitmaps(int releasedResId, int pressedResId, BitmapFactory.Options options) {
        Image released = (Image)mReleasedComponent;
        Image pressed = (Image)mPressedComponent;
        released.setBitmap(releasedResId, options);
        // When both states share one Image, pressedResId is ignored, so the resource is not loaded
        // twice.
        if (pressed != released) {
            pressed.setBitmap(pressedResId, options);
        }
        if (mAutoSizeToGraphic) {
            setSizeTo(released);
        }
        updateGraphic(isPressed());
    }

    @Override
    public Image getPressedGraphic() {
        return (Image)super.getPressedGraphic();
    }

    @Override
    public Image getReleasedGraphic() {
        return (Image)super.getReleasedGraphic();
    }

    /**
     * @return The graphic component for the pressed state.
     */
    public Image getPressedImage() {
        return getPressedGraphic();
    }

    /**
     * @return The graphic component for the released state.
     */
    public Image getReleasedImage() {
        return getReleasedGraphic();
    }

    /**
     * @return The graphic component for the released state.
     */
    public Image getImage() {
        return getReleasedImage();
    }

    /**
     * Sets whether this button's images should automatically size themselves
     * to the bounds of their bitmap.
     *
     * @param enabled true if automatic sizing should be enabled.
     */
    public void setAutoSizeToBitmaps(boolean enabled) {
        ((Image)mReleasedComponent).setAutoSizeToBitmap(enabled);
        // The shared Image is set only once.
        if (mPressedComponent != mReleasedComponent) {
            ((Image)mPressedComponent).setAutoSizeToBitmap(enabled);
        }
    }

    /**
     * Caches the bitmaps to use through all its instances.
     * Note that the bitmap will not be unloaded from
     * memory until it's manually uncached. Don't cache bitmaps that might not
     * be reused again.
     */
    public void cacheBitmaps() {
        ((Image)mReleasedComponent).cacheBitmap();
        // The identity check avoids caching the shared Image twice.
        if (mPressedComponent != mReleasedComponent) {
            ((Image)mPressedComponent).cacheBitmap();
        }
    }

    /**
     * Caches the bitmaps to use through all its instances if they don't exist in the
     * cache already.
     * Note that the bitmap will not be unloaded from
     * memory until it's manually uncached. Don't cache bitmaps that might not
     * be reused again.
     */
    public void cacheBitmapsIfAbsent() {
        ((Image)mReleasedComponent).cacheBitmapIfAbsent();
        // The identity check avoids a second cache attempt on the shared Image.
        if (mPressedComponent != mReleasedComponent) {
            ((Image)mPressedComponent).cacheBitmapIfAbsent();
        }
    }

    /**
     * Uncaches the bitmaps. This will remove them from the resource cache.
     */
    public void uncacheBitmap() {
        ((Image)mReleasedComponent).uncacheBitmap();
        // The identity check avoids uncaching the shared Image twice.
        if (mPressedComponent != mReleasedComponent) {
            ((Image)mPressedComponent).uncacheBitmap();
        }
    }

}
