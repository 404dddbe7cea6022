/*
 * Draws a touch ripple inside a clipped component: a background rectangle kept at the component's
 * size, plus a circle that grows from the touch point. start records the point, creates two
 * dynamics tasks on first use, and runs one task to expand the circle and the other to fade both
 * shapes in. end reverses the fade and lets the expansion go on at a new speed. Listeners hear
 * onRippleStarted from start and onRippleFinished when a fade-out reaches zero, while abort
 * removes both tasks and hides the shapes without notifying anyone.
 */
package com.velnenor.entrance.view;

import android.graphics.Color;

import com.velnenor.flix.components.Circle;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.ResizeModifier;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.LinearDynamics;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MaterialRipple extends Component {

    protected float mBackgroundOpacity;
    protected float mRippleOpacity;

    protected DynamicsTask<LinearDynamics> mRippleTask;
    protected DynamicsTask<LinearDynamics> mRippleFadeTask;

    protected Rectangle mFadingBackground;
    protected Circle mCircle;

    protected List<Listener> mListeners;

    /**
     * At full progress the circle size is sqrt(2) times the larger side, so 141.4 for a 100 by 40
     * ripple.
     */
    public static final float DEFAULT_CIRCLE_EXPANSION = (float) Math.sqrt(2);
    private float mCircleExpansion;

    /**
     * Touch point relative to this component, read by the expansion task on every update.
     */
    protected float mRippleX;
    protected float mRippleY;

    public interface Listener {
        public void onRippleStarted(MaterialRipple ripple);

        public void onRippleFinished(MaterialRipple ripple);
    }

    public MaterialRipple(Scene scene) {
        this(scene, 0, 0, Color.WHITE);
    }

    public MaterialRipple(Scene scene, int color) {
        this(scene, 0, 0, color);
    }

    public MaterialRipple(Scene scene, float width, float height) {
        this(scene, width, height, Color.WHITE);
    }

    public MaterialRipple(Scene scene, float width, float height, int color) {
        super(scene);
        prepareForDrawing();

        setSize(width, height);

        // Clipping keeps the growing circle inside the component's bounds.
        setClippingEnabled(true);

        mFadingBackground = new Rectangle(scene);
        mFadingBackground.setVisible(false);

        addChild(mFadingBackground);
        // ResizeModifier(this) ties the rectangle to this component's size.
        mFadingBackground.addModifier(new ResizeModifier(this));

        mCircle = new Circle(scene);
        mCircle.setVisible(false);
        addChild(mCircle);

        // Default opacity values
        setBackgroundOpacity(0.27f);
        setRippleOpacity(0.2f);

        setColor(color);
        setCircleExpansion(DEFAULT_CIRCLE_EXPANSION);
    }

    public void setBackgroundOpacity(float opacity) {
        mBackgroundOpacity = opacity;
    }

    public void setRippleOpacity(float opacity) {
        mRippleOpacity = opacity;
    }

    public void setColor(int color) {
        mFadingBackground.setColor(color);
        mCircle.setColor(color);
    }

    public void setColorRgb(int color) {
        mFadingBackground.setColorRgb(color);
        mCircle.setColorRgb(color);
    }

    public void setCircleExpansion(float expansion) {
        mCircleExpansion = expansion;
    }

    /**
     * end drives the tasks built here, so start must run at least once before end. Later calls
     * reuse the tasks and restart both from 0.
     */
    public void start(float x, float y) {
        mRippleX = x;
        mRippleY = y;
        if (mRippleTask == null) {
            mRippleTask = new DynamicsTask<LinearDynamics>(new LinearDynamics()) {
                @Override
                public void onUpdate(LinearDynamics dynamics, float x, float dt) {
                    x = Utils.decelerate(x, 0.5f);
                    // x is first passed through Utils.decelerate; with x at 1 on a 100 by 40
                    // ripple and the default expansion, the size is 100 * 1 * 1.414 = 141.4.
                    mCircle.setSize(Math.max(getWidth(), getHeight()) * x * mCircleExpansion);
                    float xPos=getPointX(0)+mRippleX;
                    float yPos=getPointY(0)+mRippleY;
                    mCircle.setPosition(Utils.linear(xPos, 0, x), Utils.linear(yPos, 0, x));
                }
            };

            mRippleFadeTask = new DynamicsTask<LinearDynamics>(new LinearDynamics()) {
                @Override
                public void onUpdate(LinearDynamics dynamics, float x, float dt) {
                    x = Utils.decelerate(x);
                    mFadingBackground.setAlpha(mBackgroundOpacity * x);
                    // A shape whose alpha is at most half an 8-bit step is hidden; for the
                    // background at 0.27 opacity that means x below about 0.0073.
                    mFadingBackground.setVisible(mBackgroundOpacity * x > 0.5f / 255f);
                    mCircle.setAlpha(mRippleOpacity * x);
                    mCircle.setVisible(mRippleOpacity * x > 0.5f / 255f);
                }

                @Override
                public void onFinish(LinearDynamics dynamics) {
                    // Only a fade toward 0, as set by end, counts as finished; completing the
                    // fade-in to 1 notifies nobody.
                    if (dynamics.getTarget() == 0) {
                        onRippleFinished();
                        // The listener count is read once, before the loop.
                        int count = mListeners != null ? mListeners.size() : 0;
                        for (int i = 0; i < count; i++) {
                            mListeners.get(i).onRippleFinished(MaterialRipple.this);
                        }
                    }
                }
            };
        }

        // Expand ripple
        mRippleTask.getDynamics().setSpeed(0.8f);
        mRippleTask.getDynamics().setValue(0f);
        mRippleTask.getDynamics().setTarget(1f);

        // Fade in background and ripple
        mRippleFadeTask.getDynamics().setSpeed(10f);
        mRippleFadeTask.getDynamics().setValue(0f);
        mRippleFadeTask.getDynamics().setTarget(1f);

        // Removing before adding means a restart never leaves two copies of the same task on the
        // scene.
        getScene().removeTask(mRippleTask);
        getScene().addTask(mRippleTask);

        getScene().removeTask(mRippleFadeTask);
        getScene().addTask(mRippleFadeTask);

        onRippleStarted();

        int count = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < count; i++) {
            mListeners.get(i).onRippleStarted(MaterialRipple.this);
        }
    }

    /**
     * No finish callbacks fire here, since the fade task never reaches its onFinish.
     */
    public void abort() {
        getScene().removeTask(mRippleFadeTask);
        getScene().removeTask(mRippleTask);
        mFadingBackground.setVisible(false);
        mCircle.setVisible(false);
    }

    /**
     * The fade runs from full opacity to 0 at speed 3, and the expansion keeps running from its
     * current value at speed 3, so the circle goes on growing while it fades.
     */
    public void end() {
        mRippleFadeTask.getDynamics().setSpeed(3f);
        mRippleFadeTask.getDynamics().setValue(1f);
        mRippleFadeTask.getDynamics().setTarget(0f);
        getScene().removeTask(mRippleFadeTask);
        getScene().addTask(mRippleFadeTask);
        mRippleTask.getDynamics().setSpeed(3f);
        getScene().removeTask(mRippleTask);
        getScene().addTask(mRippleTask);
    }

    /**
     * Subclass hooks, called before the listeners are notified.
     */
    protected void onRippleStarted() {
        // Nothing implemented here
    }

    protected void onRippleFinished() {
        // Nothing implemented here
    }

    /**
     * The list is created on the first add. Duplicates are kept, so a listener added twice is
     * called twice.
     */
    public void addListener(MaterialRipple.Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<MaterialRipple.Listener>();
        }
        mListeners.add(listener);
    }

    public void removeListener(MaterialRipple.Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

}
