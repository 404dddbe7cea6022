package com.velnenor.entrance.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Utils;

import java.util.Random;

/**
 * Stores general utility methods and constants for use in the Entrance UI.
 */
public class EntranceUiUtils {

    /**
     * All UI dimensions are scaled according to a 1080 x 1920 "baseline display".
     * Dimensions with the "w" prefix are based on the width of the baseline display (1080 px), and
     * dimensions with the "h" prefix are based on the height of the baseline display (1920 px).
     * Use {@link #wp(float)}, {@link #wpi(float)}, {@link #hp(float)} and {@link #hpi(float)}
     * to convert dimensions based on the baseline display into dimensions scaled according
     * to the actual display size.
     */
    private static final float BASELINE_WIDTH = 1080;
    private static final float BASELINE_HEIGHT = 1920;

    /** Grid size, set in {@link #setDisplayScaling(Context)}. */
    public static int GRID;

    //------------------------SCALING-----------------------------
    public static final float APPS_SCALING = 0.9f;

    //------------------------COLORS------------------------------
    public static final int BLUE_HIGHLIGHT_COLOR = 0xFF42C1E5;

    public static final int COLOR_ACCENT_APP = 0xFF8EC62D;
    public static final int COLOR_ACCENT_APP_TEXT = 0xFF73C9BE;
    /**
     * Derived from COLOR_ACCENT_APP blended with opaque black when the class loads, so changing
     * the app accent also changes this button color.
     */
    public static final int COLOR_ACCENT_MORE_BUTTON =
            Utils.ColorUtils.blendArgb(COLOR_ACCENT_APP, 0xFF000000, 0.35f);
    public static final int COLOR_ACCENT_AGREE_BUTTON =
            Utils.ColorUtils.blendArgb(0xFFADC343, 0xFF000000, 0.35f);
    public static final int COLOR_ACTION_BAR = 0xFF2E5068;
    public static final int COLOR_BACKGROUND = 0xFF161819;
    public static final int COLOR_DARK_PRIMARY = 0xFF000000;
    public static final int COLOR_DARK_SECONDARY = 0xB2000000;
    public static final int COLOR_DIALOG_DEFAULT_BUTTON_TEXT = 0xFFDDDDDD;
    public static final int COLOR_DIALOG_POSITIVE_BUTTON_TEXT = 0xFFFFFFFF;
    public static final int COLOR_LIGHT_BACKGROUND = 0xFFFFFFFF;
    public static final int COLOR_LIGHT_ITEM_BACKGROUND = 0xFFE8E8E8;
    public static final int COLOR_LIGHT_PRIMARY = 0xFFFFFFFF;
    public static final int COLOR_LIGHT_SECONDARY = 0xB2FFFFFF;

    public static final int DEFAULT_PROMINENT_COLOR = 0xFF3F3F3F;
    public static final int DETAIL_IMAGE_BACKGROUND_COLOR = 0x1F000000;

    public static final int DRAWER_COLOR = 0x00000000;
    public static final int DRAWER_DIVIDER_COLOR = 0x4FFFFFFF;
    public static final int DRAWER_LINE_COLOR = 0xFF222222;

    public static final int HIGHLIGHT_COLOR = 0x4CFFFFFF;
    public static final int HIGHLIGHT_WEAK_COLOR = 0x1FFFFFFF;
    public static final int HINT_PLATE_COLOR = 0xCC464646;

    /**
     * Stored with a zero alpha byte; the opacity is kept separately in the matching _OPACITY
     * constant.
     */
    public static final int ITEM_IMAGE_BACKGROUND_COLOR = 0x1F1F1F;
    public static final float ITEM_IMAGE_BACKGROUND_OPACITY = 1.0f;
    public static final int ITEM_INFO_BACKGROUND_COLOR = 0x171717;
    public static final float ITEM_INFO_BACKGROUND_OPACITY = 0.9f;

