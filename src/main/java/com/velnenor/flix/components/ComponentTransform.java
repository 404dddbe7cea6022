package com.velnenor.flix.components;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Computes where components end up on the screen.
 */
public class ComponentTransform {

    /**
     * Bounding rectangle of a component as drawn, in the coordinates of the scene's canvas. It
     * maps the component's content box through its transform matrix, which is kept when
     * {@link Component#setKeepUpdatedTransformMatrix(boolean)} is on; without one it uses the
     * drawn position and the size.
     *
     * @param c the component
     * @param out the rectangle to write to
     * @return out
     */
    public static RectF calculateComponentBoundingRectOnScreen(Component c, RectF out) {
        out.set(0, 0, c.getWidth(), c.getHeight());
        Matrix matrix = c.getTransformMatrix();
        if (matrix != null) {
            matrix.mapRect(out);
        } else {
            out.offset(c.getDrawnLeft(), c.getDrawnTop());
        }
        return out;
    }

    public static RectF calculateComponentBoundingRectOnScreen(Component c) {
        return calculateComponentBoundingRectOnScreen(c, new RectF());
    }
}
