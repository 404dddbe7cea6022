// Stand-in for the colour-extraction library's ColorInfo: one dominant colour of an image, with its
// hue (degrees), saturation and brightness (0..1) and the share of the image it covers (0..1).
package com.sonyericsson.colorextraction;

import android.graphics.Color;

public class ColorInfo {

    public final int mColor;
    public final float mHue;
    public final float mSaturation;
    public final float mBrightness;
    public final float mNormalized;

    public ColorInfo(int color, float normalized) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mColor = color;
        mHue = hsv[0];
        mSaturation = hsv[1];
        mBrightness = hsv[2];
        mNormalized = normalized;
    }
}
