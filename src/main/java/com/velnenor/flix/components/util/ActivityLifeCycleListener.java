package com.velnenor.flix.components.util;

import android.os.Bundle;

/**
 * Receives the life cycle events of the activity, forwarded by {@link ActivityEventDispatcher}.
 */
public interface ActivityLifeCycleListener {

    void onActivityCreated();

    void onActivityStarted();

    void onActivityResumed();

    void onActivityPaused();

    void onActivityStopped();

    void onActivityDestroyed();

    void onActivitySaveInstanceState(Bundle outState);
}
