package com.velnenor.entrance.utils;

import android.graphics.Bitmap;

/**
 * Helper class to average the colors of a bitmap.
 */
public class ColorExtract {

    private ColorExtract() {
    }

    /**
     * Extracts an average color from the whole bitmap by sampling about one in 64 pixels.
     * 
     * @param bitmap
     * @return The average color of the bitmap.
     * @see #extractAverageColor(Bitmap, int, int, int, int)
     */
    public static int extractAverageColor(Bitmap bitmap) {
        return extractAverageColor(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Extracts an average color from the whole bitmap by sampling as many pixels as specified 
     * by numSamples.
     * 
     * @param bitmap
     * @param numSamples
     * @return The average color of the bitmap.
     * @see #extractAverageColor(Bitmap, int, int, int, int)
     */
    public static int extractAverageColor(Bitmap bitmap, int numSamples) {
        return extractAverageColor(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), numSamples);
    }

    /**
     * Extracts an average color from the specified rectangle region of a bitmap by sampling 
     * about one in 64 pixels.
     * 
     * @param bitmap
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return An average color of the region. If the given region is out of bitmap's 
     * bounds, then the color of the center point of the bitmap will be returned.
     * @see #extractAverageColor(Bitmap, int, int, int, int, int)
     */
    public static int extractAverageColor(Bitmap bitmap, int left, int top, int right, int bottom) {
        // The default sample count is one per 64 pixels, so a 64x64 region gives 64. Below 64
        // pixels this is 0, which is treated as 1 below.
        return extractAverageColor(bitmap, left, top, right, bottom, (right - left) * (bottom - top) / 64);
    }

    /**
     * Extracts an average color from the specified rectangle region of a bitmap by sampling 
     * as many pixels as specified by numSamples.
     * 
     * @param bitmap
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param numSamples
     * @return An average color of the region. If the given region is out of bitmap's 
     * bounds, then the color of the center point of the bitmap will be returned.
     */
    public static int extractAverageColor(Bitmap bitmap, int left, int top, int right, int bottom, 
            int numSamples) {
        int result = 0;

        if (left < bitmap.getWidth() && top < bitmap.getHeight()) {
            // An empty region reads the single pixel at left, top and keeps its own alpha, unlike
            // the averaged path.
            if (left < right && top < bottom) {
                // The grid spacing gives about numSamples points. For 64x64 with 64 samples, step
                // is 8, an 8x8 grid.
                float step = (float) Math.sqrt((right - left) * (bottom - top) 
                        / (numSamples < 1 ? 1 : numSamples));
                int samples = 0;

                int rSum = 0;
                int gSum = 0;
                int bSum = 0;

                // left < right and top < bottom guarantee at least one sample, so the divisions
                // below never see zero.
                for (float sampleX = left; sampleX < right; sampleX += step) {
                    for (float sampleY = top; sampleY < bottom; sampleY += step) {
                        int pixelColor = bitmap.getPixel((int) sampleX, (int) sampleY);

                        // The unsigned shift keeps alpha in 0..255.
                        int pixelAlpha = (pixelColor >>> 24);

                        // Premultiply by alpha and 
                        // divide by 256 for further performance increase
                        int pixelRed = (((pixelColor >> 16) & 0xff) * pixelAlpha + 255) >> 8;
                        // +255 then >>8 rounds: with alpha 255, a channel of 255 stays 255 (65280
                        // >> 8), and alpha 0 gives 0.
                        int pixelGreen = (((pixelColor >> 8) & 0xff) * pixelAlpha + 255) >> 8;
                        int pixelBlue = ((pixelColor & 0xff) * pixelAlpha + 255) >> 8;

                        rSum += pixelRed;
                        gSum += pixelGreen;
                        bSum += pixelBlue;

                        samples++;
                    }
                }

                rSum /= samples;
                gSum /= samples;
                bSum /= samples;

                // The result is always opaque. Transparency only darkens the average through
                // premultiplication.
                result = (255 << 24) | (rSum << 16) | (gSum << 8) | bSum;
            } else {
                // Region of 0 width or height (single point).
                result = bitmap.getPixel(left, top);
            }
        } else {
            // Extract extreme center of the bitmap
            result = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }

        return result;
    }
}
