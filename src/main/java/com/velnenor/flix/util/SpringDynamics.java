package com.velnenor.flix.util;

/**
 * Moves the value towards the target like a mass on a damped spring. The stiffness is the spring
 * constant for a unit mass (per second squared) and the damping ratio is relative to critical
 * damping: 1 settles without overshoot, below 1 it swings past the target.
 */
public class SpringDynamics extends Dynamics {

    private static final float DEFAULT_STIFFNESS = 200f;
    private static final float DEFAULT_DAMPING_RATIO = 1f;
    /** Longest integration step in milliseconds, which keeps stiff springs stable. */
    private static final int MAX_STEP = 4;

    protected float mStiffness;
    protected float mDampingRatio;
    /** Units per second. */
    protected float mVelocity;

    public SpringDynamics() {
        this(DEFAULT_STIFFNESS, DEFAULT_DAMPING_RATIO);
    }

    public SpringDynamics(float stiffness, float dampingRatio) {
        setSpring(stiffness, dampingRatio);
    }

    public void setSpring(float stiffness, float dampingRatio) {
        mStiffness = stiffness;
        mDampingRatio = dampingRatio;
    }

    public void setStiffness(float stiffness) {
        mStiffness = stiffness;
    }

    public void setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
    }

    /**
     * The spring is at rest when it is closer to the target than this and moves less than this
     * per 1/60 second.
     */
    public void setAtRestTolerance(float tolerance) {
        mDistanceTolerance = tolerance;
    }

    /**
     * Puts the value at the target and stops the movement.
     */
    public void setToRest() {
        mValue = mTarget;
        mVelocity = 0;
    }

    @Override
    public boolean isAtRest() {
        return Math.abs(mValue - mTarget) < mDistanceTolerance
                && Math.abs(mVelocity) / 60f < mDistanceTolerance;
    }

    @Override
    public boolean hasTarget() {
        return true;
    }

    @Override
    protected void onUpdate(int delta) {
        float damping = 2 * mDampingRatio * (float) Math.sqrt(mStiffness);
        // Semi-implicit Euler in steps of at most MAX_STEP ms.
        while (delta > 0) {
            int step = Math.min(delta, MAX_STEP);
            float dt = step / 1000f;
            float acceleration = -mStiffness * (mValue - mTarget) - damping * mVelocity;
            mVelocity += acceleration * dt;
            mValue += mVelocity * dt;
            delta -= step;
        }
    }
}
