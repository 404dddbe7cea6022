package com.velnenor.flix.components;

import android.view.MotionEvent;

/**
 * A button component bound to any given component, most often Sprite or Image, that
 * changes its state when touched.
 *
 * <p>The default Button which takes care of the touch events is available as a child of
 * StateButton and all the listener, settings and options can be used on the StateButton. A
 * convenient Listener Adapter for StateButton is also available.
 *
 * <p>The StateButton can be used in different ways depending on the
 * need, it is either possible to use the same Component for both the pressed and released state,
 * only change the alpha or size of the state when it is touched or have two Components, one for
 * each state, and then change visibility depending on the state.
 *
 * <p>
 * There is a convenient Listener Adapter for StateButton located in the
 * StateButton's {@link Listener} class where you only need to override the
 * callback method you are interested in.
 *
 * @see Listener
 */
public class StateButton extends Component implements ButtonListener {

    /**
    * A constant used to specify that the button will be released when the user touches
    * outside the touch slop. More about touch slop can be seen in the
    * {@link ViewConfiguration}
    */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;

    /**
    * A constant used to specify that the button will be released when the user touches
    * outside the button.
    */
    public static final int RELEASE_OUTSIDE_BUTTON = 1;

    /**
    * A constant used to specify that the button will not be released when the user
    * touches outside its bounds.
    */
    public static final int RELEASE_NEVER = 2;

    /**
     * Receives the touch events; this StateButton listens to it. The delegating methods below
     * dereference it without a null check, so it must be non-null when they are called.
     */
    protected Button mButton;
    /**
     * May be the same instance as mPressedComponent when one graphic serves both states. The
     * checks below compare the two by identity.
     */
    protected Component mReleasedComponent;
    protected Component mPressedComponent;
    protected boolean mAutoSizeToGraphic;

    /**
     * Listener for StateButton events. See {@link Listener.Adapter} for a convenient
     * implementation.
     *
     */
    public interface Listener extends ButtonListener {

        /**
         * An implementation of {@link Listener}. Override the callbacks you are interested in and
         * just instantiate an object of your new class.
         *
         * class MyListener extends Listener.Adapter {
         *     void onPress(StateButton sourceStateButton, float x, float y) {
         *         // special press stuff
         *     }
         *
         *     ...
         *
         *     void onHoverExit(StateButton sourceStateButton) {
         *         // special hover exit stuff
         *     }
         * }
         *
         * Then in your Activity or Scene instantiate an instance using
         * new MyListener(),
         * and add it by invoking stateButtonInstance.addButtonListener(instance);
         */
        public class Adapter implements ButtonListener {

            /**
             * Handle the StateButton press action.
             *
             * @param stateButton the source StateButton.
             * @param x the x-coordinate of the touch event in the coordinate system given by the scene.
             * @param y the y-coordinate of the touch event in the coordinate system given by the scene.
             */
            public void onPress(StateButton stateButton, float x, float y) { }

            /**
             * Handle the StateButton release action.
             *
             * @param stateButton the source StateButton.
             * @param x the x-coordinate of the touch event in the coordinate system given by the scene.
             * @param y the y-coordinate of the touch event in the coordinate system given by the scene.
             */
            public void onRelease(StateButton stateButton, float x, float y) { }

            /**
             * Handle the StateButton click action.
             *
             * @param stateButton the source StateButton.
             * @param x the x-coordinate of the touch event in the coordinate system given by the scene.
             * @param y the y-coordinate of the touch event in the coordinate system given by the scene.
             */
            public void onClick(StateButton stateButton, float x, float y) { }

            /**
             * Handle the StateButton long press action.
             *
             * @param stateButton the source StateButton.
             * @param x the x-coordinate of the touch event in the coordinate system given by the scene.
             * @param y the y-coordinate of the touch event in the coordinate system given by the scene.
             */
            public void onLongPress(StateButton stateButton, float x, float y) { }

            /**
             * Handle the StateButton drag action.
             *
             * @param stateButton the source StateButton.
             * @param x the x-coordinate of the touch event in the coordinate system given by the scene.
             * @param y the y-coordinate of the touch event in the coordinate system given by the scene.
             */
            public void onDrag(StateButton stateButton, float x, float y) { }

            /**
             * Handle the StateButton hover enter action.
             *
             * @param stateButton the source StateButton.
             */
            public void onHoverEnter(StateButton stateButton) { }

            /**
             * Handle the StateButton hover exit action.
             *
             * @param stateButton the source StateButton.
             */
            public void onHoverExit(StateButton stateButton) { }

