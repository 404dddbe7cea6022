package com.velnenor.entrance.storage;

import com.velnenor.flix.util.Utils;

/**
 * Target image dimensions, computed once when the class loads.
 */
public class ImageSize {

    private static final int MAX_LARGE = 720;
    private static final int MAX_MEDIUM = 360;
    private static final int MAX_SMALL = 240;

    /** Used to request original sized image. */
    public static final int ORIGINAL = Integer.MAX_VALUE;

    /** Static large size, scaled down by available heap memory. */
    public static int LARGE;
    /** Static medium size, scaled down by available heap memory. */
    public static int MEDIUM;
    /** Static small size, scaled down by available heap memory. */
    public static int SMALL;

    static {
        // Scale relative to a reference heap size of 190 MiB
        float scale = (float) Math.sqrt(Utils.getTotalHeapMemory() / 1.9922944E08F);
        // Square root because bitmap memory grows with width times height. For example, a heap a
        // quarter of the reference gives scale 0.5, so LARGE becomes about 360. Sizes never exceed
        // the maxima.
        if (scale < 1.0f) {
            LARGE = Utils.roundToNearest(MAX_LARGE * scale, 2);
            MEDIUM = Utils.roundToNearest(MAX_MEDIUM * scale, 2);
            SMALL = Utils.roundToNearest(MAX_SMALL * scale, 2);
        } else {
            LARGE = MAX_LARGE;
            MEDIUM = MAX_MEDIUM;
            SMALL = MAX_SMALL;
        }
    }
}
