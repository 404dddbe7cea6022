/*
 * Draws a stroked circle inscribed in the component's width. animate() schedules a
 * ComponentAnimation that fades alpha from 0 to 1 while the stroke grows to 30% of the width. Run
 * reversed, it shrinks and fades the circle out instead. The circle starts hidden with zero
 * stroke, so a forward call must come before it shows.
 */
package com.velnenor.entrance.view.hints;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;

/**
 * Component that draws a circle whose stroke widens while it fades in, or narrows while it
 * fades out when reversed.
 */
public class AnimatingCircle extends Component {

    public AnimatingCircle(Scene scene) {
        super(scene);
        prepareForDrawing();
        // Semi-transparent white by default. Callers can override it with setColor.
        setColor(0xaaffffff);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
        setVisible(false);
    }

    public void setColor(int argbGeneralPurpose) {
        mPaint.setColor(argbGeneralPurpose);
    }

    /**
     * reverseOnEnd true runs the reversed animation and hides the circle at the end. False makes
     * it visible at the start. Callers queue one of each with different delays to fade in and then
     * out.
     */
    public void animate(long duration, long delay, boolean reverseOnEnd) {
        ComponentAnimation animation = new ComponentAnimation(this, duration, delay) {

            @Override
            public void onUpdate(float value, float passed) {
                // The stroke follows the animation value. With a 72-pixel width at value 1, it is
                // 72 × 0.3 = 21.6 pixels.
                changeStrokeWidth(AnimatingCircle.this.mWidth * 0.3f * value);
                super.onUpdate(value, passed);
            }

        };
        animation.setReversed(reverseOnEnd);
        animation.setAlpha(0.0f, 1.0f);
        if (reverseOnEnd) {
            animation.setInvisibleOnEnd(true);
        } else {
            animation.setVisibleOnStart(true);
        }
        getScene().addTask(animation);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float strokeWidth = mPaint.getStrokeWidth();
        // The radius subtracts the stroke so the outer edge stays inside the width. With width 72
        // and stroke 21.6 the radius is 25.2, and the outer edge is 25.2 + 10.8 = 36. Only the
        // width is used, so the height is ignored.
        canvas.drawCircle(mWidth * 0.5f, mWidth * 0.5f, (mWidth - strokeWidth) * 0.5f, mPaint);
    }

    private void changeStrokeWidth(float strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
    }
}
