package com.velnenor.flix.util;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Time based animation, run as a task by a {@link Scheduler} (usually through
 * {@code scene.addTask(animation)}). Over its duration the value goes through the range, by
 * default 0 to 1, shaped by the interpolator, and each step is given to
 * {@link #onUpdate(float, float)}. Inside an {@link AnimationSet} an animation that has no
 * duration, interpolator or reversal of its own uses the set's.
 */
public class Animation implements Scheduler.ExtendedTask {

    /** Used by a top-level animation that was given no duration. */
    private static final long DEFAULT_DURATION = 300;

    /** Negative while not set, so that a set can hand its own duration down. */
    protected long mDuration = -1;
    protected long mDelay;
    protected Interpolator mInterpolator;
    protected float mFrom = 0f;
    protected float mTo = 1f;
    protected boolean mReversed;
    protected boolean mDelayedStart;
    protected ArrayList<Listener> mListeners;

    /** Scheduler time the run is measured from, negative until known. */
    protected long mStartTime = -1;
    protected boolean mStarted;
    protected boolean mFinished;
    protected float mValue;

    public Animation() {
    }

    public Animation(long duration) {
        mDuration = duration;
    }

    public Animation(long duration, long delay) {
        mDuration = duration;
        mDelay = delay;
    }

    public Animation setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * Time in milliseconds before the animation starts, counted from its start, or from the start
     * of the set it is in.
     */
    public Animation setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    public Animation setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    public Animation setRange(float from, float to) {
        mFrom = from;
        mTo = to;
        return this;
    }

    /**
     * A reversed animation runs from the end of its range to the start.
     */
    public void setReversed(boolean reversed) {
        mReversed = reversed;
    }

    /**
     * With a delayed start, the time is counted from the first update rather than from the moment
     * the animation is added to the scheduler, so work done before the first frame does not eat
     * into the animation.
     */
    public void setDelayedStart(boolean delayedStart) {
        mDelayedStart = delayedStart;
    }

    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>(2);
        }
        mListeners.add(listener);
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        reset();
        if (!mDelayedStart) {
            mStartTime = scheduler.getTime();
        }
    }

    @Override
    public void onRemovedFrom(Scheduler scheduler) {
        // Empty on purpose
    }

    @Override
    public boolean onUpdate(long absTime) {
        if (mStartTime < 0) {
            mStartTime = absTime;
        }
        return update(absTime - mStartTime, DEFAULT_DURATION, null, false);
    }

    /**
     * Clears the run state, so the next update starts the animation over.
     */
    protected void reset() {
        mStartTime = -1;
        mStarted = false;
        mFinished = false;
    }

    /**
     * Length of the animation without its delay.
     *
     * @param inherited the duration to use if none is set
     */
    protected long getDuration(long inherited) {
        return mDuration >= 0 ? mDuration : inherited;
    }

    /**
     * Moves the animation to the given time.
     *
     * @param time milliseconds since the start, delay included
     * @param duration duration to use if none is set
     * @param interpolator interpolator to use if none is set, null for linear
     * @param reversed true if the enclosing set runs reversed
     * @return false once the animation has finished
     */
    protected boolean update(long time, long duration, Interpolator interpolator,
            boolean reversed) {
        if (mFinished) {
            return false;
        }
        if (time < mDelay) {
            return true;
        }
        duration = getDuration(duration);
        if (mInterpolator != null) {
            interpolator = mInterpolator;
        }
        reversed |= mReversed;
        long elapsed = time - mDelay;
        float t = elapsed >= duration ? 1f : elapsed / (float) duration;
        if (interpolator != null) {
            t = interpolator.getInterpolation(t);
        }
        float value = reversed ? interpolate(mTo, mFrom, t) : interpolate(mFrom, mTo, t);
        if (!mStarted) {
            mStarted = true;
            mValue = reversed ? mTo : mFrom;
            notifyStart();
        }
        float delta = value - mValue;
        mValue = value;
        updateAnimations(elapsed, duration, interpolator, reversed);
        onUpdate(value, delta);
        if (elapsed >= duration && isChildrenFinished()) {
            mFinished = true;
            notifyFinish();
            return false;
        }
        return true;
    }

    /**
     * Called before {@link #onUpdate(float, float)} with the time of this animation, for a set to
     * move its animations.
     */
    void updateAnimations(long elapsed, long duration, Interpolator interpolator,
            boolean reversed) {
    }

    boolean isChildrenFinished() {
        return true;
    }

    protected void notifyStart() {
        onStart();
        // The count is taken once, so listeners added during a callback are not called this round.
        int n = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < n; i++) {
            mListeners.get(i).onStart(this);
        }
    }

    protected void notifyFinish() {
        onFinish();
        int n = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < n; i++) {
            mListeners.get(i).onFinish(this);
        }
    }

    protected float interpolate(float from, float to, float t) {
        return Utils.linear(from, to, t);
    }

    public void onStart() {
        // Empty on purpose
    }

    public void onFinish() {
        // Empty on purpose
    }

    /**
     * Called for each step of the animation.
     *
     * @param value the current value within the range
     * @param delta the change since the last step
     */
    public void onUpdate(float value, float delta) {
        // Empty on purpose
    }

    public interface Listener {

        void onStart(Animation animation);

        void onFinish(Animation animation);

        class Adapter implements Listener {

            @Override
            public void onStart(Animation animation) {
                // Empty on purpose
            }

            @Override
            public void onFinish(Animation animation) {
                // Empty on purpose
            }
        }
    }
}
