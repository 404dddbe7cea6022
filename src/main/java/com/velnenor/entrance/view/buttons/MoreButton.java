/*
 * Builds a button from the search_more string resource, shown in upper case at caption size inside
 * a rectangle with rounded corners. The rectangle is sized to the label plus its inner margins,
 * and the button then takes in the rectangle. Pressing lightens the rectangle and releasing clears
 * the filter.
 */
package com.velnenor.entrance.view.buttons;

import android.graphics.RectF;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;

import java.util.Locale;

/**
 * A button with a rounded rectangle background and a label.
 */
public class MoreButton extends AccessibleButton {

    private final Rectangle mBackground;
    private final Label mLabel;

    /**
     * Creates a button with a {@link Rectangle} as background and
     * a {@link Label} as text.
     *
     * @param scene The scene.
     * @param maxTextWidth The maximum width of the text label.
     * @param color The fill color
     */
    public MoreButton(Scene scene, float maxTextWidth, int color) {
        super(scene);

        mBackground = new Rectangle(getScene(), color);
        mBackground.setRoundedCorners(EntranceUiUtils.adpi(2F), EntranceUiUtils.adpi(2F));
        addChild(mBackground);

        String text = scene.getContext().getResources().getString(R.string.search_more);
        // The label uses the BUTTON appearance, then the next line replaces its text size with the
        // CAPTION size.
        mLabel = new Label(scene, text.toUpperCase(Locale.getDefault()), TextAppearance.BUTTON);
        mLabel.setTextSizeSp(TextAppearance.CAPTION.getSize());
        mLabel.setTextMaxWidth(maxTextWidth);
        mBackground.addChild(mLabel);

        float marginX = EntranceUiUtils.asp(8F);
        float marginY = EntranceUiUtils.asp(6F);
        // The margins are 8 horizontally and 6 vertically, each scaled by asp, the same scaling
        // used for text sizes.
        mBackground.setInnerMargin(marginX, marginY, marginX, marginY);

        // The margin is read back and added to the label size; for example, a label 100 wide with
        // margins of 8 gives a background 116 wide.
        RectF margin = mBackground.getInnerMargin();
        mBackground.setWidth(mLabel.getWidth() + margin.left + margin.right);
        mBackground.setHeight(mLabel.getHeight() + margin.top + margin.bottom);

        // This runs after the background has its final size, so the button's bounds match it.
        Layouter.envelopDescendants(this);
        setTouchPadding(EntranceUiUtils.GRID);
    }

    @Override
    public void onPress(float x, float y) {
        super.onPress(x, y);
        // Only the background's paint gets the filter; the label is a separate component and keeps
        // its color.
        mBackground.getPaint().setColorFilter(LightingModifier.getLightenFilter(EntranceUiUtils.BUTTON_HIGHLIGHT_STRENGTH));
        getScene().invalidateComponent(this);
    }

    @Override
    public void onRelease(float x, float y) {
        super.onRelease(x, y);
        // Null clears the lighten filter, so the original fill color shows again.
        mBackground.getPaint().setColorFilter(null);
        getScene().invalidateComponent(this);
    }
}
