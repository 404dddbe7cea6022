package com.velnenor.entrance.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory that calls the default thread factory, but adds a name.
 * Note that the name is added, so a popular suffix is to add in the name.
 * ie: NamingThreadFactory("MyThread #3") creates Threads named "MyThread #3 [pool-N-thread-M]"
 * that might be easier to identify in a Thread dump.
 */
public class NamingThreadFactory implements ThreadFactory {
    private final String mName;
    private final ThreadFactory mDefaultFactory;

    public NamingThreadFactory(String name) {
        mName = name;
        mDefaultFactory = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = mDefaultFactory.newThread(runnable);
        final String name = thread.getName();
        // Prefixes the default thread name, e.g. "Loader [pool-1-thread-2]". Daemon status and
        // priority come from the default factory.
        thread.setName(mName + " [" + name + "]");
        return thread;
    }
}
