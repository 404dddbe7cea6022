package com.velnenor.flix.components;

import android.graphics.Canvas;

/**
 * A Component that fills the whole area it is drawn in with one color, whatever its size.
 */
public class Fill extends Rectangle {

    /**
     * @param scene the Scene where the Fill will be shown.
     * @param argb the colour in ARGB hex format, e.g. 0x12345678.
     */
    public Fill(Scene scene, int argb) {
        super(scene, argb);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPaint(mPaint);
    }
}
