/*
 * Implements a side drawer that slides a content panel in from one edge. It is driven by a drag
 * helper, a narrow edge handle and a peek spring. Touch on the edge handle or the drag area feeds
 * the drag helper or the peek task, and both move the panel through slideDrawerTo().
 * slideDrawerTo() offsets the content from mDrawerOrigin and closes the drawer once the position
 * drops below zero while nothing holds it. Positions run from POSITION_OUTSIDE (closed, past the
 * edge) through 0 (the edge) to mDrawerWidth (fully open). mOpen and mPeeking are shared by all
 * touch paths and decide which source may move the panel. Layout must run after the drawer is
 * added to a parent, because child sizes use getHeight().
 */
package com.velnenor.entrance.view;

import android.view.MotionEvent;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.SharedBoolean;
import com.velnenor.flix.util.SpringDynamics;

import java.util.ArrayList;

public class Drawer extends Button {

    public static final int POSITION_OPENING = 0;
    /**
     * Distance in pixels that peekOpen() springs the drawer out to.
     */
    public static final int POSITION_PEEK = EntranceUiUtils.adpi(32.0f);
    /**
     * Negative, so that snapping here passes below 0 and slideDrawerTo() treats the drawer as
     * closed.
     */
    public static final int POSITION_OUTSIDE = EntranceUiUtils.adpi(-12.0f);

    protected static final int EDGE_HANDLE_WIDTH = EntranceUiUtils.adpi(36.0f);

    protected final float mDrawerWidth;
    protected Component mDrawerContent;
    protected TouchArea mDragArea;
    protected Button mEdgeHandle;

    protected ListTouchHelper mDragHelper;
    protected DynamicsTask<SpringDynamics> mPeekTask;
    protected GestureDetector mGestureDetector;
    protected OnCloseListener mOnCloseListener;

    protected ArrayList<Listener> mListeners;
    protected SharedBoolean mEnabled;

    /**
     * X of the content at slide position 0, captured after layout or mirroring.
     */
    protected float mDrawerOrigin;
    protected boolean mPeeking, mOpen;

    public interface Listener {
        abstract class Adapter implements Listener {
            @Override
            public void onDrawerOpen(Drawer drawer) {
            }

            @Override
            public void onDrawerMoved(Drawer drawer, float position) {
            }

            @Override
            public void onDrawerClosed(Drawer drawer) {
            }
        }

        void onDrawerOpen(Drawer drawer);
        void onDrawerClosed(Drawer drawer);
        void onDrawerMoved(Drawer drawer, float position);
    }

    protected static class OnCloseListener extends Listener.Adapter {
        /**
         * One-shot action: it is cleared before it runs, so the action may register a new one
         * through runOnDrawerClosed() without having it wiped.
         */
        protected Runnable mOnClosedRunnable;

        public void setOnClosedRunnable(Runnable runnable) {
            mOnClosedRunnable = runnable;
        }

        @Override
        public void onDrawerClosed(Drawer drawer) {
            if (mOnClosedRunnable != null) {
                final Runnable runnable = mOnClosedRunnable;
                mOnClosedRunnable = null;
                runnable.run();
            }
        }
    }

    public Drawer(Scene scene, float drawerWidth) {
        super(scene);

        mDrawerWidth = drawerWidth;
        createDrawer();
        createDragArea();
        createEdgeHandle();
        // Forces mOpen true so that setOpen(false) takes its closing branch. That branch hides the
        // content, disables touch and shows the edge handle; no listeners exist yet to notify.
        mOpen = true;
        setOpen(false);
        mEnabled = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
        setDefaultEnabled(true);
    }

    @Override
    public void onAddedTo(Component parent) {
        // Children are sized from this component's height, so the component must be sized to its
        // parent first.
        setSizeToParent();
        layoutEdgeHandle();
        layoutDrawer();
        layoutDragArea();
    }

    @Override
    public void onClick(float localX, float localY) {
        close();
    }

    public Component getContent() {
        return mDrawerContent;
    }

    public float getDrawerWidth() {
        return mDrawerWidth;
    }

    /**
     * Returns the content's absolute x, which includes mDrawerOrigin, not the slide position given
     * to listeners.
     */
    public float getDrawerPosition() {
        return mDrawerContent.getX();
    }

    /**
     * Sets the default enabled value.
     * This method will affect the enabled value if there are
     * no other shared clients setting the enabled value.
     *
     * @param enabled If the drawer should be touch enabled or not.
     */
    public void setDefaultEnabled(boolean enabled) {
        mEnabled.setDefaultValue(enabled);
        // Only a drawer with no shared clients follows the default; otherwise the clients'
        // combined value stands.
        if (mEnabled.getNbrClients() == 0) {
            setEnabled(enabled);
        }
    }

