package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Displays an image using a {@link Drawable}.
 *
 * @see Image
 */
public class DrawableImage extends Component {

    /**
     * The drawable.
     */
    protected Drawable mDrawable;

    /**
     * Determines whether the image should automatically size itself to the
     * bounds of a set drawable.
     */
    protected boolean mAutoSizeToDrawable;

    /**
     * Constructs a DrawableImage without a drawable.
     * 
     * @param scene The parent scene.
     */
    public DrawableImage(Scene scene) {
        this(scene, null);
    }

    /**
     * Constructs a DrawableImage with a drawable set.
     * 
     * @param scene The parent scene.
     * @param drawable The drawable to use.
     */
    public DrawableImage(Scene scene, Drawable drawable) {
        super(scene);
        // The flags are set before the drawable, so the component is already marked drawable and
        // opaque when the drawable is sized and bounded.
        prepareForDrawing();
        // Auto-sizing is enabled before the drawable is set, so a drawable passed here sizes the
        // component to the drawable's intrinsic size.
        setAutoSizeToDrawable(true);
        setDrawable(drawable);
    }

    /**
     * Constructs a DrawableImage with a drawable resource loaded and set.
     * 
     * @param scene The parent scene.
     * @param resId The resource to load.
     */
    public DrawableImage(Scene scene, int resId) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToDrawable(true);
        setDrawable(resId);
    }

    /**
     * Sets the drawable used for this image.
     * 
     * @param drawable The drawable to use.
     */
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (mAutoSizeToDrawable) {
            if (mDrawable != null) {
                setSizeToDrawable();
            } else {
                // With auto-sizing on, clearing the drawable collapses the component to 0 x 0.
                setSize(0.0f, 0.0f);
            }
        }
        // setSize already updates the bounds, but with auto-sizing off the size is unchanged, so
        // the new drawable still needs its bounds set here.
        updateImageBounds();
    }

    /**
     * Sets the drawable used for this image by loading the resource.
     * 
     * @param resId The resource to load.
     */
    public void setDrawable(int resId) {
        // Resource id 0 clears the drawable and needs no context.
        if (resId == 0) {
            setDrawable((Drawable)null);
        } else {
            assertContext();
            Resources res = mScene.getContext().getResources();
            // Density 0 keeps the densities declared by the resources.
            setDrawable(decodeResource(res, resId, 0));
        }
    }

    /**
     * @return The current drawable.
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Sets the size of the component to the size of the drawable.
     */
    public void setSizeToDrawable() {
        // Requires a non-null drawable.
        setSize(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        updateImageBounds();
    }

    /**
     * Sets whether the image should automatically size itself to the drawable
     * bounds when a new drawable is set.
     * 
     * @param enabled <code>true</code> if automatic sizing should be enabled.
     */
    public void setAutoSizeToDrawable(boolean enabled) {
        mAutoSizeToDrawable = enabled;
    }

    /**
     * Updates the image bounds. This method must be always called when the size
     * or the drawable is modified.
     */
    protected void updateImageBounds() {
        if (mDrawable != null) {
            // Bounds are rounded to whole pixels, e.g. a 10.4 x 20.6 component gives bounds 0, 0,
            // 10, 21.
            mDrawable.setBounds(0, 0, Math.round(mWidth), Math.round(mHeight));
        }
    }

    @Override
    public void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        if (mDrawable != null) {
             // Any alpha below half of one 8-bit step (1/510), including negative values, becomes
             // 0. Otherwise the value is rounded, e.g. 0.5 gives round(127.5) = 128.
             if (alpha < (1 / 255f * 0.5f)) {
                 mDrawable.setAlpha(0);
             } else {
                 mDrawable.setAlpha(Math.round(alpha * 255f));
             }
        }
    }

    @Override
    public void prepareForDrawing() {
        mPreparedForDrawing = true;
        mTransparent = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    /**
     * Decodes a drawable using the provided target density, or using the
     * densities specified in the resources if not.
     * 
     * @param res The resources object used to fetch the drawable.
     * @param resId The resource to load.
     * @param density The target density, or 0 to use the resource densities.
     * @return The loaded drawable.
     */
    protected Drawable decodeResource(Resources res, int resId, int density) {
        Drawable drawable;
        if (density != 0) {
            drawable = res.getDrawableForDensity(resId, density);
        } else {
            drawable = res.getDrawable(resId);
        }
        if (drawable == null) {
            // A null drawable is turned into an exception, so callers never receive null.
            throw new IllegalArgumentException(
                    "Invalid drawable resource: 0x" + Integer.toHexString(resId));
        }
        return drawable;
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mDrawable;
    }

}
