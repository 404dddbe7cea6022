package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A Component containing a rectangle drawn as a NinePatch image. This allows the component to
 * be scalable with consistent corner size and antialiasing.
 */
public class PaddedRectangle extends NinePatchImage {

    private static final int PADDING = 1;
    /**
     * One transparent pixel on each side of the stretched centre. This padding is added to the
     * requested size in setSize.
     */
    private static final Rect NINE_PATCH_PADDING = new Rect(PADDING, PADDING, PADDING, PADDING);

    protected int mArgb;

    /**
     * One shared nine-patch for all instances. Per-instance colour comes only through mPaint,
     * never through the bitmap.
     */
    private static final NinePatch NINE_PATCH;

    static {
        // size is 3, giving a 3x3 bitmap where only the centre pixel (1,1) is white and the border
        // stays transparent.
        final int size = 2 * PADDING + 1;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPoint(PADDING, PADDING, paint);
        // The bounds PADDING..PADDING+1 on both axes enclose exactly the white centre pixel drawn
        // above.
        byte[] chunk = createNinePatchChunk(PADDING, PADDING + 1, PADDING, PADDING + 1, false,
                false, NINE_PATCH_PADDING);
        NINE_PATCH = new NinePatch(bitmap, chunk);
    }

    /**
     * Creates a white square NinePatch that has size 0 and then is appended to <code>parent</code>.
     *
     * @param parent the Scene where the PaddedRectangle will be shown.
     */
    public PaddedRectangle(Scene parent) {
        this(parent, 0, 0, Color.WHITE);
    }

    /**
     * Creates a colored square NinePatch that has size 0 and then is appended to
     * <code>parent</code>.
     *
     * @param parent the Scene where the PaddedRectangle will be shown.
     * @param argb the colour of the PaddedRectangle in ARGB hex format, e.g. 0x12345678.
     */
    public PaddedRectangle(Scene parent, int argb) {
        this(parent, 0, 0, argb);
    }

    /**
     * Creates a white NinePatch with the size width x height and then append it to
     * <code>parent</code>.
     *
     * @param parent the Scene where the NinePatch will be shown.
     * @param width the width of the PaddedRectangle (equals between the margin lines in the
     *            original resource).
     * @param height the height of the PaddedRectangle (equals between the margin lines in the
     *            original resource).
     */
    public PaddedRectangle(Scene parent, float width, float height) {
        this(parent, width, height, Color.WHITE);
    }

    /**
     * Creates a colored NinePatch with the size width x height and then append it to
     * <code>parent</code>.
     *
     * @param parent the Scene where the NinePatch will be shown.
     * @param width the width of the PaddedRectangle (equals between the margin lines in the
     *            original resource).
     * @param height the height of the PaddedRectangle (equals between the margin lines in the
     *            original resource).
     * @param argb the colour of the PaddedRectangle in ARGB hex format, e.g. 0x12345678.
     */
    public PaddedRectangle(Scene parent, float width, float height, int argb) {
        super(parent);
        setNinePatch(NINE_PATCH, NINE_PATCH_PADDING);
        prepareForDrawing();
        // setSize adds mNinePatchPadding, so setNinePatch must come first.
        setSize(width, height);
        setColor(argb);
        setInnerMargin(PADDING, PADDING, PADDING, PADDING);
    }

    @Override
    protected void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        // The colour's own alpha is scaled by the paint alpha that super.updateAlpha just set. For
        // example, colour alpha 128 with paint alpha 128 gives round(128 * 128 / 255) = 64.
        int compensatedAlpha =
                Math.round(((mArgb >>> 24) * mPaint.getAlpha()) / 255f);
        // The RGB tint comes from the colour filter set in setColor, not from this paint colour.
        mPaint.setColor((compensatedAlpha << 24) | (mArgb & 0xFFFFFF));
    }

    /**
     * Sets the argb color for this PaddedRectangle.
     *
     * @param argb a color value in the form 0xAARRGGBB, e.g. 0x12345678.
     */
    public void setColor(int argb) {
        mArgb = argb;
        int rgb = argb & 0xFFFFFF;
        // The filter multiplies the white pixel's channels by rgb, so the result is exactly rgb.
        // For example, 0xFF336699 uses multiplier 0x336699. Pure white needs no filter, so any old
        // filter is cleared.
        if (rgb != 0xFFFFFF) {
            mPaint.setColorFilter(new LightingColorFilter(rgb, 0));
        } else {
            mPaint.setColorFilter(null);
        }
        // Recombines the new colour's alpha with the component's current alpha.
        updateAlpha(mAlpha);
    }

    /**
     * Sets the argb color for this PaddedRectangle.
     *
     * @param rgb the RGB color to replace the current color in the PaddedRectangle.
     */
    public void setColorRgb(int rgb) {
        // The alpha byte is forced to 0xFF, so the result is always opaque.
        setColor(0xFF << 24 | rgb);
    }

    /**
     * @return the current argb color for this PaddedRectangle.
     */
    public int getColor() {
        return mArgb;
    }

    /**
     * Configures the PaddedRectangle size to be squared and resizes it to a square of value size.
     *
     * @param size the side of the square that the PaddedRectangle will be resized to.
     */
    public void setSize(float size) {
        setSize(size, size);
    }

    /**
     * Sets the size of the PaddedRectangle which will be represented by the width x height
     * between the margin lines in the original resource.
     *
     * @param width the width that will be displayed between the margin lines in the original
     *            PaddedRectangle resource.
     * @param height the height that will be represented between the margin lines in the original
     *            PaddedRectangle resource.
     */
    @Override
    public void setSize(float width, float height) {
        // width and height are the inner size. With padding 1, setSize(10, 4) gives an outer size
        // of 12 x 6.
        super.setSize(mNinePatchPadding.left + width + mNinePatchPadding.right,
                mNinePatchPadding.top + height + mNinePatchPadding.bottom);
    }
}
