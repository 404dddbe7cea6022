package com.velnenor.flix.util;

/**
 * A value that moves over time, usually towards a target. {@link #update(long)} is called with
 * the current time, for example by a {@link DynamicsTask}, and the subclass moves the value in
 * {@link #onUpdate(int)}.
 */
public abstract class Dynamics {

    private static final float DEFAULT_DISTANCE_TOLERANCE = 0.001f;

    protected float mValue;
    protected float mTarget;
    protected float mDistanceTolerance = DEFAULT_DISTANCE_TOLERANCE;
    /** Change of the value in the last update. */
    protected float mDelta;
    /** Time of the last update, negative before the first one. */
    protected long mLastTime = -1;

    public abstract boolean isAtRest();

    public abstract boolean hasTarget();

    /**
     * Moves the value.
     *
     * @param delta time since the last update, in milliseconds
     */
    protected abstract void onUpdate(int delta);

    /**
     * Moves the value to the given time. The first update after construction or
     * {@link #reset()} only takes the time.
     *
     * @param absTime the current time, in milliseconds
     */
    public void update(long absTime) {
        float oldValue = mValue;
        if (mLastTime >= 0 && absTime > mLastTime) {
            onUpdate((int) (absTime - mLastTime));
        }
        mDelta = mValue - oldValue;
        mLastTime = absTime;
    }

    /**
     * Forgets the time of the last update. The value and the target stay.
     */
    public void reset() {
        mLastTime = -1;
        mDelta = 0;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getDelta() {
        return mDelta;
    }

    public float getTarget() {
        return mTarget;
    }

    public void setTarget(float target) {
        mTarget = target;
    }
}
