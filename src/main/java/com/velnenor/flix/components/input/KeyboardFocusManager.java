package com.velnenor.flix.components.input;

import com.velnenor.flix.components.Component;

import java.util.ArrayList;

/**
 * Keeps the focus handlers told about keyboard focus events in a scene. A scene holds it as the
 * property {@code KeyboardFocusManager.class}.
 *
 * <p>Event codes are bit flags: 1 = focus lost, 2 = focus gained, 8 = activated (click).
 */
public class KeyboardFocusManager {

    protected final ArrayList<FocusHandler> mFocusHandlers = new ArrayList<FocusHandler>(4);

    public void addFocusListener(FocusHandler handler) {
        mFocusHandlers.add(handler);
    }

    public void removeFocusListener(FocusHandler handler) {
        mFocusHandlers.remove(handler);
    }

    /**
     * A component that can take keyboard focus.
     */
    public interface Focusable {
        /**
         * @return true if the event was handled
         */
        boolean onKeyboardFocusEvent(KeyboardFocusManager focusManager, int event,
                Component component, int direction);
    }

    /**
     * Told about every keyboard focus event of the scene.
     */
    public interface FocusHandler {
        void onKeyboardFocusEvent(KeyboardFocusManager focusManager, int event,
                Component component, int direction);
    }
}
