package com.velnenor.flix.components.input;

import android.view.MotionEvent;

/**
 * A component that handles the touch and hover events dispatched to it by the Scene.
 */
public interface Touchable {

    /**
     * @return true if the event was consumed
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * @return true if the event was consumed
     */
    boolean onHoverEvent(MotionEvent event);
}
