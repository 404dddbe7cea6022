package com.velnenor.flix.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.debug.FlixUsageWarnings;

import java.lang.reflect.Field;

/**
 * A widget that shows text.
 */
public class Label extends Component implements Component.TextComponent {

    /**
     * Shows the text using a normal font.
     *
     * @see #setTextTypefaceStyle(int)
     */
    public static final int STYLE_NORMAL = 0;

    /**
     * Shows the text using a bold font.
     *
     * @see #setTextTypefaceStyle(int)
     */
    public static final int STYLE_BOLD = 1;

    /**
     * Shows the text using an italic font.
     *
     * @see #setTextTypefaceStyle(int)
     */
    public static final int STYLE_ITALIC = 2;

    /**
     * Lets the layout show any number of lines.
     *
     * @see #setTextMaxLinesUnlimited()
     * @see #setTextMaxLines(int)
     * @see #getTextMaxLines()
     */
    public static final int MAX_LINES_UNLIMITED = 0;

    /**
     * The default text size of a new Label.
     */
    protected static final float DEFAULT_TEXT_SIZE_SP = 14f;

    /**
     * The default text color of a new Label.
     */
    protected static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * The default text typeface of a new Label.
     */
    protected static final Typeface DEFAULT_TEXT_TYPEFACE = TextAppearance.TYPEFACE_REGULAR;

    /**
     * Negative infinity works as a "not computed" sentinel because it compares equal to itself
     * with ==, which NaN does not.
     */
    protected static final float INVALID = Float.NEGATIVE_INFINITY;

    protected CharSequence mText; // Must be same instance as getText
    protected int mMaxWidth;
    /**
     * 0 means unlimited lines, and negative values are clamped to 0.
     */
    protected int mMaxLines;

    protected LinearGradient mLinearGradient;
    protected float mAscent; // Used by "simple text" rendering
    protected Layout mTextLayout; // Used by layouted text rendering
    protected Layout.Alignment mLayoutAlignment;
    protected float mLayoutLineSpacingMultiply;
    protected float mLayoutLineSpacingAdd;
    protected BoringLayout.Metrics mSavedLayoutMetrics;
    protected float mTopline;
    protected boolean mAutoRefreshLayout;
    /**
     * A value of -1 means the whole text is drawn. A value of 0 means nothing is drawn while edge
     * fading is on.
     */
    protected int mNbrCharsToDraw; // Render fewer characters than supplied; for "simple text" rendering
    protected RectF mShadowPadding; // Set by the text shadow
    protected int mTextColor; // Current text color
    protected boolean mLayoutedTextEnabled;
    protected boolean mEdgeFade;

