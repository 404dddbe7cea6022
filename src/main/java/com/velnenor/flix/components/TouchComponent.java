package com.velnenor.flix.components;

import android.view.MotionEvent;

import com.velnenor.flix.components.input.TouchDispatcher;
import com.velnenor.flix.components.input.Touchable;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.util.SharedBoolean;

/**
 * A component that takes part in touch and hover dispatch. It dispatches to its own subtree, so
 * touch can be disabled for the whole subtree, or for its descendants only. Touch is enabled
 * while every key (client) that set it has it enabled.
 */
public class TouchComponent extends Component implements Touchable, TouchDispatcher {

    protected final SharedBoolean mTouchEnabled =
            new SharedBoolean(SharedBoolean.MODE_ALL_TRUE, true);
    protected boolean mTouchToDescendantsEnabled = true;
    protected boolean mConsumeTouchEvents;

    /**
     * True while a touch gesture dispatched through this component is down.
     */
    protected boolean mTouching;

    public TouchComponent(Scene scene) {
        super(scene);
    }

    /**
     * Entry point of touch dispatch, used by the scene for the events of its view.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!mTouchEnabled.get()) {
            FlixUsageWarnings.SceneWarnings.touchNotEnabled();
        }
        boolean consumed = mScene.dispatchTouchEventTo(this, event);
        if (!consumed && action == MotionEvent.ACTION_DOWN) {
            FlixUsageWarnings.SceneWarnings.touchEventNotConsumed(event);
        }
        return consumed;
    }

    /**
     * Entry point of hover dispatch, used by the scene for the events of its view.
     */
    public boolean dispatchHoverEvent(MotionEvent event) {
        return mScene.dispatchHoverEventTo(this, event);
    }

    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        if (!mTouchEnabled.get()) {
            return false;
        }
        if (mTouchToDescendantsEnabled && mScene.dispatchTouchEventToChildren(this, event)) {
            return true;
        }
        return mScene.dispatchTouchEventToSelf(this, event);
    }

    @Override
    public boolean onDispatchHoverEvent(MotionEvent event) {
        return mTouchEnabled.get() && mTouchToDescendantsEnabled
                && mScene.dispatchHoverEventToChildren(this, event);
    }

    /**
     * With consuming set, every event that reaches this component itself is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mConsumeTouchEvents;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    public void setConsumeTouchEvents(boolean consume) {
        mConsumeTouchEvents = consume;
    }

    public void setTouchToDescendantsEnabled(boolean enabled) {
        mTouchToDescendantsEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled.set(enabled);
    }

    public void enableTouch() {
        mTouchEnabled.set(true);
    }

    public void disableTouch() {
        mTouchEnabled.set(false);
    }

    public void enableTouch(String key) {
        mTouchEnabled.set(key, true);
    }

    public void disableTouch(String key) {
        mTouchEnabled.set(key, false);
    }

    /**
     * Ends the touch gesture that a touch area is following, as if it had been cancelled.
     */
    public void cancelTouch(Component component) {
        if (component instanceof TouchArea) {
            ((TouchArea) component).abortTouchGesture();
        }
    }
}
