package com.velnenor.flix.components;

import android.view.MotionEvent;

import com.velnenor.flix.util.ListenerList;

/**
 * Tracks a pressed state and turns touch and hover callbacks into press, release, click,
 * long-press, drag and hover events. Each event goes first to the overridable on* hook on this
 * class, then to every registered ButtonListener in order.
 */
public class Button extends TouchArea {

    /** Constant used to control {@link #setReleaseOnDrag(int)}. */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;

    /** Constant used to control {@link #setReleaseOnDrag(int)}. */
    public static final int RELEASE_OUTSIDE_BUTTON = 1;

    /** Constant used to control {@link #setReleaseOnDrag(int)}. */
    public static final int RELEASE_NEVER = 2;

    protected boolean mReleaseOnClick;
    protected boolean mReleaseOnLongPress;
    protected int mReleaseOnDrag;
    protected boolean mConsumeEvents;

    protected boolean mPressed;
    protected boolean mDragged;
    protected boolean mInfiniteArea;
    protected ListenerList<Object, ButtonListener> mButtonListeners;

    protected MotionEvent mSourceEvent;

    public Button(Scene scene) {
        super(scene);
        init();
    }

    public Button(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init();
    }

    private void init() {
        setTouchSlop(-1);
        setReleaseOnClick(true);
        setReleaseOnLongPress(true);
        setReleaseOnDrag(RELEASE_OUTSIDE_TOUCH_SLOP);
        setConsumeTouchEvents(true);
    }

    /**
     * Sets whether this button will be released after the button has been clicked (pressed and
     * released).
     *
     * <p>Default is <code>true</code>.
     */
    public void setReleaseOnClick(boolean release) {
        mReleaseOnClick = release;
    }

    /**
     * Sets whether this button should be released when it is long pressed.
     *
     * <p>Default is <code>true</code>.
     */
    public void setReleaseOnLongPress(boolean release) {
        mReleaseOnLongPress = release;
    }

    /**
     * Sets how pressed state should be cleared when dragging.
     *
     * <p>Default value is {@link #RELEASE_OUTSIDE_TOUCH_SLOP}.
     *
     * @see #RELEASE_OUTSIDE_TOUCH_SLOP
     * @see #RELEASE_OUTSIDE_BUTTON
     * @see #RELEASE_NEVER
     */
    public void setReleaseOnDrag(int whatDrag) {
        mReleaseOnDrag = whatDrag;
        // Outside-button release is checked on drag-move events (type 5), so drag tracking is
        // switched on here. Choosing another mode later does not switch it back off.
        if (whatDrag == RELEASE_OUTSIDE_BUTTON) {
            setTrackTouchDragging(true);
        }
    }

    /**
     * If <code>true</code>, touch events inside this button will be reported as "consumed" by
     * this button.
     *
     * <p>Default is <code>true</code>.
     */
    public void setConsumeTouchEvents(boolean consume) {
        mConsumeEvents = consume;
    }

    /**
     * If set to <code>true</code>, touch areas will be measured as if the component was infinitely
     * large and touch events outside the actual bounds will be counted as inside.
     *
     * <p>Default is <code>false</code>.
     */
    public void setInfiniteArea(boolean infinite) {
        // An infinite area also needs touches that start outside the bounds to be tracked, so both
        // settings change together.
        setTrackTouchFromOutside(infinite);
        mInfiniteArea = infinite;
    }

    /**
     * Returns the original Android {@link MotionEvent} raw motion event object from which a touch
     * or hover event was generated. This is only set while the event is being handled, i.e. from
     * within one of {@link #onPress}, {@link #onRelease}, {@link #onClick}, {@link #onLongPress}
     * or from a button listener's corresponding callback.
     *
     * @return the current raw motion event, or <code>null</code> outside of event handling
     */
    public MotionEvent getSourceEvent() {
        return mSourceEvent;
    }

    /**
     * Adds a button listener with an anonymous key.
     *
     * @see #addButtonListener(Object, ButtonListener)
     */
    public void addButtonListener(ButtonListener listener) {
        addButtonListener((Object) null, listener);
    }

    /**
     * Adds a button listener to this button.
     *
     * @see #removeButtonListener(ButtonListener)
     * @see #removeButtonListener(Object)
     */
    public void addButtonListener(Object key, ButtonListener listener) {
        if (mButtonListeners == null) {
            mButtonListeners = new ListenerList<Object, ButtonListener>(2);
        }
        mButtonListeners.add(key, listener);
    }

    /**
     * Removes a button listener from this button.
     *
     * @see #removeButtonListener(Object)
     */
    public void removeButtonListener(ButtonListener listener) {
        if (mButtonListeners != null) {
            mButtonListeners.remove(listener);
        }
    }

