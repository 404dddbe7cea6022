package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An Image drawn as a nine-patch, so that it stretches with fixed corners. The nine-patch padding
 * lies around the content: the component's size is the content size plus the padding.
 */
public class NinePatchImage extends Image {

    /** Region colour hints of the chunk format. */
    private static final int NO_COLOR = 0x00000001;
    private static final int TRANSPARENT_COLOR = 0x00000000;

    protected NinePatch mNinePatch;
    protected Rect mNinePatchPadding = new Rect();
    private final Rect mDrawBounds = new Rect();

    public NinePatchImage(Scene scene) {
        super(scene);
    }

    /**
     * Loads a nine-patch drawable resource. Its padding becomes the inner margin.
     */
    public NinePatchImage(Scene scene, int resId) {
        super(scene, resId);
        byte[] chunk = mBitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
            // paddingLeft, paddingRight, paddingTop, paddingBottom follow the 12-byte head.
            Rect padding = new Rect(buffer.getInt(12), buffer.getInt(20), buffer.getInt(16),
                    buffer.getInt(24));
            setNinePatch(new NinePatch(mBitmap, chunk), padding);
            setInnerMargin(padding);
        }
    }

    public void setNinePatch(NinePatch ninePatch, Rect padding) {
        mNinePatch = ninePatch;
        mNinePatchPadding.set(padding);
    }

    /**
     * Sets the size of the content, that is the size without the nine-patch padding.
     */
    public void setContentSize(float width, float height) {
        super.setSize(mNinePatchPadding.left + width + mNinePatchPadding.right,
                mNinePatchPadding.top + height + mNinePatchPadding.bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mNinePatch != null) {
            mDrawBounds.set(0, 0, Math.round(mWidth), Math.round(mHeight));
            mNinePatch.draw(canvas, mDrawBounds, mPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Builds a serialized nine-patch chunk (the layout of the platform's Res_png_9patch) with one
     * stretchable column range and one stretchable row range.
     *
     * @param xStart first stretchable column
     * @param xEnd column after the last stretchable one
     * @param yStart first stretchable row
     * @param yEnd row after the last stretchable one
     * @param transparentX true if the fixed columns are fully transparent
     * @param transparentY true if the fixed rows are fully transparent
     * @param padding the padding around the content
     * @return the chunk, for {@link NinePatch#NinePatch(android.graphics.Bitmap, byte[])}
     */
    public static byte[] createNinePatchChunk(int xStart, int xEnd, int yStart, int yEnd,
            boolean transparentX, boolean transparentY, Rect padding) {
        final int nbrColors = 9;
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (2 + 2 + nbrColors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) nbrColors);
        // xDivs and yDivs offsets, filled in when the chunk is read.
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right);
        buffer.putInt(padding.top).putInt(padding.bottom);
        // colors offset
        buffer.putInt(0);
        buffer.putInt(xStart).putInt(xEnd);
        buffer.putInt(yStart).putInt(yEnd);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean transparent = transparentX && column != 1 || transparentY && row != 1;
                buffer.putInt(transparent ? TRANSPARENT_COLOR : NO_COLOR);
            }
        }
        return buffer.array();
    }
}
