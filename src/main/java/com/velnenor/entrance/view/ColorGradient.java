package com.velnenor.entrance.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.LightingModifier;

/**
 * An Image component that paints a linear gradient. The gradient is drawn
 * into a small alpha bitmap which is then colored by the component's paint.
 */
public class ColorGradient extends Image {

    /**
     * Side of the square gradient bitmap in pixels. The bitmap is 64x1 or 1x64 and is stretched to
     * the component's size.
     */
    private static final int LENGTH = 64;

    /**
     * ALPHA_8 keeps only coverage, so the visible color always comes from the component's paint
     * and not from the bitmap.
     */
    private static final boolean USE_ALPHA_8 = true;

    /**
     * Goes from opaque white to fully transparent white (0xffffff has alpha 0) across LENGTH.
     * CLAMP holds the end colors past the end points.
     */
    private static final LinearGradient FULL_GRADIENT_HORIZONTAL = new LinearGradient(0, 0, LENGTH, 0,
            0xffffffff, 0xffffff, Shader.TileMode.CLAMP);

    /**
     * Reaches transparent at LENGTH / 2 = 32. Drawn over the full gradient, it makes the first
     * half denser for "thick" gradients.
     */
    private static final LinearGradient HALF_GRADIENT_HORIZONTAL = new LinearGradient(0, 0, LENGTH / 2, 0,
            0xffffffff, 0xffffff, Shader.TileMode.CLAMP);

    private static final LinearGradient FULL_GRADIENT_VERTICAL = new LinearGradient(0, 0, 0, LENGTH,
            0xffffffff, 0xffffff, Shader.TileMode.CLAMP);

    private static final LinearGradient HALF_GRADIENT_VERTICAL = new LinearGradient(0, 0, 0, LENGTH / 2,
            0xffffffff, 0xffffff, Shader.TileMode.CLAMP);

    /**
     * These three fields decide the bitmap contents and make up the cache key. They must be set
     * before setGradient() runs.
     */
    private boolean mVertical, mThick;
    private float mAlpha;

    /**
     * Creates a gradient with width and height of zero.
     *
     * @param scene The scene.
     * @see Component#Component(Scene)
     */
    public ColorGradient(Scene scene) {
        this(scene, 0.0f, 0.0f, Color.BLACK);
    }

    /**
     * Creates a gradient with width and height of zero and a specified color.
     *
     * @param scene The scene.
     * @param color The color as an ARGB integer, i.e. <code>0xFFFF0000</code>
     *            is opaque red.
     * @see Component#Component(Scene)
     */
    public ColorGradient(Scene scene, int color) {
        this(scene, 0.0f, 0.0f, color);
    }

    /**
     * Creates a gradient with a specified width and height.
     *
     * @param scene The scene.
     * @see Component#Component(Scene)
     */
    public ColorGradient(Scene scene, float width, float height) {
        this(scene, width, height, Color.BLACK);
    }

    /**
     * Creates a gradient with a specified width, height and color.
     *
     * @param scene The scene.
     * @param color The color as an ARGB integer, i.e. <code>0xFFFF0000</code>
     *            is opaque red.
     * @see Component#Component(Scene)
     */
    public ColorGradient(Scene scene, float width, float height, int color) {
        super(scene);
        // Keeps the component at the given size instead of shrinking it to the 64-pixel bitmap.
        setAutoSizeToBitmap(false);
        setSize(width, height);
        setColor(color);
    }

    /**
     * Sets this gradient to 'point' at the left side, i.e. the full gradient
     * towards the left.
     */
    public ColorGradient setToLeftGradient() {
        return setToLeftGradient(1, false);
    }

    /**
     * Sets this gradient to 'point' at the right side, i.e. the full gradient
     * towards the right.
     */
    public ColorGradient setToRightGradient() {
        return setToRightGradient(1, false);
    }

    /**
     * Sets this gradient to 'point' at the top side, i.e. the full gradient
     * towards the top.
     */
    public ColorGradient setToTopGradient() {
        return setToTopGradient(1, false);
    }

    /**
     * Sets this gradient to 'point' at the bottom side, i.e. the full gradient
     * towards the bottom.
     */
    public ColorGradient setToBottomGradient() {
        return setToBottomGradient(1, false);
    }

    /**
     * Sets this gradient to 'point' at the left side, i.e. the full gradient
     * towards the left.
     */
    public ColorGradient setToLeftGradient(float strength) {
        return setToLeftGradient(strength, false);
    }

    /**
     * Sets this gradient to 'point' at the right side, i.e. the full gradient
     * towards the right.
     */
    public ColorGradient setToRightGradient(float strength) {
        return setToRightGradient(strength, false);
    }

    /**
     * Sets this gradient to 'point' at the top side, i.e. the full gradient
     * towards the top.
     */
    public ColorGradient setToTopGradient(float strength) {
        return setToTopGradient(strength, false);
    }

