package com.velnenor.flix.components.accessibility;

import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.input.KeyboardFocusManager;

/**
 * Accessibility related listener for the accessible button.
 */
public interface AccessibleButtonListener extends ButtonListener {
    /**
     * Called when the accessible button receives a keyboard focus event.
     * @param button The button.
     * @param focusManager The focus manager.
     * @param event The event that caused this call.
     * @param direction The direction of the focus change.
     * @return True if event was handled.
     * @see AccessibleButton#setKeyboardEventEnabled(int, boolean)
     */
    boolean onKeyboardFocusEvent(AccessibleButton button,
            KeyboardFocusManager focusManager, int event, int direction);

    /**
     * Adapter implementation of {@link AccessibleButtonListener} for use as base for
     * classes interested in accessible button events.
     */
    abstract class Adapter extends ButtonListener.Adapter implements AccessibleButtonListener {
        @Override
        public boolean onKeyboardFocusEvent(AccessibleButton button,
                KeyboardFocusManager focusManager, int event, int direction) {
            // Returns false, so the event counts as unhandled and adds nothing to the result
            // AccessibleButton combines.
            return false;
        }
    }
}
