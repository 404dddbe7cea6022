package com.velnenor.flix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * A background thread that runs posted tasks one at a time, in order. A task's
 * {@link Task#onExecute()} runs on this thread; {@link Task#onFinish()} or, if it was canceled,
 * {@link Task#onCancel()} then runs on the main thread.
 */
public class Worker extends HandlerThread {

    private final Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    /** The task whose onExecute is running, or null. */
    private volatile Task mCurrent;

    public Worker(String name) {
        this(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * @param threadPriority a priority from {@link Process}, such as THREAD_PRIORITY_BACKGROUND
     */
    public Worker(String name, int threadPriority) {
        super(name, threadPriority);
        start();
        mHandler = new Handler(getLooper());
    }

    public void post(Task task) {
        post(task, false);
    }

    /**
     * @param first true to run the task before the tasks already waiting
     */
    public void post(final Task task, boolean first) {
        task.mCanceled = false;
        task.mRunnable = new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        };
        if (first) {
            mHandler.postAtFrontOfQueue(task.mRunnable);
        } else {
            mHandler.post(task.mRunnable);
        }
    }

    private void execute(final Task task) {
        synchronized (mLock) {
            if (task.mRunnable == null) {
                return;
            }
            mCurrent = task;
        }
        if (!task.mCanceled) {
            task.onExecute();
        }
        synchronized (mLock) {
            mCurrent = null;
            // A cancel from another thread interrupts this one; the flag must not reach the next task.
            Thread.interrupted();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.mCanceled) {
                    task.onCancel();
                } else {
                    task.onFinish();
                }
            }
        });
    }

    /**
     * Cancels a waiting task, or marks a running one as canceled and interrupts it. Its onCancel
     * follows on the main thread.
     */
    public void cancel(final Task task) {
        task.mCanceled = true;
        synchronized (mLock) {
            if (task == mCurrent) {
                if (Thread.currentThread() != this) {
                    interrupt();
                }
            } else if (task.mRunnable != null && mHandler.hasCallbacks(task.mRunnable)) {
                mHandler.removeCallbacks(task.mRunnable);
                task.mRunnable = null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onCancel();
                    }
                });
            }
        }
    }

    /**
     * Drops the waiting tasks without callbacks, as {@link #close()} does, and cancels the running
     * one.
     */
    public void cancelAll() {
        mHandler.removeCallbacksAndMessages(null);
        Task current = mCurrent;
        if (current != null) {
            cancel(current);
        }
    }

    /**
     * Stops the thread. Waiting tasks are dropped, and a running task is interrupted.
     */
    public void close() {
        quit();
        interrupt();
    }

    public abstract static class Task {

        private final Object mName;
        private volatile boolean mCanceled;
        private Runnable mRunnable;

        public Task() {
            this(null);
        }

        public Task(Object name) {
            mName = name;
        }

        /**
         * Does the work, on the worker thread.
         */
        public abstract void onExecute();

        /**
         * Called on the main thread when the task was canceled.
         */
        public void onCancel() {
            // Empty on purpose
        }

        /**
         * Called on the main thread when onExecute has completed.
         */
        public void onFinish() {
            // Empty on purpose
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public String toString() {
            return mName != null ? String.valueOf(mName) : super.toString();
        }
    }
}