    /**
     * Sets this gradient to 'point' at the bottom side, i.e. the full gradient
     * towards the bottom.
     */
    public ColorGradient setToBottomGradient(float strength) {
        return setToBottomGradient(strength, false);
    }

    /**
     * Sets this gradient to 'point' at the left side, i.e. the full gradient
     * towards the left.
     */
    public ColorGradient setToLeftGradient(float alpha, boolean thick) {
        mVertical = false;
        mAlpha = alpha;
        mThick = thick;
        setScaling(1, 1);
        return setGradient();
    }

    /**
     * Sets this gradient to 'point' at the right side, i.e. the full gradient
     * towards the right.
     */
    public ColorGradient setToRightGradient(float alpha, boolean thick) {
        mVertical = false;
        mAlpha = alpha;
        mThick = thick;
        // The bitmap always fades from its start. Mirroring with -1 puts the opaque end on the
        // other side, so left and right share one bitmap and one cache key.
        setScaling(-1, 1);
        return setGradient();
    }

    /**
     * Sets this gradient to 'point' at the top side, i.e. the full gradient
     * towards the top.
     */
    public ColorGradient setToTopGradient(float alpha, boolean thick) {
        mVertical = true;
        mAlpha = alpha;
        mThick = thick;
        setScaling(1, 1);
        return setGradient();
    }

    /**
     * Sets this gradient to 'point' at the bottom side, i.e. the full gradient
     * towards the bottom.
     */
    public ColorGradient setToBottomGradient(float alpha, boolean thick) {
        mVertical = true;
        mAlpha = alpha;
        mThick = thick;
        setScaling(1, -1);
        return setGradient();
    }

    /**
     * Update bitmap
     */
    private ColorGradient setGradient() {
        // Looks up a bitmap by getCacheKey(). Scaling is not in the key, so mirrored directions
        // reuse the same entry.
        Bitmap bitmap = getResourceFromCache(mScene);
        if (bitmap != null) {
            setBitmap(bitmap);
        } else {
            setBitmap(createGradient());
            // Called after setBitmap() so the newly created bitmap is the one kept for later
            // gradients with equal strength, direction and thickness.
            cacheBitmap();
        }
        return this;
    }

    /**
     * Sets a horizontal gradient. Each shade of the gradient is defined by the
     * given alpha value. The gradient starts at the left side.
     * 
     * @param alpha The alpha value for the shade, 0-1.
     * @param alpha Additional alpha values for other shades than the first one.
     *            The number of values is arbitrary.
     */
    public ColorGradient setHorizontalGradient(float... alpha) {
        // With null positions, LinearGradient spreads the colors evenly. It needs at least two
        // alpha values.
        return setLinearGradient(null, alpha, false);
    }

    /**
     * Sets a horizontal gradient with a custom relative position for each shade
     * in the gradient.
     * 
     * @param relativePositions Relative positions between 0 and 1. The number
     *            of values must equal the number of alpha values.
     * @param alpha The alpha value for the shade, 0-1. The first alpha value
     *            refer to the start of the gradient.
     * @param alpha Additional alpha values for other shades than the first one.
     *            The number of values must be equal to the number of values in
     *            the relativePositions parameter.
     */
    public ColorGradient setHorizontalGradient(float[] relativePositions, float... alpha) {
        // relativePositions must have the same length as alpha, or LinearGradient rejects it.
        return setLinearGradient(relativePositions, alpha, false);
    }

    /**
     * Sets a vertical gradient. Each shade of the gradient is defined by the
     * given alpha value. The gradient starts at the top.
     * 
     * @param alpha The alpha value for the shade, 0-1.
     * @param alpha Additional alpha values for other shades than the first one.
     *            The number of values is arbitrary.
     */
    public ColorGradient setVerticalGradient(float... alpha) {
        return setLinearGradient(null, alpha, true);
    }

    /**
     * Sets a vertical gradient with a custom relative position for each shade
     * in the gradient.
     * 
     * @param relativePositions Relative positions between 0 and 1. The number
     *            of values must equal the number of alpha values.
     * @param alpha The alpha value for the shade, 0-1. The first alpha value
     *            refer to the start of the gradient.
     * @param alpha Additional alpha values for other shades than the first one.
     *            The number of values must be equal to the number of values in
     *            the relativePositions parameter.
     */
    public ColorGradient setVerticalGradient(float[] relativePositions, float... alpha) {
        return setLinearGradient(relativePositions, alpha, true);
    }

