package com.velnenor.flix.components.accessibility;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.StateButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;

/**
 * A button with two states where each state has its own component in the hierarchy, that can be
 * used with Accessibility.
 */
public class AccessibleStateButton extends StateButton implements AccessibleButtonListener {
    /**
     * Creates an AccessibleStateButton with no graphics.
     * @param scene The scene to host the component.
     */
    public AccessibleStateButton(Scene scene) {
        // Null graphics for both states.
        super(scene, null, null);
    }

    /**
     * Creates an AccessibleStateButton with a single graphic.
     * @param scene The scene to host the component.
     * @param releasedGraphic The graphic for the button.
     */
    public AccessibleStateButton(Scene scene, Component releasedGraphic) {
        super(scene, releasedGraphic);
    }

    /**
     * Creates an AccessibleStateButton.
     * @param scene The scene to host the component.
     * @param releasedGraphic The graphic for the released state.
     * @param pressedGraphic The graphic for the pressed state.
     */
    public AccessibleStateButton(Scene scene, Component releasedGraphic, Component pressedGraphic) {
        super(scene, releasedGraphic, pressedGraphic);
    }

    @Override
    protected Button createInternalButton(Scene scene) {
        // The internal button is always an AccessibleButton; the casts in setDescription and
        // getDescription rely on this.
        return new AccessibleButton(scene);
    }

    /**
     * Sets the description of the button. This will be read out by accessibility services.
     * @param description The description.
     */
    public void setDescription(String description) {
        ((AccessibleButton) mButton).setDescription(description);
    }

    /**
     * Gets the description of the button.
     * @return The description or null.
     */
    public String getDescription() {
        return ((AccessibleButton) mButton).getDescription();
    }

    /**
     * Adds an accessible button listener to the internal button.
     * @param listener The listener to add.
     */
    public void addButtonListener(AccessibleButtonListener listener) {
        // Registers on the internal button, which dispatches onKeyboardFocusEvent.
        mButton.addButtonListener(listener);
    }

    /**
     * Removes an accessible button listener from the internal button.
     * @param listener The listener to remove.
     */
    public void removeButtonListener(AccessibleButtonListener listener) {
        mButton.removeButtonListener(listener);
    }

    @Override
    public boolean onKeyboardFocusEvent(
            AccessibleButton button, KeyboardFocusManager focusManager, int event, int direction) {
        // Always false, so keyboard focus events are reported as unhandled.
        return false;
    }
}
