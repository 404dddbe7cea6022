package com.velnenor.flix.components.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.velnenor.flix.backend.SceneView;

/**
 * Speaks for the components of a scene to the accessibility services, through the SceneView it
 * is attached to. Does nothing while detached.
 */
public class Accessibility {

    protected final AccessibilityManager mManager;
    protected View mView;

    public Accessibility(Context context) {
        mManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void attachTo(SceneView sceneView) {
        mView = sceneView;
    }

    public void detach() {
        mView = null;
    }

    public boolean isEnabled() {
        return mManager != null && mManager.isEnabled();
    }

    /**
     * A click is reported as a TYPE_VIEW_CLICKED event, since the SceneView itself is not
     * clickable; other actions go to the view.
     */
    public void performAction(int action) {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            sendEvent(AccessibilityEvent.TYPE_VIEW_CLICKED, null);
        } else if (mView != null) {
            mView.performAccessibilityAction(action, null);
        }
    }

    public void playSoundEffect(int soundConstant) {
        if (mView != null) {
            mView.playSoundEffect(soundConstant);
        }
    }

    public void sendEvent(int eventType, String text) {
        if (mView != null && isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            if (text != null) {
                event.getText().add(text);
            }
            mView.sendAccessibilityEventUnchecked(event);
        }
    }

    public void announce(String text) {
        if (mView != null && text != null) {
            mView.announceForAccessibility(text);
        }
    }
}