    //------------------------BUTTONS-----------------------------
    public static final int BUTTON_COLOR_PRIMARY = 0xFFD6D7D7;
    public static final int BUTTON_COLOR_SECONDARY = 0xFF323333;
    public static final int BUTTON_HEIGHT_DP = 48;
    public static final int BUTTON_WIDTH_DP = 200;
    public static final float BUTTON_HIGHLIGHT_STRENGTH = 0.3f;
    public static final int BUTTON_RIPPLE_COLOR_PRIMARY = 0xFF000000;
    public static final int BUTTON_RIPPLE_COLOR_SECONDARY = 0x7FFFFFFF;
    public static final int BUTTON_TEXT_COLOR_PRIMARY = 0xFF000000;
    public static final int BUTTON_TEXT_COLOR_SECONDARY = 0xFFFFFFFF;

    //------------------------OPACITY-----------------------------
    public static final float DETAIL_DIALOG_OPACITY = 0.7f;
    public static final float DIALOG_OPACITY = 0.6f;
    public static final float NAVIGATION_BAR_ALPHA = 0.8f;
    public static final float STATUS_BAR_ALPHA = 0.8f;

    //------------------------PRIORITY----------------------------
    public static final int PRIO_LOW = -1;
    public static final int PRIO_TOP = 1000;

    private static Bitmap sTempBitmap;

    /**
     * Lazily creates one ImageSize.LARGE square ARGB_8888 bitmap that all callers share.
     * Synchronized so concurrent first calls create only one instance; users of the shared bitmap
     * lock on it, as addBackground does.
     */
    public static synchronized Bitmap getTempBitmap() {
        if (sTempBitmap == null) {
            sTempBitmap = Bitmap.createBitmap(
                    ImageSize.LARGE,
                    ImageSize.LARGE,
                    Bitmap.Config.ARGB_8888);
        }
        return sTempBitmap;
    }

    private static float sDisplayWidthScaling;
    private static float sDisplayHeightScaling;
    private static float sDisplayScaling;
    private static DisplayMetrics sDisplayMetrics;

    /**
     * Must run before any scaling call. Until then the factors are 0, so wp, hp and dp return 0,
     * GRID stays 0, and getDisplayPixelHeight throws NullPointerException because sDisplayMetrics
     * is null.
     */
    public static void setDisplayScaling(Context context) {
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        int screenWidth, screenHeight;

        // The real size includes system decoration areas. If the call throws, the
        // getWidth/getHeight values are used instead.
        try {
            display.getRealSize(size);

            screenWidth = size.x;
            screenHeight = size.y;
        } catch (Exception e) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // The short side is compared with 1080 and the long side with 1920, so the factors do not
        // change with orientation. For example, 1280 x 720 gives 720/1080 = 0.667 and 1280/1920 =
        // 0.667. The combined factor is the geometric mean: 1440 x 2560 gives sqrt(3686400 /
        // 2073600) = 1.333.
        sDisplayWidthScaling = Math.min(screenWidth, screenHeight) / BASELINE_WIDTH;
        sDisplayHeightScaling = Math.max(screenWidth, screenHeight) / BASELINE_HEIGHT;

        // Use proportional (average) scaling between width and height
        sDisplayScaling = (float) Math.sqrt(screenWidth * screenHeight /
                (BASELINE_WIDTH * BASELINE_HEIGHT));

        // These metrics supply the real density used by adp and asp and the pixel height in
        // getDisplayPixelHeight. They are independent of the baseline factors.
        sDisplayMetrics = new DisplayMetrics();
        display.getMetrics(sDisplayMetrics);

        // Set last because dpi reads sDisplayScaling. At scaling 1.333 this is 48 * 1.333 = 64 px.
        GRID = dpi(48f);
    }

    public static float getDisplayWidthScaling() {
        return sDisplayWidthScaling;
    }

    public static float getDisplayHeightScaling() {
        return sDisplayHeightScaling;
    }

    public static float getDisplayScaling() {
        return sDisplayScaling;
    }

    /**
     * Uses the short-side factor. A value of 100 on a 720 px wide display gives 66.7.
     */
    public static float wp(float dp) {
        return dp * sDisplayWidthScaling;
    }

    public static int wpi(float dp) {
        return Math.round(dp * sDisplayWidthScaling);
    }

    /**
     * Uses the long-side factor. A value of 100 on a 1280 px tall display gives 66.7.
     */
    public static float hp(float hp) {
        return hp * sDisplayHeightScaling;
    }

