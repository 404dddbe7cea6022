package com.velnenor.flix.components.util;

import android.graphics.Typeface;
import android.os.Build;

/**
 * Preferences for typeface, size and color for text-labels.
 */
public final class TextAppearance {

    /**
     * Typeface "sans-serif" with {@link Typeface#NORMAL regular} style.
     *
     * @see #TYPEFACE_MEDIUM
     * @see #TYPEFACE_LIGHT
     * @see #TYPEFACE_CONDENSED
     */
    public static final Typeface TYPEFACE_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * Typeface "sans-serif-condensed" with {@link Typeface#NORMAL regular} style.
     *
     * @see #TYPEFACE_MEDIUM
     * @see #TYPEFACE_REGULAR
     * @see #TYPEFACE_LIGHT
     */
    public static final Typeface TYPEFACE_CONDENSED =
            Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    /**
     * Typeface "sans-serif-light" with {@link Typeface#NORMAL regular} style.
     *
     * @see #TYPEFACE_MEDIUM
     * @see #TYPEFACE_REGULAR
     * @see #TYPEFACE_CONDENSED
     */
    public static final Typeface TYPEFACE_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);

    /**
     * Typeface "sans-serif-medium" with regular style, or {@link #TYPEFACE_REGULAR} with bold
     * style on API level 19 and lower.
     *
     * @see #TYPEFACE_REGULAR
     * @see #TYPEFACE_LIGHT
     * @see #TYPEFACE_CONDENSED
     */
    public static final Typeface TYPEFACE_MEDIUM = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
            Typeface.create(TYPEFACE_REGULAR, Typeface.BOLD) :
            Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Typeface {@link #TYPEFACE_LIGHT} with size 112.
     */
    public static final TextAppearance DISPLAY4 = new TextAppearance(TYPEFACE_LIGHT, 112f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 56.
     */
    public static final TextAppearance DISPLAY3 = new TextAppearance(TYPEFACE_REGULAR, 56f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 45.
     */
    public static final TextAppearance DISPLAY2 = new TextAppearance(TYPEFACE_REGULAR, 45f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 34.
     */
    public static final TextAppearance DISPLAY1 = new TextAppearance(TYPEFACE_REGULAR, 34f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 24.
     */
    public static final TextAppearance HEADLINE = new TextAppearance(TYPEFACE_REGULAR, 24f);

    /**
     * Typeface {@link #TYPEFACE_MEDIUM} with size 20.
     */
    public static final TextAppearance TITLE = new TextAppearance(TYPEFACE_MEDIUM, 20f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 16.
     */
    public static final TextAppearance SUBHEAD = new TextAppearance(TYPEFACE_REGULAR, 16f);

    /**
     * Typeface {@link #TYPEFACE_MEDIUM} with size 14.
     */
    public static final TextAppearance BODY2 = new TextAppearance(TYPEFACE_MEDIUM, 14f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 14.
     */
    public static final TextAppearance BODY1 = new TextAppearance(TYPEFACE_REGULAR, 14f);

    /**
     * Typeface {@link #TYPEFACE_REGULAR} with size 12, used for caption text.
     */
    public static final TextAppearance CAPTION = new TextAppearance(TYPEFACE_REGULAR, 12f);

    /**
     * Typeface {@link #TYPEFACE_MEDIUM} with size 14, used for menus.
     */
    public static final TextAppearance MENU = new TextAppearance(TYPEFACE_MEDIUM, 14f);

    /**
     * Typeface {@link #TYPEFACE_MEDIUM} with size 14, used for buttons.
     */
    public static final TextAppearance BUTTON = new TextAppearance(TYPEFACE_MEDIUM, 14f);

    /**
     * Typeface {@link #TYPEFACE_LIGHT} with size 28, used for titles of dialogs.
     */
    public static final TextAppearance DIALOG_TITLE = new TextAppearance(TYPEFACE_LIGHT, 28f);

    /**
     * Static fields are initialized in textual order. TYPEFACE_MEDIUM reads TYPEFACE_REGULAR, and
     * the appearance constants read the typefaces, so those declarations must stay above the ones
     * that use them.
     */
    private Typeface mTypeface;
    private float mSize;
    private int mColor;

    /**
     * Create a text appearance with white text.
     *
     * @param typeface the typeface to use.
     * @param size the text size to use.
     */
    public TextAppearance(Typeface typeface, float size) {
        this(typeface, size, 0xffffffff);
    }

    /**
     * Create a text appearance.
     *
     * @param typeface the typeface to use.
     * @param size the text size to use.
     * @param color the text color to use.
     */
    public TextAppearance(Typeface typeface, float size, int color) {
        // Nothing is validated; a null typeface or any size is stored as given.
        mTypeface = typeface;
        mSize = size;
        mColor = color;
    }

    /**
     * Copy constructor.
     * @param textAppearance the text appearance to copy from.
     */
    public TextAppearance(TextAppearance textAppearance) {
        // This copies the typeface reference and the two primitive values. Setters called later on
        // either object do not affect the other.
        mTypeface = textAppearance.mTypeface;
        mSize = textAppearance.mSize;
        mColor = textAppearance.mColor;
    }

    /**
     * Change the typeface to be used for the text.
     * @param typeface the typeface to use.
     * @return this appearance for chaining.
     * @see #getTypeface()
     * @see #TYPEFACE_REGULAR
     * @see #TYPEFACE_CONDENSED
     * @see #TYPEFACE_LIGHT
     * @see #TYPEFACE_MEDIUM
     */
    public TextAppearance setTypeface(Typeface typeface) {
        // Setters change this instance in place. The shared constants such as TITLE or BODY1 are
        // instances too, so changing one changes it for every user. Copy a constant with the copy
        // constructor before modifying it.
        mTypeface = typeface;
        return this;
    }

    /**
     * Set the text size to be used.
     * @param textSize the text size.
     * @return this appearance for chaining.
     * @see #getSize()
     */
    public TextAppearance setSize(float textSize) {
        mSize = textSize;
        return this;
    }

    /**
     * Set the color of the text.
     * @param color the text color.
     * @return this appearance for chaining.
     * @see #getColor()
     */
    public TextAppearance setColor(int color) {
        mColor = color;
        return this;
    }

    /**
     * Get the typeface used for the text.
     * @return the {@link Typeface}.
     * @see #setTypeface(Typeface)
     */
    public Typeface getTypeface() {
        return mTypeface;
    }

    /**
     * Get the text size to be used.
     * @return text size of current appearance.
     * @see #setSize(float)
     */
    public float getSize() {
        return mSize;
    }

    /**
     * Get the color of the text.
     * @return text color in current appearance.
     * @see #setColor(int)
     */
    public int getColor() {
        return mColor;
    }
}
