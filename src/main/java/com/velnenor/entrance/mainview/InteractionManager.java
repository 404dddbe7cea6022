/*
 * Tracks interaction state per owner object in a shared boolean and tells registered listeners
 * when interaction starts or ends. Start and end calls log to standard output and forward to a
 * single setter, which notifies listeners only when setAndCompare returns true, so calls that it
 * reports as unchanged send no events.
 */
package com.velnenor.entrance.mainview;

import com.velnenor.flix.util.SharedBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles interaction events.
 */
public class InteractionManager {

    /**
     * Listener interface.
     */
    public static interface Listener {
        /**
         * Interaction started.
         */
        public void onInteractionStarted();
        /**
         * Interaction stopped.
         */
        public void onInteractionEnded();
    }

    protected SharedBoolean mInteracting = new SharedBoolean(0);
    protected List<Listener> mListeners;

    /**
     * Start interaction.
     * @param owner The object starting the interaction
     */
    public void startInteraction(Object owner) {
        System.out.println("### [" + Thread.currentThread().getName() + "] InteractionManager.startInteraction(): " + owner);
        setInteracting(owner, true);
    }

    /**
     * End interaction.
     * @param owner The object ending the interaction
     */
    public void endInteraction(Object owner) {
        System.out.println("### [" + Thread.currentThread().getName() + "] InteractionManager.endInteraction(): " + owner);
        setInteracting(owner, false);
    }

    protected void setInteracting(Object owner, boolean set) {
        boolean dif = mInteracting.setAndCompare(owner, set);
        if (dif) {
            // Iterates over a copy so listeners added or removed from inside a callback do not
            // disturb this loop; with no list created yet, nobody is notified.
            List<Listener> listeners = mListeners != null ? new ArrayList<Listener>(mListeners) : null;
            int nbrListeners = listeners != null ? listeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                if (set) {
                System.out.println("### [" + Thread.currentThread().getName() + "] InteractionManager.setInteracting(): STARTED");
                    listeners.get(i).onInteractionStarted();
                } else {
                System.out.println("### [" + Thread.currentThread().getName() + "] InteractionManager.setInteracting(): ENDED");
                    listeners.get(i).onInteractionEnded();
                }
            }
        }
    }

    /**
     * Add a listener
     * @param listener The listener to register.
     */
    public void addListener(Listener listener) {
        // The list is created on first registration; adding the same listener twice makes it
        // notified twice per change.
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    /**
     * Remove a listener
     * @param listener The listener to unregister
     */
    public void removeListener(Listener listener) {
        // Removes one registration of the listener; does nothing when no listener was ever added.
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
