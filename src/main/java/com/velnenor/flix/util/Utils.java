package com.velnenor.flix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.flix.debug.Logx;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A collection of utility methods, mostly static.
 */
public class Utils {

    /** Preferred size (no constraint) */
    public static final int PREFERRED = -1;

    /** Horizontal center alignment / justification, float value */
    public static final float CENTER = 0.5f;

    /** Horizontal left alignment / justification float value */
    public static final float LEFT = 0.0f;

    /** Horizontal right alignment / justification, float value */
    public static final float RIGHT = 1.0f;

    /** Vertical top alignment, float value */
    public static final float TOP = 0.0f;

    /** Vertical bottom alignment, float value */
    public static final float BOTTOM = 1.0f;

    /**
     * A 4 x 5 color matrix in the row-major layout ColorMatrix uses. The red, green and blue rows
     * are zero, and the alpha row averages R, G and B, so the output alpha is the mean of the
     * colour channels and the input alpha is ignored. Example: white gives 255 and (90, 120, 150)
     * gives 120.
     */
    private static final float[] RGB_TO_ALPHA = {
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            1.0f/3.0f, 1.0f/3.0f, 1.0f/3.0f, 0.0f, 0.0f
    };

    private static final ViewGroup.LayoutParams sLayoutParamsWrapContent
            = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                         ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * One generator shared by getRandom() and every shuffle overload that takes no Random.
     */
    private static final Random sRandom = new Random();

    /**
     * Creates a bitmap from a view. The view is measured using its layout params, or if not found
     * using WRAP_CONTENT on both width and height.
     * <p/>
     * The view is drawn centered on the created bitmap, surrounded by preferredMarginPx on
     * each side.
     *
     * @param view the view to create bitmap from
     * @param preferredMarginPx the margin width, bitmap will be wider/taller.
     * @param config the bitmap configuration, eg RGB_565, ARGB_8888, etc
     * @return the created bitmap
     */
    public static Bitmap createBitmapFromView(View view, int preferredMarginPx, Bitmap.Config config) {
        // PREFERRED on both sides uses the view's layout params, or WRAP_CONTENT when it has none.
        return createBitmapFromView(view, PREFERRED, PREFERRED, preferredMarginPx, config);
    }

    /**
     * Creates a bitmap from a view.
     * <p/>
     * The view is drawn centered on the created bitmap, surrounded by preferredMarginPx on
     * each side.
     *
     * @param view the view to create bitmap from
     * @param preferredWidth the preferred width for the view, see PREFERRED and WRAP_CONTENT for
     *                       special behavior
     * @param preferredHeight the preferred height for the view, see PREFERRED and WRAP_CONTENT for
     *                       special behavior
     * @param preferredMarginPx the margin width. Negative margin width means bitmap can be
     *                       smaller than view sized, etc. Bitmap will be wider/taller with
     *                       positive margin widths.
     * @param config the bitmap configuration, eg RGB_565, ARGB_8888, etc
     * @return the created bitmap
     */
    public static Bitmap createBitmapFromView(View view, int preferredWidth, int preferredHeight,
                                              int preferredMarginPx, Bitmap.Config config) {
        // Measuring and layout change the view itself, so its measured size and bounds stay
        // changed after this call.
        measureView(view, preferredWidth, preferredHeight);

        // round up width and height to nearest even number so no half pixels are needed
        // when drawing the view to bitmap
        int width = roundUpToNearest(view.getMeasuredWidth(), 2);
        int height = roundUpToNearest(view.getMeasuredHeight(), 2);

        // Example: a measured size of 101 x 40 is rounded to 102 x 40, and with preferredMarginPx
        // 4 the bitmap is 110 x 48. Both sides including the margins must be positive, or
        // Bitmap.createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width + preferredMarginPx * 2, height + preferredMarginPx * 2, config);
        Canvas c = new Canvas(bitmap);
        // The translation only offsets drawing while layout stays at (0, 0), so a positive margin
        // leaves an empty border. A negative margin shrinks the bitmap by twice that amount and
        // shifts the view up-left, clipping it evenly on all sides.
        c.translate(preferredMarginPx, preferredMarginPx);
        // The view is laid out at the rounded size, so it may be one pixel wider or taller than it
        // measured.
        view.layout(0, 0, width, height);
        view.draw(c);

        return bitmap;
    }

    /**
     * Draws a view at the target coordinates (xpx, ypx).
     *
     * @param c the canvas to draw the view on
     * @param view the view to draw
     * @param xpx the target x coordinate for the view
     * @param ypx the target y coordinate for the view
     */
    public static void drawView(Canvas c, View view, float xpx, float ypx) {
        drawView(c, view, xpx, ypx, PREFERRED, PREFERRED);
    }

    /**
     * Draws a view at the target coordinates (xpx, ypx).
     *
     * @param c the canvas to draw the view on
     * @param view the view to draw
     * @param xpx the target x coordinate for the view
     * @param ypx the target y coordinate for the view
     * @param preferredWidth the preferred width for the view, see PREFERRED for special behavior
     * @param preferredHeight the preferred height for the view, see PREFERRED for special behavior
     */
    public static void drawView(Canvas c, View view, float xpx, float ypx, int preferredWidth, int preferredHeight) {
        measureView(view, preferredWidth, preferredHeight);

        // round up width and height to nearest even number so no half pixels are needed
        // when drawing the view to bitmap
        int width = roundUpToNearest(view.getMeasuredWidth(), 2);
        int height = roundUpToNearest(view.getMeasuredHeight(), 2);

        // The translation stays on the canvas, so wrap the call in save() and restore() if later
        // drawing must not be offset.
        c.translate(xpx, ypx);
        view.layout(0, 0, width, height);
        view.draw(c);
    }

    /**
     * Draws the drawable into a new bitmap with preferredMarginPx on each side. PREFERRED takes
     * the intrinsic size, which is -1 for drawables that have none, so those need an explicit
     * size.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height, int preferredMarginPx, Bitmap.Config config) {
        if (width == PREFERRED) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == PREFERRED) {
            height = drawable.getIntrinsicHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(width + preferredMarginPx * 2, height + preferredMarginPx * 2, config);
        Canvas c = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds and leaves them changed, which also affects
        // any other user of the same drawable instance.
        drawable.setBounds(preferredMarginPx, preferredMarginPx, preferredMarginPx + width, preferredMarginPx + height);
        drawable.draw(c);

        return bitmap;
    }

    public static Bitmap createPaddedBitmap(Bitmap src, int padding, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth() + padding * 2, src.getHeight() + padding * 2, config);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(src, padding, padding, null);

        return bitmap;
    }

    /**
     * Creates a bitmap that fits the specified width/height.
     *
     * @param src the bitmap to resize, will be upscaled or downscaled
     * @param width the requested width
     * @param height the requested height
     * @param scaleToFill true to scale up the bitmap to fill all of the new size, portions may be
     *                    outside the target size. False to scale the bitmap to fit the smallest
     *                    side.
     * @param config unused, the new bitmap is always ARGB_8888
     * @return the new bitmap
     */
    public static Bitmap createBitmapToFit(Bitmap src, int width, int height, boolean scaleToFill, Bitmap.Config config) {
        return createBitmapToFit(src, width, height, scaleToFill, true, config);
    }