    /**
     * Removes sharedEnabledValue of a sharedClient
     *
     * @param sharedClient The shared client whose enabled should be removed
     */
    public void unsetEnabled(Object sharedClient) {
        setEnabled(mEnabled.unset(sharedClient));
    }

    /**
     * Sets an enabled value associated with a specific shared client.
     *
     * @param sharedClient The shared client connected to a shared value.
     * @param enabled If the drawer should be touch enabled or not.
     */
    public void setEnabled(Object sharedClient, boolean enabled) {
        setEnabled(mEnabled.set(sharedClient, enabled));
    }

    protected void setEnabled(boolean enabled) {
        // Disabling an open drawer also closes it. It does not only block further touch.
        if (!enabled && mOpen) {
            close();
        }
        mEdgeHandle.setTouchEnabled(enabled);
        mDragArea.setTouchEnabled(enabled);
    }

    public void close() {
        snapTo(POSITION_OUTSIDE);
    }

    public void open() {
        if (mEnabled.get()) {
            // moveTo(0) marks the drawer open before snapping, so the content is visible while it
            // animates out.
            moveTo(0);
            snapTo(mDrawerWidth);
        }
    }

    public void peekOpen() {
        if (mEnabled.get()) {
            moveTo(0);
            // The spring restarts from 0 on every call and springs to POSITION_PEEK while the
            // scene runs the task.
            mPeekTask.getDynamics().setValue(0);
            mPeekTask.getDynamics().setTarget(POSITION_PEEK);
            getScene().addTask(mPeekTask);
        }
    }

    public void moveTo(float position) {
        // Opening happens before the helper moves, so setOpen() has run by the time onMove reaches
        // slideDrawerTo(). Negative targets such as close() leave the state alone.
        if (!mOpen && position >= 0) {
            setOpen(true);
        }
        mDragHelper.moveTo(position);
    }

    public void snapTo(float position) {
        if (!mOpen && position >= 0) {
            setOpen(true);
        }
        mDragHelper.snapTo(position);
    }

    public boolean isOpen() {
        return mOpen;
    }

