package com.velnenor.flix.components.util;

import android.content.res.Configuration;

/**
 * Receives the activity events that are not life cycle events, forwarded by
 * {@link ActivityEventDispatcher}.
 */
public interface ActivityEventListener {

    void onConfigurationChanged(Configuration newConfig);

    void onTrimMemory(int level);
}
