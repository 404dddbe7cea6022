// Stand-in for the colour-extraction library's entry point: finds the dominant colours of a bitmap
// from its pixels and picks the one a ColorEvaluator scores highest.
package com.sonyericsson.colorextraction;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class ColorExtraction {

    /** Twelve hue sectors of 30 degrees, plus one bucket (the last) for greys. */
    private static final int BUCKETS = 13;
    private static final float GREY_SATURATION = 0.15f;
    private static final int GRID = 64;

    private ColorExtraction() {
    }

    /**
     * Samples a grid of at most 64x64 pixels and groups them by hue; each group gives its average
     * colour and the share of samples it holds.
     */
    public static List<ColorInfo> extractColors(Bitmap bitmap) {
        long[][] sums = new long[BUCKETS][4];
        int stepX = Math.max(1, bitmap.getWidth() / GRID);
        int stepY = Math.max(1, bitmap.getHeight() / GRID);
        float[] hsv = new float[3];
        int total = 0;
        for (int y = stepY / 2; y < bitmap.getHeight(); y += stepY) {
            for (int x = stepX / 2; x < bitmap.getWidth(); x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                Color.colorToHSV(pixel, hsv);
                int bucket = hsv[1] < GREY_SATURATION ? BUCKETS - 1 : (int) (hsv[0] / 30) % 12;
                sums[bucket][0] += Color.red(pixel);
                sums[bucket][1] += Color.green(pixel);
                sums[bucket][2] += Color.blue(pixel);
                sums[bucket][3]++;
                total++;
            }
        }
        List<ColorInfo> colors = new ArrayList<ColorInfo>();
        for (long[] sum : sums) {
            long n = sum[3];
            if (n > 0) {
                int color = Color.rgb((int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n));
                colors.add(new ColorInfo(color, (float) n / total));
            }
        }
        return colors;
    }

    /** Returns the dominant colour with the highest score, or 0 for an empty bitmap. */
    public static int extractColor(Bitmap bitmap, ColorEvaluator evaluator) {
        ColorInfo best = null;
        int bestScore = 0;
        for (ColorInfo info : extractColors(bitmap)) {
            int score = evaluator.evaluate(info);
            if (best == null || score > bestScore) {
                best = info;
                bestScore = score;
            }
        }
        return best == null ? 0 : best.mColor;
    }
}
