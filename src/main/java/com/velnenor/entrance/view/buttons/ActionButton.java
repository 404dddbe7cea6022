/*
 * Shows an uppercase text label inside a HighlightButton that takes the touches. A built-in
 * listener blends the label color toward white on press, and a one-shot task puts back mColor 200
 * ms after release. setColor changes the base color that both steps use. setSize resizes the inner
 * button and lays the label out again at that width.
 */
package com.velnenor.entrance.view.buttons;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButtonListener;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.Utils;

import java.util.Locale;

public class ActionButton extends Component {

    protected static final float MARGIN = EntranceUiUtils.xdpi(36f);

    private HighlightButton mHighlightButton;
    private int mColor = 0xFFFFFFFF;
    private Label mLabel;

    public ActionButton(Scene scene, String text) {
        super(scene);
        mHighlightButton = new HighlightButton(scene);
        addChild(mHighlightButton);

        mHighlightButton.setTouchPadding(MARGIN);

        mLabel = new Label(getScene(), TextAppearance.BUTTON);
        mHighlightButton.addChild(mLabel);

        // Upper-casing uses the device's default locale, so the result follows that language's
        // case rules.
        mLabel.setText(text.toUpperCase(Locale.getDefault()));
        mLabel.setTextColor(mColor);

        mHighlightButton.addButtonListener(new AccessibleButtonListener.Adapter() {
            @Override
            public void onPress(Button button, float x, float y) {
                    // Blends the base color toward opaque white by BUTTON_HIGHLIGHT_STRENGTH, so
                    // any base color gets a lighter look while pressed.
                    mLabel.setTextColor(Utils.ColorUtils.blendArgb(mColor, 0xffffffff, EntranceUiUtils.BUTTON_HIGHLIGHT_STRENGTH));
            }

            @Override
            public void onRelease(Button button, float x, float y) {
                // Instead of resetting at once, the color change is scheduled, so the pressed tint
                // stays for 200 ms after release.
                getScene().addDelayedTask(new Scheduler.Task() {

                    @Override
                    public boolean onUpdate(long now) {
                        mLabel.setTextColor(mColor);
                        return false;
                    }

                }, 200);
            }
        });
    }

    /**
     * The caller's listener is added after the internal tinting listener, which is always
     * registered first.
     */
    public ActionButton(Scene scene, String text, AccessibleButtonListener buttonListener) {
        this(scene, text);
        mHighlightButton.addButtonListener(buttonListener);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mHighlightButton.setSize(width, height);
        layout(width, height);
    }

    /**
     * Lifts the width cap with 0 before measuring, then sizes to the label. setSize calls layout,
     * and onLayout caps the label at that same width again.
     */
    public void setSizeToFitButtonLabel() {
        mLabel.setTextMaxWidth(0);
        setSize(mLabel.getWidth(), mLabel.getHeight());
    }

    public void setColor(int argb) {
        mColor = argb;
        mLabel.setTextColor(mColor);
    }

    @Override
    protected void onLayout(float width, float height) {
        // Caps the label at the full width, places it relative to the inner button with 1,1
        // anchors, and snaps it to whole pixels.
        mLabel.setTextMaxWidth(width);
        Layouter.place(mLabel, 1, 1, mHighlightButton, 1, 1);
        Layouter.snapToPixel(mLabel);
    }

}
