/*
 * Holds a runnable behind string keys in a shared boolean; unlocking a key runs it only when that
 * set call returns false, while unlockAllAndRun clears every key and runs it unconditionally.
 */
package com.velnenor.entrance.mainview;

import com.velnenor.flix.util.SharedBoolean;

public class LockedRun {
    private final Runnable mRunnable;
    private SharedBoolean mLocked;

    public LockedRun(Runnable runnable) {
        mRunnable = runnable;
        mLocked = new SharedBoolean(0);
    }

    public void lock(String key) {
        mLocked.set(key, true);
    }

    public void unlockAndRun(String key) {
        boolean stillHasKeys = mLocked.set(key, false);
        if (!stillHasKeys) {
            mRunnable.run();
        }
    }

    public void unlockAllAndRun() {
        mLocked.setAll(false);
        mRunnable.run();
    }

}
