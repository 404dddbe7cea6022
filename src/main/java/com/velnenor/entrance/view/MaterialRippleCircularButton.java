/*
 * Makes the ripple button circular by giving the ripple area and a circular mask √2 times the
 * requested size, while the component from getButton() keeps the requested size. √2 times a side
 * is the diagonal of a square of that side, so a 100 by 100 button gets a layer about 141.42 by
 * 141.42.
 */
package com.velnenor.entrance.view;

import android.graphics.Bitmap;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Circle;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;

/**
 * A touch component that accepts short presses and displays a circular material ripple.
 *
 * @see MaterialRippleButton
 */
public class MaterialRippleCircularButton extends MaterialRippleButton {

    /**
     * Circle bitmaps are shared through a cache keyed by rounded width and height, so buttons
     * whose sizes round the same draw one bitmap that is created once.
     */
    private static class CircleImage extends Image {

        public CircleImage(Scene scene, float width, float height) {
            super(scene);
            setSize(width, height);
            setCircleBitmap();
        }

        private void setCircleBitmap() {
            Bitmap bitmap = getResourceFromCache(mScene);
            if (bitmap != null) {
                setBitmap(bitmap);
            } else {
                setBitmap(createCircleBitmap(mWidth, mHeight));
                cacheBitmap();
            }
        }

        @Override
        protected Object getCacheKey() {
            return "flix#MaterialRippleCircle@" + (Math.round(mWidth) + "," + Math.round(mHeight));
        }

        private static Bitmap createCircleBitmap(float width, float height) {
            Circle shape = new Circle(null, width, height);
            return shape.createBitmap();
        }
    }

    protected static final float SQRT_2 = (float) Math.sqrt(2.0);
    protected static final float DEFAULT_SIZE = EntranceUiUtils.xdpi(168);

    public MaterialRippleCircularButton(Scene scene) {
        this(scene, DEFAULT_SIZE, DEFAULT_SIZE, -1);
    }

    public MaterialRippleCircularButton(Scene scene, int rippleColorArgb) {
        this(scene, DEFAULT_SIZE, DEFAULT_SIZE, rippleColorArgb);
    }

    public MaterialRippleCircularButton(Scene scene, float buttonWidth, float buttonHeight) {
        this(scene, buttonWidth, buttonHeight, -1);
    }

    public MaterialRippleCircularButton(Scene scene, float buttonWidth, float buttonHeight, int rippleColorArgb) {
        super(scene, buttonWidth, buttonHeight, rippleColorArgb);
        getRipple().setCircleExpansion(3.0f);
        // The mask bitmap is made at √2 times the size, rounded, so 100 gives 141;
        // setMaskComponent then resizes it to the layer's current size.
        setMask(new CircleImage(getScene(), Math.round(SQRT_2 * buttonWidth), Math.round(SQRT_2 * buttonHeight)));

    }

    @Override
    public void setSize(float width, float height) {
        // This also runs for the setSize call made in the superclass constructor, so the graphic
        // is enlarged from the start.
        super.setSize(SQRT_2 * width, SQRT_2 * height);
        getButton().setSize(width, height);
    }
}
