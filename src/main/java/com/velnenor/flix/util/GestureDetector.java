package com.velnenor.flix.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Turns the motion events of a touch gesture into press, drag, swipe, click, long press and
 * release calls on its gesture listeners. Coordinates are those of the events.
 */
public class GestureDetector {

    protected final int mTouchSlop;
    protected final long mLongPressTimeout;
    protected final ArrayList<GestureListener> mListeners = new ArrayList<GestureListener>(2);
    protected VelocityTracker mVelocityTracker;
    protected boolean mHorizontalDraggingEnabled = true;
    protected boolean mVerticalDraggingEnabled = true;

    protected boolean mDown;
    protected boolean mDragging;
    /** A gesture that first moved in a disabled direction is not followed further. */
    protected boolean mIgnored;
    protected boolean mLongPressChecked;
    /** A long press that a listener handled; no click follows it. */
    protected boolean mLongPressed;
    protected boolean mSecondary;
    protected float mDownX;
    protected float mDownY;
    protected float mLastX;
    protected float mLastY;

    public GestureDetector(Context context) {
        this(ViewConfiguration.get(context).getScaledTouchSlop(),
                ViewConfiguration.getLongPressTimeout());
    }

    /**
     * @param touchSlop distance in pixels a touch may move before it counts as a drag
     * @param longPressTimeout time in ms before a still touch counts as a long press; 0 for none
     */
    public GestureDetector(int touchSlop, long longPressTimeout) {
        mTouchSlop = touchSlop;
        mLongPressTimeout = longPressTimeout;
    }

    public void addGestureListener(GestureListener listener) {
        mListeners.add(listener);
    }

    public void removeGestureListener(GestureListener listener) {
        mListeners.remove(listener);
    }

    public void setHorizontalDraggingEnabled(boolean enabled) {
        mHorizontalDraggingEnabled = enabled;
    }

    public void setVerticalDraggingEnabled(boolean enabled) {
        mVerticalDraggingEnabled = enabled;
    }

    /**
     * @param event the event, or null (then nothing happens)
     * @return whether the event belongs to a gesture that is followed
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDown = true;
            mDragging = false;
            mIgnored = false;
            mLongPressChecked = false;
            mLongPressed = false;
            mSecondary = (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0;
            mDownX = x;
            mDownY = y;
            mLastX = x;
            mLastY = y;
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.clear();
            mVelocityTracker.addMovement(event);
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPress(x, y, event);
            }
            return true;
        }
        if (!mDown || mIgnored) {
            return false;
        }
        mVelocityTracker.addMovement(event);
        if (!mDragging) {
            checkLongPress(x, y, event);
        }
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) {
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    boolean horizontal = Math.abs(dx) > Math.abs(dy);
                    if (horizontal ? !mHorizontalDraggingEnabled : !mVerticalDraggingEnabled) {
                        mIgnored = true;
                        release();
                        return false;
                    }
                    mDragging = true;
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onDraggingStarted(dx, dy);
                    }
                }
            }
            if (mDragging) {
                for (int i = 0; i < mListeners.size(); i++) {
                    mListeners.get(i).onDrag(x, y, x - mLastX, y - mLastY, event);
                }
                mLastX = x;
                mLastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                float vy = mVelocityTracker.getYVelocity();
                for (int i = 0; i < mListeners.size(); i++) {
                    mListeners.get(i).onSwipe(x, y, vx, vy, event);
                }
            } else if (!mLongPressed) {
                for (int i = 0; i < mListeners.size(); i++) {
                    if (mSecondary) {
                        mListeners.get(i).onSecondaryClick(x, y, event);
                    } else {
                        mListeners.get(i).onClick(x, y, event);
                    }
                }
            }
            release();
            break;
        case MotionEvent.ACTION_CANCEL:
            release();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Long press is judged on the gesture's own events: the first one at least the timeout after
     * the down, while the touch is still within the slop.
     */
    private void checkLongPress(float x, float y, MotionEvent event) {
        if (!mLongPressChecked && mLongPressTimeout > 0
                && event.getEventTime() - event.getDownTime() >= mLongPressTimeout
                && Math.abs(x - mDownX) <= mTouchSlop && Math.abs(y - mDownY) <= mTouchSlop) {
            mLongPressChecked = true;
            for (int i = 0; i < mListeners.size(); i++) {
                mLongPressed |= mListeners.get(i).onLongPress(x, y, event);
            }
        }
    }

    private void release() {
        mDown = false;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onReleased();
        }
    }

    /**
     * Gets the gestures of a detector.
     */
    public interface GestureListener {

        void onPress(float x, float y, MotionEvent sourceEvent);

        /**
         * @param dx x distance from the press when the drag started
         * @param dy y distance from the press when the drag started
         */
        void onDraggingStarted(float dx, float dy);

        /**
         * @param dx x distance moved since the previous drag call
         * @param dy y distance moved since the previous drag call
         */
        void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent);

        /**
         * A drag was released; vx and vy are in pixels per second.
         */
        void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent);

        void onClick(float x, float y, MotionEvent sourceEvent);

        /**
         * @return true if the long press was handled
         */
        boolean onLongPress(float x, float y, MotionEvent sourceEvent);

        void onSecondaryClick(float x, float y, MotionEvent sourceEvent);

        /**
         * The gesture ended: up, cancel, or a drag in a disabled direction.
         */
        void onReleased();
    }
}
