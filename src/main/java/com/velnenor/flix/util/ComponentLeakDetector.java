/*
 * Reports objects that stay reachable after removal. The constructor starts a background thread
 * and registers a recursive hierarchy listener on the scene, so each component removed from it is
 * recorded through add as a weak reference. In every cycle the thread requests two garbage
 * collections, snapshots the references under the list's lock and logs each referent still alive,
 * skipping components that have a parent again. close interrupts the thread to end its loop, and
 * finalize calls close.
 */
package com.velnenor.flix.util;

import android.os.SystemClock;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.debug.Logx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Logs objects that are still alive after being removed from the scene,
 * which usually means a leaked component.
 */
public class ComponentLeakDetector {

    /**
     * Shared with the counter thread; every access synchronizes on the list itself.
     */
    private final List<LiveObject> mLiveObjects = new ArrayList<>();
    private Thread mThread;
    /**
     * Milliseconds per check cycle, split into two sleeps of half each. The counter thread reads
     * it every cycle, so a change applies from the next sleep.
     */
    private long mMemoryLeakInterval = 5000;

    public ComponentLeakDetector(Scene scene) {
        mThread = new Thread(new LiveObjectsCounter());
        mThread.start();

        scene.getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(final Component component, final Component parent) {
            }

            @Override
            public void onComponentRemoved(Component component, Component parent) {
                ComponentLeakDetector.this.add(component);
            }
        });
    }

    @Override
    protected void finalize() {
        try {
            close();
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) { } // NOSONAR
        }
    }

    public void close() {
        mThread.interrupt();
    }

    public void setMemoryLeakInterval(long memoryLeakInterval) {
        mMemoryLeakInterval = memoryLeakInterval;
    }

    public void add(Object object) {
        synchronized (mLiveObjects) {
            mLiveObjects.add(new LiveObject(object));
        }
    }

    private class LiveObjectsCounter implements Runnable {

        @Override
        public void run() {
            try {
                while (true) {
                    // The gc requests between sleeps let unreachable referents be collected, so a
                    // non-null get() is more likely a real leak.
                    Thread.sleep(mMemoryLeakInterval / 2);
                    Runtime.getRuntime().gc();
                    Thread.sleep(mMemoryLeakInterval / 2);
                    Runtime.getRuntime().gc();
                    List<LiveObject> liveObjects;
                    synchronized (mLiveObjects) {
                        // Copying under the lock lets add run while the entries are checked.
                        liveObjects = new ArrayList<>(mLiveObjects);
                    }
                    for (int i = 0; i < liveObjects.size(); i++) {
                        Object object = liveObjects.get(i).get();
                        if (object != null) {
                            // A removed component that has a parent again was put back into a
                            // hierarchy, so it is not reported.
                            if (object instanceof Component && ((Component)object).getParent() == null) {
                                Logx.Short.w("Live object: " + object);
                            } else if (!(object instanceof Component)) {
                                Logx.Short.w("Live object: " + object);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }

    }

    protected static class LiveObject extends WeakReference<Object> {
        public long mCreationTime;

        public LiveObject(Object referent) {
            super(referent);
            this.mCreationTime = SystemClock.uptimeMillis();
        }
    }
}
