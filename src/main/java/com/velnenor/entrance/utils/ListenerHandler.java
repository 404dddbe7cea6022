package com.velnenor.entrance.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListenerHandler handles registration and notification of listeners.
 */
public class ListenerHandler<T extends Listener> {
    private final Handler mHandler;
    /**
     * Guarded by this instance's lock. Duplicates are allowed, and a listener added twice is
     * notified twice.
     */
    private List<T> mListeners = new ArrayList<T>();

    /**
     * Instantiate ListenerHandler with a given {@code handler} context.
     *
     * @param handler A valid handler
     */
    public ListenerHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Adds an observer to the listener list.
     *
     * @param listener Some observer
     */
    public synchronized void addListener(final T listener) {
        mListeners.add(listener);
    }

    /**
     * Removes an observer from the listener list.
     *
     * @param listener Some observer
     */
    public synchronized void removeListener(final T listener) {
        // Removes only the first matching occurrence.
        mListeners.remove(listener);
    }

    /**
     * Notify all listeners with the given event on the handler's thread.
     *
     * @param firerer A holder for the abstract Listener as a final object
     */
    public synchronized void fire(final ListenerFirerer<T> firerer) {
        // Posts one task per listener. Tasks already queued still reach a listener that is removed
        // afterwards, and onFire runs on the handler's thread without this lock.
        for (final T listener : mListeners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    firerer.onFire(listener);
                }
            });
        }
    }

    /**
     * Interface holder for calling onFire within listener sub types.
     *
     * @param <T> The listener type
     */
    public static interface ListenerFirerer<T extends Listener> {
        public void onFire(T observer);
    }

}
