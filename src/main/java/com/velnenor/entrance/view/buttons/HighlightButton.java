/*
 * A button that shows an additively blended rectangle over its area once a press has been held for
 * 50 ms, and hides it on release. On press the button schedules itself as a delayed task, and
 * onUpdate then shows the rectangle. onRelease cancels the pending task before hiding, so a tap
 * released within 50 ms never shows the highlight. Keyboard focus adds or removes a nine-patch
 * frame sized to the focused component.
 */
package com.velnenor.entrance.view.buttons;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.util.Scheduler;

/**
 * A button with a rectangle highlight area that will be shown onPress.
 */
public class HighlightButton extends AccessibleButton implements Scheduler.Task {

    private final Rectangle mHighlight;
    private NinePatchImage mHighlightRect;

    public HighlightButton(Scene scene) {
        super(scene);

        mHighlight = new Rectangle(scene, EntranceUiUtils.HIGHLIGHT_COLOR);
        // In ADD mode the rectangle's color is added to the pixels beneath it, which lightens
        // them.
        mHighlight.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        // The rectangle stays hidden until the delayed task runs.
        mHighlight.setVisible(false);
        addChild(mHighlight);
    }

    /**
     * Gets the highlight rectangle. The default highlight is a semi-transparent white rectangle.
     * @return The highlight rectangle.
     */
    public Rectangle getHighlight() {
        return mHighlight;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mHighlight.setSize(width, height);
    }

    @Override
    public void onPress(float x, float y) {
        // The button itself is the task, so onUpdate below runs after the 50 ms delay.
        getScene().addDelayedTask(this, 50);
    }

    @Override
    public void onClick(float x, float y) {
    }

    @Override
    public void onRelease(float x, float y) {
        // Removing the pending task first stops it from showing the highlight after the finger has
        // lifted.
        getScene().removeTask(this);
        mHighlight.setVisible(false);
        getScene().invalidate();
    }

    @Override
    public boolean onUpdate(long now) {
        mHighlight.setVisible(true);
        getScene().invalidate();
        return false;
    }

    @Override
    public boolean onKeyboardFocusEvent(KeyboardFocusManager source, int phase, Component focused, int direction) {
        super.onKeyboardFocusEvent(source, phase, focused, direction);
        // The focus frame is made on the first focus event and reused after that.
        if (mHighlightRect == null) {
            mHighlightRect = new NinePatchImage(getScene(), R.drawable.item_focused);
            mHighlightRect.cacheBitmapIfAbsent();
        }
        switch (phase) {
            case 1:
                removeChild(mHighlightRect);
                break;
            case 2:
                // The frame takes the focused component's size, which is not read from this
                // button.
                mHighlightRect.setContentSize(focused.getWidth(), focused.getHeight());
                addChild(mHighlightRect);
                break;
            default:
                break;
        }

        return true;
    }
}
