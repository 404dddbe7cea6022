package com.velnenor.flix.components;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.flix.util.ListenerList;

/**
 * A component that follows touch gestures on its area and reports them to
 * {@link #onTouch(int, boolean, float, float, MotionEvent)} and to its listeners, with local
 * coordinates, whether the touch is inside the area and one of these type codes:
 * <ul>
 * <li>1: gesture started (down)</li>
 * <li>3: moved, or another pointer went down or up</li>
 * <li>2: dragged, the first move beyond the touch slop from the down point</li>
 * <li>5: moved after the drag, instead of 3, when tracking touch dragging</li>
 * <li>4: long pressed, within the touch slop (no source event)</li>
 * <li>0: gesture completed (up)</li>
 * <li>15: gesture cancelled or aborted</li>
 * </ul>
 * Hover events are reported to {@link #onHover(int, boolean, float, float, MotionEvent)} as 17
 * (enter), 18 (move) and 16 (exit).
 */
public class TouchArea extends TouchComponent {

    /**
     * Local x, y of the latest touch or hover event.
     */
    protected float[] mLocalLatest = new float[2];
    protected float mDownX;
    protected float mDownY;
    protected int mTouchSlop;
    protected boolean mTrackTouchDragging;
    protected boolean mTrackTouchFromOutside;
    protected boolean mTouched;
    protected boolean mDragged;
    protected boolean mHovered;
    protected final RectF mTouchPadding = new RectF();
    protected float mLatestX;
    protected float mLatestY;
    protected long mDownTime;
    protected Runnable mLongPressRunnable;
    protected ListenerList<Object, Listener> mTouchAreaListeners;

    public TouchArea(Scene scene) {
        super(scene);
        mTouchSlop = -1;
    }

    /**
     * @param slop the distance in pixels a touch may move before it counts as a drag, or -1 for
     *        the system's touch slop
     */
    public void setTouchSlop(int slop) {
        mTouchSlop = slop;
    }

    protected int getTouchSlop() {
        if (mTouchSlop < 0) {
            mTouchSlop = mScene.getContext() != null
                    ? ViewConfiguration.get(mScene.getContext()).getScaledTouchSlop()
                    : ViewConfiguration.getTouchSlop();
        }
        return mTouchSlop;
    }

    /**
     * Moves after the drag are then reported as 5 instead of 3.
     */
    public void setTrackTouchDragging(boolean track) {
        mTrackTouchDragging = track;
    }

    /**
     * Whether a gesture that goes down outside the area is followed too.
     */
    public void setTrackTouchFromOutside(boolean track) {
        mTrackTouchFromOutside = track;
    }

    public void setTouchPadding(float padding) {
        setTouchPadding(padding, padding, padding, padding);
    }

    /**
     * Grows the touchable area beyond the component's bounds.
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        mTouchPadding.set(left, top, right, bottom);
    }

    /**
     * @return whether the local point is inside the area, touch padding included
     */
    public boolean contains(float x, float y) {
        return contains(x, y, 0);
    }

    protected boolean contains(float x, float y, float margin) {
        return x >= -mTouchPadding.left - margin && x < getWidth() + mTouchPadding.right + margin
                && y >= -mTouchPadding.top - margin
                && y < getHeight() + mTouchPadding.bottom + margin;
    }

    /**
     * @return whether the latest touch point is inside the area grown by the touch slop
     */
    public boolean isWithinTouchSlop() {
        return contains(mLocalLatest[0], mLocalLatest[1], getTouchSlop());
    }

    public boolean isTouched() {
        return mTouched;
    }

    public float getTouchDistanceX() {
        return mLocalLatest[0] - mDownX;
    }

    public float getTouchDistanceY() {
        return mLocalLatest[1] - mDownY;
    }

    public void addTouchAreaListener(Listener listener) {
        if (mTouchAreaListeners == null) {
            mTouchAreaListeners = new ListenerList<Object, Listener>(2);
        }
        mTouchAreaListeners.add(listener);
    }

