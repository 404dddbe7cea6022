package com.velnenor.flix.components.accessibility;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SoundEffectConstants;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * A button that can be used with Accessibility.
 */
public class AccessibleButton extends Button implements KeyboardFocusManager.Focusable {

    /**
     * Scene property key holding the button that currently has accessibility focus. When one
     * button takes focus, the flag on the previous holder is cleared.
     */
    protected static final String PROPERTY_CURRENTLY_FOCUSED_IN_ACCESSIBILITY =
            "AccessibleButton.CurrentlyFocusedInAccessibility";

    protected String mDescription;
    protected Paint mAccessibilityPaint;
    protected boolean mFocusedInAccessibility;
    /**
     * Bit mask of disabled event types; 0 means every type is enabled.
     */
    protected int mDisabledKeyboardEvents;

    /**
     * Creates an accessible button with no size.
     * @param scene The scene to host the component.
     */
    public AccessibleButton(Scene scene) {
        super(scene);
    }

    /**
     * Creates a accessible button.
     * @param scene The scene to host the component.
     * @param width The width of the button.
     * @param height The height of the button.
     */
    public AccessibleButton(Scene scene, float width, float height) {
        super(scene, width, height);
    }

    /**
     * Sets the description of the button. This will be read out by accessibility services.
     * @param description The description.
     * @see AccessibleButton#setDescription(int)
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Sets the description of the button with a resource, from a string resource, e.g. R.string.*.
     * This will be read out by accessibility services.
     * @param resId Resource id for the description.
     * @see AccessibleButton#setDescription(String)
     */
    public void setDescription(int resId) {
        assertContext();
        try {
            // A failed resource lookup is reported as a usage warning and then rethrown to the
            // caller.
            setDescription(mScene.getContext().getResources().getText(resId).toString());
        } catch (Resources.NotFoundException exception) {
            FlixUsageWarnings.ComponentWarnings.integerProvidedToResourceId(this, resId);
            throw exception;
        }
    }

    /**
     * Gets the description of the button.
     * @return The description or null.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Enables or disables a keyboard event type. Disabled types won't be handled. By default
     * all events are enabled.
     * @param eventType The event type flags.
     * @param enabled Whether to enable or disable.
     */
    public void setKeyboardEventEnabled(int eventType, boolean enabled) {
        if (enabled) {
            // Only the given bits change. Example: disabling 2 and then 8 gives a mask of 10;
            // re-enabling 2 leaves 8.
            mDisabledKeyboardEvents &= ~eventType;
        } else {
            mDisabledKeyboardEvents |= eventType;
        }
    }

    /**
     * Adds an accessible button listener.
     * @param listener The listener to add.
     */
    public void addButtonListener(AccessibleButtonListener listener) {
        super.addButtonListener(listener);
    }

    /**
     * Removes an accessible button listener.
     * @param listener The listener to remove.
     */
    public void removeButtonListener(AccessibleButtonListener listener) {
        super.removeButtonListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyboardFocusEvent(KeyboardFocusManager focusManager, int event,
            Component component, int direction) {
        boolean retVal = false;
        // Every AccessibleButtonListener sees the event even when its type is disabled. The return
        // value is the OR of their results and ignores the built-in handling below.
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int j = 0; j < nbrListeners; j++) {
            ButtonListener listener = mButtonListeners.get(j);
            if (listener instanceof AccessibleButtonListener) {
                retVal |= ((AccessibleButtonListener) listener).onKeyboardFocusEvent(
                        this, focusManager, event, direction);
            }
        }
        // Disabled bits are masked out before matching. Only the exact values 1, 2 and 8 are
        // handled, so combined or fully disabled events do nothing here.
        switch (event & ~mDisabledKeyboardEvents) {
            case 1:
                // Focus moved in a direction: play the matching sound
                if (direction != 0) {
                    getAccessibility().playSoundEffect(
                            SoundEffectConstants.getContantForFocusDirection(direction));
                }
                break;
            case 2:
                getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED,
                        getDescription());
                break;
            case 8:
                getAccessibility().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                // Calls super.click so that this class's click does not perform ACTION_CLICK a
                // second time.
                super.click(0, 0);
                break;
        }
        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void click(float hitX, float hitY) {
        getAccessibility().performAction(AccessibilityNodeInfo.ACTION_CLICK);
        super.click(hitX, hitY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hoverEnter() {
        // Announces the description first, then takes accessibility focus.
        getAccessibility().announce(getDescription());
        setAccessibilityFocus();
        super.hoverEnter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hoverExit() {
        unsetAccessibilityFocus();
    }

    /**
     * Sets accessibility focus to this button, so that it gets visuals and marked as focused.
     */
    protected void setAccessibilityFocus() {
        // The focus paint is created once, on first focus. onDraw uses it only while this button
        // is focused.
        if (mAccessibilityPaint == null) {
            mAccessibilityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
            // A 4 dp stroke, e.g. 8 px at density 2, drawn as dashes 8 px on and 4 px off.
            float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    metrics);
            mAccessibilityPaint.setColor(0xff007f00);
            mAccessibilityPaint.setStrokeWidth(strokeWidth);
            mAccessibilityPaint.setStyle(Paint.Style.STROKE);
            mAccessibilityPaint.setStrokeJoin(Paint.Join.ROUND);
            DashPathEffect dashPathEffect = new DashPathEffect(
                    new float[] {strokeWidth, strokeWidth / 2}, 1.0f);
            mAccessibilityPaint.setPathEffect(dashPathEffect);
        }
        // Only one button per scene holds the flag: the previous holder is cleared before this one
        // is stored.
        Object currentFocused = getScene().getProperty(PROPERTY_CURRENTLY_FOCUSED_IN_ACCESSIBILITY);
        if (currentFocused instanceof AccessibleButton) {
            ((AccessibleButton) currentFocused).mFocusedInAccessibility = false;
        }
        mFocusedInAccessibility = true;
        getScene().setProperty(PROPERTY_CURRENTLY_FOCUSED_IN_ACCESSIBILITY, this);
        // Redraws so that the new focus frame appears and the previous one goes away.
        getScene().invalidate();
    }

    /**
     * Removes accessibility focus from this button and clears the scene's focused button.
     */
    protected void unsetAccessibilityFocus() {
        mFocusedInAccessibility = false;
        getScene().setProperty(PROPERTY_CURRENTLY_FOCUSED_IN_ACCESSIBILITY, null);
        getScene().invalidate();
    }

    /**
     * Get the accessibility interface for this component. A scene needs to have been set up with
     * SceneView.setupAccessibility() before using component with accessibility.
     * @return The accessibility interface.
     * @throws IllegalStateException Accessibility isn't set up for the scene.
     */
    protected Accessibility getAccessibility() {
        Accessibility accessibility = mScene.getAccessibility();
        if (accessibility == null) {
            throw new IllegalStateException(
                    "Accessibility not set up. Use SceneView.setupAccessibility()");
        }
        return accessibility;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusedInAccessibility) {
            // getAccessibility throws if accessibility is not set up, so drawing a focused button
            // requires it.
            if (getAccessibility().isEnabled()) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), mAccessibilityPaint);
            } else {
                // Accessibility is disabled, clear cached focus
                unsetAccessibilityFocus();
            }
        }
    }
}
