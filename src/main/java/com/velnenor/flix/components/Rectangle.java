package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * A Component containing a rectangle drawn as a Rect by the Scene.
 */
public class Rectangle extends Component {

    protected int mArgb;
    protected RectF mRoundedRect;
    protected float mRoundedRadiusX;
    protected float mRoundedRadiusY;

    /**
     * Creates a white square Rectangle and then appends it to <code>parent</code>.
     *
     * @param parent the Scene where the Rectangle will be shown.
     */
    public Rectangle(Scene parent) {
        this(parent, 0, 0, Color.WHITE);
    }

    /**
     * Creates a colored square Rectangle and then appends it to <code>parent</code>.
     *
     * @param parent the Scene where the Rectangle will be shown.
     * @param argb the colour of the Rectangle in ARGB hex format, e.g. 0x12345678.
     */
    public Rectangle(Scene parent, int argb) {
        this(parent, 0, 0, argb);
    }

    /**
     * Creates a rectangle with the size width x height and then appends it to <code>parent</code>.
     *
     * @param parent the Scene where the Rectangle will be shown.
     * @param width the width of the Rectangle.
     * @param height the height of the Rectangle.
     */
    public Rectangle(Scene parent, float width, float height) {
        this(parent, width, height, Color.WHITE);
    }

    /**
     * Creates a colored Rectangle with the size width x height and then appends it to
     * <code>parent</code>.
     *
     * @param parent the Scene where the Rectangle will be shown.
     * @param width the width of the Rectangle.
     * @param height the height of the Rectangle.
     * @param argb the colour of the Rectangle in ARGB hex format, e.g. 0x12345678.
     */
    public Rectangle(Scene parent, float width, float height, int argb) {
        super(parent);
        prepareForDrawing();
        setSize(width, height);
        setColor(argb);
    }

    @Override
    protected void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        // ">>>" keeps the alpha byte unsigned, so 0xFF000000 >>> 24 is 255, not -1. It is then
        // scaled by the paint alpha. For example, 255 with paint alpha 102 gives 102.
        final int compensatedAlpha =
                Math.round(((mArgb >>> 24) * mPaint.getAlpha()) / 255f);
        mPaint.setColor((compensatedAlpha << 24) | (mArgb & 0xFFFFFF));
    }

    /**
     * Sets the argb color for this Rectangle.
     *
     * @param argb a color value in the form 0xAARRGGBB, e.g. 0x12345678.
     */
    public void setColor(int argb) {
        mArgb = argb;
        // Recombines the new colour's alpha with the current component alpha.
        updateAlpha(mAlpha);
    }

    /**
     * Sets the rgb color for this Rectangle.
     *
     * @param rgb the RGB color to replace the current color in the Rectangle.
     */
    public void setColorRgb(int rgb) {
        // The alpha byte is forced to 0xFF, so the result is always opaque.
        setColor(0xFF << 24 | rgb);
    }

    /**
     * @return the current argb color for this Rectangle.
     */
    public int getColor() {
        return mArgb;
    }

    /**
     * Configures the Rectangle size to be squared and resizes it to a square of value size.
     *
     * @param size the side of the square that the Rectangle will be resized to.
     */
    public void setSize(float size) {
        setSize(size, size);
    }

    /**
     * Sets the rounded corners for this Rectangle.
     *
     * @param radiusX radius on X axis.
     * @param radiusY radius on Y axis.
     */
    public void setRoundedCorners(float radiusX, float radiusY) {
        // The RectF is allocated once and reused on every draw, so onDraw does not allocate. Later
        // calls only change the radii.
        if (mRoundedRect == null) {
            mRoundedRect = new RectF();
        }
        mRoundedRadiusX = radiusX;
        mRoundedRadiusY = radiusY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rounding applies only when both radii are positive. setRoundedCorners(0, 0) keeps the
        // RectF but draws a plain rectangle.
        if (mRoundedRect != null && mRoundedRadiusX > 0 && mRoundedRadiusY > 0) {
            // The bounds are refreshed on each draw because the size can change after
            // setRoundedCorners.
            mRoundedRect.set(0, 0, mWidth, mHeight);
            canvas.drawRoundRect(mRoundedRect, mRoundedRadiusX, mRoundedRadiusY, mPaint);
        } else {
            canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        }
    }
}
