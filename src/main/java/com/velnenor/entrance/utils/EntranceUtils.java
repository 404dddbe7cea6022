package com.velnenor.entrance.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.ObjectPool;
import com.velnenor.flix.util.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Utility class for widget specific actions.
 */
public class EntranceUtils {

    private static final String SUPPORTS_ENTRANCE_METADATA_KEY = "com.velnenor.entrance.supports-navbar";
    private static final String SYSTEM_UI_PACKAGE_NAME = "com.android.systemui";

    /**
     * Holds the array from growHeapMemory so it stays reachable. Each call replaces the previous
     * array, and releaseHeapMemory drops it.
     */
    private static byte[] sAllocatedMemory;

    /**
     * Reusable three-element HSV arrays, so retrieveAccentColor does not allocate on every call.
     * Every obtained array must be handed back with recycle.
     */
    private static ObjectPool<float[]> sHsvPool = new ObjectPool<float[]>(8) {
        @Override
        protected float[] newInstance() {
            return new float[3];
        }
    };

    /**
     * Collection helpers.
     */
    public static class CollectionsUtil {
        /**
         * A null collection counts as empty, so callers can skip their own null check.
         */
        public static boolean isEmpty(Collection<?> c) {
            return c == null || c.isEmpty();
        }
    }

    /**
     * File size formatting helpers.
     */
    public static class UCUtils {
        private static final double MEGA_BYTE = 1024 * 1024;
        private static final double MINIMUM_SIZE_IN_MEGA_BYTES = 0.1;

        /**
         * Method that map byte to MegaByte length.
         *
         * @param sizeInByte Size of the media in byte
         * @return A string that represents the size of the media in MB
         */
        public static String formatFileSize(long sizeInByte) {
            // Converts with binary megabytes, e.g. 1572864 / 1048576 = 1.5, formatted as "1.5".
            // Anything below 0.1 MB, including 0 and negative sizes, is raised to 0.1 so it never
            // shows "0.0".
            double sizeInMegaByte = sizeInByte / MEGA_BYTE;
            if (sizeInMegaByte < MINIMUM_SIZE_IN_MEGA_BYTES) {
                sizeInMegaByte = MINIMUM_SIZE_IN_MEGA_BYTES;
            }
            // Uses the default locale, so the decimal separator can be a comma.
            return String.format("%.1f", sizeInMegaByte);
        }
    }

    /**
     * Determines if the navigation bar at bottom (almost end of screen) has
     * Entrance icon or not. This is used if widget should be shown bottom or
     * top. This does not mean that WE can control its visibility. If it has no,
     * we can show widget at bottom end of the screen.
     *
     * @param context The context.
     * @return If bottom navigation bar has Entrance icon.
     */
    public static boolean navigationBarHasEntrance(Context context) {
        boolean hasEntrance = false;
        PackageManager pm = context.getPackageManager();

        try {
            // Reads a boolean meta-data flag from the system UI package. A missing package,
            // missing meta-data or missing key all give false.
            ApplicationInfo appInfo = pm.getApplicationInfo(SYSTEM_UI_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                hasEntrance = appInfo.metaData.getBoolean(SUPPORTS_ENTRANCE_METADATA_KEY, false);
            }
        } catch (Exception e) {
            // Treated as having no Entrance icon.
        }
        return hasEntrance;
    }

    /**
     * Determines if the context is running on a tablet or a mobile.
     *
     * @param context The application context.
     * @return True if the cotext is running on a Tablet, false otherwise.
     */
    public static boolean isTablet(Context context) {
        // Either resource flag counts as a tablet.
        return isLargeTablet(context) || isMiniTablet(context);
    }

