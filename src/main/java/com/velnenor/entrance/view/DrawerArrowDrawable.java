package com.velnenor.entrance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The action bar's drawer toggle: three bars at progress 0 that turn into a back arrow at
 * progress 1. The arrow points left, or right in a right-to-left layout.
 */
public class DrawerArrowDrawable extends Drawable {

    /** Icon size in dp. */
    private static final float SIZE = 24f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private boolean mLayoutRtl;
    private float mProgress;

    public DrawerArrowDrawable(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f * mDensity);
    }

    public void setLayoutRtl(boolean layoutRtl) {
        mLayoutRtl = layoutRtl;
        invalidateSelf();
    }

    /**
     * @param progress 0 for the drawer icon, 1 for the back arrow.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float p = mProgress;
        float d = mDensity;
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        if (mLayoutRtl) {
            canvas.scale(-1f, 1f);
        }
        // Middle bar: 18 dp long in the drawer icon, the arrow's 16 dp shaft at the end.
        canvas.drawLine((-9f + p) * d, 0f, (9f - p) * d, 0f, mPaint);
        // Outer bars, 5 dp above and below the middle one, end as the arrow head: from the tip
        // at (-8, 0) to 6 dp back and 6 dp up or down.
        for (int side = -1; side <= 1; side += 2) {
            canvas.drawLine((-9f + p) * d, side * 5f * (1f - p) * d,
                    (9f - 11f * p) * d, side * (5f + p) * d, mPaint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(SIZE * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE * mDensity);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