            @Override
            public final void onPress(Button button, float x, float y) {
                // Listeners added through addButtonListener are registered on the internal Button,
                // which setButton adds as a child of this StateButton. If the Button's parent is
                // not a StateButton, this cast throws ClassCastException.
                StateButton stateButton = (StateButton) button.getParent();
                onPress(stateButton, x, y);
            }

            @Override
            public final void onRelease(Button button, float x, float y) {
                StateButton stateButton = (StateButton) button.getParent();
                onRelease(stateButton, x, y);
            }

            @Override
            public final void onClick(Button button, float x, float y) {
                StateButton stateButton = (StateButton) button.getParent();
                onClick(stateButton, x, y);
            }

            @Override
            public final void onLongPress(Button button, float x, float y) {
                final StateButton stateButton = (StateButton) button.getParent();
                onLongPress(stateButton, x, y);
            }

            @Override
            public final void onDrag(Button button, float x, float y) {
                StateButton stateButton = (StateButton) button.getParent();
                onDrag(stateButton, x, y);
            }

            @Override
            public final void onHoverEnter(Button button) {
                StateButton stateButton = (StateButton) button.getParent();
                onHoverEnter(stateButton);
            }

            @Override
            public final void onHoverExit(Button button) {
                StateButton stateButton = (StateButton) button.getParent();
                onHoverExit(stateButton);
            }
        }
    }

    /**
     * Creates a new StateButton.
     *
     * @param parent the Scene that this StateButton will be a part of.
     */
    public StateButton(Scene parent) {
        this(parent, null, null);
    }

    /**
     * Creates a new StateButton and sets the Component that will be used as the graphic for both
     * the pressed and released states.
     *
     * @param parent the Scene that this StateButton will be a part of.
     * @param graphic the Component that will be used as the graphic for both the pressed and
     *            released states.
     */
    public StateButton(Scene parent, Component graphic) {
        this(parent, graphic, null);
    }

    /**
     * Creates a new StateButton and sets it to be present in the Scene.
     *
     * @param parent the Scene that this StateButton will be a part of.
     * @param releasedGraphic the Component that will be used as the released graphic.
     * @param pressedGraphic the Component that will be used as the pressed graphic.
     */
    public StateButton(Scene parent, Component releasedGraphic, Component pressedGraphic) {
        super(parent);
        setKeepUpdatedTransformMatrix(true);
        // The Button exists before any graphic is set, so the setSize calls made from setGraphics
        // can size it too.
        setButton(createInternalButton(parent));
        // Set before the graphics so that the first setGraphics sizes this button to the released
        // graphic.
        setAutoSizeToGraphic(true);
        // A null pressed graphic means the released graphic is used for both states, not that the
        // pressed state has no graphic.
        if (pressedGraphic == null) {
            setGraphic(releasedGraphic);
        } else {
            setGraphics(releasedGraphic, pressedGraphic);
        }
    }

    /**
     * Creates the internal Button by using the default constructor.
     *
     * <p> This method is intended to be overridden if another implementation of the button is
     * required.
     *
     * @param parent the Scene that this StateButton will be a part of.
     */
    protected Button createInternalButton(Scene parent) {
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers.
        return new Button(parent);
    }

    /**
     * To set a graphic which represents both the released and pressed state of the StateButton.
     * @param graphic the Component that will be used as the graphic for both the pressed and
     *             released states.
     */
    public void setGraphic(Component graphic) {
        setGraphics(graphic, graphic);
    }

    /**
     * To set different graphic components for the released and pressed states of the StateButton.
     * @param releasedGraphic the Component that will be used as the released graphic.
     * @param pressedGraphic the Component that will be used as the pressed graphic.
     */
    public void setGraphics(Component releasedGraphic, Component pressedGraphic) {
        // If the old released graphic cannot be replaced (replaceChild returns false, as on the
        // first call), the new one is appended instead.
        if (releasedGraphic != null && !replaceChild(mReleasedComponent, releasedGraphic)) {
            addChild(releasedGraphic);
        } else if (releasedGraphic == null && mReleasedComponent != null) {
            removeChild(mReleasedComponent);
        }
        // A shared old graphic was already handled as the released one above, so only a distinct
        // pressed graphic is removed.
        if (mPressedComponent != mReleasedComponent) {
            removeChild(mPressedComponent);
        }
        // A graphic shared by both states was already added as the released one, so it is not
        // added twice.
        if (pressedGraphic != null && pressedGraphic != releasedGraphic) {
            addChild(pressedGraphic);
        }
        // The fields are assigned only now because the steps above read the old values.
        mReleasedComponent = releasedGraphic;
        mPressedComponent = pressedGraphic;
        if (mAutoSizeToGraphic) {
            // A null released graphic shrinks the button to 0 x 0 when auto-sizing.
            if (mReleasedComponent != null) {
                setSizeTo(mReleasedComponent);
            } else {
                setSize(0, 0);
            }
        }
        // Visibility is synced to the Button's current state, so swapping graphics during a press
        // shows the pressed graphic.
        updateGraphic(isPressed());
    }