    /**
     * Ends the current gesture: it is reported as cancelled (15) and its further events are
     * ignored.
     */
    public void abortTouchGesture() {
        if (mTouched) {
            endGesture();
            MotionEvent cancel = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, mLatestX, mLatestY, 0);
            notifyTouch(15, contains(mLocalLatest[0], mLocalLatest[1]), cancel);
            cancel.recycle();
        }
    }

    private void endGesture() {
        mTouched = false;
        if (mLongPressRunnable != null) {
            mScene.removeTask(mLongPressRunnable);
        }
    }

    /**
     * Maps a point of the scene's view to local coordinates: through the inverted transform
     * matrix when one is kept, else from the drawn position.
     */
    protected void toLocal(float x, float y, float[] out) {
        out[0] = x;
        out[1] = y;
        Matrix matrix = getTransformMatrix();
        Matrix inverse = matrix != null ? new Matrix() : null;
        if (inverse != null && matrix.invert(inverse)) {
            inverse.mapPoints(out);
        } else {
            out[0] -= getDrawnLeft();
            out[1] -= getDrawnTop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled.get()) {
            abortTouchGesture();
            return false;
        }
        mLatestX = event.getX();
        mLatestY = event.getY();
        toLocal(mLatestX, mLatestY, mLocalLatest);
        boolean inside = contains(mLocalLatest[0], mLocalLatest[1]);
        int type;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!inside && !mTrackTouchFromOutside) {
                return false;
            }
            mTouched = true;
            mDragged = false;
            mDownX = mLocalLatest[0];
            mDownY = mLocalLatest[1];
            mDownTime = event.getDownTime();
            postLongPress();
            type = 1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mTouched) {
                return false;
            }
            if (!mDragged
                    && Math.hypot(getTouchDistanceX(), getTouchDistanceY()) > getTouchSlop()) {
                mDragged = true;
                mScene.removeTask(mLongPressRunnable);
                type = 2;
            } else {
                type = mDragged && mTrackTouchDragging ? 5 : 3;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mTouched) {
                return false;
            }
            endGesture();
            type = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : 15;
            break;
        default:
            if (!mTouched) {
                return false;
            }
            type = 3;
            break;
        }
        return notifyTouch(type, inside, event);
    }

    private void postLongPress() {
        if (mLongPressRunnable == null) {
            mLongPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mTouched && !mDragged) {
                        notifyTouch(4, contains(mLocalLatest[0], mLocalLatest[1]), null);
                    }
                }
            };
        }
        mScene.removeTask(mLongPressRunnable);
        mScene.postDelayedTask(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    private boolean notifyTouch(int type, boolean inside, MotionEvent event) {
        float x = mLocalLatest[0];
        float y = mLocalLatest[1];
        boolean consumed = onTouch(type, inside, x, y, event);
        int nbrListeners = mTouchAreaListeners != null ? mTouchAreaListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            consumed |= mTouchAreaListeners.get(i).onTouch(this, type, inside, x, y, event);
        }
        return consumed;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!mTouchEnabled.get()) {
            return false;
        }
        toLocal(event.getX(), event.getY(), mLocalLatest);
        boolean inside = contains(mLocalLatest[0], mLocalLatest[1])
                && event.getActionMasked() != MotionEvent.ACTION_HOVER_EXIT;
        int type;
        if (inside) {
            type = mHovered ? 18 : 17;
        } else if (mHovered) {
            type = 16;
        } else {
            return false;
        }
        mHovered = inside;
        return onHover(type, inside, mLocalLatest[0], mLocalLatest[1], event);
    }

    /**
     * Called for every touch event of a followed gesture; see the class comment for the types.
     *
     * @return true to consume the event
     */
    public boolean onTouch(int type, boolean inside, float x, float y, MotionEvent sourceEvent) {
        return false;
    }

    /**
     * Called for hover enter (17), move (18) and exit (16).
     *
     * @return true to consume the event
     */
    public boolean onHover(int type, boolean inside, float x, float y, MotionEvent sourceEvent) {
        return false;
    }

    /**
     * Told about the touch events of a touch area, after its own onTouch.
     */
    public interface Listener {
        /**
         * @return true to consume the event
         */
        boolean onTouch(TouchArea touchArea, int action, boolean inside, float x, float y,
                MotionEvent sourceEvent);

        class Adapter implements Listener {
            @Override
            public boolean onTouch(TouchArea touchArea, int action, boolean inside, float x,
                    float y, MotionEvent sourceEvent) {
                return false;
            }
        }
    }
}
