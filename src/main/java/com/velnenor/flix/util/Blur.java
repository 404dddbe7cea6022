/*
 * Blurs an Android Bitmap in place with repeated box blurs, using a native library when
 * ensureNativeLibraryLoaded reports it loaded and Java code otherwise. The Java path copies the
 * pixels into an int array, runs a horizontal then a vertical running-sum pass per iteration, and
 * copies them back. The ARGB variant premultiplies colours by alpha around the blur and can scale
 * the result by an alpha factor, while the RGB variant makes every pixel opaque.
 */
package com.velnenor.flix.util;

import android.graphics.Bitmap;

import com.velnenor.flix.debug.Logx;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class Blur {

    /**
     * When false, no load is attempted and every call takes the Java path.
     */
    private static final boolean NATIVE_LIBRARY_ENABLED = true;
    /**
     * Set once System.loadLibrary succeeds, and ensureNativeLibraryLoaded returns it.
     */
    private static boolean sLibraryLoaded;
    /**
     * Set after a failed load so that the load is never retried.
     */
    private static boolean sLibraryFailed;

    // Separable box blur using a running sum, applied horizontally and then vertically
    private static void boxBlurArgb(int[] src, int w, int h, int r, int iterations, float alpha) {
        // Ring of the last r pixels read, so the pixel leaving the window is subtracted without
        // rereading src, where it was already overwritten. r must be at least 1; with 0 the first
        // hist[a] read throws.
        int[] hist = new int[r];
        int rm = r - 1;
        int rd2 = r / 2;
        int rd2w = rd2 * w;
        // 16.16 reciprocal of r scaled by sqrt(alpha), so each iteration's two passes together
        // scale by alpha. The +1 offsets truncation: r=5 and alpha=1 give 13108, and
        // 1275*13108>>16 = 255 for five 255s. With alpha=0.25 it gives 6554, taking 255 to 127
        // after one pass and to 63 after both.
        int div = (int) ((Math.sqrt(alpha) * 65536) / r) + 1;
        for (int i = 0; i < iterations; i++) {
            int index = 0, index2 = 0;
            for (int y = 0; y < h; y++) {
                int val = src[index];
                int last = src[index + w - 1];
                int a = 0;
                int sumA = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                // Pixels before the left edge count as copies of the first pixel.
                for (int x = 0; x < r; x++) {
                    hist[x] = val;
                }
                sumA += ((val >> 24) & 0xff) * r;
                sumR += ((val >> 16) & 0xff) * r;
                sumG += ((val >> 8) & 0xff) * r;
                sumB += (val & 0xff) * r;
                for (int x = 0; x < w; x++) {
                    val = hist[a];
                    sumA -= (val >> 24) & 0xff;
                    sumR -= (val >> 16) & 0xff;
                    sumG -= (val >> 8) & 0xff;
                    sumB -= val & 0xff;
                    // The pixel rd2 ahead is still unblurred because writes lag behind it, and
                    // past the right edge the last pixel repeats. For r=5 the window at x spans
                    // x-2 to x+2.
                    val = x >= w - rd2 ? last : src[index + rd2];
                    hist[a] = val;
                    sumA += (val >> 24) & 0xff;
                    sumR += (val >> 16) & 0xff;
                    sumG += (val >> 8) & 0xff;
                    sumB += val & 0xff;
                    // Each sum is at most 255*r, and >>16 drops the fixed-point fraction, leaving
                    // the window average times this pass's share of alpha.
                    src[index] = ((sumA * div >> 16) << 24)
                                 | ((sumR * div >> 16) << 16)
                                 | ((sumG * div >> 16) << 8) | (sumB * div >> 16);
                    // Wraps the ring index from r-1 back to 0.
                    a = a < rm ? a + 1 : 0;
                    index++;
                }
            }
            // Same scheme down each column with stride w over the horizontally blurred pixels;
            // rd2w reaches rd2 rows ahead.
            for (int x = 0; x < w; x++) {
                index2 = x;
                int val = src[index2];
                int last = src[index2 + w * (h - 1)]; // h*w-w+x
                int a = 0;
                int sumA = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int y = 0; y < r; y++) {
                    hist[y] = val;
                }
                sumA += ((val >> 24) & 0xff) * r;
                sumR += ((val >> 16) & 0xff) * r;
                sumG += ((val >> 8) & 0xff) * r;
                sumB += (val & 0xff) * r;
                for (int y = 0; y < h; y++) {
                    val = hist[a];
                    sumA -= (val >> 24) & 0xff;
                    sumR -= (val >> 16) & 0xff;
                    sumG -= (val >> 8) & 0xff;
                    sumB -= val & 0xff;
                    val = y >= h - rd2 ? last : src[index2 + rd2w];
                    hist[a] = val;
                    sumA += (val >> 24) & 0xff;
                    sumR += (val >> 16) & 0xff;
                    sumG += (val >> 8) & 0xff;
                    sumB += val & 0xff;
                    src[index2] = ((sumA * div >> 16) << 24)
                                  | ((sumR * div >> 16) << 16)
                                  | ((sumG * div >> 16) << 8) | (sumB * div >> 16);
                    a = a < rm ? a + 1 : 0;
                    index2 += w;
                }
            }
        }
    }

    private static void boxBlurRgb(int[] src, int w, int h, int r, int iterations) {
        int[] hist = new int[r];
        int rm = r - 1;
        int rd2 = r / 2;
        int rd2w = rd2 * w;
        // Unscaled reciprocal, 13108 for r=5.
        int div = (65536 / r) + 1;
        for (int i = 0; i < iterations; i++) {
            int index = 0, index2 = 0;
            for (int y = 0; y < h; y++) {
                int val = src[index];
                int last = src[index + w - 1];
                int a = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int x = 0; x < r; x++) {
                    hist[x] = val;
                }
                sumR += ((val >> 16) & 0xff) * r;
                sumG += ((val >> 8) & 0xff) * r;
                sumB += (val & 0xff) * r;
                for (int x = 0; x < w; x++) {
                    val = hist[a];
                    sumR -= (val >> 16) & 0xff;
                    sumG -= (val >> 8) & 0xff;
                    sumB -= val & 0xff;
                    val = x >= w - rd2 ? last : src[index + rd2];
                    hist[a] = val;
                    sumR += (val >> 16) & 0xff;
                    sumG += (val >> 8) & 0xff;
                    sumB += val & 0xff;
                    // Alpha is forced to 255 rather than averaged.
                    src[index] = (255 << 24)
                                 | ((sumR * div >> 16) << 16)
                                 | ((sumG * div >> 16) << 8) | (sumB * div >> 16);
                    a = a < rm ? a + 1 : 0;
                    index++;
                }
            }
            for (int x = 0; x < w; x++) {
                index2 = x;
                int val = src[index2];
                int last = src[index2 + w * (h - 1)]; // h*w-w+x
                int a = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int y = 0; y < r; y++) {
                    hist[y] = val;
                }
                sumR += ((val >> 16) & 0xff) * r;
                sumG += ((val >> 8) & 0xff) * r;
                sumB += (val & 0xff) * r;
                for (int y = 0; y < h; y++) {
                    val = hist[a];
                    sumR -= (val >> 16) & 0xff;
                    sumG -= (val >> 8) & 0xff;
                    sumB -= val & 0xff;
                    val = y >= h - rd2 ? last : src[index2 + rd2w];
                    hist[a] = val;
                    sumR += (val >> 16) & 0xff;
                    sumG += (val >> 8) & 0xff;
                    sumB += val & 0xff;
                    src[index2] = (255 << 24)
                                  | ((sumR * div >> 16) << 16)
                                  | ((sumG * div >> 16) << 8) | (sumB * div >> 16);
                    a = a < rm ? a + 1 : 0;
                    index2 += w;
                }
            }
        }
    }

    public static void boxBlurRgb(Bitmap bitmap, int radius, int iterations) {
        boxBlurRgb(bitmap, radius, iterations, null, 0, 0);
    }

    /**
     * A caller's buffer avoids allocating on every call. Width and height are then used as given,
     * so they should equal the bitmap's size, and buffer must hold at least width*height ints.
     */
    public static void boxBlurRgb(Bitmap bitmap, int radius, int iterations,
                                  int[] buffer, int width, int height) {
        // The native path ignores buffer, width and height.
        if (ensureNativeLibraryLoaded()) {
            nativeBoxBlurRgb(bitmap, radius, iterations);
            return;
        }
        if (buffer == null) {
            width = bitmap.getWidth();
        }
        if (buffer == null) {
            height = bitmap.getHeight();
        }
        if (buffer == null) {
            buffer = new int[width * height];
        }
        // ARGB_8888 pixels are copied as raw memory through an IntBuffer over the array, while
        // other configs go through getPixels and setPixels as ARGB ints.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            IntBuffer intBuffer = IntBuffer.wrap(buffer);
            bitmap.copyPixelsToBuffer(intBuffer);
            boxBlurRgb(buffer, width, height, radius, iterations);
            ((Buffer) intBuffer).position(0);
            // copyPixelsToBuffer moved the position to the end and copyPixelsFromBuffer reads from
            // the position, hence the rewind to 0 above.
            bitmap.copyPixelsFromBuffer(intBuffer);
        } else {
            bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
            boxBlurRgb(buffer, width, height, radius, iterations);
            bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
        }
    }

    public static void boxBlurArgb(Bitmap bitmap, int radius, int iterations) {
        boxBlurArgb(bitmap, radius, iterations, 1f);
    }

    public static void boxBlurArgb(Bitmap bitmap, int radius, int iterations, float alpha) {
        boxBlurArgb(bitmap, radius, iterations, alpha, null, 0, 0);
    }

    /**
     * alpha scales the premultiplied pixels once per iteration, so after unpremultiplying it is
     * mainly opacity that changes: 1 keeps it, and 0.5 halves it each iteration.
     */
    public static void boxBlurArgb(Bitmap bitmap, int radius, int iterations, float alpha,
                                   int[] buffer, int width, int height) {
        if (ensureNativeLibraryLoaded()) {
            nativeBoxBlurArgb(bitmap, radius, iterations, alpha);
            return;
        }
        if (buffer == null) {
            width = bitmap.getWidth();
        }
        if (buffer == null) {
            height = bitmap.getHeight();
        }
        if (buffer == null) {
            buffer = new int[width * height];
        }
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            IntBuffer intBuffer = IntBuffer.wrap(buffer);
            bitmap.copyPixelsToBuffer(intBuffer);
            // Premultiplying weights each colour by its alpha, so transparent pixels add no colour
            // to visible neighbours; unpremultiplyAlpha reverses it afterwards.
            premultiplyAlpha(buffer);
            boxBlurArgb(buffer, width, height, radius, iterations, alpha);
            unpremultiplyAlpha(buffer);
            ((Buffer) intBuffer).position(0);
            bitmap.copyPixelsFromBuffer(intBuffer);
        } else {
            bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
            premultiplyAlpha(buffer);
            boxBlurArgb(buffer, width, height, radius, iterations, alpha);
            unpremultiplyAlpha(buffer);
            bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
        }
    }

    private static void premultiplyAlpha(int[] buffer) {
        int length = buffer.length;
        for (int i = 0; i < length; i++) {
            // The unsigned shift keeps alpha in 0..255. Opaque pixels stay as they are, and fully
            // transparent ones become 0, colour included.
            int alpha = buffer[i] >>> 24;
            if (alpha != 0xff) {
                if (alpha == 0x00) {
                    buffer[i] = 0;
                } else {
                    // (c*alpha+255)>>8 approximates c*alpha/255 and never exceeds alpha: c=200
                    // with alpha=128 gives 100, and c=255 with alpha=254 gives 254.
                    int r = ((buffer[i] >> 16) & 0xff) * alpha + 255 >> 8;
                    int g = ((buffer[i] >> 8) & 0xff) * alpha + 255 >> 8;
                    int b = (buffer[i] & 0xff) * alpha + 255 >> 8;
                    buffer[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
                }
            }
        }
    }

    private static void unpremultiplyAlpha(int[] buffer) {
        int length = buffer.length;
        for (int i = 0; i < length; i++) {
            int alpha = buffer[i] >>> 24;
            if (alpha != 0xff && alpha != 0x00) {
                // 255/alpha in 16.16 fixed point: alpha=128 gives 130560, which turns c=100 into
                // 199. Skipping alpha 0 avoids dividing by zero.
                int amul = 0x00ff0000 / alpha;
                int r = ((buffer[i] >> 16) & 0xff) * amul >> 16;
                int g = ((buffer[i] >> 8) & 0xff) * amul >> 16;
                int b = (buffer[i] & 0xff) * amul >> 16;
                buffer[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }

    public static boolean ensureNativeLibraryLoaded() {
        // At most one load attempt is made, since either flag blocks another. Throwable is caught
        // because a missing library raises UnsatisfiedLinkError, which is an Error.
        if (NATIVE_LIBRARY_ENABLED && !sLibraryLoaded && !sLibraryFailed) {
            try {
                System.loadLibrary("flixnatives");
                sLibraryLoaded = true;
            } catch (Throwable e) {
                sLibraryFailed = true;
                Logx.Short.v("Flix native library not available.");
            }
        }
        return sLibraryLoaded;
    }

    /**
     * Implemented in flixnatives; call it only after ensureNativeLibraryLoaded returns true. The
     * callers in this class ignore the result.
     */
    public static native boolean nativeBoxBlurRgb(Bitmap bitmap, int radius, int iterations);

    public static native boolean nativeBoxBlurArgb(Bitmap bitmap, int radius, int iterations,
            float alpha);
}
