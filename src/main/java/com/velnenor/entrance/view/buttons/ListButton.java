/*
 * Draws a solid background whose color switches between a released and a selected color, with a
 * MaterialRippleButton child over it. The child is set not to consume touch events. onLayout sizes
 * this button and the child to the laid-out area.
 */
package com.velnenor.entrance.view.buttons;

import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;

/**
 * List item button whose background color depends on its selected state.
 */
public class ListButton extends AccessibleButton {

    private MaterialRippleButton mButton;
    private final int mSelectedColor;
    private final int mReleasedColor;
    private int mDefaultColor;
    private boolean mSelected;

    /**
     * Passes one color for both states, so selection does not change the background.
     */
    public ListButton(Scene scene, int color, ButtonListener.Adapter listener) {
        this(scene, color, color, listener);
    }

    public ListButton(Scene scene, int releasedColor, int selectedColor,
                      ButtonListener.Adapter listener) {
        super(scene);

        mReleasedColor = releasedColor;
        mSelectedColor = selectedColor;
        mDefaultColor = mReleasedColor;
        setBackgroundColor(mDefaultColor);

        mButton = new MaterialRippleButton(scene);
        mButton.setConsumeTouchEvents(false);

        addChild(mButton);

        // The listener is optional; when it is null, none is registered.
        if (listener != null) {
            addButtonListener(listener);
        }
    }

    @Override
    protected void onLayout(float width, float height) {
        setSize(width, height);
        mButton.setSizeTo(this);
    }

    /**
     * Picks the color for the state, applies it and invalidates, so the new background is drawn.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
        if (mSelected) {
            mDefaultColor = mSelectedColor;
        } else {
            mDefaultColor = mReleasedColor;
        }
        setBackgroundColor(mDefaultColor);
        getScene().invalidateComponent(this);
    }

    public boolean isSelected() {
        return mSelected;
    }

}
