/*
 * Moves a value toward its target at a constant speed scaled by the elapsed delta, and stops
 * exactly on the target.
 */
package com.velnenor.flix.util;

/**
 * Changes with given speed
 * towards target value.
 */
public class LinearDynamics extends Dynamics {

    public static final float DEFAULT_SPEED = 1f;

    protected float mSpeed;

    public LinearDynamics() {
        this(DEFAULT_SPEED);
    }

    public LinearDynamics(float speed) {
        setSpeed(speed);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    @Override
    public boolean isAtRest() {
        // At rest once the value is within mDistanceTolerance of the target.
        return Math.abs(mValue - mTarget) < mDistanceTolerance;
    }

    @Override
    public boolean hasTarget() {
        return true;
    }

    @Override
    protected void onUpdate(int delta) {
        // delta is scaled by 1/1000: speed 2 with delta 250 moves the value 0.5 toward the target,
        // clamped so that it never overshoots.
        float fdelta = delta / 1000f;
        if (mValue < mTarget) {
            mValue += mSpeed * fdelta;
            if (mValue > mTarget) {
                mValue = mTarget;
            }
        } else if (mValue > mTarget) {
            mValue -= mSpeed * fdelta;
            if (mValue < mTarget) {
                mValue = mTarget;
            }
        }
    }

}
