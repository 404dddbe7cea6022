package com.velnenor.flix.util;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Scrolls a position along one axis from the gestures of a {@link GestureDetector}: the position
 * follows drags, with a rubber band beyond the bounds, and on release it flings on, snaps to a
 * snapping strategy's position if auto snapping, and springs back inside the bounds. Moves run
 * as a spring task on the given scheduler.
 */
public class ListTouchHelper implements GestureDetector.GestureListener {

    protected final Scheduler mScheduler;
    protected final ArrayList<Listener> mListeners = new ArrayList<Listener>(4);
    protected final DynamicsTask<SpringDynamics> mSnapTask;
    protected SnappingStrategy mSnappingStrategy;
    protected boolean mAutoSnapping;

    protected float mPosition;
    protected float mBoundsMin;
    protected float mBoundsMax;
    /** 1 = vertical, 2 = horizontal. */
    protected int mDirection = 1;
    /** Inverted: the position moves against the finger, as scrolled content does. */
    protected boolean mInverted;
    protected boolean mTouching;
    protected boolean mMoving;

    /** Multiplier of finger movement. */
    protected float mDragSpeed = 1;
    /** Seconds of release velocity added to the position by a fling. */
    protected float mFlingTime = 0.3f;
    /** Multiplier of the release velocity. */
    protected float mFlingVelocityScale = 1;
    protected float mMaxFlingVelocity;
    protected float mFlingVelocityThreshold;
    /** Release speed above which snapping goes on to the next snap position, not the nearest. */
    protected float mToSnapVelocityThreshold;
    protected float mSnapStiffness = 200;
    protected float mSnapDamping = 1;
    protected float mAtRestTolerance = 0.01f;
    protected float mRubberbandLength;
    protected float mRubberbandSpeedMultiplier = 0.5f;

