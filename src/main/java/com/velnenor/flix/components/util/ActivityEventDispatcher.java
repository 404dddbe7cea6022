package com.velnenor.flix.components.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * The ActivityEventDispatcher listens to activity events of a given Activity and forwards them to
 * its registered listeners and to the Components in the given component tree that implement
 * ActivityLifeCycleListener or ActivityEventListener.
 * <p>
 * Listeners and Components added at a later stage as ActivityLifeCycleListeners get all life
 * cycle events up to the current state immediately upon their arrival.
 */
public class ActivityEventDispatcher implements Application.ActivityLifecycleCallbacks,
        ComponentCallbacks2 {
    /**
     * Life cycle codes are in life cycle order, and catchUpToLifeCycleState replays them in that
     * numeric order.
     */
    protected static final int UNINITIALIZED = 0;
    protected static final int ON_ACTIVITY_CREATED = 1;
    protected static final int ON_ACTIVITY_STARTED = 2;
    protected static final int ON_ACTIVITY_RESUMED = 3;
    protected static final int ON_ACTIVITY_PAUSED = 4;
    protected static final int ON_ACTIVITY_STOPPED = 5;
    protected static final int ON_ACTIVITY_DESTROYED = 6;
    protected static final int ON_ACTIVITY_SAVE_INSTANCE_STATE = 7;

    /**
     * Non-life-cycle codes are kept above the life cycle values, so the replay loop never reaches
     * them.
     */
    protected static final int ON_BACK_PRESSED = 10;
    protected static final int ON_CONFIGURATION_CHANGED = 11;
    protected static final int ON_TRIM_MEMORY = 12;

    protected final Component mComponent;
    protected final Activity mActivity;
    protected final ActivityEventCall mCall = new ActivityEventCall();
    protected List<ActivityLifeCycleListener> mActivityLifeCycleListeners;
    protected List<ActivityEventListener> mActivityEventListeners;
    protected boolean mAutoUnregister;
    /**
     * This is the last life cycle state reached. It is never ON_ACTIVITY_SAVE_INSTANCE_STATE,
     * since that event does not go through gotoLifeCycleState.
     */
    protected int mLifeCycleState;

    /**
     * Sets up an ActivityEventDispatcher for a component tree, assuming the Activity has already
     * been created.
     *
     * @param componentTree The tree of components to traverse through for ActivityEvent
     * listeners.
     * @param activity The Activity dispatching events.
     */
    public ActivityEventDispatcher(Component componentTree, Activity activity) {
        this(componentTree, activity, true);
    }

    /**
     * Sets up an ActivityEventDispatcher for a component tree.
     *
     * @param componentTree The tree of components to traverse through for ActivityEvent
     * listeners.
     * @param activity The Activity dispatching events.
     * @param activityAlreadyCreated <code>true</code> if the Activity has already been created,
     * in which case added ActivityLifeCycleListeners are caught up to the created state.
     */
    public ActivityEventDispatcher(Component componentTree, Activity activity,
            boolean activityAlreadyCreated) {
        mComponent = componentTree;
        mActivity = activity;
        // With false, listeners added before onActivityCreated get nothing replayed.
        mLifeCycleState = activityAlreadyCreated ? ON_ACTIVITY_CREATED : UNINITIALIZED;

        // this list will only be iterated over, but will be modified concurrently
        mActivityLifeCycleListeners = new CopyOnWriteArrayList<ActivityLifeCycleListener>();

        // this list will only be iterated over, but will be modified concurrently
        mActivityEventListeners = new CopyOnWriteArrayList<ActivityEventListener>();

        // The listener is recursive, so components added anywhere in the tree later are caught up.
        // unregister() does not remove this listener.
        mComponent.getListeners().addListener(
                new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component added, Component to) {
                if (added instanceof ActivityLifeCycleListener) {
                    // Only life cycle listeners are caught up; components that are just
                    // ActivityEventListeners only receive later events.
                    catchUpToLifeCycleState((ActivityLifeCycleListener)added);
                }
            }

            @Override
            public void onComponentRemoved(Component removed, Component from) {
            }
        });
    }

    /**
     * Registers this ActivityEventDispatcher to begin receiving ActivityEvents.
     *
     * @param autoUnregister If set to true, the ActivityEventDispatcher will unregister itself
     * when getting the ON_ACTIVITY_DESTROYED event.
     * @return this for convenience
     */
    public ActivityEventDispatcher register(boolean autoUnregister) {
        mAutoUnregister = autoUnregister;
        // These callbacks are application-wide, so every handler below filters by activity
        // identity.
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mActivity.getApplication().registerComponentCallbacks(this);

        return this;
    }

    /**
     * Unregisters this ActivityEventDispatcher and removes all its listeners. No more
     * ActivityEvents will be received after this.
     *
     * @return this for convenience
     */
    public ActivityEventDispatcher unregister() {
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        mActivity.getApplication().unregisterComponentCallbacks(this);

        mActivityLifeCycleListeners.clear();
        mActivityEventListeners.clear();

        return this;
    }

    /**
     * Adds an ActivityLifeCycleListener to this ActivityEventDispatcher. The listener will be
     * triggered with all previous life cycle events retroactively - {@link
     * ActivityLifeCycleListener#onActivityCreated()}, {@link
     * ActivityLifeCycleListener#onActivityResumed()}, etc, up to the last notified state.
     *
     * @param activityLifeCycleListener The listener to be added.
     */
    public void addListener(ActivityLifeCycleListener activityLifeCycleListener) {
        // Added before the catch-up, so later dispatches also reach it.
        mActivityLifeCycleListeners.add(activityLifeCycleListener);

        // ensure the ActivityLifeCycleListener gets the events up to this moment
        catchUpToLifeCycleState(activityLifeCycleListener);
    }

    /**
     * Removes an ActivityLifeCycleListener from this ActivityEventDispatcher. No life cycle
     * events will be received by the listener after this call.
     *
     * @param activityLifeCycleListener The listener to be removed.
     */
    public void removeListener(ActivityLifeCycleListener activityLifeCycleListener) {
        mActivityLifeCycleListeners.remove(activityLifeCycleListener);
    }

    /**
     * Adds an ActivityEventListener to this ActivityEventDispatcher.
     *
     * @param activityEventListener The listener to be added.
     */
    public void addListener(ActivityEventListener activityEventListener) {
        mActivityEventListeners.add(activityEventListener);
    }

    /**
     * Removes an ActivityEventListener from this ActivityEventDispatcher. No other events
     * will be received by the listener after this call.
     *
     * @param activityEventListener The listener to be removed.
     */
    public void removeListener(ActivityEventListener activityEventListener) {
        if (mActivityEventListeners != null) {
            mActivityEventListeners.remove(activityEventListener);
        }
    }

    private void gotoLifeCycleState(int lifeCycleState) {
        mLifeCycleState = lifeCycleState;

        // send the ActivityEvent to the listeners
        dispatchActivityLifeCycle(mLifeCycleState);
    }

    // send all ActivityEvents, up until the current state, to the given ActivityLifeCycleListener
    private void catchUpToLifeCycleState(ActivityLifeCycleListener activityLifeCycleListener) {
        // Replays every state up to the current one, including states already left. Example: at
        // STOPPED (5) the listener gets created, started, resumed, paused and stopped.
        // UNINITIALIZED matches no case and is ignored.
        for (int lifeCycleState = UNINITIALIZED; lifeCycleState <= mLifeCycleState; lifeCycleState++) {
            ActivityEventCall.notifyActivityLifeCycleListener(activityLifeCycleListener,
                    lifeCycleState);
        }
    }

    // notify the non-component ActivityLifeCycleListeners individually
    private void dispatchActivityLifeCycle(Object... parameters) {
        for (ActivityLifeCycleListener activityLifeCycleListener : mActivityLifeCycleListeners) {
            ActivityEventCall.notifyActivityLifeCycleListener(activityLifeCycleListener, parameters);
        }

        // notify the Components in the tree
        ComponentTreeDispatcher.dispatch(mComponent, mCall, parameters);
    }

    // notify the non-component ActivityEventListeners individually
    private void dispatchActivityEvent(Object... parameters) {
        for (ActivityEventListener activityEventListener : mActivityEventListeners) {
            ActivityEventCall.notifyActivityEventListener(activityEventListener, parameters);
        }

        // notify the Components in the tree
        ComponentTreeDispatcher.dispatch(mComponent, mCall, parameters);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_CREATED);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_STARTED);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_RESUMED);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_PAUSED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_STOPPED);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == mActivity) {
            // Does not change mLifeCycleState, so this event is never replayed to late listeners.
            dispatchActivityLifeCycle(ON_ACTIVITY_SAVE_INSTANCE_STATE, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            // Listeners are notified before unregister() clears the lists.
            gotoLifeCycleState(ON_ACTIVITY_DESTROYED);

            if (mAutoUnregister) {
                unregister();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mActivity == null) {
            // the ActivityEventDispatcher was not connected to any activity
            return;
        }
        // The event is forwarded only when the given Configuration equals the activity's current
        // one.
        if (newConfig.equals(mActivity.getResources().getConfiguration())) {
            dispatchActivityEvent(ON_CONFIGURATION_CHANGED, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        // Not filtered by activity. The level is boxed and cast back to Integer in
        // notifyActivityEventListener.
        dispatchActivityEvent(ON_TRIM_MEMORY, level);
    }

    protected static class ActivityEventCall implements ComponentTreeDispatcher.Call {
        @Override
        public void execute(Component component, Object... parameters) {
            // A component that implements both interfaces is handled only as an
            // ActivityLifeCycleListener.
            if (component instanceof ActivityLifeCycleListener) {
                notifyActivityLifeCycleListener((ActivityLifeCycleListener)component, parameters);
            } else if (component instanceof ActivityEventListener) {
                notifyActivityEventListener((ActivityEventListener)component, parameters);
            }
        }

        public static void notifyActivityLifeCycleListener(ActivityLifeCycleListener activityLifeCycleListener,
                Object... parameters) {
            // parameters[0] must be a boxed event code; codes without a case are ignored.
            switch ((Integer)parameters[0]) {
            case ON_ACTIVITY_CREATED:
                activityLifeCycleListener.onActivityCreated();
                break;
            case ON_ACTIVITY_STARTED:
                activityLifeCycleListener.onActivityStarted();
                break;
            case ON_ACTIVITY_RESUMED:
                activityLifeCycleListener.onActivityResumed();
                break;
            case ON_ACTIVITY_PAUSED:
                activityLifeCycleListener.onActivityPaused();
                break;
            case ON_ACTIVITY_STOPPED:
                activityLifeCycleListener.onActivityStopped();
                break;
            case ON_ACTIVITY_DESTROYED:
                activityLifeCycleListener.onActivityDestroyed();
                break;
            case ON_ACTIVITY_SAVE_INSTANCE_STATE:
                activityLifeCycleListener.onActivitySaveInstanceState((Bundle)parameters[1]);
                break;
            }
        }

        public static void notifyActivityEventListener(ActivityEventListener activityEventListener,
                Object... parameters) {
            switch ((Integer)parameters[0]) {
            case ON_CONFIGURATION_CHANGED:
                activityEventListener.onConfigurationChanged((Configuration)parameters[1]);
                break;
            case ON_BACK_PRESSED:
                activityEventListener.onConfigurationChanged((Configuration)parameters[1]);
                break;
            case ON_TRIM_MEMORY:
                activityEventListener.onTrimMemory((Integer)parameters[1]);
                break;
            }
        }
    }
}