    public static int hpi(float hp) {
        return Math.round(hp * sDisplayHeightScaling);
    }

    /**
     * Scales a value given for the baseline display to the current display.
     * @param dp Value based on the baseline display.
     * @return The scaled value as a floating point value based on the current device.
     */
    public static float dp(float dp) {
        // Uses the geometric-mean factor, so the result depends on both display sides.
        return dp * sDisplayScaling;
    }

    /**
     * Scales a value given for the baseline display to the current display, rounded to integer.
     * @param dp Value based on the baseline display.
     * @return The scaled value as an integer value based on the current device.
     */
    public static int dpi(float dp) {
        return Math.round(dp * sDisplayScaling);
    }

    /**
     * Converts scaled pixels to pixels as a floating point value, from density independent pixels.
     * @param dp Density independent pixels.
     * @return the scaled pixels value as a floating point value, based on the actual
     * screen density.
     */
    public static float adp(float dp) {
        // Uses the real screen density, not the baseline. At density 3.0, 16 dp gives 48 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, sDisplayMetrics);
        return px;
    }

    /**
     * Converts scaled pixels to pixels as a floating point value, from density independent pixels.
     * @param dp Density independent pixels.
     * @return the scaled pixels value as a integer value, based on the actual
     * screen density.
     */
    public static int adpi(float dp) {
        return Math.round(adp(dp));
    }

