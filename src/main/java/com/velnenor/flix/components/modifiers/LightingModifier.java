package com.velnenor.flix.components.modifiers;

import android.graphics.LightingColorFilter;

import com.velnenor.flix.components.Component;

/**
 * A modifier that sets a LightingColorFilter in the component's Paint object.
 * <p>
 * {@link #setDarken()} and {@link #setLighten()} with a precision of 1 use shared, precomputed
 * LightingColorFilters, whereas {@link #setMultiply(int, int)} and {@link #setAdd(int, int)} set
 * filters with an internal range of colors. The number of intermediate filters is limited by the
 * modifier's precision: the largest channel difference of the range is divided by the precision,
 * i.e. with a precision of 2 only every second step of the range gets its own filter.
 * <p>
 * If only one color should be used, both start color and end color should be set to that color
 * value.
 */
public class LightingModifier extends MultiComponentModifier {

    protected final int mPrecision;
    protected LightingColorFilter[] mLightingColorFilters;
    protected boolean mRecursive;
    /**
     * Shared by all instances and built once on first use; index 0 stays null, which means no
     * filter.
     */
    private static LightingColorFilter[] sDarkenColorFilters;
    private static LightingColorFilter[] sLightenColorFilters;

    /**
     * Creates a LightingModifier with a default precision of 1, i.e. one filter per step in the
     * color range.
     */
    public LightingModifier() {
        this(1);
    }

    /**
     * Creates a LightingModifier with the given precision.
     * <p>
     * The number of steps in a color range set with {@link #setMultiply(int, int)},
     * {@link #setAdd(int, int)} or {@link #setMultiplyAdd(int, int, int, int)} is divided by the
     * precision, so a higher precision value gives fewer LightingColorFilters.
     *
     * @param precision The step divisor of the LightingModifier filter range. If set to a value
     * less than one, it will be one.
     */
    public LightingModifier(int precision) {
        // the precision is at least one
        mPrecision = precision < 1 ? 1 : precision;
    }

    /**
     * Creates a LightingModifier with the same precision and filters as another
     * LightingModifier. This does not add/register the modifier to any component.
     *
     * @param sourceModifier A LightingModifier from which to reuse the brightness range.
     */
    public LightingModifier(LightingModifier sourceModifier) {
        mPrecision = sourceModifier.mPrecision;
        // The filter array is shared, not copied. This is harmless because setMultiplyAdd always
        // builds a new array instead of writing into the old one. mRecursive is not copied and
        // starts as false.
        mLightingColorFilters = sourceModifier.mLightingColorFilters;
    }

    /**
     * Sets whether the filter should be set on the whole component tree of each component, not
     * only on the component itself. The default is false.
     */
    public void setRecursive(boolean recursive) {
        mRecursive = recursive;
    }

    /**
     * Sets this LightingModifier to a darkening range, from no change to black.
     * <p>
     * With a precision of 1, shared precomputed darkening LightingColorFilters are used.
     */
    public LightingModifier setDarken() {
        // Only precision 1 matches the shared 256-entry tables, which hold one entry per channel
        // step. They give the same colors as setMultiply(0xffffff, 0x000000) at precision 1.
        if (mPrecision == 1) {
            // use the shared darkening LightingColorFilters
            mLightingColorFilters = getDarkenColorFilters();
            apply();
        } else {
            // To support a darkening range, we create several range instances between "no darken"
            // (Multiply = 0xffffff) and the most darkened value (Multiply = 0).
            setMultiply(0xffffff, 0x000000);
        }
        return this;
    }

    /**
     * Sets this LightingModifier to a lightening range, from no change to white.
     * <p>
     * With a precision of 1, shared precomputed lightening LightingColorFilters are used.
     */
    public LightingModifier setLighten() {
        if (mPrecision == 1) {
            // use the shared lightening LightingColorFilters
            mLightingColorFilters = getLightenColorFilters();
            apply();
        } else {
            // To support a lightening range, we create several range instances between
            // "no lighten" (Add = 0) and the brightest value (Add = 0xffffff).
            setAdd(0x000000, 0xffffff);
        }
        return this;
    }

    /**
     * Sets a constant color for Multiply.
     * 
     * @see #setMultiply(int, int)
     */
    public LightingModifier setMultiply(int mult) {
        return setMultiply(mult, mult);
    }

    /**
     * Sets a constant color for Add.
     * 
     * @see #setAdd(int, int)
     */
    public LightingModifier setAdd(int add) {
        return setAdd(add, add);
    }

    /**
     * Sets a constant color for Multiply and Add.
     * 
     * @see #setMultiplyAdd(int, int, int, int)
     */
    public LightingModifier setMultiplyAdd(int mult, int add) {
        return setMultiplyAdd(mult, add, mult, add);
    }

