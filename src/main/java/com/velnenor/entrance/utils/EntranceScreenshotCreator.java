/*
 * Wraps a ScreenshotCreator that is fixed at 0.2 component scaling and blur size 11. setComponent
 * caches the component's scene, because prepareScreenshot sizes the bitmap from it.
 * prepareScreenshot must run before createScreenshot, so it needs a component that has a scene.
 */
package com.velnenor.entrance.utils;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * A helper for creating scaled and blurred screenshots of a component.
 */
public class EntranceScreenshotCreator {
    private static final int SCREENSHOT_BLUR_SIZE = 11;
    private static final float SCREENSHOT_COVERAGE_X = 1.45f;
    private static final float SCREENSHOT_COVERAGE_Y = 1.15f;
    private static final float SCREENSHOT_SCALING = 0.2f;

    private final ScreenshotCreator mScreenshotCreator;
    private Scene mScene;
    private int mScreenshotWidth;
    private int mScreenshotHeight;

    public EntranceScreenshotCreator() {
        this(null);
    }

    public EntranceScreenshotCreator(Component component) {
        mScreenshotCreator = new ScreenshotCreator();
        mScreenshotCreator.setComponentScaling(SCREENSHOT_SCALING);
        mScreenshotCreator.setBlurSize(SCREENSHOT_BLUR_SIZE);
        setComponent(component);
    }

    public void setComponent(Component component) {
        mScene = component != null ? component.getScene() : null;
        mScreenshotCreator.setComponent(component);
    }

    public Component getComponent() {
        return mScreenshotCreator.getComponent();
    }

    public void prepareScreenshot() {
        // The scene is covered beyond its size, then scaled down; a 1080 x 1920 scene gives 1566 x
        // 2208, and the inner creator gets round(313.2)=313 x round(441.6)=442.
        mScreenshotWidth = Math.round(mScene.getWidth() * SCREENSHOT_COVERAGE_X);
        mScreenshotHeight = Math.round(mScene.getHeight() * SCREENSHOT_COVERAGE_Y);
        int w = Math.round(mScreenshotWidth * SCREENSHOT_SCALING);
        int h = Math.round(mScreenshotHeight * SCREENSHOT_SCALING);
        mScreenshotCreator.prepareScreenshot(w, h);
    }

    public Bitmap getScreenshot() {
        return mScreenshotCreator.getScreenshot();
    }

    public void clearScreenshot() {
        mScreenshotCreator.clearScreenshot();
    }

    public Bitmap createScreenshot() {
        // A zero size means prepareScreenshot has not run. Swapping the component keeps the size
        // from the last prepare.
        if (mScreenshotWidth == 0 || mScreenshotHeight == 0) {
            throw new IllegalStateException(
                    "Run prepareScreenshot() once before creating screenshots");
        }
        return mScreenshotCreator.createScreenshot();
    }

    /**
     * This is the unscaled coverage size, not the bitmap's size.
     */
    public int getScreenshotWidth() {
        return mScreenshotWidth;
    }

    public int getScreenshotHeight() {
        return mScreenshotHeight;
    }
}