    public ListTouchHelper(Context context, Scheduler scheduler) {
        mScheduler = scheduler;
        float density = context.getResources().getDisplayMetrics().density;
        mMaxFlingVelocity = 8000 * density;
        mFlingVelocityThreshold = 50 * density;
        mToSnapVelocityThreshold = 100 * density;
        mRubberbandLength = 200 * density;
        mSnapTask = new DynamicsTask<SpringDynamics>(new SpringDynamics()) {
            @Override
            public void onUpdate(SpringDynamics dynamics, float value, float delta) {
                setPosition(value, delta);
            }

            @Override
            public void onFinish(SpringDynamics dynamics) {
                stop();
            }
        };
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public float getPosition() {
        return mPosition;
    }

    public float getBoundsMin() {
        return mBoundsMin;
    }

    public float getBoundsMax() {
        return mBoundsMax;
    }

    public void setBounds(float min, float max) {
        mBoundsMin = min;
        mBoundsMax = max;
    }

    /**
     * @return the index of the snap position nearest to the position, 0 without a strategy
     */
    public int getCurrent() {
        return mSnappingStrategy != null ? mSnappingStrategy.getIndex(mPosition) : 0;
    }

    public float getRubberbandLength() {
        return mRubberbandLength;
    }

    public void setRubberbandLength(float length) {
        mRubberbandLength = length;
    }

    public void adjustRubberbandLength(float multiplier) {
        mRubberbandLength *= multiplier;
    }

    public void adjustRubberbandSpeedMultiplier(float multiplier) {
        mRubberbandSpeedMultiplier *= multiplier;
    }

    public float getSnapStiffness() {
        return mSnapStiffness;
    }

    public void adjustSnapStiffness(float multiplier) {
        mSnapStiffness *= multiplier;
    }

    public float getSnapDamping() {
        return mSnapDamping;
    }

    public void setSnapDamping(float dampingRatio) {
        mSnapDamping = dampingRatio;
    }

    public void setDirection(int direction) {
        setDirection(direction, false);
    }

    /**
     * @param direction 1 = vertical, 2 = horizontal
     * @param inverted whether the position moves against the finger, as scrolled content does
     */
    public void setDirection(int direction, boolean inverted) {
        mDirection = direction;
        mInverted = inverted;
    }

    /**
     * Positions in pixels: moves come to rest within half a pixel.
     */
    public void setPixelPreciseParams() {
        mAtRestTolerance = 0.5f;
    }

    /**
     * @param velocity the release speed in pixels per second from which a release flings
     */
    public void setFlingVelocityThreshold(float velocity) {
        mFlingVelocityThreshold = velocity;
    }

    public void adjustToSnapVelocityThreshold(float multiplier) {
        mToSnapVelocityThreshold *= multiplier;
    }

    /**
     * Multiplies the drag speed, the fling distance, the fling velocity and the maximum fling
     * velocity.
     */
    public void adjustScrolling(float dragSpeed, float flingDistance, float flingVelocity,
            float maxFlingVelocity) {
        mDragSpeed *= dragSpeed;
        mFlingTime *= flingDistance;
        mFlingVelocityScale *= flingVelocity;
        mMaxFlingVelocity *= maxFlingVelocity;
    }

    public void setAutoSnapping(boolean autoSnapping) {
        mAutoSnapping = autoSnapping;
    }

    public void setSnappingStrategy(SnappingStrategy strategy) {
        mSnappingStrategy = strategy;
    }

    /**
     * Stops any move; listeners are told the move stopped.
     */
    public void abort() {
        mScheduler.removeTask(mSnapTask);
        stop();
    }

    public void move(float distance) {
        moveTo(mPosition + distance);
    }

    /**
     * Jumps to a position; a running spring goes on from there.
     */
    public void moveTo(float position) {
        if (mSnapTask.isAdded()) {
            SpringDynamics dynamics = mSnapTask.getDynamics();
            dynamics.setValue(dynamics.getValue() + position - mPosition);
            dynamics.setTarget(dynamics.getTarget() + position - mPosition);
        }
        setPosition(position, position - mPosition);
    }

    /**
     * @param clampToBounds whether the position is first limited to the bounds
     */
    public void moveTo(float position, boolean clampToBounds) {
        moveTo(clampToBounds ? clamp(position) : position);
    }

    /**
     * Springs to a position.
     */
    public void snapTo(float position) {
        snapTo(position, 0);
    }

    /**
     * Springs to a position, starting at a velocity (per second).
     */
    protected void snapTo(float position, float velocity) {
        start(velocity);
        SpringDynamics dynamics = mSnapTask.getDynamics();
        mScheduler.removeTask(mSnapTask);
        dynamics.setSpring(mSnapStiffness, mSnapDamping);
        dynamics.setAtRestTolerance(mAtRestTolerance);
        dynamics.setValue(mPosition);
        dynamics.setTarget(position);
        dynamics.mVelocity = velocity;
        mScheduler.addTask(mSnapTask);
    }

    /**
     * Springs back inside the bounds, if outside.
     */
    public void snapToBounds() {
        if (clamp(mPosition) != mPosition) {
            snapTo(clamp(mPosition));
        }
    }

    protected float clamp(float position) {
        return Math.max(mBoundsMin, Math.min(mBoundsMax, position));
    }

    protected void setPosition(float position, float velocity) {
        mPosition = position;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onMove(position, velocity);
        }
    }

