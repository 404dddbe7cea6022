/*
 * Sets a Label's typeface to the font family named "sst" and turns on subpixel text rendering;
 * every constructor runs the same init step after the superclass constructor. It also overrides
 * setTextSize so that each size change sets a negative top padding that shifts the text upward.
 */
package com.velnenor.entrance.view;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;

/**
 * This class extends {@link Label} to support SST usage.
 */
public class SstLabel extends Label {

    /**
     * Created once when the class loads and shared by every instance.
     */
    private static Typeface TYPEFACE_SST = Typeface.create("sst", Typeface.NORMAL);

    public SstLabel(Scene scene, boolean autoRefreshLayout) {
        super(scene, autoRefreshLayout);
        init();
    }

    public SstLabel(Scene scene, CharSequence text, boolean autoRefreshLayout) {
        super(scene, text, autoRefreshLayout);
        init();
    }

    public SstLabel(Scene scene, CharSequence text) {
        super(scene, text);
        init();
    }

    public SstLabel(Scene scene, int resId, boolean autoRefreshLayout) {
        super(scene, resId, autoRefreshLayout);
        init();
    }

    public SstLabel(Scene scene, int resId) {
        super(scene, resId);
        init();
    }

    public SstLabel(Scene scene) {
        super(scene);
        init();
    }

    /**
     * Runs last in each constructor, after the base Label has been built.
     */
    private void init() {
        setTextTypeface(TYPEFACE_SST);
        setTextSubpixelRendering(true);
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(textSize);

        // Move the text up in proportion to its size, replacing the top padding.
        RectF padding = getPadding();
        // For example, textSize 20 gives a top padding of -3, while left, right and bottom keep
        // their current values.
        setPadding(padding.left, -textSize * .15f, padding.right, padding.bottom);
    }
}