    /**
     * Helper method for generating custom linear gradients.
     * 
     * @param relativePositions Custom relative positions, or <code>null</code>.
     * @param alpha An array of alpha values.
     * @param vertical Whether the gradient is vertical.
     * @return This gradient for method chaining.
     */
    private ColorGradient setLinearGradient(float[] relativePositions, float[] alpha, boolean vertical) {
        int[] colors = new int[alpha.length];
        for (int i = 0; i < alpha.length; i++) {
            // Alpha in 0-1 maps to the top byte, for example 0.5 -> round(127.5) = 128 ->
            // 0x80FFFFFF. RGB stays white, so the paint color tints it.
            colors[i] = (Math.round(255 * alpha[i]) << 24) | 0xFFFFFF;
        }
        // This path never reads or writes the cache and leaves mAlpha, mVertical and mThick
        // untouched. Each call allocates a new bitmap.
        if (vertical) {
            setBitmap(createLinearGradient(new LinearGradient(0, 0, 0, LENGTH, colors, relativePositions,
                    Shader.TileMode.CLAMP), true));
        } else {
            setBitmap(createLinearGradient(new LinearGradient(0, 0, LENGTH, 0, colors, relativePositions,
                    Shader.TileMode.CLAMP), false));
        }
        return this;
    }

    /**
     * Sets the color of the gradient.
     * 
     * @param argb The color as an ARGB integer, i.e. <code>0xFFFF0000</code> is
     *            opaque red.
     * @return This gradient for method chaining.
     */
    public ColorGradient setColor(int argb) {
        mPaint.setColor(argb);
        return this;
    }

    /**
     * Sets the color of the gradient. Since no alpha information is supplied,
     * the color is set fully opaque.
     * 
     * @param rgb The color as an RGB integer, i.e. <code>0x00FF0000</code> is
     *            red.
     * @return This gradient for method chaining.
     */
    public ColorGradient setColorRgb(int rgb) {
        // The OR overwrites any alpha bits in rgb, for example 0x80FF0000 becomes 0xFFFF0000.
        mPaint.setColor(0xFF000000 | rgb);
        return this;
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public ColorGradient setGrayscale(float strength) {
        // Strength is inverted before it is passed on, for example 0.25 -> 0.75.
        mPaint.setColorFilter(LightingModifier.getDarkenFilter(1.0f - strength));
        return this;
    }

    @Override
    protected Object getCacheKey() {
        // Strength is quantized to 1/255 steps, so 0.5 and 0.501 share a key (both round to 128).
        // Values above 1 give keys above 255, for example 2.5 -> 638.
        int strength = Math.round(255 * mAlpha);
        return "flix#ColorGradient@" + strength + "," + mVertical + "," + mThick;
    }

    private Bitmap createGradient() {
        Bitmap gradient;

        final Bitmap.Config config = USE_ALPHA_8 ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888;
        if (mVertical) {
            gradient = Bitmap.createBitmap(1, LENGTH, config);
        } else {
            gradient = Bitmap.createBitmap(LENGTH, 1, config);
        }
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(gradient);
        // Strengths above 1 are built by layering passes. Each pass composites over the previous
        // one, so alpha builds toward opaque and the fade gets steeper.
        if (mAlpha <= 1) {
            drawGradient(canvas, mAlpha, paint);
        } else {
            // For 2.5 this is two full-strength passes plus one pass at 0.5.
            final int iterations = (int) mAlpha;
            final float rest = mAlpha - iterations;
            for (int i = 0; i < iterations; ++i) {
                drawGradient(canvas, 1, paint);
            }
            // Skips an empty pass when mAlpha is a whole number such as 2.0.
            if (rest > 0) {
                drawGradient(canvas, rest, paint);
            }
        }
        return gradient;
    }

    private Bitmap createLinearGradient(LinearGradient linearGradient, boolean vertical) {
        Bitmap gradient;
        final Bitmap.Config config = USE_ALPHA_8 ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888;
        if (vertical) {
            gradient = Bitmap.createBitmap(1, LENGTH, config);
        } else {
            gradient = Bitmap.createBitmap(LENGTH, 1, config);
        }
        final Canvas canvas = new Canvas(gradient);
        final Paint paint = new Paint();
        paint.setShader(linearGradient);
        // drawPaint fills the whole bitmap with the shader.
        canvas.drawPaint(paint);
        return gradient;
    }

    private void drawGradient(Canvas canvas, float alpha, Paint paint) {
        // The paint alpha scales the shader's alpha, so 0.5 halves every shade of the pass.
        paint.setAlpha(Math.round(255 * alpha));
        paint.setShader(mVertical ? FULL_GRADIENT_VERTICAL : FULL_GRADIENT_HORIZONTAL);
        canvas.drawPaint(paint);
        // The half-length pass adds density to the first half only.
        if (mThick) {
            paint.setShader(mVertical ? HALF_GRADIENT_VERTICAL : HALF_GRADIENT_HORIZONTAL);
            canvas.drawPaint(paint);
        }
    }

}
