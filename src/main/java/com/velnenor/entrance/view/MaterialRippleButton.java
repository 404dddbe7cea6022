/*
 * Turns a press into a material ripple drawn inside a mask layer, which is the button's graphic,
 * and tells listeners about a click once the ripple has finished. onPress stores the touch point
 * and queues a start task 100 ms ahead. onRelease either removes that queued task, which marks a
 * quick release, or ends a ripple that is already running. For a quick release, onClick starts and
 * ends the ripple at once. The flags mWaiting and mClicked carry state from press through release
 * to click, and the ripple's own finish event triggers onClickAfterRipple. An optional mask is
 * switched on only while a ripple runs.
 */
package com.velnenor.entrance.view;

import android.os.Bundle;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.MaskLayer;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleStateButton;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.util.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch component that accepts short presses and displays a {@link MaterialRipple}.
 *
 * @see MaterialRipple
 */
public class MaterialRippleButton extends AccessibleStateButton implements ActivityLifeCycleListener {

    /**
     * Listener interface for Button ripple events.
     */
    public interface Listener {
        /**
         * Called when a click should be performed after a ripple has been performed.
         * @param button reference to the button.
         */
        void onClickAfterRipple(MaterialRippleButton button);
    }

    /**
     * Set by onClick and cleared by each onPress; listeners added through addRippleListener hear
     * about a finished ripple only while this is true.
     */
    protected boolean mClicked;
    /**
     * True only when onRelease removed the start task while it was still queued, which tells
     * onClick that no ripple has begun; cleared by each onPress.
     */
    protected boolean mWaiting;
    protected MaterialRipple mRipple;
    protected MaskLayer mMaskLayer;
    /**
     * One reused instance: the task queued in onPress is the same object that onRelease asks the
     * scene to remove.
     */
    protected RippleRunnable mRippleStartTask = new RippleRunnable();
    protected List<Listener> mListeners;
    /**
     * Created lazily by setMaskComponent and then kept, so the same instance can be removed before
     * it is added again.
     */
    protected MaterialRipple.Listener mRippleListener;

    private class RippleRunnable implements Scheduler.Task {

        private float mStartX;
        private float mStartY;

        /** sets the point to draw the ripple at */
        public void setStartPoint(float x, float y) {
            mStartX = x;
            mStartY = y;
        }

        /**
         * Starts the ripple at once on the calling thread by reusing onUpdate, for the
         * quick-release path in onClick.
         */
        public void run() {
            onUpdate(0);
        }

        @Override
        public boolean onUpdate(long deltaMs) {
            getRipple().start(mStartX, mStartY);
            return false;
        }
    }

    /**
     * Builds the graphic handed to the superclass constructor: a mask layer with masking off that
     * holds the ripple as its first child, which the constructor reads back by that position.
     */
    private static Component createGraphic(Scene scene, float buttonWidth, float buttonHeight, int rippleColorArgb) {
        MaskLayer container = new MaskLayer(scene);
        container.setMaskEnabled(false);
        MaterialRipple ripple = new MaterialRipple(scene, buttonWidth, buttonHeight, rippleColorArgb);
        container.addChild(ripple);
        return container;
    }

    public MaterialRippleButton(Scene scene) {
        this(scene, 0, 0, -1);
    }

    public MaterialRippleButton(Scene scene, int rippleColorArgb) {
        this(scene, 0, 0, rippleColorArgb);
    }

    public MaterialRippleButton(Scene scene, float buttonWidth, float buttonHeight) {
        this(scene, buttonWidth, buttonHeight, -1);
    }

    public MaterialRippleButton(Scene scene, float buttonWidth, float buttonHeight, int rippleColorArgb) {
        super(scene, createGraphic(scene, buttonWidth, buttonHeight, rippleColorArgb));
        // The casts hold because createGraphic always returns a MaskLayer whose first child is the
        // ripple.
        mMaskLayer = (MaskLayer) getGraphic();
        mMaskLayer.setMaskEnabled(false);
        mRipple = (MaterialRipple) mMaskLayer.getFirstChild();
        setSize(buttonWidth, buttonHeight);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // mMaskLayer is still null if this runs from inside the superclass constructor, because
        // fields are assigned only after super returns; the setSize call at the end of the
        // constructor then resizes the layer, the ripple and the mask.
        if (mMaskLayer != null) {
            mMaskLayer.setSize(width, height);
            mRipple.setSize(width, height);
            Component mask = mMaskLayer.getMask();
            if (mask != null) {
                mask.setSize(width, height);
            }
        }
    }

