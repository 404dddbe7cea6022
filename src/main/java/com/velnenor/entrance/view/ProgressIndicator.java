/*
 * Wraps an Android ProgressBar as a scene component that hides itself while the activity is
 * stopped and restores its earlier visibility when the activity starts again.
 */
package com.velnenor.entrance.view;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;

public class ProgressIndicator extends ViewWrapper implements ActivityLifeCycleListener {

    /**
     * Starts true, so an activity start with no stop before it makes the indicator visible.
     */
    private boolean mSavedVisibility = true;

    public ProgressIndicator(Scene scene) {
        this(scene, PREFERRED, PREFERRED);
    }

    public ProgressIndicator(Scene scene, float width, float height) {
        super(scene, new ProgressBar(scene.getContext()), width, height);
    }

    @Override
    public void onActivityCreated() {
    }

    @Override
    public void onActivityStarted() {
        // Restores the visibility recorded in onActivityStopped.
        setVisible(mSavedVisibility);
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {
        // Hide while stopped, and store the visibility to restore on start.
        mSavedVisibility = isVisible();
        setVisible(false);
    }

    @Override
    public void onActivityDestroyed() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }
}
