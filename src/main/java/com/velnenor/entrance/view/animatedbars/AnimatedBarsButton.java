/*
 * Wraps an AnimatedBars row in a pressable, accessible button. Pressing puts one lighten filter on
 * every bar and releasing clears it, and each change invalidates the button so it is redrawn.
 * setHighlight lays a focus frame the size of the button over the bars, and animate starts the
 * short wave.
 */
package com.velnenor.entrance.view.animatedbars;

import android.graphics.ColorFilter;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.Layouter;

public class AnimatedBarsButton extends AccessibleButton {

    protected AnimatedBars mAnimatedBars;
    protected NinePatchImage mHighlightImage;

    public AnimatedBarsButton(Scene scene, float barWidth, float barHeight,
                              float spaceBetweenBars) {

        super(scene);

        // Brightness and saturation are both fixed at 1.0 here, while the launcher icon passes
        // 0.85 and 1.1 for its bars.
        mAnimatedBars = new AnimatedBars(scene, barWidth, barHeight, spaceBetweenBars, 1.0F, 1.0F);
        addChild(mAnimatedBars);

        // This runs after the bars are added so the button's bounds take them in; setHighlight
        // later sizes its frame from getWidth and getHeight.
        Layouter.envelopDescendants(this);
        Layouter.snapToPixel(this);
    }

    @Override
    public void onPress(float x, float y) {
        super.onPress(x, y);
        setButtonColorFilter(LightingModifier.getLightenFilter(EntranceUiUtils.BUTTON_HIGHLIGHT_STRENGTH));
        getScene().invalidateComponent(this);
    }

    @Override
    public void onRelease(float x, float y) {
        super.onRelease(x, y);
        // Passing null clears the filter on each bar's paint, so the bars go back to their own
        // tinted colors.
        setButtonColorFilter(null);
        getScene().invalidateComponent(this);
    }

    private void setButtonColorFilter(ColorFilter filter) {
        mAnimatedBars.setButtonColorFilter(filter);
    }

    /**
     * Before a new frame is made, any earlier frame is removed, so repeated highlight calls never
     * stack frames; un-highlighting removes the current frame.
     */
    public void setHighlight(boolean isHighlighted) {
        if (isHighlighted) {
            if (mHighlightImage != null) {
                removeChild(mHighlightImage);
            }
            mHighlightImage = new NinePatchImage(getScene(), R.drawable.focus_highlight);
            mHighlightImage.setContentSize(getWidth(), getHeight());
            addChild(mHighlightImage);
        } else {
            removeChild(mHighlightImage);
        }
    }

    /**
     * Runs the one-cycle wave of 1500 ms with no delay.
     */
    public void animate() {
        mAnimatedBars.animateBars();
    }

}