    /**
     * Converts scaled pixels using the setting for size of text.
     * @return the scaled pixels value as a floating point value, based on the actual
     * screen density and the setting for the size of scalable pixels.
     */
    public static float asp(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, sDisplayMetrics);
        return px;
    }

    /**
     * Converts scaled pixels using the setting for size of text.
     * @return the scaled pixels value as a integer value, based on the actual
     * screen density and the setting for the size of scalable pixels.
     */
    public static float aspi(float sp) {
        // The rounded value is widened back to float, so the result is always a whole number
        // despite the float type.
        return Math.round(asp(sp));
    }

    // Select between different values, from density independent pixels to flix scaled pixels.
    // Use 0 to get "thick" values Use 0.5 (default) to get middle values
    // and 1.0 for as close to flix scaled pixels as possible.
    public static int xdpi(float dp, float t) {
        // The density end takes dp / 3, so 48 becomes 16 dp, while the baseline end takes dp
        // unchanged. The int cast truncates the blended value rather than rounding it.
        return (int) Utils.linear(adpi(dp / 3), dpi(dp), t);
    }

    public static int xdpi(float dp) {
        return xdpi(dp, 0.5f);
    }

    public static int xspi(float sp, float t) {
        // The baseline end uses dpi, so the system text size setting only affects the sp end of
        // the blend.
        return (int) Utils.linear(aspi(sp / 3), dpi(sp), t);
    }

    public static int xspi(float sp) {
        return xspi(sp, 0.5f);
    }

    /**
     * A method that takes in two numbers and returns part of the difference between them that is
     * useful if a dynamic position is required, so for instance text is centered no matter what
     * icon it is paired with.
     *
     * @param first Size of first component to align e.g. text.
     * @param second Size of second component to align after e.g an icon.
     * @return The difference between first and second multiplied by 0.1.
     */
    public static float alignText(float first, float second) {
        // With first 20 and second 60 the result is 4. It is negative when first is the larger
        // value.
        return (second - first) * 0.10f;
    }

    public static final Random RANDOM = new Random();
    /**
     * Always in 0..9999. It is public and mutable, and initRandomSeed redraws it from the same
     * shared Random.
     */
    public static int RANDOM_SEED = RANDOM.nextInt(10000);

    public static Random getRandom() {
        return RANDOM;
    }

    //---------------------INTERPOLATORS----------------------
    public static final Interpolator DECELERATE = new DecelerateInterpolator(1.5f);

    public static final Interpolator ACCELERATE = new AccelerateInterpolator(1.5f);

    public static final Interpolator ACCELERATE_DECELERATE = new AccelerateDecelerateInterpolator();

    //------------------------ANIMATION---------------------------
    public static final int DURATION_FADE_FAST = 250;

    public static final int DURATION_FADE_SLOW = 800;


    public static void setNameTree(Component component, String name) {
        setNameTree(component, name, false);
    }

    /**
     * The root is always renamed. Descendants are named through setNameTreeRecursive, each taking
     * its parent's resulting name as the prefix.
     */
    public static void setNameTree(Component component, String name, boolean addSuperNames) {
        component.setName(name);

        for (int i = 0, n = component.getNbrChildren(); i < n; i++) {
            setNameTreeRecursive(component.getChild(i), name, addSuperNames);
        }
    }

    private static void setNameTreeRecursive(Component component, String name,
            boolean addSuperNames) {
        // An unnamed component gets "<parent>.<SimpleClass>". A named component keeps its name,
        // unless addSuperNames is set, in which case it is prefixed too. Running twice with
        // addSuperNames prefixes the names a second time.
        String myName = component.getName();

        if (myName == null) {
            myName = component.getClass().getName();

            // Only the package is stripped, so a nested class keeps its "Outer$Inner" form.
            int lastDot = myName.lastIndexOf('.');

            if (lastDot != -1) {
                myName = myName.substring(lastDot + 1);
            }

            myName = name + "." + myName;
            component.setName(myName);
        } else if (addSuperNames) {
            myName = name + "." + myName;
            component.setName(myName);
        }

        for (int i = 0, n = component.getNbrChildren(); i < n; i++) {
            // The children receive this component's new name, so names build full paths such as
            // "menu.Image.Text".
            setNameTreeRecursive(component.getChild(i), myName, addSuperNames);
        }
    }

    /**
     * Fades in the specified component within the duration specified.
     *
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     */
    public static ComponentAnimation fadeIn(Component imageComponent, int duration) {
        return fadeIn(null, imageComponent, duration);
    }

    public static ComponentAnimation fadeIn(Component imageComponent, int duration, int delay) {
        return fadeIn(null, imageComponent, duration, delay);
    }

    /**
     * Fades in the specified component within the duration specified.
     *
     * @param id The id for the fade operation.
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     */
    public static ComponentAnimation fadeIn(Object id, Component imageComponent, int duration) {
        return fadeIn(id, imageComponent, duration, 0);
    }

    public static ComponentAnimation fadeIn(Object id, Component imageComponent, int duration,
            int delay) {
        return fadeTo(
                id,
                imageComponent,
                1.0f,
                duration,
                delay);
    }

    /**
     * Fades out the specified component.
     *
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     */
    public static ComponentAnimation fadeOut(Component imageComponent, int duration) {
        // With no id, the task is added under a null id, and the component is made invisible when
        // the fade ends.
        return fadeOut(null, imageComponent, duration, 0, true);
    }

    /**
     * Fades out the specified component.
     *
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     * @param delay the delay before the animation.
     * @param setInvisibleOnEnd set component invisible when the fade-out is complete, use false to
     *                          keep the component active even when the alpha is zero.
     */
    public static ComponentAnimation fadeOut(
            Component imageComponent,
            int duration,
            int delay,
            boolean setInvisibleOnEnd) {
        return fadeOut(null, imageComponent, duration, delay, setInvisibleOnEnd);
    }

    /**
     * Fades out the specified component.
     *
     * @param id The id for the fade operation.
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     */
    public static ComponentAnimation fadeOut(Object id, Component imageComponent, int duration) {
        return fadeOut(id, imageComponent, duration, 0, true);
    }

    /**
     * Fades out the specified component.
     *
     * @param id The id for the fade operation.
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     * @param delay the delay before the animation.
     */
    public static ComponentAnimation fadeOut(
            Object id,
            Component imageComponent,
            int duration,
            int delay) {
        return fadeOut(id, imageComponent, duration, delay, true);
    }

    /**
     * Fades out the specified component.
     *
     * @param id The id for the fade operation.
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     * @param delay the delay before the animation.
     * @param setInvisibleOnEnd set component invisible when the fade-out is complete, use false to
     *                          keep the component active even when the alpha is zero.
     */
    public static ComponentAnimation fadeOut(
            Object id,
            Component imageComponent,
            int duration,
            int delay,
            boolean setInvisibleOnEnd) {
        ComponentAnimation anim = new ComponentAnimation(imageComponent, duration, delay);
        // The start is always POSITIVE_INFINITY, the value fadeTo uses for visible components.
        // Fade-out has no separate case for hidden components.
        anim.setAlpha(Float.POSITIVE_INFINITY, 0);
        anim.setInvisibleOnEnd(setInvisibleOnEnd);
        // The component must already belong to a scene, since the task is registered on it through
        // getScene().
        imageComponent.getScene().addTask(id, anim);

        return anim;
    }

    /**
     * Fades out the specified component. The component is removed from the scene graph when
     * completed.
     *
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     */
    public static ComponentAnimation fadeOutRemove(Component imageComponent, int duration) {
        return fadeOutRemove(null, imageComponent, duration, 0);
    }

    /**
     * Fades out the specified component. The component is removed from the scene graph when
     * completed.
     *
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     * @param delay the delay before the animation.
     */
    public static ComponentAnimation fadeOutRemove(
            Component imageComponent,
            int duration,
            int delay) {
        return fadeOutRemove(null, imageComponent, duration, delay);
    }

    /**
     * Fades out the specified component. The component is removed from the scene graph when
     * completed.
     *
     * @param id The id for the fade operation.
     * @param imageComponent The component to apply the fade-effect to.
     * @param duration The amount of time in milliseconds that the fade will take.
     * @param delay the delay before the animation.
     */
    public static ComponentAnimation fadeOutRemove(
            Object id,
            Component imageComponent,
            int duration,
            int delay) {
        // Goes through fadeOut with setInvisibleOnEnd true, then also removes the component from
        // the scene graph when the fade ends.
        ComponentAnimation anim = fadeOut(id, imageComponent, duration, delay);
        anim.setRemoveOnEnd(true);

        return anim;
    }

    /**
     * Starts a fade to a specific alpha.
     *
     * @param component The component to animate.
     * @param alpha The new alpha value.
     * @param duration The amount of time, in milliseconds, the fade will take.
     */
    public static ComponentAnimation fadeTo(Component component, float alpha, int duration) {
        return fadeTo(null, component, alpha, duration, 0);
    }

    /**
     * Starts a fade to a specific alpha.
     *
     * @param component The component to animate.
     * @param alpha The new alpha value.
     * @param duration The amount of time, in milliseconds, the fade will take.
     * @param delay the delay before the animation.
     */
    public static ComponentAnimation fadeTo(
            Component component,
            float alpha,
            int duration,
            int delay) {
        return fadeTo(null, component, alpha, duration, delay);
    }

    /**
     * Starts a fade to a specific alpha.
     *
     * @param id The id for the fade operation.
     * @param alpha The new alpha value.
     * @param component The component to animate.
     * @param duration The amount of time, in milliseconds, the fade will take.
     */
    public static ComponentAnimation fadeTo(
            Object id,
            float alpha,
            Component component,
            int duration) {
        // The parameter order here is id, alpha, component, unlike the other overloads, which take
        // the component before the alpha.
        return fadeTo(id, component, alpha, duration, 0);
    }

    /**
     * Starts a fade to a specific alpha.
     *
     * @param id The id for the fade operation.
     * @param alpha The new alpha value.
     * @param component The component to animate.
     * @param duration The amount of time, in milliseconds, the fade will take.
     * @param delay the delay before the animation.
     */
    public static ComponentAnimation fadeTo(
            Object id,
            Component component,
            float alpha,
            int duration,
            int delay) {
        ComponentAnimation anim = new ComponentAnimation(component, duration, delay);
        // A hidden component fades explicitly from 0. A visible one passes POSITIVE_INFINITY as
        // the start value.
        anim.setAlpha(component.isVisible() ? Float.POSITIVE_INFINITY : 0, alpha);
        // Makes a hidden component visible at the start, so fadeIn works on components that
        // fadeOut left invisible.
        anim.setVisibleOnStart(true);
        component.getScene().addTask(id, anim);

        return anim;
    }

    /**
     * Loads the bitmap that is shown when an image could not be loaded.
     *
     * @param scene The scene to load the bitmap on.
     * @return The bitmap.
     */
    public static Bitmap getFailedBitmap(Scene scene) {
        // Loaded through the scene's bitmap cache, so repeated calls go through the same cache.
        return scene.getBitmapCache().load(scene.getContext().getResources(), R.drawable.loading_image);
    }

    public static Bitmap addBackground(Bitmap bitmap, float scaling, int color) {
        // The result has the source bitmap's own size.
        return addBackground(bitmap, scaling, color, bitmap.getWidth(), bitmap.getHeight());
    }

    public static Bitmap addBackground(Bitmap bitmap, float scaling, int color, Bitmap tempBitmap) {
        return addBackground(bitmap,
                scaling,
                color,
                bitmap.getWidth(),
                bitmap.getHeight(),
                tempBitmap);
    }

    public static Bitmap addBackground(Bitmap bitmap,
            float scaling,
            int color,
            int width,
            int height) {
        // Always allocates a new bitmap and leaves the source untouched. With scaling 0.8, a 100 x
        // 100 source is drawn 80 x 80 at offset 10,10. With scaling above 1 the offset is negative
        // and the edges are clipped.
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dstBitmap.eraseColor(color);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        int sw = Math.round(bitmap.getWidth() * scaling);
        int sh = Math.round(bitmap.getHeight() * scaling);
        int sx = (width - sw) / 2;
        int sy = (height - sh) / 2;

        new Canvas(dstBitmap).drawBitmap(bitmap,
                null,
                new Rect(sx, sy, sx + sw, sy + sh),
                paint);

        return dstBitmap;
    }

    public static Bitmap addBackground(
            Bitmap bitmap,
            float scaling,
            int color,
            int width,
            int height,
            Bitmap tempBitmap) {
        Bitmap dstBitmap;

        // True whenever the color's alpha byte is not 0xFF.
        boolean hasAlpha = (color & 0xff000000) != 0xff000000;
        boolean allowAlphaConfig = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ||
                bitmap.getConfig() == Bitmap.Config.ARGB_4444;

        // Falls back to a fresh allocation when the source cannot be drawn into, or when a
        // translucent color needs an alpha channel that the bitmap config cannot hold.
        if (!bitmap.isMutable() || hasAlpha && !allowAlphaConfig) {
            // Not mutable or not suitable for transparent background
            dstBitmap = addBackground(bitmap, scaling, color, width, height);
        } else {
            // Re-use bitmap for drawing, through the temp bitmap
            synchronized (tempBitmap) {
                // Copy bitmap to temp bitmap
                tempBitmap.eraseColor(0);
                // A copy is needed because the bitmap is both the source and the destination. The
                // temp bitmap must be at least width x height, or the copy is clipped.
                new Canvas(tempBitmap).drawBitmap(bitmap, 0, 0, null);

                // Scale-draw temp bitmap to reused bitmap
                bitmap.eraseColor(color);
                // Matches the reused bitmap's alpha flag to the background color, because its
                // previous state may differ.
                bitmap.setHasAlpha(hasAlpha);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

                // The scaled size comes from the bitmap itself, while the centering uses the width
                // and height arguments.
                int sw = Math.round(bitmap.getWidth() * scaling);
                int sh = Math.round(bitmap.getHeight() * scaling);
                int sx = (width - sw) / 2;
                int sy = (height - sh) / 2;

                new Canvas(bitmap).drawBitmap(tempBitmap,
                        new Rect(0, 0, width, height),
                        new Rect(sx, sy, sx + sw, sy + sh),
                        paint);

                // Returns the same instance, so the caller's bitmap is modified in place.
                dstBitmap = bitmap;
            }
        }

        return dstBitmap;
    }

    public static int getDisplayPixelHeight() {
        // Requires setDisplayScaling to have run first.
        return sDisplayMetrics.heightPixels;
    }

    /**
     * Initializes the random seed again.
     */
    public static void initRandomSeed() {
        // Draws from the shared RANDOM, so the new seed is again in 0..9999.
        RANDOM_SEED = RANDOM.nextInt(10000);
    }
}