    /**
     * Sets up a color range with colors to be used for Multiply - see {@link LightingColorFilter}.
     * <p>
     * The color of Add will be 0 throughout the whole range.
     * 
     * @see #setMultiplyAdd(int, int, int, int)
     */
    public LightingModifier setMultiply(int startColor, int endColor) {
        return setMultiplyAdd(startColor, 0x000000, endColor, 0x000000);
    }

    /**
     * Sets up a color range with colors to be used for Add - see {@link LightingColorFilter}.
     * <p>
     * The color of Multiply will be #ffffff throughout the whole range.
     * 
     * @see #setMultiplyAdd(int, int, int, int)
     */
    public LightingModifier setAdd(int startColor, int endColor) {
        return setMultiplyAdd(0xffffff, startColor, 0xffffff, endColor);
    }

    /**
     * Sets up a color range with colors to be used for Multiply and Add - see
     * {@link LightingColorFilter}.
     * <p>
     * The color range is generated by interpolating the start and end colors. The number of
     * LightingColorFilters is the largest channel difference divided by the precision, plus one.
     * Filters that would not change anything are stored as null. The filter at the start of the
     * range is applied right away.
     */
    public LightingModifier setMultiplyAdd(int multStartColor, int addStartColor,
            int multEndColor, int addEndColor) {
        // get the interpolation start and end of the range
        final int multStartR = (multStartColor >> 16) & 0xff;
        final int multStartG = (multStartColor >> 8) & 0xff;
        final int multStartB = multStartColor & 0xff;
        final int multEndR = (multEndColor >> 16) & 0xff;
        final int multEndG = (multEndColor >> 8) & 0xff;
        final int multEndB = multEndColor & 0xff;
        final int addStartR = (addStartColor >> 16) & 0xff;
        final int addStartG = (addStartColor >> 8) & 0xff;
        final int addStartB = addStartColor & 0xff;
        final int addEndR = (addEndColor >> 16) & 0xff;
        final int addEndG = (addEndColor >> 8) & 0xff;
        final int addEndB = addEndColor & 0xff;

        // get the interpolation span of the range from start to end
        int span = Math.abs(multEndR - multStartR);
        span = Math.max(span, Math.abs(multEndG - multStartG));
        span = Math.max(span, Math.abs(multEndB - multStartB));
        span = Math.max(span, Math.abs(addEndR - addStartR));
        span = Math.max(span, Math.abs(addEndG - addStartG));
        span = Math.max(span, Math.abs(addEndB - addStartB));
        // set the span in accordance with the desired precision
        span /= mPrecision;

        // generate the colors in the range by interpolating all color channels
        mLightingColorFilters = new LightingColorFilter[span + 1];
        for (int i = 0; i <= span; i++) {
            float ratio;
            // A span of 0 means constant colors; fixing the ratio at 0 avoids dividing by zero.
            if (span > 0) {
                ratio = (float) i / span;
            } else {
                ratio = 0.0f;
            }
            // At i == span the ratio is exactly 1, so the last filter hits the end colors exactly.
            int multColor = (linear(multStartR, multEndR, ratio) << 16)
                | (linear(multStartG, multEndG, ratio) << 8)
                | linear(multStartB, multEndB, ratio);
            int addColor = (linear(addStartR, addEndR, ratio) << 16)
                | (linear(addStartG, addEndG, ratio) << 8)
                | linear(addStartB, addEndB, ratio);
            // Storing null makes apply() clear the Paint's filter instead of setting an identity
            // filter.
            if (multColor == 0xffffff && addColor == 0x000000) {
                // a filter that doesn't change anything
                mLightingColorFilters[i] = null;
            } else {
                mLightingColorFilters[i] = new LightingColorFilter(multColor, addColor);
            }
        }
        // Pushes the start of the new range to the components already attached.
        apply();
        return this;
    }

    /**
     * Rounded linear interpolation: k = 0 gives a and k = 1 gives b. Example: linear(255, 0, 0.5f)
     * = round(127.5) = 128.
     */
    protected static int linear(int a, int b, float k) {
        return Math.round(a + (b - a) * k);
    }

    @Override
    protected void onAddedTo(Component component) {
        apply();
    }

    @Override
    protected void onRemovedFrom(Component component) {
        // Always clears the filter, whichever filter was set.
        if (mRecursive) {
            clearRecursive(component);
        } else {
            component.getPaint().setColorFilter(null);
        }
    }

    private void clearRecursive(Component component) {
        if (component.getPaint() != null) {
            component.getPaint().setColorFilter(null);
        }
        final int n = component.getNbrChildren();
        for (int i = 0; i < n; i++) {
            clearRecursive(component.getChild(i));
        }
    }

    /**
     * Applies the LightingModifier using range 0.0.
     */
    public void apply() {
        apply(0.0f);
    }