    /**
     * Removes button listeners that match a key.
     *
     * @see #removeButtonListener(ButtonListener)
     */
    public void removeButtonListener(Object key) {
        if (mButtonListeners != null) {
            mButtonListeners.removeByKey(key);
        }
    }

    @Override
    public boolean onTouch(int type, boolean inside, float x, float y, MotionEvent sourceEvent) {
        // With an infinite area the touch counts as inside, so press, click and long press fire
        // and the event is consumed wherever it lands.
        if (mInfiniteArea) {
            inside = true;
        }

        // The raw event is visible through getSourceEvent() only while this dispatch runs and is
        // cleared below.
        mSourceEvent = sourceEvent;
        switch (type) {
        case 0: // gesture completed: click
            // Release comes before click, so listeners always see onRelease then onClick. The
            // release happens even when the touch ended outside, but click needs inside.
            if (mReleaseOnClick) {
                release(mLocalLatest[0], mLocalLatest[1]);
            }
            if (inside) {
                click(mLocalLatest[0], mLocalLatest[1]);
            }
            break;

        case 2: // dragged
            // drag() reports only the first drag of each press. In the default slop mode the
            // button is then released and the gesture aborted, so no click or long press follows.
            drag(mLocalLatest[0], mLocalLatest[1]);
            if (mReleaseOnDrag == RELEASE_OUTSIDE_TOUCH_SLOP) {
                release(mLocalLatest[0], mLocalLatest[1]);
                abortTouchGesture();
            }
            break;

        case 5: // moved while dragging
            // In outside-button mode the release waits until the touch leaves the touch slop, and
            // aborting the gesture ends further events for it.
            if (mReleaseOnDrag == RELEASE_OUTSIDE_BUTTON && !isWithinTouchSlop()) {
                release(mLocalLatest[0], mLocalLatest[1]);
                abortTouchGesture();
            }
            break;

        case 4: // long pressed
            // Release and abort happen before the long press is reported, so listeners see
            // onRelease then onLongPress and no click follows.
            if (mReleaseOnLongPress) {
                release(mLocalLatest[0], mLocalLatest[1]);
                abortTouchGesture();
            }
            if (inside) {
                longPress(mLocalLatest[0], mLocalLatest[1]);
            }
            break;

        case 1: // gesture started: press
            if (inside) {
                press(mLocalLatest[0], mLocalLatest[1]);
            }
            break;

        case 15: // cancelled
            // Only releases when still pressed, so a cancel after an earlier release does not
            // report a second release.
            if (mPressed) {
                release(mLocalLatest[0], mLocalLatest[1]);
            }
            break;

        default:
            break;
        }
        mSourceEvent = null;

        // Option to disable touch events (i.e. never consume)
        return inside && mConsumeEvents;
    }

    @Override
    public boolean onHover(int action, boolean inside, float x, float y, MotionEvent sourceEvent) {
        mSourceEvent = sourceEvent;
        switch (action) {
        case 17: // hover enter
            hoverEnter();
            break;
        case 16: // hover exit
            hoverExit();
            break;
        }
        mSourceEvent = null;
        // Option to disable touch events (i.e. never consume)
        return inside && mConsumeEvents;
    }

    /**
     * Clears mDragged so each new press can report one drag again. The listener count is read
     * once, before the loop.
     */
    public void press(float x, float y) {
        mPressed = true;
        mDragged = false;
        onPress(x, y);
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mButtonListeners.get(i).onPress(this, x, y);
        }
    }

    /**
     * mPressed is cleared before the hooks, so isPressed() is already false inside onRelease. This
     * can run without an earlier press, for example a click that started outside.
     */
    public void release(float x, float y) {
        mPressed = false;
        onRelease(x, y);
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mButtonListeners.get(i).onRelease(this, x, y);
        }
    }

    public void click(float x, float y) {
        onClick(x, y);
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mButtonListeners.get(i).onClick(this, x, y);
        }
    }

    public void longPress(float x, float y) {
        onLongPress(x, y);
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mButtonListeners.get(i).onLongPress(this, x, y);
        }
    }

    /**
     * mDragged limits this to one onDrag per press; press() resets it.
     */
    public void drag(float x, float y) {
        if (!mDragged) {
            mDragged = true;
            onDrag(x, y);
            int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mButtonListeners.get(i).onDrag(this, x, y);
            }
        }
    }

    public void hoverEnter() {
        onHoverEnter();
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mButtonListeners.get(i).onHoverEnter(this);
        }
    }

    public void hoverExit() {
        onHoverExit();
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mButtonListeners.get(i).onHoverExit(this);
        }
    }

    public boolean isPressed() {
        return mPressed;
    }

    public void onPress(float x, float y) {
    }

    public void onRelease(float x, float y) {
    }

    public void onClick(float x, float y) {
    }

    public void onLongPress(float x, float y) {
    }

    public void onDrag(float x, float y) {
    }

    public void onHoverEnter() {
    }

    public void onHoverExit() {
    }
}