    /**
     * Sets the mask used to crop the ripple.
     *
     * @param maskImage the maskImage image to use
     */
    public void setMask(Image maskImage) {
        setMaskComponent(maskImage);
    }

    /**
     * Sets the mask used to crop the ripple.
     *
     * @param maskImage the maskImage image to use
     */
    public void setMask(NinePatchImage maskImage) {
        setMaskComponent(maskImage);
    }

    /**
     * Sets the mask used to crop the ripple.
     *
     * @param maskComponent the component that will be used as mask
     */
    public void setMaskComponent(Component maskComponent) {
        mMaskLayer.setMaskComponent(maskComponent);
        // A null mask only detaches the toggling listener.
        if (maskComponent != null) {
            maskComponent.setSize(mWidth, mHeight);
            if (mRippleListener == null) {
                mRippleListener = new MaterialRipple.Listener() {
                    @Override
                    public void onRippleStarted(MaterialRipple ripple) {
                        mMaskLayer.setMaskEnabled(true);
                    }
                    @Override
                    public void onRippleFinished(MaterialRipple ripple) {
                        mMaskLayer.setMaskEnabled(false);
                    }
                };
            }
            // Removing first keeps repeated calls from registering the listener twice.
            mRipple.removeListener(mRippleListener);
            mRipple.addListener(mRippleListener);
        } else {
            mRipple.removeListener(mRippleListener);
        }
    }

    /**
     * Gets the ripple
     *
     * @return the ripple
     */
    public MaterialRipple getRipple() {
        return mRipple;
    }


    @Override
    public void onPress(Button sender, float touchX, float touchY) {
         super.onPress(sender, touchX, touchY);
        mWaiting = false;
        mClicked = false;
        // The point is stored now because the task reads it when it runs, up to 100 ms later.
        mRippleStartTask.setStartPoint(touchX, touchY);

        // Start the ripple after a short delay; a quick release removes the queued task.
        getScene().addDelayedTask(mRippleStartTask, 100);
    }

    @Override
    public void onRelease(Button sender, float touchX, float touchY) {
        super.onRelease(sender, touchX, touchY);
        // removeTask tells whether the task was still queued, which separates a release inside the
        // 100 ms delay from a later one.
        if (getScene().removeTask(mRippleStartTask)) {
            // Quick release
            mWaiting = true;
        } else {
            // Slow release
            getRipple().end();
        }
    }

    @Override
    public void onClick(Button sender, float touchX, float touchY) {
        super.onClick(sender, touchX, touchY);
        mClicked = true;
        // After a quick release no ripple has started, so it is started and ended here; its finish
        // event then comes after mClicked was set.
        if (mWaiting) {
            mRippleStartTask.run();
            getRipple().end();
        }
    }


    @Override
    public void onActivityCreated() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {
        // Stopping the activity aborts any running ripple instead of ending it.
        getRipple().abort();
    }

    @Override
    public void onActivityDestroyed() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }


    public void addRippleListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
            // The forwarding ripple listener is attached only on the first call, when the list is
            // created; removeListener never detaches it, so with an empty list it simply notifies
            // nobody.
            getRipple().addListener(new MaterialRipple.Listener() {
                @Override
                public void onRippleStarted(MaterialRipple ripple) { }
                @Override
                public void onRippleFinished(MaterialRipple ripple) {
                    if (mClicked) {
                        int nbrListeners = mListeners != null ? mListeners.size() : 0;
                        for (int i = 0; i < nbrListeners; i++) {
                            mListeners.get(i).onClickAfterRipple(MaterialRippleButton.this);
                        }
                    }
                }
            });
        }
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

}
