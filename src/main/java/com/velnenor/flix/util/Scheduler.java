/*
 * Runs tasks in two ways that share one lock. Regular tasks sit in a list and are called only when
 * the owner calls update(), which drops each one whose onUpdate returns false. Delayed tasks are
 * each given a pooled TaskRunnable that posts itself to an Android Handler and repeats every delay
 * milliseconds while onUpdate returns true. An optional name can be attached to tasks so that they
 * can be looked up or removed as a group. Scheduler time is uptime minus the total paused time,
 * and it can be paused, resumed or set; block() makes every add method reject tasks until
 * unblock().
 */
package com.velnenor.flix.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scheduler {

    /**
     * Regular tasks are called with the update time, and delayed tasks with their scheduled time.
     * Returning false removes the task from the scheduler.
     */
    public interface Task {

        /**
         * Called when the scheduler gives time for this task to update.
         * @param absTime The current scheduler time, in milliseconds.
         * @return True if the task should continue running.
         */
        boolean onUpdate(long absTime);
    }

    /**
     * onAddedTo runs only when an add is accepted, and onRemovedFrom only when a removal actually
     * took the task out. Both are called outside the scheduler lock, except in
     * removeTask(Runnable).
     */
    public interface ExtendedTask extends Task {
        void onAddedTo(Scheduler scheduler);
        void onRemovedFrom(Scheduler scheduler);
    }

    /**
     * Returns false after the single run, so a posted runnable executes once and is then removed.
     */
    private static class RunnableTask implements Task {
        Runnable mRunnable;

        public RunnableTask(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public boolean onUpdate(long absTime) {
            mRunnable.run();
            return false;
        }
    }

    /**
     * Guards the regular list, the delayed map, both name maps and mBlocked; the runnable pool has
     * its own lock.
     */
    protected final Object mTaskLock = new Object();
    /**
     * A Handler built without arguments uses the looper of the thread that constructs the
     * scheduler, so delayed tasks run on that thread.
     */
    protected final Handler mHandler = new Handler();
    protected final List<Task> mRegularTasks = new ArrayList<Task>();
    protected boolean mBlocked;
    /**
     * A snapshot of the regular tasks taken during update(), so tasks can add or remove tasks
     * while the pass is running.
     */
    protected final List<Task> mUpdatingTasks = new ArrayList<Task>();
    /**
     * Stays true only while no task has been removed during the current update pass. Any removal
     * clears it, so the remaining snapshot entries are checked against the live list.
     */
    protected boolean mCleanUpdate;
    /**
     * A task that is present here is scheduled; the value is the runnable that posts it.
     */
    protected final HashMap<Task, TaskRunnable> mDelayedTasks = new HashMap<Task, TaskRunnable>();
    protected final ArrayList<TaskRunnable> mTaskRunnablePool = new ArrayList<TaskRunnable>();
    /**
     * Holds one name per task, and a later name overwrites an earlier one. mNamedTasks keeps the
     * reverse lists, which may contain a task more than once.
     */
    protected final Map<Task, Object> mTaskToName = new HashMap<Task, Object>();
    protected final Map<Object, List<Task>> mNamedTasks = new HashMap<Object, List<Task>>();
    protected long mLastUpdateTime;
    protected Map<Task, Throwable> mDebugTaskOrigins;
    /**
     * The real time at which the clock was frozen, or NOT_PAUSED.
     */
    protected long mPauseTime = NOT_PAUSED;
    /**
     * Subtracted from real time to give scheduler time.
     */
    protected long mTotalPauseDuration;

    private static final long NOT_PAUSED = -1;

    private static final boolean DEBUG_TASK_ORIGINS = false;

    public boolean addTask(Task task) {
        assertTaskNotNull(task);
        boolean accepted = false;
        synchronized (mTaskLock) {
            // Duplicates are found with contains, which compares with equals, so an equal task is
            // rejected rather than added twice.
            if (!mBlocked && !mRegularTasks.contains(task)) {
                accepted = true;
                mRegularTasks.add(task);
            }
        }
        if (accepted) {
            onTaskAdded(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onAddedTo(this);
            }
        }
        return accepted;
    }

    /**
     * The name is recorded before addTask runs, whether or not addTask accepts the task.
     */
    public boolean addTask(Object name, Task task) {
        if (name != null) {
            addNamedTask(name, task);
        }
        return addTask(task);
    }

    public boolean addDelayedTask(Task task, long delay) {
        return addDelayedTask(task, delay, delay);
    }

    public boolean addDelayedTask(Object name, Task task, long delay) {
        if (name != null) {
            addNamedTask(name, task);
        }
        return addDelayedTask(task, delay);
    }

    /**
     * Waits firstDelay before the first run and delay between later runs. The start time is taken
     * as scheduler time, so the values passed to onUpdate follow the scheduler clock.
     */
    public boolean addDelayedTask(Task task, long firstDelay, long delay) {
        assertTaskNotNull(task);
        boolean accepted = false;
        synchronized (mTaskLock) {
            if (!mBlocked && !mDelayedTasks.containsKey(task)) {
                accepted = true;
                // start() puts the task into mDelayedTasks itself, inside this same lock, which it
                // can take again because Java locks are reentrant.
                obtainTaskRunnable().start(task, getTime(), firstDelay, delay);
            }
        }
        if (accepted) {
            onDelayedTaskAdded(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onAddedTo(this);
            }
        }
        return accepted;
    }

    public boolean addDelayedTask(Object name, Task task, long firstDelay, long delay) {
        addNamedTask(name, task);
        return addDelayedTask(task, firstDelay, delay);
    }

    public boolean removeTask(Task task) {
        return removeTask(task, true);
    }

    /**
     * Checks the delayed map first and then the regular list. Clearing mCleanUpdate makes a
     * running update pass re-check its remaining snapshot entries.
     */
    protected boolean removeTask(Task task, boolean removeTaskFromNamed) {
        boolean result = true;
        if (!removeDelayedTask(task, removeTaskFromNamed)) {
            if (removeRegularTask(task, removeTaskFromNamed)) {
                mCleanUpdate = false;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only the map removal is done under the lock. remove() cancels the pending post and recycles
     * the runnable unless it is running, and the callbacks follow outside the lock.
     */
    protected boolean removeDelayedTask(Task task, boolean removeTaskFromNamed) {
        TaskRunnable taskRunnable;
        synchronized (mTaskLock) {
            taskRunnable = mDelayedTasks.remove(task);
        }
        boolean result;
        if (taskRunnable != null) {
            taskRunnable.remove();
            if (removeTaskFromNamed) {
                removeTaskFromNamed(task);
            }
            onDelayedTaskRemoved(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onRemovedFrom(this);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    protected boolean removeRegularTask(Task task, boolean removeTaskFromNamed) {
        boolean result;
        synchronized(mTaskLock) {
            result = mRegularTasks.remove(task);
        }
        if (result) {
            if (removeTaskFromNamed) {
                removeTaskFromNamed(task);
            }
            onTaskRemoved(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onRemovedFrom(this);
            }
        }
        return result;
    }

    public boolean removeTasks(Object name) {
        return removeNamedTasks(name);
    }

    public Task postTask(Runnable runnable) {
        Task task = createRunnableTask(runnable);
        addTask(task);
        return task;
    }

    public Task postTask(Object name, Runnable runnable) {
        Task task = createRunnableTask(runnable);
        addTask(name, task);
        return task;
    }

    public Task postDelayedTask(Runnable runnable, long delay) {
        Task task = createRunnableTask(runnable);
        addDelayedTask(task, delay);
        return task;
    }

    public Task postDelayedTask(Object name, Runnable runnable, long delay) {
        Task task = createRunnableTask(runnable);
        addDelayedTask(name, task, delay);
        return task;
    }

    /**
     * Matches the wrapped runnable by identity, removes only the first match, and looks at regular
     * tasks before delayed ones. The whole search holds mTaskLock, so the removal callbacks also
     * run with it held.
     */
    public boolean removeTask(Runnable runnable) {
        synchronized (mTaskLock) {
            final int nbrRegularTasks = mRegularTasks.size();
            for (int i = 0; i < nbrRegularTasks; i++) {
                Task task = mRegularTasks.get(i);
                if (task instanceof RunnableTask && ((RunnableTask) task).mRunnable == runnable) {
                    mCleanUpdate = false;
                    return removeRegularTask(task, true);
                }
            }
            for (Task task : mDelayedTasks.keySet()) {
                if (task instanceof RunnableTask && ((RunnableTask) task).mRunnable == runnable) {
                    return removeDelayedTask(task, true);
                }
            }
            return false;
        }
    }

    private Task createRunnableTask(final Runnable runnable) {
        return new RunnableTask(runnable);
    }

    /**
     * Works from a copy, because each removal changes the lists being cleared.
     */
    public void clearTasks() {
        List<Task> allTasks = getAllTasks();
        for (int i = 0, n = allTasks.size(); i < n; i++) {
            removeTask(allTasks.get(i));
        }
    }

    public boolean hasTask(Task task) {
        synchronized (mTaskLock) {
            return mDelayedTasks.containsKey(task) || mRegularTasks.contains(task);
        }
    }

    public boolean hasTasks(Object name) {
        List<Task> namedTasks;
        synchronized (mTaskLock) {
            namedTasks = mNamedTasks.get(name);
        }
        return namedTasks != null && !namedTasks.isEmpty();
    }

    /**
     * Returns the first task registered under the name.
     */
    public Task getTask(Object name) {
        Task result = null;
        if (name != null) {
            List<Task> tasks;
            synchronized (mTaskLock) {
                tasks = mNamedTasks.get(name);
            }
            // A name with no registered tasks yields null.
            result = tasks != null && !tasks.isEmpty() ? tasks.get(0) : null;
        }
        return result;
    }

    public Object getTaskName(Task t) {
        return mTaskToName.get(t);
    }

    public boolean hasRegularTasks() {
        synchronized (mTaskLock) {
            return !mRegularTasks.isEmpty();
        }
    }

    public boolean hasDelayedTasks() {
        synchronized (mTaskLock) {
            return !mDelayedTasks.isEmpty();
        }
    }

    public boolean hasTasks() {
        synchronized (mTaskLock) {
            // Calling the locked helpers while already holding the lock works because the lock is
            // reentrant.
            return hasRegularTasks() || hasDelayedTasks();
        }
    }

    /**
     * Affects only adding; tasks already scheduled keep running.
     */
    public void block() {
        synchronized (mTaskLock) {
            mBlocked = true;
        }
    }

    public void unblock() {
        synchronized (mTaskLock) {
            mBlocked = false;
        }
    }

    public boolean updateTask(Task task) {
        return updateTask(task, getTime());
    }

    /**
     * Runs one task outside update(). If it returns false, it is removed only when it is found in
     * the regular list or the delayed map.
     */
    public boolean updateTask(Task task, long absTime) {
        boolean result = false;
        if (!task.onUpdate(absTime)) {
            removeRegularTask(task, true);
            mCleanUpdate = false;
        } else {
            result = true;
        }
        return result;
    }

    public void update() {
        update(getTime());
    }

    /**
     * The regular list is copied under the lock and the copy is run without it, so onUpdate can
     * add or remove tasks. Tasks added during the pass are first run on the next update.
     */
    public void update(long absTime) {
        mLastUpdateTime = absTime;

        synchronized (mTaskLock) {
            for (int i = 0, n = mRegularTasks.size(); i < n; i++) {
                mUpdatingTasks.add(mRegularTasks.get(i));
            }
        }
        mCleanUpdate = true;
        for (int i = 0, n = mUpdatingTasks.size(); i < n; i++) {
            Task task = mUpdatingTasks.get(i);
            // While no removal has happened in this pass, the snapshot still matches the live
            // list, so the lookup is skipped.
            final boolean wasRemoved = !mCleanUpdate && wasTaskRemoved(task, i);
            if (!wasRemoved) {
                if (!task.onUpdate(absTime)) {
                    removeRegularTask(task, true);
                }
            }
        }
        mUpdatingTasks.clear();
        mCleanUpdate = false;
    }

    /**
     * Tries the same index, then the one before it, because a single earlier removal shifts later
     * tasks down by one; a full contains is the fallback. Example: in the pass over [A,B,C], A
     * returns false and is removed, so at i=1 the list is [B,C], index 1 holds C and index 0 holds
     * B. An empty list means the task is gone.
     */
    private boolean wasTaskRemoved(Task task, int pos) {
        boolean result = true;
        synchronized (mTaskLock) {
            int lastPos = mRegularTasks.size() - 1;
            if (lastPos >= 0) {
                int checkPos = pos <= lastPos ? pos : lastPos;
                int prevPos = checkPos > 0 ? checkPos-1 : 0;
                if (mRegularTasks.get(checkPos) == task ||
                        mRegularTasks.get(prevPos) == task ||
                        mRegularTasks.contains(task)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public long getTime() {
        // Example: paused at real time 10000 with 2000 ms already paused, it reads 8000. Resuming
        // at 13000 adds 3000, so at that moment it still reads 8000 and then advances again.
        return (mPauseTime == NOT_PAUSED ? getRealTime() : mPauseTime) - mTotalPauseDuration;
    }

    public long getRealTime() {
        return SystemClock.uptimeMillis();
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Leaves the clock paused at the given time. Example: at real time 5000, setTime(100) stores a
     * pause duration of 4900, so time reads 100 until resumeTime.
     */
    public void setTime(long time) {
        final long t = getRealTime();
        mTotalPauseDuration = t - time;
        mPauseTime = t;
    }

    public void pauseTime() {
        // Repeated calls keep the first pause point.
        if (mPauseTime == NOT_PAUSED) {
            mPauseTime = getRealTime();
        }
    }

    public void resumeTime() {
        if (mPauseTime != NOT_PAUSED) {
            mTotalPauseDuration += getRealTime() - mPauseTime;
            mPauseTime = NOT_PAUSED;
        }
    }

    /**
     * Does not check for duplicates, so adding a task twice under one name puts it in that name's
     * list twice.
     */
    protected void addNamedTask(Object name, Task task) {
        assertTaskNotNull(task);
        synchronized (mTaskLock) {
            List<Task> namedTasks = mNamedTasks.get(name);
            if (namedTasks != null) {
                namedTasks.add(task);
            } else {
                namedTasks = new ArrayList<Task>();
                namedTasks.add(task);
                mNamedTasks.put(name, namedTasks);
            }
            mTaskToName.put(task, name);
        }
    }

    /**
     * With a name, it removes that name's list first and then each task, passing false because the
     * name entry is already gone. With null, it removes every task that has no name, and in that
     * case it returns false.
     */
    protected boolean removeNamedTasks(Object name) {
        boolean result = false;
        List<Task> namedTasks;
        if (name != null){
            synchronized (mTaskLock) {
                namedTasks = mNamedTasks.remove(name);
            }
            if (namedTasks != null) {
                for (int i = 0, n = namedTasks.size(); i < n; i++) {
                    Task task = namedTasks.get(i);
                    mTaskToName.remove(task);
                    result |= removeTask(task, false);
                }
            }
        } else {
            List<Task> allTasks = getAllTasks();
            for (int i = 0, n = allTasks.size(); i < n; i++) {
                Task task = allTasks.get(i);
                if (!mTaskToName.containsKey(task)) {
                    removeTask(task, false);
                }
            }
        }
        return result;
    }

    protected void removeTaskFromNamed(Task task) {
        synchronized (mTaskLock) {
            // Skips the lookup when no task has a name.
            if (!mTaskToName.isEmpty()) {
                final Object name = mTaskToName.remove(task);
                if (name != null) {
                    List<Task> namedTasks = mNamedTasks.get(name);
                    namedTasks.remove(task);
                    if (namedTasks.isEmpty()) {
                        mNamedTasks.remove(name);
                    }
                }
            }
        }
    }

    /**
     * The size and the copy are taken in separate locked sections, so the size only sets the
     * initial capacity.
     */
    public List<Task> getRegularTasks() {
        int size;
        synchronized (mTaskLock) {
            size = mRegularTasks.size();
        }
        List<Task> result = new ArrayList<Task>(size);
        synchronized (mTaskLock) {
            for (Task t : mRegularTasks) {
                result.add(t);
            }
        }
        return result;
    }

    public List<Task> getDelayedTasks() {
        int size;
        synchronized (mTaskLock) {
            size = mDelayedTasks.size();
        }
        List<Task> result = new ArrayList<Task>(size);
        synchronized (mTaskLock) {
            for (Task t : mDelayedTasks.keySet()) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or unregistered name, and otherwise a copy that the caller may
     * change.
     */
    public List<Task> getTasks(Object name) {
        List<Task> result = null;
        if (name != null) {
            List<Task> tasks;
            synchronized (mTaskLock) {
                tasks = mNamedTasks.get(name);
            }
            if (tasks != null) {
                result = new ArrayList<Task>(tasks);
            }
        }
        return result;
    }

    /**
     * Lists delayed tasks before regular ones.
     */
    public List<Task> getAllTasks() {
        int size;
        synchronized (mTaskLock) {
            size = mDelayedTasks.size() + mRegularTasks.size();
        }
        List<Task> result = new ArrayList<Task>(size);
        synchronized (mTaskLock) {
            for (Task t : mDelayedTasks.keySet()) {
                result.add(t);
            }
            for (Task t : mRegularTasks) {
                result.add(t);
            }
        }
        return result;
    }

    public String tasksToString() {
        StringBuilder builder = new StringBuilder(128);
        synchronized (mTaskLock) {
            if (!mRegularTasks.isEmpty()) {
                builder.append("Scheduler running tasks:\n");
                for (Task task : mRegularTasks) {
                    builder.append("    ").append(task).append("\n");
                }
                builder.append("\n");
            }
            if (!mDelayedTasks.isEmpty()) {
                builder.append("Scheduler periodic tasks:\n");
                for (Task task : mDelayedTasks.keySet()) {
                    builder.append("    ").append(task).append("\n");
                }
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    public Throwable debugGetTaskOrigin(Task task) {
        return null;
    }

    /**
     * Reuses the most recently recycled runnable, or makes a new one when the pool is empty.
     */
    protected final TaskRunnable obtainTaskRunnable() {
        synchronized (mTaskRunnablePool) {
            return mTaskRunnablePool.isEmpty() ? new TaskRunnable() :
                mTaskRunnablePool.remove(mTaskRunnablePool.size() - 1);
        }
    }

    protected final void recycleTaskRunnable(TaskRunnable r) {
        synchronized (mTaskRunnablePool) {
            mTaskRunnablePool.add(r);
        }
    }

    protected void onTaskAdded(Task task) {
    }

    protected void onDelayedTaskAdded(Task task) {
    }

    protected void onTaskRemoved(Task task) {
    }

    protected void onDelayedTaskRemoved(Task task) {
    }

    /**
     * Carries one delayed task. It keeps handler uptime and scheduler time apart because the
     * scheduler clock may be paused or offset. mExecuting and mRemoved let a removal made during
     * run leave the recycling to run, so the object returns to the pool only after it stops being
     * used.
     */
    private class TaskRunnable implements Runnable {

        private long mDelay;
        private Task mTask;
        private long mHandlerNext;
        private long mSchedulerNext;
        private boolean mExecuting;
        private boolean mRemoved;

        public TaskRunnable() {
        }

        /**
         * Example: with uptime 1000, scheduler time 400, firstDelay 50 and delay 100, the first
         * post is at 1050 with onUpdate(450), and the next is at 1150 with onUpdate(550). Using
         * mHandler as the token lets remove() cancel exactly these posts.
         */
        public TaskRunnable start(Task task, long schedulerTime, long firstDelay, long delay) {
            long handlerTime = SystemClock.uptimeMillis();
            synchronized (mTaskLock) {
                mDelayedTasks.put(task, this);
            }
            mTask = task;
            mDelay = delay;
            mHandlerNext = handlerTime + firstDelay;
            mSchedulerNext = schedulerTime + firstDelay;
            synchronized(this) {
                mHandler.postAtTime(this, mHandler, mHandlerNext);
            }
            return this;
        }

        /**
         * Clears the task and the flags before pooling, so a reused runnable starts empty.
         */
        protected void recycle() {
            synchronized(this) {
                mExecuting = false;
                mTask = null;
                mRemoved = false;
            }
            recycleTaskRunnable(this);
        }

        @Override
        public void run() {
            Task task;
            synchronized(this) {
                mExecuting = true;
                // A removal that arrived after the post was queued only marks the runnable, so it
                // is recycled here without calling the task.
                if (mRemoved) {
                    recycle();
                    return;
                } else {
                    task = mTask;
                    if (task == null) {
                        // Should never happen, but just in case.
                        return;
                    }
                }
            }
            // The next times advance from the previous target rather than from the current time,
            // so the period does not drift with how long onUpdate takes.
            if (task.onUpdate(mSchedulerNext)) {
                mHandlerNext += mDelay;
                mSchedulerNext += mDelay;
                synchronized(this) {
                    // remove() may be called during onUpdate, from the task itself or from another
                    // thread. While mExecuting is set it only marks the runnable, so removal is
                    // checked again here and the runnable is not reposted.
                    if (mRemoved) {
                        recycle();
                    } else {
                        mHandler.postAtTime(this, mHandler, mHandlerNext);
                    }
                }
                synchronized(this) {
                    if (mRemoved) {
                        recycle();
                        return;
                    }
                    // Once this is cleared, a later remove() recycles the runnable directly.
                    mExecuting = false;
                }
            } else {
                synchronized (mTaskLock) {
                    // removeDelayedTask calls remove(), which sees mExecuting still set and only
                    // marks the runnable, so recycling is done here.
                    removeDelayedTask(task, true);
                    recycle();
                }
            }
        }

        public void remove() {
            synchronized(this) {
                // Cancels a queued run. If run is executing, the mRemoved flag makes it recycle
                // the runnable when it finishes.
                mHandler.removeCallbacks(this, mHandler);
                mRemoved = true;
                if (!mExecuting) {
                    recycle();
                }
            }
        }
    }

    private void assertTaskNotNull(Task task) {
        if (task == null) {
            throw new IllegalArgumentException("Task must not be null.");
        }
    }
}
