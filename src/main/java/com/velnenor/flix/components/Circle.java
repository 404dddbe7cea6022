/*
 * Draws a filled circle, or an oval when width and height differ, in an ARGB color whose own alpha
 * is scaled by the paint's alpha; constructors size before coloring, and setSize keeps the oval
 * bounds in step.
 */
package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.RectF;

public class Circle extends Component {

    protected int mArgb;
    protected RectF mOvalRect;

    public Circle(Scene scene) {
        // A color of -1 has every bit set, which in ARGB is opaque white.
        this(scene, 0, 0, -1);
    }

    public Circle(Scene scene, int color) {
        this(scene, 0, 0, color);
    }

    public Circle(Scene scene, float width, float height) {
        this(scene, width, height, -1);
    }

    public Circle(Scene scene, float width, float height, int color) {
        super(scene);
        prepareForDrawing();
        setSize(width, height);
        setColor(color);
    }

    @Override
    protected void updateAlpha(float newCombAlpha) {
        super.updateAlpha(newCombAlpha);
        // Scales the color's alpha by the paint's alpha, e.g. 128 with paint alpha 128 gives
        // round(64.25) = 64.
        int alphaByte = Math.round((mArgb >>> 24) * mPaint.getAlpha() / 255f);
        mPaint.setColor(alphaByte << 24 | (mArgb & 0x00ffffff));
    }

    public void setColor(int argb) {
        mArgb = argb;
        updateAlpha(mAlpha);
    }

    public void setColorRgb(int rgb) {
        setColor(0xff000000 | rgb);
    }

    public int getColor() {
        return mArgb;
    }

    public void setSize(float size) {
        setSize(size, size);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The oval bounds are only needed when the size is not square.
        if (width != height) {
            if (mOvalRect == null) {
                mOvalRect = new RectF();
            }
            mOvalRect.set(0, 0, mWidth, mHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Checking the size again skips oval bounds left over from an earlier non-square size.
        if (mWidth != mHeight && mOvalRect != null) {
            canvas.drawOval(mOvalRect, mPaint);
        } else {
            canvas.drawCircle(mWidth * 0.5f, mHeight * 0.5f, mWidth * 0.5f, mPaint);
        }
    }
}
