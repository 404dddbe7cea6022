/*
 * Tracks a set of objects through weak references and, once detectMemoryLeaks is called, checks on
 * a background thread whether any of them are still reachable. The caller adds objects, lets go of
 * its own references, then calls detectMemoryLeaks, which counts the survivors and starts the
 * LiveObjectsCounter thread. That thread requests garbage collection, waits the slack time and
 * recounts. If objects remain, it warns, optionally writes a heap dump, and then recounts once per
 * second for up to 60 seconds. Both threads read the same reference list, so objects added after
 * detection starts may or may not be seen.
 */
package com.velnenor.flix.util;

import android.os.Debug;
import android.os.SystemClock;

import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.debug.Logx;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MemoryLeakDetector {

    private final String mTitle;
    /**
     * Weak references let the tracked objects be collected, so an object counts as live only while
     * something else still holds it strongly.
     */
    private final List<WeakReference<?>> mLiveObjects;
    /**
     * Counted on the calling thread before any collection is requested; it is only used in the log
     * lines.
     */
    private int mNbrLiveObjectsBefore;
    /**
     * Defaults to 1000 ms; zero or a negative value skips the wait before the recount.
     */
    private long mMemoryLeakSlackTime;
    private boolean mVerbose;
    private boolean mAutoCreateHeapDump;

    public MemoryLeakDetector(String title) {
        mTitle = title;
        mLiveObjects = new ArrayList<WeakReference<?>>();
        mMemoryLeakSlackTime = 1000;
    }

    public void setVerbose(boolean value) {
        mVerbose = value;
    }

    public void setAutoCreateHeapDump(boolean value) {
        mAutoCreateHeapDump = value;
    }

    public void setMemoryLeakSlackTime(long millis) {
        mMemoryLeakSlackTime = millis;
    }

    /**
     * Add a new object to detect memory leaks on.
     * @param object - The object to track.
     */
    public void add(Object object) {
        mLiveObjects.add(new WeakReference<Object>(object));
    }

    /**
     * Start the detection procedure.
     * NOTE: this method will cause a garbage collection.
     */
    public void detectMemoryLeaks() {
        // Reset first so that repeated calls report the current count rather than adding to the
        // previous one.
        mNbrLiveObjectsBefore = 0;
        for (int i = 0; i < mLiveObjects.size(); i++) {
             Object liveObject  = mLiveObjects.get(i).get();
            if (liveObject != null) {
                mNbrLiveObjectsBefore++;
            }
        }
        // Runs on a new thread so that the collection requests and the waits of up to a minute
        // never block the caller.
        new Thread(new LiveObjectsCounter()).start();
    }

    private class LiveObjectsCounter implements Runnable {

        @Override
        public void run() {
            // gc() is only a request, so the sleep that follows gives the collector time to clear
            // the weak references before they are counted.
            Runtime.getRuntime().gc();
            if (mMemoryLeakSlackTime > 0) {
                try {
                    Thread.sleep(mMemoryLeakSlackTime);
                } catch (InterruptedException ex) {
                }
            }
            int nbrLiveObjects = countLiveObjects();
            final String title = "Memory leak detector '" + mTitle + "': ";
            // With no survivors, the counts are logged only in verbose mode.
            if (mVerbose || nbrLiveObjects > 0) {
                Logx.Short.d();
                Logx.Short.d(title + "Live objects before destroy: " + mNbrLiveObjectsBefore);
                Logx.Short.d(title + "Live objects after destroy: " + nbrLiveObjects);
            }
            if (nbrLiveObjects > 0) {
                FlixUsageWarnings.PerformanceWarnings.potentialMemoryLeak();
                Logx.Short.w(title + "Potential memory leak detected.");
                if (mAutoCreateHeapDump) {
                    String fname = "/sdcard/flixmemdump.hprof";
                    try {
                        Debug.dumpHprofData(fname);
                    } catch (IOException ex) {
                        // A failed dump is logged and ends this thread without the
                        // 60-second wait.
                        Logx.Short.w(title + "Failed to create a heap dump at " + fname + ": " + ex);
                        return;
                    }
                    Logx.Short.w(title + "Created a heap dump at " + fname + "\n");
                } else {
                    Logx.Short.w(title + "Waiting 60 seconds, allowing user to create a heap dump\n");
                }
                // Each pass aims at a one-second tick; because nextTime is reset right after the
                // sleep, the time spent counting is taken from the next sleep. For example, a 200
                // ms count leaves an 800 ms sleep.
                long nextTime = SystemClock.elapsedRealtime() + 1000;
                for (int sec = 1; sec <= 60; sec++) {
                    try {
                        long sleepTime = nextTime - SystemClock.elapsedRealtime();
                        // Skips the sleep if the tick has already passed, and caps it at one
                        // second.
                        if (sleepTime > 0 && sleepTime <= 1000) {
                            Thread.sleep(sleepTime);
                        }
                    } catch (InterruptedException ex) {
                    }
                    nextTime = SystemClock.elapsedRealtime() + 1000;
                    // Tests the count from the previous pass. If the count taken at second 3 is 0,
                    // the end of the leak is reported at second 4.
                    if (nbrLiveObjects == 0) {
                        FlixUsageWarnings.PerformanceWarnings.potentialMemoryLeakEnded(sec);
                        break;
                    }
                    nbrLiveObjects = countLiveObjects();
                    if (sec == 1) {
                        Logx.Short.w(title + "Live objects after 1 second: " + nbrLiveObjects);
                    } else {
                        Logx.Short.w(title + "Live objects after " + sec + " seconds: " + nbrLiveObjects);

                    }
                }
                Logx.Short.d(title + "Finished, allowing process to stop");
            } else {
                Logx.Short.d(title + "No memory leaks detected");
            }
        }

        /**
         * Requests a collection before every count, so each poll sees objects that have become
         * unreachable since the last one.
         */
        public int countLiveObjects() {
            Runtime.getRuntime().gc();
            int nbrLiveObjects = 0;
            for (int i = 0; i < mLiveObjects.size(); i++) {
                Object liveObject  = mLiveObjects.get(i).get();
                if (liveObject != null) {
                    nbrLiveObjects++;
                }
            }
            return nbrLiveObjects;
        }
    }


}