    /**
     * Creates a new and empty label, with default text style and normal
     * layout. The layout is automatically refreshed.
     *
     * @param scene The scene to which this label belongs.
     */
    public Label(Scene scene) {
        this(scene, null, true);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     * The layout is automatically refreshed.
     *
     * @param scene The scene to which this label belongs.
     * @param text The text of the label.
     */
    public Label(Scene scene, CharSequence text) {
        this(scene, text, true);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     * The layout is automatically refreshed.
     *
     * @param scene The scene to which this label belongs.
     * @param resTextId The text resource ID of the label.
     *        @see android.content.res.Resources#getString(int)
     */
    public Label(Scene scene, int resTextId) {
        this(scene, resTextId, true);
    }

    /**
     * Creates a new and empty label, with default text style and normal
     * layout.
     *
     * @param scene The scene to which this label belongs.
     * @param autoRefreshLayout true if the layout will be automatically
     *        refreshed when updated, false if you want to calculate new
     *        layout yourself via {@link #refreshLayout()}.
     */
    public Label(Scene scene, boolean autoRefreshLayout) {
        this(scene, null, autoRefreshLayout);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     *
     * @param scene The scene to which this label belongs.
     * @param text The text of the label.
     * @param autoRefreshLayout true if the layout will be automatically
     *        refreshed when updated, false if you want to calculate new
     *        layout yourself via {@link #refreshLayout()}.
     */
    public Label(Scene scene, CharSequence text, boolean autoRefreshLayout) {
        super(scene);
        init(text, autoRefreshLayout, null);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     *
     * @param scene The scene to which this label belongs.
     * @param resTextId The text resource ID of the label.
     *        @see android.content.res.Resources#getString(int)
     * @param autoRefreshLayout true if the layout will be automatically
     *        refreshed when updated, false if you want to calculate new
     *        layout yourself via {@link #refreshLayout()}.
     */
    public Label(Scene scene, int resTextId, boolean autoRefreshLayout) {
        super(scene);
        Resources resources = scene.getContext().getResources();
        String text = resources.getString(resTextId);
        init(text, autoRefreshLayout, null);
    }

    /**
     * Creates a new and empty label, with default text style and normal
     * layout. The layout is automatically refreshed.
     *
     * @param scene The scene to which this label belongs.
     * @param textAppearance The initial text appearance.
     * @see #setTextSize(float)
     * @see #setTextColor(int)
     * @see #setTextTypeface(Typeface)
     * @see TextAppearance
     */
    public Label(Scene scene, TextAppearance textAppearance) {
        this(scene, null, textAppearance);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     * The layout is automatically refreshed.
     *
     * @param scene The scene to which this label belongs.
     * @param text The text of the label.
     * @param textAppearance The initial text appearance.
     * @see #setTextSize(float)
     * @see #setTextColor(int)
     * @see #setTextTypeface(Typeface)
     * @see TextAppearance
     */
    public Label(Scene scene, CharSequence text, TextAppearance textAppearance) {
        this(scene, text, true, textAppearance);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     * The layout is automatically refreshed.
     *
     * @param scene The scene to which this label belongs.
     * @param resTextId The text resource ID of the label.
     *        @see android.content.res.Resources#getString(int)
     * @param textAppearance The initial text appearance.
     * @see #setTextSize(float)
     * @see #setTextColor(int)
     * @see #setTextTypeface(Typeface)
     * @see TextAppearance
     */
    public Label(Scene scene, int resTextId, TextAppearance textAppearance) {
        this(scene, resTextId, true, textAppearance);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     * @param scene The scene to which this label belongs.
     * @param text The text of the label.
     * @param autoRefreshLayout true if the layout will be automatically
     *        refreshed when updated, false if you want to calculate new
     *        layout yourself via {@link #refreshLayout()}.
     * @param textAppearance The initial text appearance.
     * @see #setTextSize(float)
     * @see #setTextColor(int)
     * @see #setTextTypeface(Typeface)
     * @see TextAppearance
     */
    public Label(Scene scene, CharSequence text, boolean autoRefreshLayout, TextAppearance textAppearance) {
        super(scene);
        init(text, autoRefreshLayout, textAppearance);
    }

    /**
     * Creates a new label, with default text style and normal layout.
     *
     * @param scene The scene to which this label belongs.
     * @param resTextId The text resource ID of the label.
     *        @see android.content.res.Resources#getString(int)
     * @param autoRefreshLayout true if the layout will be automatically
     *        refreshed when updated, false if you want to calculate new
     *        layout yourself via {@link #refreshLayout()}.
     * @param textAppearance The initial text appearance.
     * @see #setTextSize(float)
     * @see #setTextColor(int)
     * @see #setTextTypeface(Typeface)
     * @see TextAppearance
     */
    public Label(Scene scene, int resTextId, boolean autoRefreshLayout, TextAppearance textAppearance) {
        super(scene);
        Resources resources = scene.getContext().getResources();
        String text = resources.getString(resTextId);
        init(text, autoRefreshLayout, textAppearance);
    }

    private void init(CharSequence text, boolean autoRefreshLayout, TextAppearance textAppearance) {
        // The paint must exist before anything else runs, because every setter below writes to
        // mPaint.
        prepareForDrawing();
        // The text is set first because autoRefreshLayout reads mText.length() and mText must not
        // be null by then.
        setText(text);
        if (textAppearance == null) {
            setTextTypeface(DEFAULT_TEXT_TYPEFACE);
            if (hasContext()) {
                setTextSizeSp(DEFAULT_TEXT_SIZE_SP);
            } else {
                // Without a context the default size is taken as twice the number in pixels, so 14
                // becomes 28 px.
                setTextSize(DEFAULT_TEXT_SIZE_SP * 2);
            }
            setTextColor(DEFAULT_TEXT_COLOR);
        } else {
            setTextTypeface(textAppearance.getTypeface());
            if (hasContext()) {
                setTextSizeSp(textAppearance.getSize());
            } else {
                setTextSize(textAppearance.getSize() * 2);
            }
            setTextColor(textAppearance.getColor());
        }
        // mMaxLines starts at 0, which means unlimited, so this call is needed to make a single
        // line the default. Passing 1 does not turn on layouted text.
        setTextMaxLines(1);
        setTextEdgeFade(true);
        setLayoutAlignment(Layout.Alignment.ALIGN_NORMAL);
        setLayoutLineSpacing(1, 0);
        mTopline = INVALID;
        // Auto refresh is turned on last, so the setters above skip refreshing and the layout is
        // computed only once, here.
        if (autoRefreshLayout) {
            setAutoRefreshLayout(true);
        }
    }

    /**
     * Allows the label to automatically refresh the text layout, or not.
     * @param enabled true if the label should automatically refresh the text
     *        layout when data is updated, false if you want to calculate
     *        new layout yourself via {@link #refreshLayout()}.
     * @see #refreshLayout()
     */
    public void setAutoRefreshLayout(boolean enabled) {
        // A refresh happens only on the switch from off to on. Turning it on when it is already on
        // does nothing.
        if (enabled && !mAutoRefreshLayout) {
            refreshLayout();
        }
        mAutoRefreshLayout = enabled;
    }

    /**
     * Sets the text that will be shown by the label. If it's already
     * set to the same text, nothing will happen.
     *
     * @param text The text that will be shown by the label.
     *        If this is null, the label will be emptied.
     */
    public void setText(CharSequence text) {
        // Null and empty text are both stored as "", so mText is never null.
        if(text == null || text.length() == 0) {
            mText = "";
            mTextLayout = null;
            mSavedLayoutMetrics = null;
            autoRefreshLayout();
        } else if (!text.equals(mText)) {
            mText = text;
            // Any CharSequence other than a String switches to layouted rendering for good.
            // Setting a String afterwards does not switch it back.
            if (!(text instanceof String)) {
                setLayoutedTextEnabled(true);
            }
            autoRefreshLayout();
        }
    }

    /**
     * Sets the text, by referencing a string resource.
     * If it's already set to the same text, nothing will happen.
     *
     * @param resTextId The text resource ID.
     *        @see android.content.res.Resources#getString(int)
     */
    public void setText(int resTextId) {
        assertContext();
        try {
            setText(mScene.getContext().getResources().getString(resTextId));
        } catch (Resources.NotFoundException e) {
            // Most likely caused by the integer being handed from setText(CharSequence)
            // due to ambiguity in the method overloading resolution.
            FlixUsageWarnings.ComponentWarnings.integerProvidedToResourceId(this, resTextId);
            // The exception is rethrown after the warning is logged, so the caller still sees the
            // failure.
            throw e;
        }
    }

    @Override
    public CharSequence getText() {
        return mText;
    }

    /**
     * @return true if the label is showing non-empty text, false otherwise.
     */
    public boolean hasText() {
        return mText.length() != 0;
    }

    /**
     * Returns the current text as a string. This is a convenience method that
     * is equivalent to calling toString() on the object that is returned from
     * {@link #getText()}.
     *
     * @return The current text as a string.
     * @see #getText()
     */
    public String getTextString() {
        return mText.toString();
    }

    /**
     * Sets the text size.
     *
     * @param size The text size, in pixels.
     */
    public void setTextSize(float size) {
        // Nothing is refreshed when the size in pixels is unchanged.
        if (size != mPaint.getTextSize()) {
            mPaint.setTextSize(size);
            autoRefreshLayout();
        }
    }

    /**
     * Sets the text size.
     *
     * @param size The text size, in density-independent pixels (dp).
     */
    public void setTextSizeDp(float size) {
        assertContext();
        DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /**
     * Sets the text size.
     *
     * @param size The text size, in scalable pixels (sp).
     */
    public void setTextSizeSp(float size) {
        assertContext();
        DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
    }

    /**
     * Sets the text size, using a dimension resource ID.
     *
     * @param resId The dimension resource ID of the text size.
     */
    public void setTextSizeDimen(int resId) {
        assertContext();
        Resources resources = mScene.getContext().getResources();
        setTextSize(resources.getDimension(resId));
    }

    /**
     * @return The current text size, in pixels.
     */
    public float getTextSize() {
        return mPaint.getTextSize();
    }

    /**
     * Sets the text color of the label. The default text color is white.
     *
     * @param argb The ARGB color value.
     */
    public void setTextColor(int argb) {
        // The colour is also kept in mTextColor because edge fading can change the paint colour to
        // white. Changing the colour does not trigger a layout refresh.
        mTextColor = argb;
        mPaint.setColor(argb);
    }

    /**
     * @return The current ARGB text color value.
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Sets the max allowed width that the text may use.
     * If it's larger than the max width, the text will be clipped.
     *
     * @param pixels The maximum text width, in pixels.
     *        Zero or negative value means "unlimited".
     * @see #setTextMaxLines(int)
     */
    public void setTextMaxWidth(float pixels) {
        // Rounds up to whole pixels, so 120.2 becomes 121. A value of 0 or less means no limit.
        int intPixels = (int) Math.ceil(pixels);
        if (intPixels != mMaxWidth) {
            mMaxWidth = intPixels;
            autoRefreshLayout();
        }
    }

    /**
     * @return The current maximum width, in pixels.
     * @see #setTextMaxWidth(float)
     */
    public int getTextMaxWidth() {
        return mMaxWidth;
    }

    /**
     * Limits the maximum number of lines that the text may use.
     * If this is more than one line, spanned texts are supported.
     * Calling with a negative number means unrestricted amount of lines.
     * The default value is 1.
     *
     * @param nbrLines The maximum number of lines.
     * @see #MAX_LINES_UNLIMITED
     * @see #setTextMaxLinesUnlimited()
     * @see #getTextMaxLines()
     * @see #setTextMaxWidth(float)
     */
    public void setTextMaxLines(int nbrLines) {
        if (nbrLines < 0) {
            nbrLines = 0;
        }
        if (nbrLines != mMaxLines) {
            mMaxLines = nbrLines;
            // Any value other than 1, including unlimited, turns on layouted text. Going back to 1
            // does not turn it off.
            if (nbrLines != 1) {
                setLayoutedTextEnabled(true);
            }
            autoRefreshLayout();
        }
    }

    /**
     * Calling this will draw as many lines as it needs.
     * This is equivalent to calling {@code setTextMaxLines(MAX_LINES_UNLIMITED)}.
     *
     * @see #MAX_LINES_UNLIMITED
     * @see #setTextMaxLines(int)
     * @see #getTextMaxLines()
     */
    public void setTextMaxLinesUnlimited() {
        setTextMaxLines(MAX_LINES_UNLIMITED);
    }

    /**
     * @return The current text max lines.
     * @see #setTextMaxLinesUnlimited()
     * @see #setTextMaxLines(int)
     */
    public int getTextMaxLines() {
        return mMaxLines;
    }

    /**
     * Sets the text typeface and style in the same call. Calling this with
     * the style set to {@link Typeface#NORMAL} will only keep the raw
     * Typeface's style and the fake bold/italic flags will NOT be applied.
     *
     * @param typeface The typeface to be used to render the text.
     * @param style The style (see {@link Typeface#NORMAL}, {@link Typeface#BOLD})
     * to apply to the text typeface.
     * @see #setTextTypefaceStyle(int)
     */
    public void setTextTypeface(Typeface typeface, int style) {
        boolean fakeBold = (style & Typeface.BOLD) != 0;
        boolean fakeItalic = (style & Typeface.ITALIC) != 0;
        Typeface typefaceToSet;
        if (typeface != null) {
            typefaceToSet = Typeface.create(typeface, style);
            int typefaceStyle = typefaceToSet != null ? typefaceToSet.getStyle() : Typeface.NORMAL;
            // Fake bold or italic is applied only when the style asks for it and the created
            // typeface does not already provide it.
            fakeBold = fakeBold & ((typefaceStyle & Typeface.BOLD) == 0);
            fakeItalic = fakeItalic & ((typefaceStyle & Typeface.ITALIC) == 0);
        } else {
            // With a null typeface the fake flags stay exactly as the style requested.
            typefaceToSet = Typeface.defaultFromStyle(style);
        }

        mPaint.setFakeBoldText(fakeBold);
        // A skew of -0.25 slants the glyphs to the right as a fake italic.
        mPaint.setTextSkewX(fakeItalic ? -0.25f : 0f);
        setTextTypeface(typefaceToSet);
    }

    /**
     * Sets the paint's typeface object. If the typeface object is set to
     * null, the default typeface will be used.
     *
     * @param typeface The typeface to be used to render the text.
     * @see #getTextTypeface()
     * @see #setTextTypefaceStyle(int)
     */
    public void setTextTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        autoRefreshLayout();
    }

    /**
     * @return The current text typeface, may be null.
     * @see #setTextTypeface(Typeface)
     * @see #setTextTypefaceStyle(int)
     */
    public Typeface getTextTypeface() {
        return mPaint.getTypeface();
    }

    /**
     * Sets the paint's style flags. Calling this with {@link Typeface#NORMAL}
     * will only keep the raw Typeface's style and the fake bold/italic
     * flags are NOT applied.
     *
     * @param style The style (see {@link #STYLE_NORMAL}, {@link #STYLE_BOLD},
     * {@link #STYLE_ITALIC}) to apply to the text typeface.
     * @see #setTextTypeface(Typeface)
     * @see #setTextTypeface(Typeface, int)
     */
    public void setTextTypefaceStyle(int style) {
        Typeface typeface = getTextTypeface();
        setTextTypeface(typeface, style);
    }

    /**
     * @return The current Typeface paint flags.
     * @see #getTextTypeface()
     * @see #setTextTypeface(Typeface)
     * @see #setTextTypeface(Typeface, int)
     * @see #setTextTypefaceStyle(int)
     */
    public int getTextTypefaceStyle() {
        return getTextTypeface().getStyle();
    }

    /**
     * Enables or disables subpixel rendering.
     *
     * @param enable true to enable, false to disable.
     * @see #isTextSubpixelRendering()
     */
    public void setTextSubpixelRendering(boolean enable) {
        mPaint.setSubpixelText(enable);
    }

    /**
     * @return true if subpixel rendering is enabled, false otherwise.
     */
    public boolean isTextSubpixelRendering() {
        return mPaint.isSubpixelText();
    }

    /**
     * Scales the text more or less horizontally.
     *
     * @param scaling A multiplicative value for the width of the text.
     *        1.0 (default) means no scaling, > 1.0 means scaling more,
     *        < 1.0 means scaling less.
     * @see #getTextWidthScaling()
     */
    public void setTextWidthScaling(float scaling) {
        mPaint.setTextScaleX(scaling);
        autoRefreshLayout();
    }

    /**
     * Enables or disables rendering the text through a text layout instead
     * of drawing a plain string.
     *
     * @param enabled true to render the text through a layout, false to
     *        draw it as a plain string and drop the current layout.
     */
    public void setLayoutedTextEnabled(boolean enabled) {
        mLayoutedTextEnabled = enabled;
        if (enabled) {
            // Simple text edge fading may have set the paint color to white,
            // so re-apply the text color.
            mPaint.setColor(mTextColor);
        } else {
            mTextLayout = null;
            mSavedLayoutMetrics = null;
        }
    }

    /**
     * Sets the layout alignment. Only works when layouted text is used,
     * i.e. when you call {@link #setTextMaxLines(int)} with an amount
     * of lines that's more than one or setLayoutedTextEnabled(true).
     *
     * @param alignment The alignment.
     * @see android.text.Layout.Alignment#ALIGN_NORMAL
     * @see android.text.Layout.Alignment#ALIGN_CENTER
     * @see android.text.Layout.Alignment#ALIGN_OPPOSITE
     * @see #setTextMaxLines(int)
     */
    public void setLayoutAlignment(Layout.Alignment alignment) {
        mLayoutAlignment = alignment;
        autoRefreshLayout();
    }

    /**
     * Sets the line spacing. This is the space between lines, added after
     * a line break. Only works when layouted text is used, i.e. when
     * you call {@link #setTextMaxLines(int)} with an amount of lines
     * that's more than one or setLayoutedTextEnabled(true).
     * The final height is {@code add + multiplier * (fontHeight + lineGap)}.
     *
     * @param multiplier The value by which each line height will be multiplied
     *        to get its actual height.
     * @param add The amount of pixels that will be added to the
     *        line height after multiplying to get the final height.
     * @see #setTextMaxLines(int)
     */
    public void setLayoutLineSpacing(float multiplier, float add) {
        mLayoutLineSpacingMultiply = multiplier;
        mLayoutLineSpacingAdd = add;
        autoRefreshLayout();
    }

    /**
     * Changes to using a stroke paint to create a text with an outline.
     *
     * @param lineWidth The line width, equal to the strength of the outline.
     * @param colorArgb The ARGB color value of the outline.
     */
    public void setTextToOutline(float lineWidth, int colorArgb) {
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the glyph outline, so doubling the width leaves lineWidth outside
        // the glyph. A lineWidth of 3 gives a 6 px stroke with 3 px outside.
        mPaint.setStrokeWidth(2 * lineWidth);
        setTextColor(colorArgb);
    }

    /**
     * Adds a drop shadow behind the text.
     *
     * @param radius The blur radius of the shadow.
     * @param dx The distance that the shadow will be moved horizontally.
     * @param dy The distance that the shadow will be moved vertically.
     */
    public void setTextShadow(float radius, float dx, float dy) {
        this.setTextShadow(radius, dx, dy, 0xFF000000);
    }

    /**
     * Adds a drop shadow behind the text.
     *
     * @param radius The blur radius of the shadow.
     * @param dx The distance that the shadow will be moved horizontally.
     * @param dy The distance that the shadow will be moved vertically.
     * @param color The ARGB color value of the shadow.
     */
    public void setTextShadow(float radius, float dx, float dy, int color) {

        // Android removes the shadow layer when the radius is 0, so the radius is clamped to a
        // tiny positive value to keep a hard-edged shadow.
        if (radius < 0.00001f) {
            radius = 0.00001f;
        }

        mPaint.setShadowLayer(radius, dx, dy, color);

        if (mShadowPadding == null) {
            mShadowPadding = new RectF();
        }
        // Padding is half the radius, shifted by the offset and never negative. For example,
        // radius 4 with dx 1 and dy 3 gives a border of 2, so left is 1, top is 0, right is 3 and
        // bottom is 5.
        final float border = radius * 0.5f;
        mShadowPadding.set(
            border - dx > 0 ? border - dx : 0,
            border - dy > 0 ? border - dy : 0,
            border + dx > 0 ? border + dx : 0,
            border + dy > 0 ? border + dy : 0
        );
        autoRefreshLayout();
    }

    /**
     * Adds or removes a fading effect at the clipped edge of the text.
     *
     * @param fade If the edges should fade or not.
     */
    public void setTextEdgeFade(boolean fade) {
        mEdgeFade = fade;
        autoRefreshLayout();
    }

    /**
     * @return The current text horizontal scaling.
     * @see #setTextWidthScaling(float)
     */
    public float getTextWidthScaling() {
        return mPaint.getTextScaleX();
    }

    /**
     * @return The y coordinate where the text baseline is located.
     */
    public float getBaselinePixels() {
        // Ascent is negative, so negating it gives the distance from the top of the label down to
        // the baseline.
        return -mPaint.ascent();
    }

    /**
     * @return The vertical baseline position where the text's baseline is located,
     *         expressed as a fraction of the component's height.
     */
    public float getBaselinePivot() {
        // With a height of 0 this returns infinity or NaN.
        return getBaselinePixels() / getHeight();
    }

    /**
     * @return The extent below the baseline to the end of the regular font.
     */
    public float getDescentPixels() {
        return mPaint.descent();
    }

    /**
     * @return The y coordinate where the text centerline is located.
     */
    public float getCenterlinePixels() {
        return (getToplinePixels() + getBaselinePixels()) * 0.5f;
    }

    /**
     * @return The vertical position of the center line of the text, expressed
     *         as a fraction of the component's height.
     */
    public float getCenterlinePivot() {
        return getCenterlinePixels() / getHeight();
    }

    /**
     * @return The y coordinate where the text topline is located.
     */
    public float getToplinePixels() {
        if (mTopline == INVALID) {
            Rect withAscender = new Rect();
            // The first string has marks above the capital letters and the second does not. The
            // difference between their top edges is what gets cached as the topline.
            mPaint.getTextBounds("ÅÄỲÝỸĴ", 0, 6, withAscender);
            Rect withoutAscender = new Rect();
            mPaint.getTextBounds("AYJ", 0, 3, withoutAscender);
            mTopline = withoutAscender.top - withAscender.top;
        }
        return mTopline;
    }

    /**
     * @return The vertical topline position where the text's topline is located,
     *         expressed as a fraction of the component's height.
     */
    public float getToplinePivot() {
        return getToplinePixels() / getHeight();
    }

    protected void autoRefreshLayout() {
        if(mAutoRefreshLayout) {
            refreshLayout();
        } else {
            // If the old mNbrCharsToDraw is larger than the real length,
            // it will throw a StringIndexOutOfBoundsException if drawn before
            if (mNbrCharsToDraw >= mText.length()) {
                mNbrCharsToDraw = -1;
            }
        }
    }

    /**
     * Refreshes the text layout, recalculating the size of the label and other
     * paint-related settings. This does not need to be called except after you
     * have called {@link #setAutoRefreshLayout(boolean)} to disable auto-refresh.
     *
     * @see #setAutoRefreshLayout(boolean)
     */
    public void refreshLayout() {
        // The paint may have changed, so the cached topline is recomputed on next use.
        mTopline = INVALID;
        if (mText.length() == 0) {
            // Empty text still gets one line of height, with a width of 0.
            setSize(0, calculateHeight());
        } else if (mLayoutedTextEnabled) {
            refreshLayoutedText();
        } else {
            refreshSimpleText();
        }
    }

    /**
     * This handles single-line plain string text.
     * @see #refreshLayoutedText()
     */
    protected void refreshSimpleText() {
        mNbrCharsToDraw = -1;
        float newWidth = mMaxWidth;

        if (mMaxWidth > 0) {
            // Restrict size.
            int nbrChars = mPaint.breakText((String) mText, true, mMaxWidth, null);
            if (nbrChars < mText.length()) {
                // We are going to restrict the text, apply gradient if needed.
                mNbrCharsToDraw = nbrChars;
                if (mEdgeFade) {
                    // Sets the paint to opaque white so the gradient shader alone decides the
                    // colour and alpha of the text. The real colour is kept in mTextColor and put
                    // back once the fade is no longer needed.
                    mPaint.setColor(0xFFFFFFFF);
                    if (isRtl(mText)) {
                        // For right-to-left text the fade sits at the start instead, across the
                        // first text-size pixels.
                        mLinearGradient = new LinearGradient(
                            0, 0, getTextSize(), 0,
                            mTextColor & 0x00FFFFFF, mTextColor,
                            Shader.TileMode.CLAMP
                        );
                    } else {
                        // Fades over the last text-size pixels before mMaxWidth, going from the
                        // full text colour to the same colour with alpha 0. For example, a
                        // maxWidth of 200 and a text size of 28 fade from x=172 to x=200.
                        mLinearGradient = new LinearGradient(
                            mMaxWidth - getTextSize(), 0, mMaxWidth, 0,
                            mTextColor, mTextColor & 0x00FFFFFF,
                            Shader.TileMode.CLAMP
                        );
                    }
                }
            }
        }

        if (mNbrCharsToDraw == -1) {
            newWidth = mPaint.measureText((String) mText);
            if (mLinearGradient != null) {
                // We don't need this gradient, since the text fits.
                mLinearGradient = null;
                mPaint.setColor(mTextColor);
            }
        }

        mAscent = mPaint.ascent();
        // Spacing example: a height of 20 with multiplier 1.5 and add 2 gives 20*1.5+2+0.5 = 32.5,
        // truncated to 32.
        int newHeight = Math.round(mPaint.descent() - mAscent);
        if (mLayoutLineSpacingMultiply != 1 || mLayoutLineSpacingAdd != 0) {
            newHeight = (int) (newHeight * mLayoutLineSpacingMultiply + mLayoutLineSpacingAdd + 0.5f);
        }
        setSize(newWidth, newHeight);
    }

    /**
     * @see #refreshSimpleText()
     */
    protected void refreshLayoutedText() {
        boolean needsFading = false;
        int maxWidth;
        // This is the width of the widest line without wrapping, rounded up to whole pixels.
        int desiredWidth = (int)Math.ceil(Layout.getDesiredWidth(mText, (TextPaint)mPaint));
        // With a single line the layout width is the full desired width, so the text never wraps.
        // Clipping and fading come from the label size instead.
        if (mMaxLines == 1) {
            maxWidth = desiredWidth;
        } else {
            maxWidth = mMaxWidth > 0 ? mMaxWidth : desiredWidth;
        }
        if (mText instanceof Spannable) {
            mTextLayout = new DynamicLayout(
                    mText,
                    (TextPaint)mPaint,
                    maxWidth,
                    mLayoutAlignment,
                    mLayoutLineSpacingMultiply,
                    mLayoutLineSpacingAdd,
                    false) {
                @Override
                public int getLineCount() {
                    // Whenever a line limit is set, the line count reported is capped at mMaxLines,
                    // so drawing and height stop at that many lines.
                    return Label.this.mMaxLines > 0
                            ? Math.min(Label.this.mMaxLines, super.getLineCount())
                            : super.getLineCount();
                }
            };
            float newWidth = desiredWidth;
            // Width is capped at mMaxWidth, and the capped text is marked for fading.
            if (mMaxWidth > 0 && desiredWidth > mMaxWidth) {
                newWidth = mMaxWidth;
                needsFading = true;
            }
            setSize(newWidth, mTextLayout.getHeight());
        } else {
            BoringLayout.Metrics metrics = getLayoutMetrics();
            // Takes the wrapping path when more than one line is allowed and the text is either
            // not boring or wider than mMaxWidth. With unlimited lines and mMaxWidth at 0, any
            // text with a width above 0 ends up here.
            if (mMaxLines != 1 && (metrics == null || metrics.width > mMaxWidth)) {
                // Multiline or doesn't fit
                Layout.Alignment bidiAlignment = mLayoutAlignment;
                // Alignment is adjusted for direction only when a context is available.
                if (mScene != null && mScene.getContext() != null) {
                    bidiAlignment = getBiDiAlignment(mScene.getContext(),
                            mLayoutAlignment, mText);
                }
                mTextLayout = new StaticLayout(
                        mText,
                        (TextPaint) mPaint,
                        maxWidth,
                        bidiAlignment,
                        mLayoutLineSpacingMultiply,
                        mLayoutLineSpacingAdd,
                        false);

                // Measure the widest of the visible lines.
                float newWidth = 0;
                int nbrLines = mTextLayout.getLineCount();
                if (mMaxLines > 0 && mMaxLines < nbrLines) {
                    nbrLines = mMaxLines;
                }
                for (int i = 0; i < nbrLines; i++) {
                    float x = mTextLayout.getLineMax(i);
                    if (x > newWidth) {
                        newWidth = x;
                    }
                }

                newWidth = (float) Math.ceil(newWidth);
                // Rebuilds the layout at the width of the widest visible line, so that alignment
                // is worked out inside the label's final width rather than inside maxWidth. For
                // example, a maxWidth of 300 and a widest line of 212.4 give a layout 213 pixels
                // wide.
                mTextLayout = new StaticLayout(mText, (TextPaint)mPaint, (int)newWidth,
                        bidiAlignment,
                        mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd, false);

                if (mMaxLines > 0) {
                    setStaticLayoutMaxLines((StaticLayout) mTextLayout, mMaxLines);
                }
                setSize(newWidth, mTextLayout.getHeight());
            } else {
                if (metrics == null) {
                    // isBoring gave no metrics; build them from the paint.
                    metrics = new BoringLayout.Metrics();
                    metrics.width = desiredWidth;
                    // Rounds the negative ascent up toward zero, so an ascent of -21.3 becomes
                    // -21.
                    metrics.ascent = (int) Math.ceil(mPaint.ascent());
                    metrics.descent = (int) Math.ceil(mPaint.descent());
                }
                // Reuses the existing BoringLayout instance instead of allocating a new one.
                if (mTextLayout instanceof BoringLayout) {
                    mTextLayout = ((BoringLayout) mTextLayout).replaceOrMake(
                        mText,
                        (TextPaint)mPaint,
                        maxWidth,
                        Layout.Alignment.ALIGN_NORMAL,
                        mLayoutLineSpacingMultiply,
                        mLayoutLineSpacingAdd,
                        metrics,
                        false);
                } else {
                    mTextLayout = BoringLayout.make(
                        mText,
                        (TextPaint)mPaint,
                        maxWidth,
                        Layout.Alignment.ALIGN_NORMAL,
                        mLayoutLineSpacingMultiply,
                        mLayoutLineSpacingAdd,
                        metrics,
                        false);
                }
                // Width is measured against mMaxWidth only when it is positive, since 0 or less
                // means no limit.
                if (mMaxWidth > 0 && metrics.width > mMaxWidth) {
                    // The single line is wider than the max width.
                    needsFading = true;
                }
                setSize(metrics.width, mTextLayout.getHeight());
            }
        }
        if (mEdgeFade && needsFading) {
            final int textColor = getTextColor();
            if (isRtl(mText)) {
                mLinearGradient = new LinearGradient(
                        0, 0, getTextSize(), 0,
                        textColor & 0x00FFFFFF, textColor,
                        Shader.TileMode.CLAMP);
            } else {
                mLinearGradient = new LinearGradient(
                        mMaxWidth - getTextSize(), 0, mMaxWidth, 0,
                        textColor, textColor & 0x00FFFFFF,
                        Shader.TileMode.CLAMP);
            }
            if (mText.length() == 0) {
                mTextLayout = null;
            }
        } else {
            mLinearGradient = null;
        }
    }

    /**
     * Calculate the best size for the label, based on the current text
     * and paint flags.
     *
     * @return a height for the label
     */
    public int calculateHeight() {
        // This uses ceil, while refreshSimpleText uses round on the same font height, so the two
        // can differ by one pixel.
        int newHeight = (int) Math.ceil(mPaint.descent() - mPaint.ascent());
        if (mLayoutLineSpacingMultiply != 1 || mLayoutLineSpacingAdd != 0) {
            newHeight = (int) (newHeight * mLayoutLineSpacingMultiply + mLayoutLineSpacingAdd + 0.5f);
        }
        return newHeight;
    }

    /**
     * Clears the metrics object so it can be reused. isBoring returns null for text that is not
     * boring, and storing that null means the next call allocates a fresh object.
     */
    private BoringLayout.Metrics getLayoutMetrics() {
        // Reset the reused metrics before isBoring fills them in.
        if (mSavedLayoutMetrics != null) {
            mSavedLayoutMetrics.top = 0;
            mSavedLayoutMetrics.ascent = 0;
            mSavedLayoutMetrics.descent = 0;
            mSavedLayoutMetrics.bottom = 0;
        }

        BoringLayout.Metrics metrics = BoringLayout.isBoring(
                mText,
                (TextPaint)mPaint,
                mSavedLayoutMetrics);

        mSavedLayoutMetrics = metrics;
        return metrics;
    }

    private static Field sFieldLineCount;

    private static void setStaticLayoutMaxLines(StaticLayout layout, int maxLines) {
        if (sFieldLineCount == null) {
            try {
                // Reads the private line count field of StaticLayout through reflection and caches
                // it in a static field. If the field does not exist, the lookup is tried again on
                // every call and the line limit is silently not applied.
                sFieldLineCount = StaticLayout.class.getDeclaredField("mLineCount");
                sFieldLineCount.setAccessible(true);
            } catch (NoSuchFieldException ignore) {
                // Do nothing
            }
        }

        if (sFieldLineCount != null) {
            try {
                // Takes the minimum so the stored line count can be lowered but never raised above
                // the number of lines the layout actually built.
                sFieldLineCount.setInt(layout, Math.min(layout.getLineCount(), maxLines));
            } catch (IllegalArgumentException ignore) {
                // Do nothing
            } catch (IllegalAccessException ignore2) {
                // Do nothing
            }
        }
    }

    @Override
    public void prepareForDrawing() {
        if (mPaint == null) {
            // The anti-alias and bitmap filter flags are only set from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setPaint(new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG));
            } else {
                setPaint(new TextPaint());
            }
        }
    }

    /**
     * Adjusts Layout.Alignment.ALIGN_NORMAL and Layout.Alignment.ALIGN_OPPOSITE
     * based on whether the context is using layout direction RTL vs LTR and the
     * value of isRtl(text)
     */
    private static Layout.Alignment getBiDiAlignment(Context context,
            Layout.Alignment originalAlignment, CharSequence text) {
        Layout.Alignment alignment = originalAlignment;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean contextIsRtl = context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
            boolean textIsRtl = isRtl(text);
            // Swaps NORMAL and OPPOSITE only when the direction of the context differs from the
            // direction of the text. CENTER is never changed, and before API 17 the alignment is
            // always returned as given.
            if (contextIsRtl != textIsRtl) {
                if (originalAlignment == Layout.Alignment.ALIGN_NORMAL) {
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                } else if (originalAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                }
            }
        }
        return alignment;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Empty text draws nothing, whatever layout state is left over.
        if (this.mText.length() == 0) {
            return;
        }

        if (mTextLayout != null) {
            if (mEdgeFade && (mTextLayout instanceof BoringLayout)) {
                // Only apply fade to BoringLayout
                Shader originalShader = mPaint.getShader();
                mPaint.setShader(mLinearGradient);
                mTextLayout.draw(canvas);
                mPaint.setShader(originalShader);
            } else {
                mTextLayout.draw(canvas);
            }
        } else if (mNbrCharsToDraw < 0) {
            // No need to restrict the size of the text
            canvas.drawText((String) mText, 0, -mAscent, mPaint);
        } else if (mNbrCharsToDraw > 0) {
            if (mEdgeFade) {
                Shader originalShader = mPaint.getShader();
                mPaint.setShader(mLinearGradient);
                // Draw one extra character under the fade.
                canvas.drawText(mText, 0, mNbrCharsToDraw + 1, 0, -mAscent, mPaint);
                mPaint.setShader(originalShader);
            } else {
                canvas.drawText(mText, 0, mNbrCharsToDraw, 0, -mAscent, mPaint);
            }
        }
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mText;
    }

    /**
     * Test to see if a String is RTL based on the first
     * strong directional character.
     */
    protected static boolean isRtl(CharSequence s)
    {
        boolean rtl = false;
        for (int i = 0, n = s.length(); i < n; ++i) {
            int directionality = Character.getDirectionality(s.charAt(i));
            switch (directionality)
            {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    rtl = true;
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    rtl = false;
                    break;
                default:
                    continue;
            }
            // Stops at the first strong directional character. Neutral and weak characters fall
            // through to continue, so text that is empty or has no strong characters counts as
            // left-to-right.
            break;
        }
        return rtl;
    }

    /**
     * Moves a Label horizontally so that its text lines up with the text
     * of another Label.
     *
     * @param myLabel The {@code Label} to move.
     * @param against The {@code Label} to align with.
     */
    public static void alignText(Label myLabel, Label against) {
        myLabel.moveX(alignOffset(myLabel, against));
    }

    /**
     * Return the horizontal offset that aligns the text of one Label to
     * the text of another, based on their text sizes.
     *
     * @param myLabel The Label whose text will be aligned to {@code against}.
     * @param against The Label to align with.
     * @return The offset required to text align {@code myLabel} to {@code against}.
     */
    public static int alignOffset(Label myLabel, Label against) {
        float textHeight = against.getTextSize();
        float myTextHeight = myLabel.getTextSize();
        // Fraction of the text size difference used as offset.
        float shiftRatio = 0.096f;
        // The offset is 0.096 of the size difference. Sizes of 40 and 30 give 10*0.096 = 0.96,
        // which rounds to 1.
        return Math.round((textHeight - myTextHeight) * shiftRatio);
    }

    /**
     * Horizontally aligns this {@code Component} with a Label.
     *
     * @param myComponent Any component to align to {@code against}.
     * @param against The text of {@code against} Label will be aligned with
     *                this component.
     */
    public static void alignWithText(Component myComponent, Label against) {
        myComponent.moveX(alignOffset(against));
    }

    /**
     * Return the horizontal offset that aligns a component to the text of a Label.
     *
     * @param against The text of {@code against} Label will be aligned with
     *                this component.
     * @return The offset required to text align this component to {@code against}.
     */
    public static int alignOffset(Label against) {
        // A text size of 50 gives 50*0.096 = 4.8, which rounds to 5.
        return Math.round(against.getTextSize() * 0.096f);
    }
}
