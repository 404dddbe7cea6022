package com.velnenor.entrance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.velnenor.flix.components.Label;

/** What a window shows a person, read from its pixels. */
public final class Pixels {
    private Pixels() {
    }

    /** Whether the window, drawn now, shows the label's text colour where the label is laid out. */
    public static boolean showsText(View window, Label label) {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int color = label.getTextColor();
        for (int y = (int) label.getDrawnTop(); y < label.getDrawnTop()
                + label.getTransformedHeight(); y++) {
            for (int x = (int) label.getDrawnLeft(); x < label.getDrawnLeft()
                    + label.getTransformedWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color))
                        + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 30) {
                    return true;
                }
            }
        }
        return false;
    }
}