    /**
     * Applies the LightingModifier using a LightingColorFilter from the range 0.0 to 1.0, where
     * 0.0 is the start of the range and 1.0 is the end. Any values outside this range will be set
     * to 0.0 or 1.0, whichever is closest.
     *
     * @param range A range between 0.0 and 1.0 - see {@link #setMultiplyAdd(int, int, int, int)}.
     */
    public void apply(float range) {
        if (mLightingColorFilters != null) {
            // get the index, while handling the end values 0 and 1 as the index edges
            final int maxIndex = mLightingColorFilters.length - 1;
            // Example: with 64 filters, range 0.5 gives round(31.5) = 32. Out-of-range input is
            // clamped below.
            int index = Math.round(maxIndex * range);
            if (index < 0) {
                index = 0;
            } else if (index > maxIndex) {
                index = maxIndex;
            }
            int nbrComponents = getNbrComponents();
            for (int componentIndex = 0; componentIndex < nbrComponents; componentIndex++) {
                Component currentComponent = this.getComponent(componentIndex);
                // Null component slots are skipped.
                if (currentComponent != null) {
                    if (mRecursive) {
                        // set the color filter for the component tree (this component included)
                        applyRecursive(currentComponent, index);
                    } else {
                        // set the color filter for this component
                        if (currentComponent.getPaint() != null) {
                            // A null entry removes any filter from this Paint.
                            currentComponent.getPaint().setColorFilter(mLightingColorFilters[index]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the whole subtree depth first and sets the same filter index on every component.
     */
    private void applyRecursive(Component component, int index) {
        // set the color filter for this component
        if (component.getPaint() != null) {
            component.getPaint().setColorFilter(mLightingColorFilters[index]);
        }
        // recursively set the color filter for all sub components
        final int n = component.getNbrChildren();
        for (int i=0; i<n; i++) {
            applyRecursive(component.getChild(i), index);
        }
    }

    /**
     * Synchronized so that concurrent first calls see one fully built table.
     */
    protected static synchronized LightingColorFilter[] getDarkenColorFilters() {
        if (sDarkenColorFilters == null) {
            LightingColorFilter[] array = new LightingColorFilter[256];
            for (int i = 1; i < 256; i++) {
                // Example: i = 128 gives cc = 127, i.e. multiply by 0x7f7f7f.
                int cc = 255 - i;
                cc = (cc << 16) | (cc << 8) | cc;
                array[i] = new LightingColorFilter(cc, 0x000000);
            }
            sDarkenColorFilters = array;
        }
        return sDarkenColorFilters;
    }

    protected static synchronized LightingColorFilter[] getLightenColorFilters() {
        if (sLightenColorFilters == null) {
            LightingColorFilter[] array = new LightingColorFilter[256];
            for (int i = 1; i < 256; i++) {
                // Example: i = 128 adds 0x808080 to every channel.
                int cc = (i << 16) | (i << 8) | i;
                array[i] = new LightingColorFilter(0xffffff, cc);
            }
            sLightenColorFilters = array;
        }
        return sLightenColorFilters;
    }

    /**
     * Sets a brightness for the component with a LightingColorFilter.
     * 
     * @param component A component holding a Paint instance (see {@link Component#getPaint()}).
     * @param brightness 0.0 for completely black, 1.0 for no change, 2.0 for completely white.
     */
    public static void setBrightness(Component component, float brightness) {
        // Within half a step (0.5/255) of 1.0 the table index would round to 0 anyway, so the
        // filter is cleared. Brightness must stay within 0.0 to 2.0, because the table index must
        // stay within 0 to 255.
        if (brightness > 1.0f + 0.5f/255) {
            component.getPaint().setColorFilter(getLightenFilter(brightness - 1.0f));
        } else if (brightness < 1.0f - 0.5f/255) {
            component.getPaint().setColorFilter(getDarkenFilter(1.0f - brightness));
        } else {
            component.getPaint().setColorFilter(null);
        }
    }

    /**
     * Gets a shared darkening LightingColorFilter.
     *
     * @param darkenRange 0.0 for no change (null filter), 0.5 for half color, 1.0 for black.
     */
    public static LightingColorFilter getDarkenFilter(final float darkenRange) {
        // Adding 0.5 before the cast rounds to nearest for non-negative input, e.g. 0.5 gives
        // index 128. Input above 1.0 or below 0.0 indexes outside the 256 entries.
        return getDarkenColorFilters()[(int)(255 * darkenRange + 0.5f)];
    }

    /**
     * Gets a shared lightening LightingColorFilter.
     *
     * @param lightenRange 0.0 for no change (null filter), 0.5 for half lightening, 1.0 for white.
     */
    public static LightingColorFilter getLightenFilter(final float lightenRange) {
        // Same rounding as getDarkenFilter; lightenRange must be within 0.0 to 1.0.
        return getLightenColorFilters()[(int)(255 * lightenRange + 0.5f)];
    }
}