    /**
     * Creates a bitmap that fits the specified width/height.
     *
     * @param src the bitmap to resize, will be upscaled or downscaled
     * @param width the requested width
     * @param height the requested height
     * @param scaleToFill true to scale up the bitmap to fill all of the new size, portions may be
     *                    outside the target size. False to scale the bitmap to fit the smallest
     *                    side.
     * @param upscale true will allow up scale, false will not upscale. Has no effect if bitmap is
     *                already larger than new desired width/height
     * @param config unused, the new bitmap is always ARGB_8888
     * @return the new bitmap
     */
    public static Bitmap createBitmapToFit(Bitmap src, int width, int height, boolean scaleToFill, boolean upscale, Bitmap.Config config) {
        float scaling = calculateScalingToFit(src.getWidth(), src.getHeight(), width, height, scaleToFill);
        // With upscaling off, the output box shrinks by the same factor instead, so src keeps its
        // own size and is centred in a box with the target's aspect ratio. Example: src 100 x 50
        // into 400 x 400 in fit mode gives scaling 4, width and height become 100, and src is
        // drawn 100 x 50 at offset (0, 25).
        if (!upscale) {
            // if scaling > 1, then we intended to upscale
            if (scaling > 1f) {
                // inverse scaling and apply
                width /= scaling;
                // The compound division converts back to int by truncation, so 250 /= 3f leaves
                // 83.
                height /= scaling;

                // prevent upscaling
                scaling = 1f;
            }
        }

        int scaledWidth = Math.round(src.getWidth() * scaling);
        int scaledHeight = Math.round(src.getHeight() * scaling);
        // In fill mode the scaled size exceeds the target, so the offsets go negative and the
        // overflow is cut evenly from both sides. Example: src 100 x 50 into 200 x 200 scales by 4
        // to 400 x 200 with offsetX -100.
        int offsetX = (width - scaledWidth) / 2;
        int offsetY = (height - scaledHeight) / 2;

        Rect bounds = new Rect(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG); // use bitmap filtering to get smoother scaled result
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c  = new Canvas(dst);
        c.drawBitmap(src, null, bounds, paint);

        return dst;
    }

    /**
     * Creates an ALPHA_8 bitmap using RGB values from given bitmap
     * @param rgb the bitmap to use for generating the alpha mask
     * @return the alpha mask bitmap
     */
    public static Bitmap createAlphaMaskFromRgb(Bitmap rgb) {
        Bitmap alpha = Bitmap.createBitmap(rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(alpha);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(RGB_TO_ALPHA)));
        c.drawBitmap(rgb, 0, 0, paint);