    protected void start(float velocity) {
        if (!mMoving) {
            mMoving = true;
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onMoveStarted(mPosition, velocity);
            }
        }
    }

    protected void stop() {
        if (mMoving) {
            mMoving = false;
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onStop(mPosition);
            }
        }
    }

    /**
     * Ends a touch: flings on at the release velocity (in position direction, pixels per second)
     * if it is fast enough, snaps if auto snapping, and keeps the end inside the bounds.
     */
    protected void release(float velocity) {
        mTouching = false;
        velocity = Math.max(-mMaxFlingVelocity, Math.min(mMaxFlingVelocity,
                velocity * mFlingVelocityScale));
        float flingVelocity = Math.abs(velocity) >= mFlingVelocityThreshold ? velocity : 0;
        float target = mPosition + flingVelocity * mFlingTime;
        if (mAutoSnapping && mSnappingStrategy != null) {
            target = mSnappingStrategy.snap(target,
                    Math.abs(velocity) >= mToSnapVelocityThreshold ? Math.signum(velocity) : 0);
        }
        target = clamp(target);
        if (Math.abs(target - mPosition) > mAtRestTolerance) {
            snapTo(target, flingVelocity);
        } else {
            stop();
        }
    }

    protected float along(float x, float y) {
        return (mDirection == 2 ? x : y) * (mInverted ? -1 : 1);
    }

    @Override
    public void onPress(float x, float y, MotionEvent sourceEvent) {
        mTouching = true;
        mScheduler.removeTask(mSnapTask);
    }

    @Override
    public void onDraggingStarted(float dx, float dy) {
        start(0);
    }

    @Override
    public void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent) {
        float position = mPosition + along(dx, dy) * mDragSpeed;
        float bound = clamp(position);
        if (position != bound) {
            // Beyond a bound an outward drag slows down, and stops one rubber band length out.
            float from = clamp(mPosition) == bound ? mPosition : bound;
            float overshoot = Math.abs(from - bound);
            if (Math.abs(position - bound) > overshoot) {
                float factor = mRubberbandLength > 0 ? mRubberbandSpeedMultiplier
                        * Math.max(0, 1 - overshoot / mRubberbandLength) : 0;
                position = from + (position - from) * factor;
            }
        }
        setPosition(position, position - mPosition);
    }

    @Override
    public void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent) {
        if (mTouching) {
            release(along(vx, vy));
        }
    }

    @Override
    public void onClick(float x, float y, MotionEvent sourceEvent) {
    }

    @Override
    public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
        return false;
    }

    @Override
    public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
    }

    @Override
    public void onReleased() {
        if (mTouching) {
            release(0);
        }
    }

    /**
     * Picks the position a release snaps to.
     */
    public abstract static class SnappingStrategy {
        /**
         * @param position where the release would end
         * @param direction 0 for the nearest snap position, else the sign of the release velocity
         *        for the next one in that direction
         */
        public abstract float snap(float position, float direction);

        public abstract int getIndex(float position);
    }

    /**
     * Snaps to multiples of a spacing.
     */
    public static class PeriodicSnappingStrategy extends SnappingStrategy {
        protected final float mSpacing;

        public PeriodicSnappingStrategy(float spacing) {
            mSpacing = spacing;
        }

        @Override
        public float snap(float position, float direction) {
            float index = position / mSpacing;
            return (float) (direction > 0 ? Math.ceil(index)
                    : direction < 0 ? Math.floor(index) : Math.rint(index)) * mSpacing;
        }

        @Override
        public int getIndex(float position) {
            return Math.round(position / mSpacing);
        }
    }

    /**
     * Snaps to either bound of a helper.
     */
    public static class BoundsSnappingStrategy extends SnappingStrategy {
        protected final ListTouchHelper mHelper;

        public BoundsSnappingStrategy(ListTouchHelper helper) {
            mHelper = helper;
        }

        @Override
        public float snap(float position, float direction) {
            boolean toMax = direction != 0 ? direction > 0 : getIndex(position) == 1;
            return toMax ? mHelper.getBoundsMax() : mHelper.getBoundsMin();
        }

        @Override
        public int getIndex(float position) {
            float min = mHelper.getBoundsMin();
            float max = mHelper.getBoundsMax();
            return Math.abs(position - min) <= Math.abs(position - max) ? 0 : 1;
        }
    }

    /**
     * Told about the moves of the position.
     */
    public interface Listener {
        void onMoveStarted(float from, float velocity);

        /**
         * @param velocity the change since the previous call
         */
        void onMove(float position, float velocity);

        void onStop(float position);

        class Adapter implements Listener {
            @Override
            public void onMoveStarted(float from, float velocity) {
            }

            @Override
            public void onMove(float position, float velocity) {
            }

            @Override
            public void onStop(float position) {
            }
        }
    }
}
