package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * Simple helper class for scheduling tasks with dynamics.
 */
public abstract class DynamicsTask<T extends Dynamics> implements Scheduler.ExtendedTask {

    /**
     * Every flag except mAdded is cleared by reset(). mFinished means the final value was
     * delivered and onFinish is pending for the next frame.
     */
    protected final T mDynamics;
    protected boolean mAdded;
    protected boolean mStarted;
    protected boolean mStopped;
    protected boolean mFinished;
    protected boolean mFinishEnabled;
    protected boolean mDelayedFinish;
    protected ArrayList<Listener<T>> mTaskListeners;

    /**
     * Creates a new instance.
     *
     * @param dynamics the dynamics to be used
     */
    public DynamicsTask(T dynamics) {
        mDynamics = dynamics;
        mFinishEnabled = true;
        mDelayedFinish = true;
    }

    /**
     * Clears the run state and the dynamics, so the next scheduled update starts over with
     * onStart.
     */
    protected void reset() {
        mStarted = false;
        mStopped = false;
        mFinished = false;
        mDynamics.reset();
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        mAdded = true;
    }

    @Override
    public void onRemovedFrom(Scheduler scheduler) {
        mAdded = false;
        reset();
    }

    /**
     * Updates the task using the current dynamics settings and notifies
     * subclasses using {@link #onUpdate(Dynamics, float, float)}.
     */
    public void update() {
        onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
    }

    /**
     * Updates the task and notifies subclasses using {@link #onUpdate(Dynamics, float, float)}.
     *
     * @param value the value to update with
     */
    public void update(float value) {
        onUpdate(mDynamics, value, 0);
    }

    @Override
    public boolean onUpdate(long time) {
        if (!mStarted) {
            mStarted = true;
            notifyStart();
        }
        // A pending delayed finish completes only if the dynamics is still at rest or the task
        // was stopped. If it moved
        // again, for example because of a new target, the task keeps running.
        if (mFinished) {
            if (mDynamics.isAtRest() || mStopped) {
                reset();
                notifyFinish();
                return false;
            }
            mFinished = false;
        }
        boolean reschedule = true;
        // Parsed as (finish enabled and at rest) or stopped, so stop() ends the task even when
        // finishing is disabled.
        if (mFinishEnabled && mDynamics.isAtRest() || mStopped) {
            if (finish()) {
                reschedule = false;
            }
        } else {
            mDynamics.update(time);
            onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
        }
        return reschedule;
    }

    /**
     * Moves the dynamics to its target and finishes the task, or marks it to be
     * finished on the next update when the finish is delayed.
     *
     * @return true if the task finished now
     */
    private boolean finish() {
        // With delayed finish, frame N snaps to the target and delivers the last onUpdate. Frame
        // N+1 calls onFinish and returns false. Without delayed finish, both happen in frame N.
        boolean finished = true;
        if (mDynamics.hasTarget()) {
            mDynamics.setValue(mDynamics.getTarget());
        }
        onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
        if (mDelayedFinish) {
            mFinished = true;
            finished = false;
        } else {
            reset();
            notifyFinish();
        }
        return finished;
    }

    /**
     * The subclass hook runs before the listeners.
     */
    protected void notifyStart() {
        onStart(mDynamics);
        // The count is taken once, so listeners added during a callback are not called this round.
        int n = mTaskListeners != null ? mTaskListeners.size() : 0;
        for (int i = 0; i < n; ++i) {
            mTaskListeners.get(i).onStart(this, mDynamics);
        }
    }

    protected void notifyFinish() {
        onFinish(mDynamics);
        int n = mTaskListeners != null ? mTaskListeners.size() : 0;
        for (int i = 0; i < n; ++i) {
            mTaskListeners.get(i).onFinish(this, mDynamics);
        }
    }

    public void onStart(T dynamics) {
        // Empty on purpose
    }

    public void onFinish(T dynamics) {
        // Empty on purpose
    }

    /**
     * Called when the dynamics changes to a new position.
     *
     * @param dynamics the dynamics used
     * @param value the new value
     * @param delta the delta to the last value
     */
    public abstract void onUpdate(T dynamics, float value, float delta);

    public T getDynamics() {
        return mDynamics;
    }

    /**
     * When set to true (default) the task will stop when the Dynamics reaches its end
     * position.
     * But when set to false continual movements can be made over infinite ranges.
     *
     * @param enabled true to enable finishing, false to disable finishing
     */
    public void setFinishEnabled(boolean enabled) {
        mFinishEnabled = enabled;
    }

    public void setDelayedFinish(boolean delayedFinish) {
        // When false, onFinish arrives in the same frame as the final update.
        mDelayedFinish = delayedFinish;
    }

    /**
     * Takes effect on the next scheduled update, which snaps to the target if there is one.
     */
    public void stop() {
        mStopped = true;
    }

    public boolean isAdded() {
        return mAdded;
    }

    /**
     * Adds a listener to the task.
     * 
     * @param listener the listener to add
     */
    public void addListener(Listener<T> listener) {
        if (mTaskListeners == null) {
            mTaskListeners = new ArrayList<>(2);
        }
        mTaskListeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        if (mTaskListeners != null) {
            mTaskListeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (mTaskListeners != null) {
            mTaskListeners.clear();
        }
    }

    /**
     * A class that will be given callbacks on DynamicsTask events.
     */
    public interface Listener<T extends Dynamics> {

        /**
         * Called when a task starts to update the dynamics.
         *
         * @param task the task
         * @param dynamics the dynamics being updated
         */
        void onStart(DynamicsTask<T> task, T dynamics);

        /**
         * Called when a task stops to update the dynamics.
         *
         * @param task the task
         * @param dynamics the dynamics stopping to be updated
         */
        void onFinish(DynamicsTask<T> task, T dynamics);

        abstract static class Adapter<T extends Dynamics> implements Listener<T> {

            @Override
            public void onStart(DynamicsTask<T> task, T dynamics) {
                // Empty on purpose
            }

            @Override
            public void onFinish(DynamicsTask<T> task, T dynamics) {
                // Empty on purpose
            }
        }
    }

}
