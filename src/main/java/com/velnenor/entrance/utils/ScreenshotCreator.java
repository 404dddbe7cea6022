package com.velnenor.entrance.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Blur;

/**
 * Convert a Flix section into a bitmap.
 */
public class ScreenshotCreator {

    private Component mComponent;
    private float mComponentScaling;
    private int mBlurSize;
    private Bitmap mScreenshot;
    private Canvas mCanvas;
    /**
     * Scratch buffer for the non-native blur. It is kept between calls and reallocated only when
     * the pixel count changes.
     */
    private int[] mPixels;
    private int mWidth;
    private int mHeight;

    /**
     * Set component to be used for screenshot
     *
     * @param component the component to be used
     */
    public void setComponent(Component component) {
        mComponent = component;
    }

    /**
     * Get the currently used component to draw to the screenshot
     *
     * @return The current rendered component
     */
    public Component getComponent() {
        return mComponent;
    }

    /**
     * Set screenshot image size
     *
     * @param width New width for the screenshot
     * @param height New height for the screenshot
     */
    public void setScreenshotSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Set the component scaling used when the component is rendered
     *
     * @param componentScaling Component scaling for the section
     */
    public void setComponentScaling(float componentScaling) {
        mComponentScaling = componentScaling;
    }

    /**
     * Set the blur value used to blurify the screenshot
     *
     * @param blurSize The blur size used to blur the screenshot (use 0 for no blurring)
     */
    public void setBlurSize(int blurSize) {
        mBlurSize = blurSize;
    }

    /**
     * Prepare screenshot for rendering and use predefined height and width
     */
    public void prepareScreenshot() {
         prepareScreenshot(mWidth, mHeight);
    }

    /**
     * Prepare screenshot for rendering
     *
     * @param width Screenshot width to prepare
     * @param height Screenshot height to prepare
     */
    public void prepareScreenshot(int width, int height) {
        // The bitmap and canvas are reused while the size is unchanged, so every screenshot
        // returns the same Bitmap instance. A size change replaces both and updates the stored
        // size.
        if (mScreenshot == null || mScreenshot.getWidth() != width || mScreenshot.getHeight() != height) {
            setScreenshotSize(width, height);
            mScreenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mScreenshot);
        }
    }

    /**
     * Return the current screenshot bitmap
     */
    public Bitmap getScreenshot() {
        return mScreenshot;
    }

    public void clearScreenshot() {
        if (mCanvas != null) {
            // CLEAR mode sets every pixel to fully transparent instead of blending over existing
            // content.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }
    /**
     * Create the screenshot image using the predefined settings made on this instance.
     */
    public Bitmap createScreenshot() {
        // Uses the stored size. Until a size is set it is 0 x 0, which Bitmap.createBitmap
        // rejects.
        return createScreenshot(mWidth, mHeight, mComponent, mComponentScaling, mBlurSize);
    }

    public Bitmap createScreenshot(Component component) {
        return createScreenshot(mWidth, mHeight, component, mComponentScaling, mBlurSize);
    }

    /**
     * Create the screenshot image using a supplied set of params
     *
     * @param width The screenshot width to create
     * @param height The screenshot height to create
     * @param component The component to render
     * @param componentScaling The component scaling to use
     * @param blurSize The blur size to use, 0 will turn off blur
     */
    public Bitmap createScreenshot(int width, int height, Component component, float componentScaling, int blurSize) {
        // The arguments are stored, so later no-argument calls repeat the same settings.
        setComponent(component);
        setComponentScaling(componentScaling);
        setBlurSize(blurSize);

        prepareScreenshot(width, height);

        // The component must not be null. Its own scaling is changed only for this draw and then
        // restored.
        float origScaling = component.getScaling();
        component.setScaling(componentScaling);
        // Draws centred, with the anchor at the middle of the canvas, e.g. 300x200 draws at (150,
        // 100). Nothing is cleared first, so earlier content stays unless clearScreenshot is
        // called.
        component.drawAt(mCanvas, Math.round(width * 0.5f), Math.round(height * 0.5f), 0.5f, 0.5f);
        component.setScaling(origScaling);

        if (blurSize > 0) {
            // The native blur works on the bitmap directly. The fallback needs a width * height
            // pixel buffer.
            if (Blur.ensureNativeLibraryLoaded()) {
                Blur.boxBlurRgb(mScreenshot, blurSize, 2);
            } else {
                if (mPixels == null || mPixels.length != width * height) {
                    mPixels = new int[width * height];
                }
                Blur.boxBlurRgb(mScreenshot, blurSize, 2, mPixels, width, height);
            }
        }
        return mScreenshot;
    }

}
