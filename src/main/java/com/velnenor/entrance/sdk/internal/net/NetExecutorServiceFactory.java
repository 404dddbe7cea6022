/*
 * Hands out one shared pool of four threads for network work. The pool is held only through a weak
 * reference, so it is rebuilt once no caller keeps it and it has been collected. Each thread the
 * pool creates runs its task through a wrapper that first drops the thread to Android background
 * priority. Threads are named with a per-factory pool number and a per-pool thread number.
 */
package com.velnenor.entrance.sdk.internal.net;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetExecutorServiceFactory {
    private static final int MAX_THREADS = 4;
    private static WeakReference<ExecutorService> sExecutor;

    /**
     * Synchronized so that two first callers cannot each build a pool. The strong reference
     * returned to the caller is what keeps the pool alive.
     */
    public static synchronized ExecutorService getExecutorService() {
        ExecutorService service;

        // Create a new executor if none exists yet or the previous one has been collected.
        if (sExecutor == null) service = null;
        else service = sExecutor.get();

        if (service == null) {
            ThreadPoolExecutor tp = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new BackgroundPriorityThreadFactory());
            // Lets even the core threads end after 60 idle seconds, so an unused pool holds no
            // threads.
            tp.allowCoreThreadTimeOut(true);
            sExecutor = new WeakReference<ExecutorService>(tp);
            service = tp;
        }
        return service;
    }

    private static final class PrioritySettingRunnable implements Runnable {
        private final Runnable mRunnable;
        private final int mPriority;

        public PrioritySettingRunnable(final Runnable r, final int priority) {
            mRunnable = r;
            mPriority = priority;
        }

        @Override
        public void run() {
            // This runs on the new pool thread itself, so the priority is set on that thread
            // before any task code starts.
            android.os.Process.setThreadPriority(mPriority);
            mRunnable.run();
        }
    }

    private static class BackgroundPriorityThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        BackgroundPriorityThreadFactory() {
            // The pool number is static and the thread number is per factory, so the second
            // factory's threads are named Entrance-http-thread-2-1, then Entrance-http-thread-2-2.
            namePrefix = "Entrance-http-thread-" + poolNumber.getAndIncrement() + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Runnable wrapper = new PrioritySettingRunnable(r, android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return new Thread(wrapper, namePrefix + threadNumber.getAndIncrement());
        }
    }
}
