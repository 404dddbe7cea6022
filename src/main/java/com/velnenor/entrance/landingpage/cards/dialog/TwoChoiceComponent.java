/*
 * Shows two choice buttons side by side at the right of a 56 dp high row. A click is reported to a
 * ChoiceListener as 0 for the first (left) button and 1 for the second. The second button is
 * placed first against the component's edge, then the first is placed against the second, so the
 * order of placement matters. The buttons come from a private nested ChoiceButton that also sets a
 * 14 dp caption size; all other button events are ignored.
 */
package com.velnenor.entrance.landingpage.cards.dialog;

import static com.velnenor.entrance.utils.EntranceUiUtils.adpi;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.accessibility.AccessibleButtonListener;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;

import java.util.Locale;

/**
 * Component with two choices.
 */
public class TwoChoiceComponent extends Component implements AccessibleButtonListener {
    /**
     * May be null; clicks are then dropped.
     */
    private ChoiceListener mListener;
    private final AccessibleButton mFirstChoiceButton;
    private final AccessibleButton mSecondChoiceButton;

    /**
     * Constructor.
     * @param scene the scene
     * @param firstChoiceText left choice text
     * @param secondChoiceText right choice text
     * @param listener port for user interaction
     */
    public TwoChoiceComponent(Scene scene, String firstChoiceText,
                              String secondChoiceText,
                              ChoiceListener listener) {
        super(scene);
        mListener = listener;

        setInnerMargin(0, 0, adpi(16f), adpi(8f));

        // The first choice has light grey text, while the second uses opaque white.
        mFirstChoiceButton = new ChoiceButton(scene, firstChoiceText, EntranceUiUtils.COLOR_DIALOG_DEFAULT_BUTTON_TEXT);
        mFirstChoiceButton.setPadding(adpi(4f), 0, adpi(4f), 0);
        mFirstChoiceButton.addButtonListener(this);
        addChild(mFirstChoiceButton);

        mSecondChoiceButton = new ChoiceButton(scene, secondChoiceText,
                EntranceUiUtils.COLOR_DIALOG_POSITIVE_BUTTON_TEXT);
        // Only one padding value is set here, unlike the two on the first button.
        mSecondChoiceButton.setPadding(adpi(4f), 0, 0, 0);
        mSecondChoiceButton.addButtonListener(this);
        addChild(mSecondChoiceButton);
    }

    @Override
    protected void onLayout(float width, float height) {
        super.onLayout(width, height);

        setSize(width, adpi(56f));
        // Must come before the first button's placement, which reads this button's position.
        Layouter.place(mSecondChoiceButton, 1, 0.5f,
                this, 1, 0.5f, Layouter.EDGE_INNER);
        // The first button's right-centre meets the second's left-centre: if the second spans 256
        // to 344 dp, the first ends at 256 dp.
        Layouter.place(mFirstChoiceButton, 1, 0.5f,
                mSecondChoiceButton, 0, 0.5f);
    }

    @Override
    public void onPress(Button button, float x, float y) {
    }

    @Override
    public void onRelease(Button button, float x, float y) {
    }

    @Override
    public void onClick(Button button, float x, float y) {
        // Clicks from any button other than these two produce no callback.
        if (mListener != null) {
            if (button == mFirstChoiceButton) {
                mListener.onChoiceSelected(0);
            } else if (button == mSecondChoiceButton) {
                mListener.onChoiceSelected(1);
            }
        }
    }

    @Override
    public void onLongPress(Button button, float x, float y) {
    }

    @Override
    public void onDrag(Button button, float x, float y) {
    }

    @Override
    public void onHoverEnter(Button button) {
    }

    @Override
    public void onHoverExit(Button button) {
    }

    @Override
    public boolean onKeyboardFocusEvent(AccessibleButton button,
                                        KeyboardFocusManager source,
                                        int event, int direction) {
        // Returns false for every keyboard focus event.
        return false;
    }

    /**
     * Inside this file this nested class hides the package-level ChoiceButton. It uses the same
     * sizing rule, but sets the 14 dp text size before the label is measured.
     */
    private static class ChoiceButton extends AccessibleButton {
        private final float mButtonCaptionTextSize = adpi(14f);

        public ChoiceButton(Scene scene, String caption, int textColorArgb) {
            super(scene);
            setDescription(caption);
            setInnerMargin(adpi(8f));
            Label label = new Label(scene, TextAppearance.BUTTON);
            label.setText(caption.toUpperCase(Locale.getDefault()));
            label.setTextSize(mButtonCaptionTextSize);
            label.setTextColor(textColorArgb);
            addChild(label);
            // For example, a 50 dp label gives max(64, 66) = 66 dp.
            setWidth(Math.max(adpi(64f), label.getWidth() + adpi(16f)));
            setHeight(adpi(48f));
        }
    }
}