    /**
     * Determines if the context is running on a large tablet.
     *
     * @param context The application context.
     * @return {@code true} if the context is running on a large tablet, {@code false} otherwise
     */
    public static boolean isLargeTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Determines if the context is running on a mini tablet.
     *
     * @param context The application context.
     * @return {@code true} if the context is running on a mini tablet, {@code false} otherwise
     */
    public static boolean isMiniTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_mini_tablet);
    }

    /**
     * Determines if entrance can be added on the bottom of the screen or not.
     * Note that this assumes portrait mode. Bottom panel must not be checked
     * using this method if device is in landscape.
     *
     * @param context Context.
     * @return If Android bottom navigation bar area is visible.
     */
    public static boolean hasBottomNavigationBar(Context context) {
        // Tablets always count as having a bottom bar. Phones count only when not in landscape.
        return isTablet(context) || !isOrientationLandscape(context);
    }

    /**
     * Checks if the device has connection with the Internet
     *
     * @param context Application context
     * @return <code>true</code> if the device is connected to the Internet,
     * <code>false</code> otherwise
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline, so this returns false rather than failing.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo == null) ? false : netInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            // Asks for the Wi-Fi network whether or not it is the active one. A null manager or
            // null info gives false.
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return (networkInfo == null) ? false : networkInfo.isConnected();
    }

    /**
     * Checks if the language has been changed.
     */
    public static boolean isLanguageChanged(Context context) {
        boolean isLanguageChanged = false;
        Resources resources = context.getResources();
        // Only the language code is compared, so a country-only change such as en_US to en_GB is
        // not reported.
        String currentLanguage = resources.getConfiguration().locale.getLanguage();
        String previousLanguage = EntrancePreferences.getLanguage();
        // The first call only stores the language and reports no change. Every detected change
        // overwrites the stored value, so the same change is reported once.
        if (previousLanguage == null) {
            EntrancePreferences.setLanguage(currentLanguage);
        } else if (!previousLanguage.equals(currentLanguage)) {
            isLanguageChanged = true;
            EntrancePreferences.setLanguage(currentLanguage);
        }
        return isLanguageChanged;
    }

    /**
     * Retrieves the screen area (Rect) covered by the given view.
     *
     * @param screenshot the view whose bounds are wanted.
     * @return bounds of the view on the screen. Returns empty Rect if the view is null.
     */
    public static Rect getScreenBounds(View screenshot) {
        Rect screenBounds;
        if (screenshot != null) {
            int[] screenshotLocation = new int[2];
            // Fills [x, y] of the view's top-left corner on screen. A view at (10, 20) sized
            // 100x50 gives Rect(10, 20, 110, 70).
            screenshot.getLocationOnScreen(screenshotLocation);

            int left = screenshotLocation[0];
            int top = screenshotLocation[1];
            int right = left + screenshot.getWidth();
            int bottom = top + screenshot.getHeight();
            screenBounds = new Rect(left, top, right, bottom);
        } else {
            screenBounds = new Rect(0, 0, 0, 0);
        }
        return screenBounds;
    }

    /**
     * Creates a bitmap from a Drawable resource.
     *
     * @param res       The resources.
     * @param resId     The resource id.
     * @param maxWidth  The maximum width of the resulting bitmap.
     * @param maxHeight The maximum height of the resulting bitmap.
     * @return The bitmap containing the decoded bits.
     */
    public static Bitmap createScaledBitmap(Resources res, int resId, int maxWidth, int maxHeight) {
        Bitmap result = null;
        // A non-positive maximum returns null without decoding anything.
        if (maxHeight >= 1 && maxWidth >= 1) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size is chosen before any
            // pixel memory is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, opts);
            // Subsampling only gives a coarse reduction. The exact fit to maxWidth x maxHeight is
            // done after decoding.
            opts.inSampleSize = Utils.calculateSampleSizeToFit(opts.outWidth, opts.outHeight,
                    maxWidth, maxHeight, false);
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opts);
            // A failed decode leaves the result null.
            if (bitmap != null) {
                // Truncating to int can make the result up to one pixel smaller than the exact
                // scaled size.
                float scale = Utils.calculateScalingToFit(bitmap.getWidth(), bitmap.getHeight(),
                        maxWidth, maxHeight, false);
                int scaledWidth = (int) (bitmap.getWidth() * scale);
                int scaledHeight = (int) (bitmap.getHeight() * scale);
                result = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
        }
        return result;
    }

    /**
     * Create a button using the viewwrapper button style.
     *
     * @param scene               The scene used to load a button
     * @param buttonTextId        The button message string resource index
     * @param onClickListener     The on click listener's callback function
     * @return Complete button that can be added directly to a section
     */
    public static ViewWrapper createViewButton(Scene scene, int buttonTextId, View.OnClickListener onClickListener) {
        // Overloads without a type flag create a primary button.
        return createViewButton(scene, buttonTextId, true, onClickListener);
    }

    /**
     * Create a button using the viewwrapper button style.
     *
     * @param scene               The scene used to load a button
     * @param buttonTextId        The button message string resource index
     * @param isPrimaryButtonType If button type is primary or not. True will create a primary
     *                            button. Otherwise, secondary button is returned.
     * @param onClickListener     The on click listener's callback function
     * @return Complete button that can be added directly to a section
     */
    public static ViewWrapper createViewButton(Scene scene, int buttonTextId, boolean isPrimaryButtonType, View.OnClickListener onClickListener) {
        String buttonText = scene.getContext().getResources().getString(buttonTextId);
        return createViewButton(scene, buttonText, isPrimaryButtonType, onClickListener);
    }

    /**
     * Create a button using the viewwrapper button style.
     *
     * @param scene           The scene used to load a button
     * @param buttonText      The button message text
     * @param onClickListener The on click listener's callback function
     * @return Complete button that can be added directly to a section
     */
    public static ViewWrapper createViewButton(Scene scene, String buttonText, View.OnClickListener onClickListener) {
        return createViewButton(scene, buttonText, true, onClickListener);
    }

    /**
     * Create a button using the viewwrapper button style.
     *
     * @param scene               The scene used to load a button
     * @param buttonText          The button message text
     * @param isPrimaryButtonType If button type is primary or not. True will create a primary
     *                            button. Otherwise, secondary button is returned.
     * @param onClickListener     The on click listener's callback function
     * @return Complete button that can be used directly to a section
     */
    public static ViewWrapper createViewButton(Scene scene, String buttonText, boolean isPrimaryButtonType, View.OnClickListener onClickListener) {
        // The cast below requires the root of both button layouts to be a TextView.
        ViewWrapper button = new ViewWrapper(scene, isPrimaryButtonType ? R.layout.viewwrapper_button : R.layout.viewwrapper_button_secondary);
        TextView buttonView = (TextView) button.getView();
        // force to upper case
        buttonView.setText(buttonText.toUpperCase(Locale.getDefault()));
        // The listener is attached to the inner TextView, not to the wrapper.
        buttonView.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * Create a button using the Material style.
     *
     * @param scene            The scene used to load a button
     * @param buttonMessageRes The buttons message string resource index
     * @param isPrimary        Type of button
     * @param listener         The listener to get notified on action
     * @return Complete button that can be used directly to a section
     */
    public static MaterialRippleButton createMaterialButton(Scene scene, int buttonMessageRes, boolean isPrimary, ButtonListener listener) {
        String messageText = scene.getContext().getResources().getString(buttonMessageRes);
        return createMaterialButton(scene, messageText, isPrimary, listener);
    }

    /**
     * Create a button using the Material style.
     *
     * @param scene        The scene used to load a button
     * @param buttonText   The buttons message text
     * @param isPrimary    Type of button
     * @param buttonlistener The listener to get notified on action
     * @return Complete button that can be used directly on a section
     */
    public static MaterialRippleButton createMaterialButton(Scene scene, String buttonText, boolean isPrimary, ButtonListener buttonlistener) {
        // Primary buttons are light grey with black text and a black ripple. Secondary buttons are
        // dark grey with white text.
        if (isPrimary) {
            return createMaterialTextButton(scene, buttonText, EntranceUiUtils.BUTTON_COLOR_PRIMARY, EntranceUiUtils.BUTTON_TEXT_COLOR_PRIMARY, EntranceUiUtils.BUTTON_RIPPLE_COLOR_PRIMARY, buttonlistener);
        } else {
            return createMaterialTextButton(scene, buttonText, EntranceUiUtils.BUTTON_COLOR_SECONDARY, EntranceUiUtils.BUTTON_TEXT_COLOR_SECONDARY, EntranceUiUtils.BUTTON_RIPPLE_COLOR_SECONDARY, buttonlistener);
        }
    }

    /**
     * Create a button using the Material style.
     *
     * @param scene            The scene used to load a button
     * @param buttonTextId     The buttons message string resource index
     * @param buttonColor      Button color
     * @param buttonTextColor  Button message text color
     * @param buttonlistener The listener to get notified when clicked
     * @return Complete button that can be used directly on a section
     */
    public static MaterialRippleButton createMaterialTextButton(Scene scene, int buttonTextId, int buttonColor, int buttonTextColor, ButtonListener buttonlistener) {
        String buttonText = scene.getContext().getResources().getString(buttonTextId);
        // Overloads without a ripple color use black.
        return createMaterialTextButton(scene, buttonText, buttonColor, buttonTextColor, Color.BLACK, buttonlistener);
    }

    /**
     * Create a button using the Material style.
     *
     * @param scene          The scene used to load a button
     * @param buttonText     The buttons message text
     * @param buttonColor    Button color
     * @param buttonTextColor    Button message text color
     * @param buttonlistener The listener to get notified when clicked
     * @return Complete button that can be used directly on a section
     */
    public static MaterialRippleButton createMaterialTextButton(Scene scene, String buttonText, int buttonColor, int buttonTextColor, ButtonListener buttonlistener) {
        return createMaterialTextButton(scene, buttonText, buttonColor, buttonTextColor, Color.BLACK, buttonlistener);
    }

    /**
     * Create a button using the Material style.
     *
     * @param scene            The scene used to load a button
     * @param buttonTextId     The buttons message string resource index
     * @param buttonColor      Button color
     * @param buttonTextColor  Button message text color
     * @param rippleColor      MaterialRippleButton ripple color
     * @param buttonlistener The listener to get notified when clicked
     * @return Complete button that can be used directly on a section
     */
    public static MaterialRippleButton createMaterialTextButton(Scene scene, int buttonTextId, int buttonColor, int buttonTextColor, int rippleColor, ButtonListener buttonlistener) {
        String buttonText = scene.getContext().getResources().getString(buttonTextId);
        return createMaterialTextButton(scene, buttonText, buttonColor, buttonTextColor, rippleColor, buttonlistener);
    }

    /**
     * Create a button using the Material style.
     *
     * @param scene          The scene used to load a button
     * @param buttonText     The buttons message text
     * @param buttonColor    Button color
     * @param buttonTextColor    Button message text color
     * @param rippleColor    MaterialRippleButton ripple color
     * @param buttonlistener The listener to get notified when clicked
     * @return Complete button that can be used directly on a section
     */
    public static MaterialRippleButton createMaterialTextButton(Scene scene, String buttonText, int buttonColor, int buttonTextColor, int rippleColor, ButtonListener buttonlistener) {
        MaterialRippleButton rippleButton = new MaterialRippleButton(scene, EntranceUiUtils.adpi(EntranceUiUtils.BUTTON_WIDTH_DP), EntranceUiUtils.adpi(EntranceUiUtils.BUTTON_HEIGHT_DP), rippleColor);

        // A null listener leaves the button without a listener instead of failing.
        if (buttonlistener != null) {
            rippleButton.addButtonListener(buttonlistener);
        }

        // The text is upper-cased with the default locale, matching the ViewWrapper buttons.
        Label textComponent = new Label(scene, buttonText.toUpperCase(Locale.getDefault()), TextAppearance.BUTTON);
        rippleButton.addChild(textComponent);

        rippleButton.setBackgroundColor(buttonColor);
        textComponent.setTextColor(buttonTextColor);
        return rippleButton;
    }

    /**
     * Returns whether the device orientation is landscape or not.
     *
     * @param context The context.
     * @return True if the device orientation is landscape, false for all other orientations.
     */
    public static boolean isOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns whether the current locale uses RTL.
     *
     * @param context The context.
     * @return True, if the current locale uses RTL.
     */
    public static boolean isBidi(Context context) {
        boolean isBidi = false;
        // Layout direction is only available from API level 17. On older versions this always
        // reports left-to-right.
        if (Build.VERSION.SDK_INT >= 17) {
            isBidi = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return isBidi;
    }

    /**
     * Calculates the number of years between now and
     * the given user birth-date.
     *
     * @param userBirth the user's birth date in milliseconds.
     * @return years of age.
     */
    public static int calculateYears(long userBirth) {
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(userBirth);

        Calendar now = Calendar.getInstance();
        return getYearsBetween(before, now);
    }

    /**
     * Calculates the number of years between
     * the two given dates. Result is clipped to
     * the range [0, 100].
     *
     * @param before the earlier date.
     * @param now    is the reference time.
     * @return years between before and now.
     */
    private static int getYearsBetween(Calendar before, Calendar now) {
        // Starts from the calendar-year difference and subtracts one while the birthday has not
        // yet come this year. A year difference of 24 with today one day before the birthday gives
        // 23.
        int years = now.get(Calendar.YEAR) - before.get(Calendar.YEAR);

        //anniversary not yet reached this year
        if (now.get(Calendar.MONTH) < before.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == before.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < before.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }

        //handle birthdays in the future:
        if (years < 0) {
            years = 0;
        }
        // The upper clamp keeps the result within [0, 100].
        if (years > 100) {
            years = 100;
        }
        return years;
    }

    /**
     * @param time timestamp that whe want to know
     *             diff between today.
     * @return days between the given time and now.
     */
    public static int calculateDays(long time) {
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        return getDaysBetween(before, now);
    }

    /**
     * Calculates the number of days between
     * the two given dates. Result is clipped to
     * non-negative values.
     *
     * @param before the earlier date.
     * @param now    is the reference time.
     * @return days between before and now.
     */
    private static int getDaysBetween(Calendar before, Calendar now) {
        // Adds 365 once when now is in a later year, however many years apart, and ignores leap
        // days. Day 360 to day 5 of the next year gives 5 - 360 + 365 = 10.
        int days = now.get(Calendar.DAY_OF_YEAR) - before.get(Calendar.DAY_OF_YEAR);

        //account for the fact that year might change
        if (now.get(Calendar.YEAR) > before.get(Calendar.YEAR)) {
            days += 365;
        //also account for when the user pick the date
        //in a late year. E.g. after changing clock backwards.
        //to avoid that days is negative
        } else if(now.get(Calendar.YEAR)<before.get(Calendar.YEAR)){
            days = 0;
        }

        //handle dates in the future:
        if (days < 0) {
            days = 0;
        }
        return days;
    }

    /**
     * Retrieves the accent color from the given bitmap.
     *
     * @param bitmap the image that contains the accent color.
     * @return {@link android.graphics.Color#argb(int, int, int, int)} value which represents the accent color
     */
    public static int retrieveAccentColor(Bitmap bitmap) {
        // We ask for the bottom half of the image.
        final int color;

        if (bitmap != null) {
            // Averages only the bottom half of the bitmap: rows from height / 2 up to height, full
            // width.
            final int rawColor = ColorExtract.extractAverageColor(
                    bitmap,
                    0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());

            // This pooled array is recycled after HSVToColor and must not be kept or used
            // afterwards.
            float[] hsv = sHsvPool.obtain();
            Color.colorToHSV(rawColor, hsv);

            // Give preference (for now only hue) to "brown" colors:
            {
                // hsv[0] represents the hue component.
                // needs to be in the [0, 360) range.

                // Compute the closeness of the color in hue respect to brown (30).
                // The [0, 180] distance sounds weird, but it's because the circular space.
                final float closenessToBrown = 1f - (distanceBetweenHues(hsv[0], 30) / 180f);
                // The power function changes the perception of the closeness.
                final float power = 0.75f;
                // The 0.75 power lifts middle values. A closeness of 0.5 becomes about 0.59, while
                // 0 and 1 stay unchanged.
                final float closenessToBrownPowered = (float) Math.pow(closenessToBrown, power);

                // Currently, the part of saturation that depends on the brownnes computation
                // is a 40%.
                hsv[1] = Utils.clamp(
                        hsv[1] * 1.8f,
                        0f,
                        0.6f + 0.4f * closenessToBrownPowered);

                // Value is 40%, lowered towards 30% the closer the color is to brown.
                hsv[2] = 0.40f - 0.10f * closenessToBrownPowered;
            }

            // For hue 30 the closeness is 1, so saturation is capped at 1.0 and value becomes
            // 0.30. For hue 210 the closeness is 0, so the cap is 0.6 and value becomes 0.40.
            // Saturation is 1.8 times the average, up to that cap.
            color = Color.HSVToColor(hsv);
            sHsvPool.recycle(hsv);
        } else {
            // default color. ALMOST #2e2e2e
            color = Utils.ColorUtils.toArgb(1, 0.18f, 0.18f, 0.18f);
        }

        return color;
    }

    /**
     * With hueA in [0, 360) and hueB 30, as retrieveAccentColor calls it, the result lies in [0,
     * 180]. Hue 350 gives 30 - 350 + 360 = 40.
     */
    private static float distanceBetweenHues(final float hueA, final float hueB) {
        float difference = hueB - hueA;
        float distance = Math.abs(difference);

        // Wrap around the hue circle when the distance is 180 or more.
        if (distance < 180) {
            // Keep it as-is.
        } else if (difference <= 0) {
            distance = difference + 360;
        } else {
            distance = difference - 360;
        }

        return distance;
    }

    /**
     * Uses full brightness and saturation, with blend factors of 1.
     */
    public static ColorMatrix calculateColorMatrix(int sourceHue,
                                                   int targetColor) {
        return calculateColorMatrix(sourceHue, targetColor, 1.0f, 1.0f);
    }

    /**
     * Only the hue of targetColor is used; its saturation and value are ignored. The steps convert
     * to YUV, rotate the chroma plane by (sourceHue - target hue) degrees, scale Y by brightness
     * and U/V by saturation, then convert back. Each postConcat applies after the previous step,
     * so their order is significant.
     */
    public static ColorMatrix calculateColorMatrix(int sourceHue,
                                                   int targetColor,
                                                   float brightnessBlend,
                                                   float saturationBlend) {
        float[] hsv = new float[3];
        Color.colorToHSV(targetColor, hsv);

        ColorMatrix cm = new ColorMatrix();
        ColorMatrix tmp = new ColorMatrix();

        cm.setRGB2YUV();
        tmp.setRotate(0, sourceHue - hsv[0]);
        cm.postConcat(tmp);
        tmp.setScale(brightnessBlend, saturationBlend, saturationBlend, 1);
        cm.postConcat(tmp);
        tmp.setYUV2RGB();
        cm.postConcat(tmp);
        return cm;
    }

    public static void growHeapMemory(int length) {
        // The length must be at least 1: 0 throws on the write below, and a negative length throws
        // on allocation.
        sAllocatedMemory = new byte[length];
        // Writes to the array so it is actually touched after allocation.
        sAllocatedMemory[0] = 1;
    }

    public static void releaseHeapMemory() {
        // Drops the only reference this class holds, so the array can be collected.
        sAllocatedMemory = null;
    }
}