    /**
     * Set this to true if the StateButton should use the size of the used Component.
     * @param autoSizeToGraphic true if the StateButton should use the size of the used Component.
     */
    public void setAutoSizeToGraphic(boolean autoSizeToGraphic) {
        mAutoSizeToGraphic = autoSizeToGraphic;
    }

    @Override
    public void setSize(float width, float height) {
        // The size is propagated to the Button and to each distinct graphic, so the touch area
        // matches what is drawn.
        super.setSize(width, height);
        if (mButton != null) {
            mButton.setSize(width, height);
        }
        if (mReleasedComponent != null) {
            mReleasedComponent.setSize(width, height);
        }
        // Skips a null pressed graphic and one shared with the released state, which has already
        // been updated.
        if (pressedComponentNeedsUpdate()) {
            mPressedComponent.setSize(width, height);
        }
    }

    @Override
    public void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        if (mReleasedComponent != null) {
            mReleasedComponent.setAlpha(alpha);
        }
        if (pressedComponentNeedsUpdate()) {
            mPressedComponent.setAlpha(alpha);
        }
    }

    @Override
    public void setHighQuality(boolean enable) {
        super.setHighQuality(enable);
        if (mReleasedComponent != null) {
            mReleasedComponent.setHighQuality(enable);
        }
        if (pressedComponentNeedsUpdate()) {
            mPressedComponent.setHighQuality(enable);
        }
    }

    /**
     * @return the Component used as the graphic for the pressed state of this StateButton.
     */
    public Component getPressedGraphic() {
        return mPressedComponent;
    }

    /**
     * @return the Component used as the graphic for the released state of this StateButton.
     */
    public Component getReleasedGraphic() {
        return mReleasedComponent;
    }

    /**
     * @return the Component used as the graphic for the status of this StateButton.
     */
    public Component getGraphic() {
        return mReleasedComponent;
    }

    /**
     * Sets the internal Button for this StateButton.
     * @param button the internal Button that will be used.
     */
    public void setButton(Button button) {
        // The old Button is detached and removed, so its events stop reaching this. Other
        // listeners stay registered on the old Button.
        if (mButton != null) {
            mButton.removeButtonListener(this);
            removeChild(mButton);
        }
        if (button != null) {
            // The new Button is sized to this before it is inserted ahead of the graphics in the
            // child list.
            button.setSizeTo(this);
            button.addButtonListener(this);
            addChildFirst(button);
        }
        // Assigned last so that the previous Button is still reachable for detaching above.
        mButton = button;
    }

    /**
     * @return the internal Button used for this StateButton.
     */
    public Button getButton() {
        return mButton;
    }

    /**
     * Updates the appearances of this StateButton.
     *
     * <p> This is only visible when the released and pressed components
     * are different.
     *
     * @param pressed If <code>true</code>, the StateButton will show the pressed state
     *                graphics. If <code>false</code>, it will show the released state graphics
     *                instead.
     */
    protected void updateGraphic(boolean pressed) {
        // A graphic shared by both states (or both null) keeps its visibility in both states.
        if (mPressedComponent != mReleasedComponent) {
            if (mReleasedComponent != null) {
                mReleasedComponent.setVisible(!pressed);
            }
            if (mPressedComponent != null) {
                mPressedComponent.setVisible(pressed);
            }
        }
        // mScene may be null, in which case no redraw is requested.
        if (mScene != null) {
            mScene.invalidateComponent(this);
        }
    }

    /**
     * Checks if pressed component needs update or not.
     * @return true if pressed component needs update.
     */
    protected boolean pressedComponentNeedsUpdate() {
        return mPressedComponent != mReleasedComponent && mPressedComponent != null;
    }

    @Override
    public void onPress(Button button, float x, float y) {
        // Reads the state from the Button rather than assuming pressed, so the shown graphic
        // matches the Button's own state.
        updateGraphic(isPressed());
    }

    @Override
    public void onRelease(Button button, float x, float y) {
        updateGraphic(isPressed());
    }

    /**
     * Only press and release change the appearance. The remaining callbacks are intentionally
     * empty.
     */
    @Override
    public void onClick(Button button, float x, float y) {
    }

    @Override
    public void onLongPress(Button button, float x, float y) {
    }

    @Override
    public void onDrag(Button button, float x, float y) {
    }

    @Override
    public void onHoverEnter(Button button) {
    }

    @Override
    public void onHoverExit(Button button) {
    }

    // --------- Methods delegated to member, and associated javadoc ----

    /**
     * Sets a flag Component to be enabled to receive touch events or not.
     *
     * @param enable <code>true</code> if the StateButton should be enabled to receive touch events,
     *                   <code>false</code> otherwise.
     */
    public void setEnabled(boolean enable) {
        // Only the internal Button's touch handling is switched. The graphics and this Component's
        // other state are untouched.
        mButton.setTouchEnabled(enable);
    }

    /**
     * Replaced by {@link #setReleaseOnClick(boolean)}.
     *
     * <p>Note that what previously was achieved with
     * setSkipReleaseOnClick(enabled), is now achieved with
     * setReleaseOnClick(!enabled).
     *
     * @param enable <code>true</code> to skip release on click,
     *                   <code>false</code> to not skip release on click.
     */
    public void setSkipReleaseOnClick(boolean enable) {
        // Inverted: skipping release on click means setReleaseOnClick(false).
        mButton.setReleaseOnClick(!enable);
    }

    /**
     * See {@link Button#setReleaseOnClick(boolean)}
     */
    public void setReleaseOnClick(boolean enable) {
        mButton.setReleaseOnClick(enable);
    }

    /**
     * See {@link Button#setReleaseOnLongPress(boolean)}
     */
    public void setReleaseOnLongPress(boolean enable) {
        mButton.setReleaseOnLongPress(enable);
    }

    /**
     * See {@link Button#setReleaseOnDrag(int)}
     */
    public void setReleaseOnDrag(int rule) {
        mButton.setReleaseOnDrag(rule);
    }

    /**
     * See {@link Button#setConsumeTouchEvents(boolean)}
     */
    public void setConsumeTouchEvents(boolean enable) {
        mButton.setConsumeTouchEvents(enable);
    }

    /**
     * @return source motion of event, see {@link Button#getSourceEvent()}
     */
    public MotionEvent getSourceEvent() {
        return mButton.getSourceEvent();
    }

    /**
     * See {@link Button#setTouchSlop(int)}
     */
    public void setTouchSlop(int slop) {
        mButton.setTouchSlop(slop);
    }

    /**
     * See {@link Button#setTouchPadding(float)}
     */
    public void setTouchPadding(float padding) {
        mButton.setTouchPadding(padding);
    }

    /**
     * See {@link Button#setTouchPadding(float, float, float, float)}
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        mButton.setTouchPadding(left, top, right, bottom);
    }

    /**
     * See {@link Button#press(float, float)}
     */
    public final void press(float x, float y) {
        mButton.press(x, y);
    }

    /**
     * See {@link Button#release(float, float)}
     */
    public final void release(float x, float y) {
        mButton.release(x, y);
    }

    /**
     * See {@link Button#click(float, float)}
     */
    public final void click(float x, float y) {
        mButton.click(x, y);
    }

    /**
     * See {@link Button#hoverEnter()}
     */
    public final void hoverEnter() {
        mButton.hoverEnter();
    }

    /**
     * See {@link Button#hoverExit()}
     */
    public final void hoverExit() {
        mButton.hoverExit();
    }

    /**
     * See {@link Button#isPressed()}
     */
    public boolean isPressed() {
        return mButton.isPressed();
    }

    /**
     * See {@link Button#contains(float, float)}
     */
    public boolean contains(float x, float y) {
        return mButton.contains(x, y);
    }

    /**
     * See {@link Button#addButtonListener(ButtonListener)}
     */
    public void addButtonListener(ButtonListener listener) {
        // The listener is registered on the internal Button, so callbacks receive that Button;
        // Listener.Adapter maps it back to this StateButton. After setButton, listeners added here
        // are not moved to the new Button.
        mButton.addButtonListener(listener);
    }

    /**
     * See {@link Button#removeButtonListener(ButtonListener)}
     */
    public void removeButtonListener(ButtonListener listener) {
        mButton.removeButtonListener(listener);
    }
}