        return alpha;
    }

    /**
     * Creates an ALPHA_8 bitmap using opacity values from given bitmap (or drawable)
     * @param argb the bitmap to copy the alpha from
     * @return the extracted alpha bitmap
     */
    public static Bitmap createAlphaMaskFromOpacity(Bitmap argb) {
        return argb.extractAlpha();
    }

    /**
     * Measures the specified view using its own layout params.
     *
     * If the layout params indicate width/height are defined by the view, the view
     * is expanded to that size. Call to getMeasuredHeight()/getMeasuredWidth() after this to
     * get the resulting size.
     *
     * @param view the view to measure
     * @see #measureView(android.view.View, int, int, boolean)
     */
    public static void measureView(View view) {
        measureView(view, PREFERRED, PREFERRED);
    }

    /**
     * Measures the specified view using given size.
     *
     * If the parameters preferred width/height has a specific size, the view is measured to at
     * most that size.
     * <p/>
     * Call to getMeasuredHeight()/getMeasuredWidth() after this to get the resulting size.
     *
     * @param view the view to measure
     * @param preferredWidth the preferred width or PREFERRED to that defined by the view's layout
     *                       params, or if WRAP_CONTENT, the preferred width is ignored and the
     *                       view instead measured to it's default unbounded width.
     * @param preferredHeight the preferred width or PREFERRED to that defined by the view's layout
     *                       params, or if WRAP_CONTENT, the preferred height is ignored and the
     *                       view instead measured to it's default unbounded height.
     * @see #measureView(android.view.View, int, int, boolean)
     */
    public static void measureView(View view, int preferredWidth, int preferredHeight) {
        measureView(view, preferredWidth, preferredHeight, false);
    }

    /**
     * Measures the specified view using given preferred size.
     *
     * If the parameters preferred width/height has a specific size, the preferForExpand parameter
     * decides whether the view is measured to exactly that size or to at most that size.
     * If the parameters' preferred size is -1 (i.e no preference), the view will be measured to
     * the fixed size of its layout params, or unbounded if there is none.
     * <p/>
     * Call to getMeasuredHeight()/getMeasuredWidth() after this to get the resulting size.
     *
     * @param view the view to measure
     * @param preferredWidth the preferred width or PREFERRED to that defined by the view's layout
     *                       params, or if WRAP_CONTENT, the preferred width is ignored and the
     *                       view instead measured to it's default unbounded width.
     * @param preferredHeight the preferred width or PREFERRED to that defined by the view's layout
     *                       params, or if WRAP_CONTENT, the preferred height is ignored and the
     *                       view instead measured to it's default unbounded height.
     * @param preferForExpand if the preferred size is not PREFERRED or WRAP_CONTENT, true
     *                        measures the view to exactly the preferred size, false uses the
     *                        preferred size as a maximum.
     */
    public static void measureView(View view, int preferredWidth, int preferredHeight, boolean preferForExpand) {
        // A view without layout params gets the shared static WRAP_CONTENT instance attached.
        // Every such view then holds the same object, so changing its fields changes them for all
        // of those views.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = sLayoutParamsWrapContent;
            view.setLayoutParams(layoutParams);
        }

        // there are 4 possible cases:
        // 1) size defined by view (wrap, fill, fixed)
        // 2) size defined by code (specific size)
        // 3) size defined by code (no size)
        // 4) size undefined by view or code

        int widthMeasureSpec;

        // is Widthspec defined by code?
        if (preferredWidth > 0) {
            // does code want to expand or shrink the view to firm size?
            if (preferForExpand) {
                // Only positive preferred sizes reach here. EXACTLY forces that size, while
                // AT_MOST lets the view come out smaller.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(preferredWidth, View.MeasureSpec.EXACTLY);
            } else {
                // case 2) size defined by code (specific size)
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(preferredWidth, View.MeasureSpec.AT_MOST);
            }
        } else if (preferredWidth == PREFERRED && layoutParams.width >= 0) {
            // case 1) size defined by view (fixed w,h, not wrap or fill)
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
        } else {
            // case 3) size defined by code (preferred not set) or
            // case 4) size undefined by view or code
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        // PREFERRED has the same value as ViewGroup.LayoutParams.MATCH_PARENT (-1), so passing
        // MATCH_PARENT behaves as PREFERRED. WRAP_CONTENT (-2) and 0 always give UNSPECIFIED.
        // Layout params of MATCH_PARENT or WRAP_CONTENT also give UNSPECIFIED, since only params
        // of 0 or more are used. The height follows the same rules as the width.
        int heightMeasureSpec;

        // is HeightSpec defined by code?
        if (preferredHeight > 0) {
            // does code want to expand or shrink the view to firm size?
            if (preferForExpand) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(preferredHeight, View.MeasureSpec.EXACTLY);
            } else {
                // case 2) size defined by code (specific size)
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(preferredHeight, View.MeasureSpec.AT_MOST);
            }
        } else if (preferredHeight == PREFERRED && layoutParams.height >= 0) {
            // case 1) size defined by view (fixed w,h, not wrap or fill)
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            // case 3) size defined by code (preferred not set) or
            // case 4) size undefined by view or code
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        // either case 1) or case 2) size defined by layout attribute (code or view)
        // or case 3) size is undefined by layout attribute, use default bound by view (text views etc)
        // or case 4) size is undefined by both layout and view, no measured size
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Get screen bounds of specified view
     * @param view the view to get the bounds from
     * @return the screen bounds of the view
     */
    public static Rect getViewScreenBounds(View view) {
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);

        // Width and height are 0 until the view has been laid out.
        return new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
    }

    /**
     * @param text a text to check
     * @return return true if text is not null and not empty. Returns false if text is null or length == 0
     */
    public static boolean isTextNotEmpty(CharSequence text) {
        return text != null && text.length() != 0;
    }

    /**
     * @param text a text to check
     * @return return true if text is null or length == 0. Returns false otherwise.
     */
    public static boolean isTextEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Calculates scaling factor of a sourceSize in order to fit a destinationSize
     * @param srcSize the size of the source
     * @param dstSize the size of the destination
     * @return the scaling factor of the bitmap in order for it to fit the destination size
     */
    public static float calculateScalingToFit(float srcSize, float dstSize) {
        // A srcSize of 0 gives Infinity or NaN from float division rather than an exception.
        return dstSize / srcSize;
    }

    /**
     * Calculates scaling factor of a source size with width and height, in order to fit a
     * destination size with width and height. Depending on the scaleToFill value the largest
     * or smallest side fits and as much as possible of the opposite side.
     * The scaling is calculated so that aspect ratio is preserved.
     *
     * @param srcWidth the width of the source
     * @param srcHeight the height of the source
     * @param dstWidth the width of the destination (target)
     * @param dstHeight the height of the destination (target)
     * @param scaleToFill set to true to do a scaleToFill, false to do a scaleToFit
     * @return the scaling factor
     */
    public static float calculateScalingToFit(float srcWidth, float srcHeight, float dstWidth, float dstHeight, boolean scaleToFill) {
        float scaleWidth = calculateScalingToFit(srcWidth, dstWidth);
        float scaleHeight = calculateScalingToFit(srcHeight, dstHeight);

        // Example: src 200 x 100 into 100 x 100 gives 0.5 and 1.0. Fit takes 0.5 so the whole
        // image is inside, while fill takes 1.0 so the height fills and the width overflows.
        return scaleToFill ? Math.max(scaleWidth, scaleHeight) : Math.min(scaleWidth, scaleHeight);
    }

    /**
     * Calculates the sample size needed when loading an image from which to decode a downscaled
     * bitmap that wants to fit into targetWidth, targetHeight. Depending on the scaleToFill value
     * the largest or smallest side fits and as much as possible of the opposite side.
     * The scaling is calculated so that aspect ratio is preserved.
     *
     * In order to get the size of the original image, use the srcWidth/srcHeight returned by:
     * <pre>{
     *      // first decode with inJustDecodeBounds=true to check dimensions
     *      final BitmapFactory.Options options = new BitmapFactory.Options();
     *      options.inJustDecodeBounds = true;
     *      BitmapFactory.decodeResource(res, resId, options);
     * }</pre>
     *
     * @param srcWidth the original width of the bitmap to decode
     * @param srcHeight the original height of the bitmap to decode
     * @param dstWidth the desired width of the bitmap
     * @param dstHeight the desired height of the bitmap
     * @param scaleToFill set to true to do a scaleToFill, false to do a scaleToFit
     */
    public static int calculateSampleSizeToFit(int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean scaleToFill) {
        float s = calculateScalingToFit(srcWidth, srcHeight, dstWidth, dstHeight, scaleToFill);
        // Truncation keeps the sample size at or below the exact ratio, so an image decoded with
        // it is never smaller than the target and the later scaling only shrinks. Example: 4000 x
        // 3000 into 1000 x 1000 in fit mode gives s = 0.25 and sample size 4, while s = 0.3 gives
        // 3. Any s of 1 or more gives 1.
        return s < 1 ? (int) (1.0f / s) : 1;
    }

    /*
     * clamp, min, max etc
     */

    public static float invmult(float a, float b) {
        // Combines two 0..1 amounts so the result is never below either: 0.5 and 0.5 give 0.75, 0
        // leaves the other unchanged and 1 gives 1.
        return 1 - (1 - a) * (1 - b);
    }

    public static float linear(float start, float end, float interpolation) {
        // Interpolation 0 gives start and 1 gives end, and values outside 0..1 extrapolate.
        return start + (end - start) * interpolation;
    }

    public static void linear(float[] start, float[] end, float t, float[] result) {
        // The count comes from start, so end and result must be at least as long.
        final int n = start.length;
        for (int i = 0; i < n; i++) {
            result[i] = start[i] + (end[i] - start[i]) * t;
        }
    }

    /**
     * @param start start values
     * @param end end values
     * @param t interpolation factor
     * @param dst destination array where result is written
     * @param length number of values to use
     */
    public static void linear(float[] start, float[] end, float t, float[] dst, float length) {
        // length is a float, so a fraction raises the count: 2.5 processes indices 0, 1 and 2.
        for (int i = 0; i < length; i++) {
            dst[i] = start[i] + (end[i] - start[i]) * t;
        }
    }

    public static float linearinv(float start, float end, float value) {
        // Inverse of linear: start 10, end 20 and value 15 give 0.5. Equal start and end divide by
        // zero and give Infinity or NaN.
        return (value - start) / (end - start);
    }

    /**
     * Maps 0, 0.5 and 1 to themselves with zero slope at both ends, and 0.25 gives 0.15625.
     */
    public static float smooth(float t) {
        // smoothstep: 3t^2 - 2t^3
        return 3.0f * t * t - 2.0f * t * t * t;
    }

    /**
     * Blends from smoothIn at t = 0 toward smoothOut at t = 1. With k = 1 both equal plain
     * smoothstep.
     */
    public static float smooth(float t, float k) {
        // linear between smoothen-in and smooth-out
        return Utils.linear(smoothIn(t, k), smoothOut(t, k), t);
    }

    /**
     * A power k above 1 flattens the start, and k below 1 steepens it.
     */
    public static float smoothIn(float t, float k) {
        return (float) Math.pow(3.0f * t * t - 2.0f * t * t * t, k);
    }

    /**
     * Mirror of smoothIn about the midpoint: smoothOut(t, k) = 1 - smoothIn(1 - t, k).
     */
    public static float smoothOut(float t, float k) {
        // complement of inverted smooth-in
        return 1 - (float) Math.pow(3.0f * (1 - t) * (1 - t) - 2.0f * (1 - t) * (1 - t) * (1 - t), k);
    }

    public static float accelerate(float t) {
        return accelerate(t, 1.0f);
    }

    /**
     * The exponent is k + 1, so k = 1 squares and k = 2 cubes without Math.pow. t = 0.5 gives 0.25
     * and 0.125.
     */
    public static float accelerate(float t, float k) {
        k = k + 1;
        return k == 2 ? t * t : k == 3 ? t * t * t : (float) Math.pow(t, k);
    }

    public static float decelerate(float t) {
        return decelerate(t, 1.0f);
    }

    /**
     * Mirror of accelerate, 1 - (1 - t)^(k + 1), so t = 0.5 with k = 1 gives 0.75.
     */
    public static float decelerate(float t, float k) {
        k = k + 1;
        return 1 - (k == 2 ? (1 - t) * (1 - t)
                : k == 3 ? (1 - t) * (1 - t) * (1 - t)
                : (float) Math.pow(1 - t, k));
    }

    public static float clamp(float v, float min, float max) {
        return v > max ? max : (v < min ? min : v);
    }

    public static int clamp(int v, int min, int max) {
        return v > max ? max : (v < min ? min : v);
    }

    /**
     * Wraps a value outside [min, max] back by the period max - min: with 0..10, 13 gives 3 and -3
     * gives 7. % keeps the sign of its left operand, so below min the remainder is negative and is
     * added to max. The ends stay as given, so 10 stays 10 but 20 wraps to 0.
     */
    public static float repeat(float v, float min, float max) {
        if (v < min) {
            v = max + (v - max) % (min - max);
        } else if (v > max) {
            v = min + (v - min) % (max - min);
        }
        return v;
    }

    /**
     * Integer version of the same wrap.
     */
    public static int repeat(int v, int min, int max) {
        if (v < min) {
            v = max + (v - max) % (min - max);
        } else if (v > max) {
            v = min + (v - min) % (max - min);
        }
        return v;
    }

    /** Clamp boolean: value < center(min, max) ? min : max; */
    public static float nearest(float v, float min, float max) {
        // The midpoint itself goes to max: with 0..10, 4.9 gives 0 and 5 gives 10.
        return v < min + (max - min) * 0.5f ? min : max;
    }

    /** Clamp boolean: value < center(min, max) ? min : max; */
    public static int nearest(int v, int min, int max) {
        // The midpoint is computed in float, so an odd range splits exactly: with 0..5, 2 gives 0
        // and 3 gives 5.
        return v < min + (max - min) * 0.5f ? min : max;
    }

    public static boolean equals(float v1, float v2) {
        // Absolute tolerance regardless of magnitude, so 0.00005 and 0 are equal while 0.0002 and
        // 0 are not.
        return Math.abs(v1-v2) < 0.0001f;
    }

    public static boolean equals(float v1, float v2, float precision) {
        return Math.abs(v1-v2) < precision;
    }

    /** Compares two objects and returns true if they are equal or both null.
     * @return true if o1 and o2 is the same (== comparison), or both are
     *         not null, of the same class and o1.equals(o2) is true. Returns false otherwise.
     */
    public static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // Requiring the same runtime class makes objects of different classes unequal even when
        // their equals would agree, such as an ArrayList and a LinkedList with the same elements.
        if (o1.getClass() != o2.getClass()) {
            return false;
        }
        return o1.equals(o2);
    }

    /*
     * round, floor, ceil
     */

    public static int round(float v) {
        // A cast truncates toward zero, so adding or subtracting 0.5 first rounds halves away from
        // zero: 2.5 gives 3 and -2.5 gives -3. Floats beyond the int range clamp to
        // Integer.MIN_VALUE or MAX_VALUE.
        return (int)(v >= 0 ? v+0.5f : v-0.5f);
    }

    public static int floor(float v) {
        // Truncation already floors non-negative values. Negatives are first pushed down by just
        // under one, so -2.5 gives -3 while -2.0 stays -2.
        return (int)(v >= 0 ? v : v-0.9999999);
    }

    public static int ceil(float v) {
        // Positives are pushed up by just under one before truncation, so 2.1 gives 3 and 2.0
        // stays 2.
        return (int)(v > 0 ? v+0.9999999 : v);
    }

    public static int roundToNearest(float v, int snap) {
        // Example: 7 with snap 5 gives round(1.4) * 5 = 5.
        return round(v / snap) * snap;
    }

    public static float roundToNearest(float v, float snap) {
        return round(v / snap) * snap;
    }

    public static int roundUpToNearest(float v, int snap) {
        // Example: 101 with snap 2 gives ceil(50.5) * 2 = 102, which is how view sizes are made
        // even above.
        return ceil(v / snap) * snap;
    }

    public static float roundUpToNearest(float v, float snap) {
        return ceil(v / snap) * snap;
    }

    public static int roundDownToNearest(float v, int snap) {
        // Example: -3 with snap 2 gives floor(-1.5) * 2 = -4.
        return floor(v / snap) * snap;
    }

    public static float roundDownToNearest(float v, float snap) {
        return floor(v / snap) * snap;
    }

    public static int roundToEven(float v) {
        // Rounds to the nearest int, then clears the lowest bit, which moves odd results down: 3.4
        // gives 2, and -3.4 gives -4 in two's complement.
        return ((int)(v >= 0 ? v + 0.5f : v - 0.5f)) & ~1;
    }

    public static int roundToEven(int v) {
        // 5 gives 4 and -5 gives -6.
        return v & ~1;
    }

    public static boolean isEven(int v) {
        return (v & 1) == 0;
    }

    public static boolean isOdd(int v) {
        return (v & 1) != 0;
    }

    public static int roundDownToPowerOf2(int v) {
        // no decrement here, so a value that already is a power of 2 is returned unchanged
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        // The shifts copy the highest set bit into every lower bit, and halving then adding one
        // leaves only that bit: 100 smears to 127 and returns 64.
        return (v >> 1) + 1;
    }

    public static int roundUpToPowerOf2(int v) {
        // decrement first, so a value that already is a power of 2 is returned unchanged
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        // Example: 100 becomes 99, smears to 127 and returns 128. Inputs above 2^30 wrap to a
        // negative result.
        return v + 1;
    }

    public static boolean isPowerOf2(int value) {
        // Subtraction binds tighter than &, so this is (value - 1) & value, which clears the
        // lowest set bit. 0 also yields true.
        return (value-1 & value) == 0;
    }

    //
    // shuffle
    //

    public static Random getRandom() {
        // This instance also drives every shuffle overload without a Random argument, so reseeding
        // it changes their sequence.
        return sRandom;
    }

    /** Shuffles using the shared sRandom instance as PRNG */
    public static void shuffle(Object[] array) {
        shuffle(array, 0, array.length, sRandom);
    }

    public static void shuffle(Object[] array, int offset, int length) {
        shuffle(array, offset, length, sRandom);
    }

    public static void shuffle(Object[] array, Random rand) {
        shuffle(array, 0, array.length, rand);
    }

    public static void shuffle(Object[] array, int offset, int length, Random rand) {
        // Fisher-Yates over array[offset .. offset + length - 1]: each step swaps position i with
        // a random index in [offset, i]. Elements outside the range are never touched, and a
        // length of 0 or 1 leaves the array unchanged.
        for (int i = offset + length - 1; i > offset; i--) {
            int irand = offset + rand.nextInt(i - offset + 1);
            // Simple swap
            Object a = array[i];
            array[i] = array[irand];
            array[irand] = a;
        }
    }

    /** Shuffles using the shared sRandom instance as PRNG */
    public static void shuffle(int[] array) {
        shuffle(array, 0, array.length, sRandom);
    }

    public static void shuffle(int[] array, int offset, int length) {
        shuffle(array, offset, length, sRandom);
    }

    public static void shuffle(int[] array, Random rand) {
        shuffle(array, 0, array.length, rand);
    }

    public static void shuffle(int[] array, int offset, int length, Random rand) {
        // Same algorithm as the Object[] overload.
        for (int i = offset + length - 1; i > offset; i--) {
            int irand = offset + rand.nextInt(i - offset + 1);
            // Simple swap
            int a = array[i];
            array[i] = array[irand];
            array[irand] = a;
        }
    }

    /** Shuffles using the shared sRandom instance as PRNG */
    public static void shuffle(float[] array) {
        shuffle(array, 0, array.length, sRandom);
    }

    public static void shuffle(float[] array, int offset, int length) {
        shuffle(array, offset, length, sRandom);
    }

    public static void shuffle(float[] array, Random rand) {
        shuffle(array, 0, array.length, rand);
    }

    public static void shuffle(float[] array, int offset, int length, Random rand) {
        // Same algorithm as the Object[] overload.
        for (int i = offset + length - 1; i > offset; i--) {
            int irand = offset + rand.nextInt(i - offset + 1);
            // Simple swap
            float a = array[i];
            array[i] = array[irand];
            array[irand] = a;
        }
    }

    public static <T> void shuffle(List<T> list) {
        Utils.shuffle(list, sRandom);
    }

    public static <T> void shuffle(List<T> list, Random rand) {
        Collections.shuffle(list, rand);
    }

    //
    // Memory
    //

    public static long getTotalHeapMemory() {
        // maxMemory is the limit the heap may grow to, not its current size.
        return Runtime.getRuntime().maxMemory();
    }

    public static long getUsedHeapMemory() {
        // Used memory is the current heap size minus its free part.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long getFreeHeapMemory() {
        // Free memory therefore includes heap the runtime has not grown into yet.
        return getTotalHeapMemory() - getUsedHeapMemory();
    }

    //
    // Misc
    //

    public static boolean isRtl(Context context) {
        // Layout direction exists from API 17 on, so older devices always report left-to-right.
        if (Build.VERSION.SDK_INT >= 17) {
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        try {
            Resources res = Resources.getSystem();
            // The lookup uses the system resources, so the size follows system configuration and
            // density. A return of 0 means the resource was not found.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0)
                result = res.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
            // ignore
        }
        return result;
    }

    public static int getNavigationBarHeight() {
        int result = 0;
        try {
            Resources res = Resources.getSystem();
            int resourceId;
            switch (res.getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    resourceId = res.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    break;
                default:
                    resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                    break;
            }
            // A missing name gives resource id 0. getDimensionPixelSize then throws
            // NotFoundException, which is caught, so the result is 0.
            result = res.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
        	// ignore 
        }
        return result;
    }

    /**
     * Converts dp values to pixels.
     * @param res the defining resources
     * @param dps the number of dp to convert into pixels
     * @return the number of pixels (#density * dp)
     */
    public static float dpToPixels(Resources res, int dps) {
        DisplayMetrics dm = res.getDisplayMetrics();
        // Example: density 2.0 turns 16 dp into 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, dm);
    }

    /**
     * Converts sp values to pixels.
     * @param res the defining resources
     * @param sps the number of sp to convert into pixels
     * @return the number of pixels (#density * sp)
     */
    public static float spToPixels(Resources res, int sps) {
        DisplayMetrics dm = res.getDisplayMetrics();
        // sp also applies the user's font scale, so 16 sp at density 2.0 and font scale 1.15 is
        // 36.8 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sps, dm);
    }

    public static long getBitmapSizeBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // getByteCount exists from API 12 on.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            // The cast to long comes before the multiply, so rowBytes * height cannot overflow
            // int.
            return bitmap.getRowBytes() * (long) bitmap.getHeight();
        }
    }

    /**
     * Calculate the allocated size for the bitmap. The allocated size can be
     * a buffered size when the systems uses reusable bitmap buffer.
     *
     * @return the bytes allocated for this bitmap
     */
    public static long getBitmapAllocatedSizeBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // getAllocationByteCount exists from API 19 on and can exceed getByteCount when a bitmap
        // reuses a larger buffer.
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        } else {
            return getBitmapSizeBytes(bitmap);
        }
    }

    /**
     * Decodes bitmap from resource to fit width (height is kept according to aspect ratio). The image is
     * decoded with a sample size close to the width and then scaled to fit it.
     *
     * The width must be at least 1 px.
     *
     * @param resources the resources to stream the image from
     * @param resId the resource id of the image to decode
     * @param width the desired width of the bitmap
     * @return a scaled bitmap copy, or null if inparams are invalid.
     */
    public static Bitmap decodeBitmapToFitWidth(Resources resources, int resId, int width) {
        return decodeBitmapToFit(resources, resId, width, Integer.MAX_VALUE, false, null);
    }

    /**
     * Decodes bitmap from resource to fit height (width is kept according to aspect ratio). The image is
     * decoded with a sample size close to the height and then scaled to fit it.
     *
     * @param resources the resources to stream the image from
     * @param resId the resource id of the image to decode
     * @param height the desired height of the bitmap
     * @return a scaled bitmap copy, or null if inparams are invalid.
     */
    public static Bitmap decodeBitmapToFitHeight(Resources resources, int resId, int height) {
        return decodeBitmapToFit(resources, resId, Integer.MAX_VALUE, height, false, null);
    }

    /**
     * Decodes bitmap from resource to fit a desired size. The image is decoded with a sample size
     * close to the target resolution and then scaled to fit it.
     *
     * If one side size is less than 1 px, null is returned.
     *
     * @param resources the resources to stream the image from
     * @param resId the resource id of the image to decode
     * @param width the desired width of the bitmap
     * @param height the desired height of the bitmap
     * @param scaleToFill set to true to do a scaleToFill, false to do a scaleToFit
     * @return a scaled bitmap copy, or null if inparams are invalid.
     */
    public static Bitmap decodeBitmapToFit(Resources resources, int resId, int width, int height, boolean scaleToFill) {
        return decodeBitmapToFit(resources, resId, width, height, scaleToFill, null);
    }

    public static Bitmap decodeBitmapToFitWidth(Resources resources, int resId, int width, BitmapFactory.Options options) {
        return decodeBitmapToFit(resources, resId, width, Integer.MAX_VALUE, false, options);
    }

    public static Bitmap decodeBitmapToFitHeight(Resources resources, int resId, int height, BitmapFactory.Options options) {
        return decodeBitmapToFit(resources, resId, Integer.MAX_VALUE, height, false, options);
    }

    public static Bitmap decodeBitmapToFit(Resources resources, int resId, int width, int height, boolean scaleToFill, BitmapFactory.Options options) {
        // Integer.MAX_VALUE on one side, as the width-only and height-only variants pass, makes
        // that side's scale huge, so fit mode is decided by the other side alone.
        if (height < 1 || width < 1) return null;

        // First decode with inJustDecodeBounds=true to check dimensions
        if (options == null) options = new BitmapFactory.Options();
        // A caller-supplied options object is modified, and inJustDecodeBounds and inSampleSize
        // stay as this call leaves them. The bounds-only decode allocates no pixels and only fills
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSizeToFit(options.outWidth, options.outHeight, width, height, scaleToFill);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap == null) return null;

        // Scale the decoded bitmap to the exact size that fits
        float factor = calculateScalingToFit(bitmap.getWidth(), bitmap.getHeight(), width, height, scaleToFill);
        // The sampled bitmap is left for the garbage collector. When its size already matches,
        // createScaledBitmap may return it as is.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor), true);
    }

    /**
     * Cuts bitmap using provided crop point, or remains unmodified.
     *
     * Note: Don't forget to recycle the original bitmap if bitmap is done with.
     *
     * @param bitmap the bitmap to cut a piece or the original bitmap. Can not be recycled.
     * @param cropWidth the requested image width
     * @param cropHeight the requested image height
     * @param cropPointX the relative x position (0..1) of the cropped area within the original bitmap
     * @param cropPointY the relative y position (0..1) of the cropped area within the original bitmap
     * @return the new bitmap (a cropped copy or the original bitmap)
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropWidth, int cropHeight, float cropPointX, float cropPointY) {
        return cropBitmap(bitmap, cropWidth, cropHeight, cropPointX, cropPointY, 0, 0);
    }

    /**
     * Cuts bitmap using provided crop point and offset, or remains unmodified.
     *
     * Note: Don't forget to recycle the original bitmap if bitmap is done with.
     *
     * @param bitmap the bitmap to cut a piece or the original bitmap. Can not be recycled.
     * @param cropWidth the requested image width
     * @param cropHeight the requested image height
     * @param cropPointX the relative x position (0..1) of the cropped area within the original bitmap
     * @param cropPointY the relative y position (0..1) of the cropped area within the original bitmap
     * @param offsetX the x offset to add to crop point x
     * @param offsetY the y offset to add to crop point y
     * @return the new bitmap (a cropped copy of the original bitmap)
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropWidth, int cropHeight, float cropPointX, float cropPointY, int offsetX, int offsetY) {
        // Calculate how much we can cut horizontal, vertical and align according to crop point
        int cutWidth = bitmap.getWidth() - cropWidth;
        // The crop point places the window within the spare space: 0 aligns left, 0.5 centres and
        // 1 aligns right. Example: a 200 wide bitmap with crop 100 and point 0.5 gives x = 50. A
        // crop wider than the bitmap makes cutWidth negative.
        int x = Math.round(cutWidth * cropPointX);
        int cutHeight = bitmap.getHeight() - cropHeight;
        int y = Math.round(cutHeight * cropPointY);

        // Add possible offset
        x += offsetX;
        y += offsetY;

        // x + cropWidth and y + cropHeight, offsets included, must stay within the bitmap or
        // createBitmap throws IllegalArgumentException. A crop covering the whole bitmap may
        // return the source instance itself, so check identity before recycling the source.
        return Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
    }

    /**
     * Trims bitmap, removing all fully transparent pixels to the left, top, right, bottom.
     *
     * Note: the returned bitmap is either a new bitmap which the caller is responsible for
     * recycling, or a reference to the original bitmap.
     *
     * @param bitmap the bitmap to trim using {@link #trimBitmap(Bitmap,int)}
     * @return the trimmed bitmap (copy of original bitmap)
     */
    public static Bitmap trimBitmap(Bitmap bitmap) {
        return trimBitmap(bitmap, 0, null);
    }

    /**
     * Trims bitmap, removing all pixels to the left, top, right, bottom with alpha value
     * not exceeding the specified alpha threshold.
     *
     * Note: the returned bitmap is either a new bitmap which the caller is responsible for
     * recycling, or a reference to the original bitmap.
     *
     * @param bitmap the bitmap to trim
     * @param alphaThreshold the treshold for considering a pixel "visible". 0 only cuts fully
     *                       transparent pixels.
     * @return the trimmed bitmap (copy of original bitmap)
     */
    public static Bitmap trimBitmap(Bitmap bitmap, int alphaThreshold) {
        return trimBitmap(bitmap, alphaThreshold, null);
    }

    /**
     * Trims bitmap, removing all fully transparent pixels to the left, top, right, bottom. Info
     * about trimmed pixels to left, top, right, bottom is returned in the trimmed parameter.
     *
     * Note: the returned bitmap is either a new bitmap which the caller is responsible for
     * recycling, or a reference to the original bitmap.
     *
     * @param bitmap the bitmap to trim
     * @param trimmed the output rect with left, top, right, bottom values of the number of pixels
     *                trimmed on each side.
     * @return the trimmed bitmap (copy of original bitmap)
     */
    public static Bitmap trimBitmap(Bitmap bitmap, Rect trimmed) {
        return trimBitmap(bitmap, 0, trimmed);
    }

    /**
     * Trims bitmap, removing all pixels to the left, top, right, bottom with alpha value
     * not exceeding the specified alpha threshold. Info about trimmed pixels to left, top, right,
     * bottom is returned in the trimmed parameter.
     *
     * Note: the returned bitmap is either a new bitmap which the caller is responsible for
     * recycling, or a reference to the original bitmap.
     *
     * @param bitmap the bitmap to trim
     * @param alphaThreshold the treshold for considering a pixel "visible". 0 only cuts fully
     *                       transparent pixels.
     * @param trimmed the output rect with left, top, right, bottom values of the number of pixels
     *                trimmed on each side.
     * @return the trimmed bitmap (copy of original bitmap)
     */
    public static Bitmap trimBitmap(Bitmap bitmap, int alphaThreshold, Rect trimmed) {
        // Copies all pixels into an int array, so this costs four bytes per pixel on top of the
        // bitmap. A pixel counts as visible only when its alpha is strictly greater than
        // alphaThreshold, so a threshold of 255 treats every pixel as transparent.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int transparentLeft = 0;
        int transparentTop = 0;
        int transparentRight = 0;
        int transparentBottom = 0;

        // loop left to right
        for (int w = 0; w < width; ++w) {
            for (int h = 0; h < height; ++h) {
                // The unsigned shift yields alpha as 0..255. A signed shift would sign-extend,
                // making alpha above 127 negative so it never exceeds the threshold.
                if (pixels[w + h * width] >>> 24 > alphaThreshold) {
                    // non-transparent pixel found, done looping
                    transparentLeft = w > 0 ? w : 0;
                    w = width;
                    break;
                }
            }
        }

        // loop right to left
        for (int w = width - 1; w >= transparentLeft; --w) {
            // Columns left of transparentLeft are already known to be transparent, so the outer
            // loop stops there. transparentRight ends up as the index of the last visible column,
            // not a count.
            for (int h = 0; h < height; ++h) {
                if (pixels[w + h * width] >>> 24 > alphaThreshold) {
                    // non-transparent pixel found, done looping
                    transparentRight = w < width-1 ? w : width-1;
                    w = -1;
                    break;
                }
            }
        }

        // loop top to bottom
        for (int h = 0; h < height; ++h) {
            for (int w = 0; w < width; ++w) {
                if (pixels[w + h * width] >>> 24 > alphaThreshold) {
                    // non-transparent pixel found, done looping
                    transparentTop = h > 0 ? h : 0;
                    h = height;
                    break;
                }
            }
        }

        // loop bottom to top
        for (int h = height - 1; h >= transparentTop; --h) {
            for (int w = 0; w < width; ++w) {
                if (pixels[w + h * width] >>> 24 > alphaThreshold) {
                    // non-transparent pixel found, done looping
                    transparentBottom = h < height-1 ? h : height-1;
                    h = -1;
                    break;
                }
            }
        }

        // The rect receives counts of trimmed pixels per side, not coordinates. Example: a 10 x 10
        // bitmap whose visible pixels span columns 2..7 and rows 3..8 gives (2, 3, 2, 1) here and
        // a 6 x 6 result.
        if (trimmed != null) {
            trimmed.set(transparentLeft, transparentTop, width-1 - transparentRight, height-1 - transparentBottom);
        }

        // crop only if there is anything to trim
        if (transparentLeft != 0 || transparentTop != 0
                || transparentRight != width-1 || transparentBottom != height-1) {
            // If no pixel is visible, all four indices stay 0. A bitmap larger than 1 x 1 is then
            // cropped to its top-left pixel rather than returned unchanged.
            return Bitmap.createBitmap(bitmap, transparentLeft, transparentTop,
                    transparentRight - transparentLeft + 1, transparentBottom - transparentTop + 1);
        }

        // When nothing is trimmed the same instance is returned, so a caller must not recycle the
        // source when it is also the result.
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap) {
        saveBitmap(bitmap, "Bitmap.png");
    }

    public static void saveBitmap(Bitmap bitmap, String filename) {
        saveBitmap(bitmap, filename, Bitmap.CompressFormat.PNG, 100);
    }

    public static void saveBitmap(Bitmap bitmap, String filename, Bitmap.CompressFormat format, int quality) {
        File file = null;
        FileOutputStream out = null;
        BufferedOutputStream buf = null;

        try {
            // mkdir creates only this last directory level. A failure is only logged and then
            // shows up when the file is opened below.
            File dirMedia = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FlixSavedBitmaps");
            if (!dirMedia.exists()) {
                if (!dirMedia.mkdir()) {
                    Logx.Short.w("Failed creating directory: " + dirMedia);
                }
            }

            file = new File(dirMedia, filename);
            // The name must contain a dot, otherwise substring throws
            // StringIndexOutOfBoundsException, which the RuntimeException handler logs. The name
            // is split at the first dot, so "a.b.png" is numbered as "a1.b.png".
            int i = filename.indexOf('.');
            String filepre = filename.substring(0, i);
            String filext = filename.substring(i);

            i = 0;
            // Existing files are never overwritten: "Bitmap.png" becomes "Bitmap1.png",
            // "Bitmap2.png" and so on until a free name is found.
            while (file.exists()) {
                file = new File(dirMedia, filepre + (++i) + filext);
            }

            out = new FileOutputStream(file);
            buf = new BufferedOutputStream(out);
            bitmap.compress(format, quality, buf);
            buf.flush();
            buf.close();
            // Setting the streams to null after closing keeps the IOException handler from closing
            // them a second time.
            buf = null;
            out.close();
            out = null;

            Logx.Short.i("Saved bitmap: " + file + " (" + bitmap.getWidth() + " x " + bitmap.getHeight() + " px)");
        } catch (RuntimeException e) {
            Logx.Short.e(e);
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e2) {
                    Logx.Short.e(e2);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Logx.Short.e(e2);
                }
            }
        } catch (IOException e) {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e2) {
                    Logx.Short.e(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Logx.Short.e(e);
                }
            }
            Logx.Short.w("Failed saving bitmap: " + file + " (" + bitmap.getWidth() + " x " + bitmap.getHeight() + " px)");
        }
    }

    public static Bitmap convertBitmapRgbToAlpha(Bitmap inputBitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorFilter filter = new ColorMatrixColorFilter(new ColorMatrix(RGB_TO_ALPHA));
        paint.setColorFilter(filter);

        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);

        // extractAlpha copies only the alpha channel into a new bitmap, and outputBitmap itself is
        // not returned.
        return outputBitmap.extractAlpha();
    }

    public static String stringRepeat(String input, int repeat) {
        if (repeat <= 0) {
            return "";
        } else if (repeat == 1) {
            // Repeat 1 returns input itself, and 0 or less returns an empty string even for a null
            // input. A null input with repeat 2 or more throws NullPointerException.
            return input;
        } else {
            StringBuffer buf = new StringBuffer(input.length() * repeat);
            for (int i = 0; i < repeat; ++i) {
                buf.append(input);
            }
            return buf.toString();
        }
    }

    /**
     * Expects two to four leading numeric parts, then exactly one non-numeric part, then two
     * numeric parts. For example "1.2.3.beta.4.5" packs to (1<<21)|(2<<17)|(3<<13)|(4<<10)|5 =
     * 2387973. The fields are 5, 4, 4, 3 and 10 bits wide, so a part larger than its field spills
     * into the next higher field through the OR.
     */
    public static int getApplicationVersionCode(String versionName) {
        // The leading numeric parts are packed at bit 26 (only with four parts), 21, 17 and
        // 13 (with three or more parts). The first non-numeric part is skipped and the two
        // parts after it are packed at bit 10 and 0.

        String[] versions = versionName.split("\\.");
        int i = 0;
        // If every part is numeric, this loop runs past the last element and throws
        // ArrayIndexOutOfBoundsException. Fewer than two leading numeric parts make parseInt throw
        // NumberFormatException below.
        while (versions[i].matches("[0-9]+")) {
            i++;
        }

        int versionCode = 0;
        int j = 0;
        if (i == 4) {
            versionCode |= Integer.parseInt(versions[j++]) << 26;
        }

        versionCode |= Integer.parseInt(versions[j++]) << 21;
        versionCode |= Integer.parseInt(versions[j++]) << 17;
        if (i >= 3) {
            versionCode |= Integer.parseInt(versions[j++]) << 13;
        }

        // skip the first non-numeric part
        j++;
        versionCode |= Integer.parseInt(versions[j++]) << 10;
        versionCode |= Integer.parseInt(versions[j]);

        return versionCode;
    }

    public static class ColorUtils {

        /** 8-bit per channel argb WYSIWYG blend */
        public static int blendArgb(int argb1, int argb2, float val) {
            // Interpolates each channel directly, without premultiplying by alpha. val 0 gives
            // argb1 and 1 gives argb2, and black with white at 0.5 gives 0xFF808080, since 127.5
            // rounds to 128.
            int a = Math.round((1 - val) * ((argb1 >> 24) & 0xFF) + val * ((argb2 >> 24) & 0xFF));
            int r = Math.round((1 - val) * ((argb1 >> 16) & 0xFF) + val * ((argb2 >> 16) & 0xFF));
            int g = Math.round((1 - val) * ((argb1 >> 8) & 0xFF) + val * ((argb2 >> 8) & 0xFF));
            int b = Math.round((1 - val) * ((argb1) & 0xFF) + val * ((argb2) & 0xFF));
            return a << 24 | r << 16 | g << 8 | b;
        }

        /** 8-bit per channel argb add and clip to 0..255 */
        public static int addArgb(int argb, int addArgb) {
            // Each channel saturates at 255 instead of carrying into the next: 0x80 + 0x90 gives
            // 0xFF.
            int a = clamp(((argb >> 24) & 0xFF) + ((addArgb >> 24) & 0xFF), 0, 255);
            int r = clamp(((argb >> 16) & 0xFF) + ((addArgb >> 16) & 0xFF), 0, 255);
            int g = clamp(((argb >> 8) & 0xFF) + ((addArgb >> 8) & 0xFF), 0, 255);
            int b = clamp(((argb) & 0xFF) + ((addArgb) & 0xFF), 0, 255);
            return a << 24 | r << 16 | g << 8 | b;
        }

        /** 8-bit per channel argb subtraction and clip to 0..255 */
        public static int subtractArgb(int argb, int subArgb) {
            // Each channel stops at 0 instead of borrowing from the next.
            int a = clamp(((argb >> 24) & 0xFF) - ((subArgb >> 24) & 0xFF), 0, 255);
            int r = clamp(((argb >> 16) & 0xFF) - ((subArgb >> 16) & 0xFF), 0, 255);
            int g = clamp(((argb >> 8) & 0xFF) - ((subArgb >> 8) & 0xFF), 0, 255);
            int b = clamp(((argb) & 0xFF) - ((subArgb) & 0xFF), 0, 255);
            return a << 24 | r << 16 | g << 8 | b;
        }

        /** 8-bit per channel multiply [1.0f 8-bit 0..255] */
        public static int multiplyArgb(int argb, int multArgb) {
            // 255 acts as 1.0 and integer division truncates: 0x80 times 0x80 gives 16384 / 255 =
            // 64 (0x40).
            int a = ((argb >> 24) & 0xFF) * ((multArgb >> 24) & 0xFF) / 255;
            int r = ((argb >> 16) & 0xFF) * ((multArgb >> 16) & 0xFF) / 255;
            int g = ((argb >> 8) & 0xFF) * ((multArgb >> 8) & 0xFF) / 255;
            int b = ((argb) & 0xFF) * ((multArgb) & 0xFF) / 255;
            return a << 24 | r << 16 | g << 8 | b;
        }

        /** 8-bit alpha */
        public static int setAlpha(int argb, float alpha) {
            // alpha is 0..1, and 0.5 becomes round(127.5) = 128.
            return setAlpha8(argb, Math.round(alpha * 255.0f));
        }

        /** 8-bit alpha */
        public static int setAlpha8(int argb, int alpha8) {
            // Only the low 8 bits of alpha8 survive the shift, and RGB is kept.
            return ((alpha8) << 24) | (0x00FFFFFF & argb);
        }

        /** 1.0f 8-bit alpha [0..255] */
        public static int multiplyAlpha(int argb, float multAlpha) {
            // multAlpha is a 0..1 factor, so alpha 200 with 0.5 gives 100.
            return Math.round(((argb >> 24) & 0xFF) * multAlpha) << 24 | (0x00FFFFFF & argb);
        }

        /** 8-bit alpha */
        public static int multiplyAlpha8(int argb, int multAlpha8) {
            return ((((argb >> 24) & 0xFF) * multAlpha8) >> 8) << 24 | (0x00FFFFFF & argb);
        }

        /** [0..1f] */
        public static int toArgb(float alpha, float red, float green, float blue) {
            // Each component is scaled and rounded half up. A component above 1 spills into the
            // next channel's bits.
            return (int) (alpha * 255 + 0.5f) << 24
                    | (int) (red * 255 + 0.5f) << 16
                    | (int) (green * 255 + 0.5f) << 8
                    | (int) (blue * 255 + 0.5f);
        }

        /** [0..1f] */
        public static int toRgb(float red, float green, float blue) {
            // The alpha byte is 0, so the result is fully transparent if used as an ARGB color.
            return (int) (red * 255 + 0.5f) << 16
                    | (int) (green * 255 + 0.5f) << 8
                    | (int) (blue * 255 + 0.5f);
        }

        /** [0..1f] */
        public static int toArgb(float gray) {
            // Alpha gets the gray value too, so gray 0 is fully transparent.
            return toArgb(gray, gray, gray, gray);
        }

        /** [0..1f] */
        public static int toRgb(float gray) {
            return toRgb(gray, gray, gray);
        }

        /** [0..255] */
        public static float toFloat(int color) {
            // 255 gives 1.0 and 128 gives about 0.502.
            return color / 255.0f;
        }

        public static boolean isGrayscale(int color) {
            // Alpha is ignored.
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            return r == g && g == b;
        }

        public static int getRed(int color) {
            return (color >> 16) & 0xFF;
        }

        public static int getGreen(int color) {
            return (color >> 8) & 0xFF;
        }

        public static int getBlue(int color) {
            return color & 0xFF;
        }

        public static int getBrightness(int color) {
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            // The largest channel, which is the value (V) in HSV.
            return Math.max(r, Math.max(g, b));
        }

        /** Creates a color matrix which applies saturation (0 ~ grey) and brightness (1.0 ~ unchanged) */
        public static ColorMatrix createSaturationBrightnessColorMatrix(float saturation, float brightness) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation applies first and the RGB scale after it, since postConcat appends. An
            // alpha scale of 1 keeps alpha, and brightness 0.5 halves R, G and B.
            cm.setSaturation(saturation);
            ColorMatrix scale = new ColorMatrix();
            scale.setScale(brightness, brightness, brightness, 1f);
            cm.postConcat(scale);
            return cm;
        }

        /** Creates a color matrix which rotates the hue */
        public static ColorMatrix createHueShiftColorMatrix(float hueShiftDegrees) {
            ColorMatrix finalMatrix = new ColorMatrix();
            ColorMatrix temp = new ColorMatrix();
            // The steps run in order RGB to YUV, rotate, YUV to RGB, since postConcat appends.
            // Rotating about axis 0 turns the U/V chroma plane while Y stays, so hue changes but
            // luma does not.
            finalMatrix.setRGB2YUV();
            temp.setRotate(0, hueShiftDegrees);
            finalMatrix.postConcat(temp);
            temp.setYUV2RGB();
            finalMatrix.postConcat(temp);

            return finalMatrix;
        }

        /** Creates a color matrix which shifts source color hue to target color hue */
        public static ColorMatrix createHueShiftColorMatrix(int srcColor, int targetColor) {
            float sourceHue, targetHue;

            float[] colorHSV = new float[3];
            // colorToHSV gives hue in degrees 0..360, so the difference passed on ranges from -360
            // to 360.
            Color.colorToHSV(srcColor, colorHSV);
            sourceHue = colorHSV[0];

            Color.colorToHSV(targetColor, colorHSV);
            targetHue = colorHSV[0];

            return createHueShiftColorMatrix(sourceHue - targetHue);
        }

        /** Creates a color filter representing the specified matrix */
        public static ColorMatrixColorFilter createColorFilter(ColorMatrix colorMatrix) {
            return new ColorMatrixColorFilter(colorMatrix);
        }

    }


}