    protected void createEdgeHandle() {
        final Scene scene = getScene();
        mEdgeHandle = new Button(scene);
        addChild(mEdgeHandle);
        // Touches pass through the handle, so the drag area below can receive the same gesture.
        mEdgeHandle.setConsumeTouchEvents(false);
        mEdgeHandle.setReleaseOnDrag(Button.RELEASE_NEVER);
        mEdgeHandle.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onPress(Button button, float localX, float localY) {
                mPeeking = true;
                peekOpen();
            }

            @Override
            public void onRelease(Button button, float localX, float localY) {
                mEdgeHandle.setVisible(false);
                // If the finger lifts while still peeking, the drag helper takes over from the
                // spring's current value, so the drawer does not jump.
                if (mPeeking) {
                    mDragHelper.moveTo(mPeekTask.getDynamics().getValue());
                    getScene().removeTask(mPeekTask);
                    mPeeking = false;
                }
            }
        });
    }

    protected void layoutEdgeHandle() {
        mEdgeHandle.setSize(EDGE_HANDLE_WIDTH, getHeight());
        Layouter.place(mEdgeHandle, 0.0f, Float.MIN_VALUE, this, 0.0f, Float.MIN_VALUE);
    }

    protected void createDragArea() {
        final Scene scene = getScene();
        mDragArea = new TouchArea(scene);
        addChild(mDragArea);
        mDragArea.addTouchAreaListener(new TouchArea.Listener.Adapter() {
            @Override
            public boolean onTouch(TouchArea component, int action, boolean inside, float localX, float localY,
                    MotionEvent source) {
                // Gestures are forwarded only while open. A touch on a closed drawer is aborted so
                // that no drag begins.
                if (mOpen) {
                    mGestureDetector.onTouchEvent(source);
                } else {
                    mDragArea.abortTouchGesture();
                }
                // Returns true only while a peek is in progress.
                return mPeeking;
            }
        });
        mDragHelper = new ListTouchHelper(scene.getContext(), scene.getScheduler());
        mDragHelper.setDirection(2);
        mDragHelper.setPixelPreciseParams();
        mDragHelper.setFlingVelocityThreshold(Float.POSITIVE_INFINITY);
        // Stiffness is adjusted before the peek spring is built, so the spring copies the adjusted
        // snap stiffness and damping.
        mDragHelper.adjustSnapStiffness(4.0f);
        mDragHelper.adjustRubberbandSpeedMultiplier(0.5f);
        mDragHelper.setRubberbandLength(0);
        mDragHelper.setAutoSnapping(true);
        mDragHelper.setSnappingStrategy(new ListTouchHelper.BoundsSnappingStrategy(mDragHelper));
        // Limits travel to the closed overshoot and the full width.
        mDragHelper.setBounds(POSITION_OUTSIDE, mDrawerWidth);
        final SpringDynamics peekDynamics = new SpringDynamics(mDragHelper.getSnapStiffness(),
                mDragHelper.getSnapDamping());
        mPeekTask = new DynamicsTask<SpringDynamics>(peekDynamics) {
            @Override
            public void onUpdate(SpringDynamics dynamics, float value, float velocity) {
                slideDrawerTo(value);
            }
        };
        mGestureDetector = new GestureDetector(0, 0L);
        mGestureDetector.addGestureListener(mDragHelper);
        mDragHelper.addListener(new ListTouchHelper.Listener.Adapter() {
            @Override
            public void onMove(float position, float velocity) {
                if (mPeeking) {
                    // While peeking, drag positions at or below the spring's value are ignored.
                    // For example, with the spring at 20px, a drag to 15 is dropped, while a drag
                    // to 25 stops the spring and the drag moves the drawer.
                    if (position > mPeekTask.getDynamics().getValue()) {
                        getScene().removeTask(mPeekTask);
                        mPeeking = false;
                    } else {
                        return;
                    }
                }
                slideDrawerTo(position);
                getScene().invalidate();
            }

            @Override
            public void onStop(float position) {
            }
        });
    }

    protected void layoutDragArea() {
        mDragArea.setSizeToParent();
    }

    protected void createDrawer() {
        final Scene scene = getScene();
        mDrawerContent = new Component(scene);
        addChild(mDrawerContent);
    }

    protected void layoutDrawer() {
        mDrawerContent.setSize(mDrawerWidth, getHeight());
        Layouter.place(mDrawerContent, 1.0f, Float.MIN_VALUE, this, 0.0f, Float.MIN_VALUE);
        mDrawerOrigin = mDrawerContent.getX();
    }

    protected void slideDrawerTo(float position) {
        // Negative positions are clamped to 0, so listeners never see values below 0, and they
        // mark the drawer as closed.
        boolean closed = position < 0;
        if (closed) {
            position = 0;
        }
        // Mirrored layouts slide the content in the opposite direction.
        mDrawerContent.setX(mDrawerOrigin + (isLayoutMirrored() ? -position : position));
        for (int i = 0, size = mListeners != null ? mListeners.size() : 0; i < size; ++i) {
            mListeners.get(i).onDrawerMoved(this, position);
        }
        // At -5 with no finger on the drag area, the drawer closes and the helper is aborted, so
        // it stops heading toward POSITION_OUTSIDE. A finger still on the area keeps the drawer
        // open at 0.
        if (closed && !isHeldOpen()) {
            setOpen(false);
            mDragHelper.abort();
        }
    }

    protected boolean isHeldOpen() {
        return mDragArea.isTouched();
    }

    protected void setOpen(boolean open) {
        // Only real transitions act, so a repeated open or close call does nothing and fires no
        // callbacks.
        if (open && !mOpen) {
            mOpen = open;
            mDrawerContent.setVisible(true);
            // Touch on the drawer itself is on only while it is open, where a click closes it.
            setTouchEnabled(true);
            // During a peek the handle stays visible so its release callback can still end the
            // peek; onRelease hides it then.
            if (!mPeeking) {
                mEdgeHandle.setVisible(false);
            }
            for (int i = 0, size = mListeners != null ? mListeners.size() : 0; i < size; ++i) {
                mListeners.get(i).onDrawerOpen(this);
            }
        } else if (!open && mOpen) {
            mOpen = open;
            mDrawerContent.setVisible(false);
            setTouchEnabled(false);
            mEdgeHandle.setVisible(true);
            for (int i = 0, size = mListeners != null ? mListeners.size() : 0; i < size; ++i) {
                mListeners.get(i).onDrawerClosed(this);
            }
        }
    }

    public void runOnDrawerClosed(Runnable runnable) {
        // A single close listener is added lazily, and each call replaces any runnable still
        // pending, so only the last one runs.
        if (mOnCloseListener == null) {
            mOnCloseListener = new OnCloseListener();
            addListener(mOnCloseListener);
        }
        mOnCloseListener.setOnClosedRunnable(runnable);
    }

    @Override
    public void mirrorLayout() {
        layoutEdgeHandle();
        layoutDrawer();
        layoutDragArea();
        super.mirrorLayout();
        // The origin is read again after super.mirrorLayout(), so it matches the positions that
        // call leaves.
        mDrawerOrigin = mDrawerContent.getX();
        mDragHelper.setDirection(2, true);
    }

    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
