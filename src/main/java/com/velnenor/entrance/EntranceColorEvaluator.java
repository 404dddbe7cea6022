/*
 * Scores a color for extraction: yellowish hues score low, and bright, saturated, widespread
 * colors score high, with at least 1 returned.
 */
package com.velnenor.entrance;

import com.sonyericsson.colorextraction.ColorEvaluator;
import com.sonyericsson.colorextraction.ColorInfo;
import com.velnenor.flix.util.Utils;

public class EntranceColorEvaluator implements ColorEvaluator {

    private static final float HUE_YELLOW = 45;
    private static final float HUE_NORMALIZE = 0.0027777778f;

    @Override
    public int evaluate(ColorInfo colorInfo) {
        double brightness = colorInfo.mBrightness;
        float saturation = colorInfo.mSaturation + 0.1f;
        // A hue of exactly 45 gives a hue score of 0, so the total is 0 and the method returns 1.
        float hueDiff = HUE_NORMALIZE * Math.abs(colorInfo.mHue - HUE_YELLOW);
        double hueScore = Utils.clamp(hueDiff, 0, 0.15f);
        double normalized = colorInfo.mNormalized;
        double spreadValue = 0.01f + Math.pow(normalized, 0.3);

        // Example: hue 225 clamps to 0.15; with brightness 0.5, saturation 0.4 (+0.1 = 0.5) and
        // normalized 1 (spread 1.01), 10000 × 1.01 × 0.5 × 0.5 × 0.15 ≈ 378.75, which rounds to
        // 379 and returns 380.
        double score = 10000 * spreadValue * brightness * saturation * hueScore;
        return (int) (Math.round(score)) + 1;

    }
}
