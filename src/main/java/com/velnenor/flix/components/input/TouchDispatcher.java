package com.velnenor.flix.components.input;

import android.view.MotionEvent;

/**
 * A component that takes over the dispatch of touch and hover events to its own subtree. The
 * Scene then leaves its children to it.
 */
public interface TouchDispatcher {

    /**
     * @return true if the event was consumed
     */
    boolean onDispatchTouchEvent(MotionEvent event);

    /**
     * @return true if the event was consumed
     */
    boolean onDispatchHoverEvent(MotionEvent event);
}
