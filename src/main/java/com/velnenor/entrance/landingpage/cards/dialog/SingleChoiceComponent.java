/*
 * Shows one choice button at the right of a 56 dp high row and reports a click on it to a
 * ChoiceListener as choice 0. The component registers itself as the button's listener. Every other
 * button event is ignored, and keyboard focus events return false.
 */
package com.velnenor.entrance.landingpage.cards.dialog;

import static com.velnenor.entrance.utils.EntranceUiUtils.adpi;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.accessibility.AccessibleButtonListener;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.util.Layouter;

/**
 * Component with one choice.
 */
public class SingleChoiceComponent extends Component implements AccessibleButtonListener {
    /**
     * May be null; clicks are then dropped.
     */
    private ChoiceListener mListener;
    private final AccessibleButton mButton;

    /**
     * Constructor.
     * @param scene the scene
     * @param firstChoiceText first choice
     * @param listener port for user interaction
     */
    public SingleChoiceComponent(Scene scene, String firstChoiceText,
                                 ChoiceListener listener) {
        super(scene);
        mListener = listener;

        setInnerMargin(0, 0, adpi(16f), adpi(8f));

        // Within this package the name resolves to the top-level ChoiceButton, with the
        // positive-button text colour.
        mButton = new ChoiceButton(scene, firstChoiceText,
                EntranceUiUtils.COLOR_DIALOG_POSITIVE_BUTTON_TEXT);
        mButton.setPadding(adpi(4f), 0, adpi(4f), 0);
        mButton.addButtonListener(this);
        addChild(mButton);
    }

    @Override
    protected void onLayout(float width, float height) {
        super.onLayout(width, height);

        // The height is fixed at 56 dp whatever height is offered; the width takes all of the
        // offered width.
        setSize(width, adpi(56f));
        // The button's anchor (1, 0.5) is matched to the component's anchor (1, 0.5), so the
        // button sits vertically centred against the right edge.
        Layouter.place(mButton, 1, 0.5f,
                this, 1, 0.5f, Layouter.EDGE_INNER);
    }

    @Override
    public void onPress(Button button, float x, float y) {
    }

    @Override
    public void onRelease(Button button, float x, float y) {
    }

    @Override
    public void onClick(Button button, float x, float y) {
        // The identity check makes only this component's own button count.
        if (mListener != null && button == mButton) {
            mListener.onChoiceSelected(0);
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
}
