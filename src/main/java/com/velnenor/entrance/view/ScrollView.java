package com.velnenor.entrance.view;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.components.input.TouchDispatcher;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.SharedBoolean;
import com.velnenor.flix.util.SpringDynamics;

/**
 * Component that will contain some scrollable content. The content is
 * defined as the content added to the scroll content component. Events when
 * scrolling etc are managed by the scroll view. The touch/hover dispatching
 * is also controlled by the scroll view.
 */
public class ScrollView extends Component implements TouchDispatcher {

    protected static final int SCROLLBAR_THICKNESS = 3;
    protected static final float SCROLLBAR_ACTIVE_ALPHA = 0.5f;
    protected static final float SCROLLBAR_INACTIVE_ALPHA = 0;
    protected static final int SCROLLBAR_COLOR = 0x808080;
    protected static final float SCROLLBAR_FADE_STIFFNESS = 120;
    protected static final float SCROLLBAR_FADE_DAMPING = 1;

    public static final String SCROLLBAR = "ScrollView.Scrollbar";
    public static final String SCROLL_CONTENT = "ScrollView.ScrollContent";
    public static final String SCROLL_AREA = "ScrollView.ScrollArea";

    /**
     * Custom bits stored in the MotionEvent edge flags, above Android's EDGE_* bits (1 to 8). They
     * travel with the event, so a child can change how an enclosing ScrollView dispatches it.
     */
    protected static final int FLAG_BLOCK_SCROLLING = 1 << 16; // Prevent ScrollArea dispatch
    protected static final int FLAG_ABORT_SCROLLING = 1 << 20; // Abort gesture & prevent ScrollArea dispatch

    public static final int DIRECTION_VERTICAL = 1;      // Scroll's up/down
    public static final int DIRECTION_HORIZONTAL = 2;    // Scroll's left/right

    protected final int mDirection;
    protected TouchArea mScrollArea;
    protected Component mScrollContent;
    protected Component mContentBehind;
    protected Rectangle mScrollbar;

    protected SharedBoolean mTouchEnabled;

    protected DynamicsTask<SpringDynamics> mScrollbarFadeTask;
    protected ListTouchHelper mScrollHelper;
    protected GestureDetector mGestureDetector;
    protected ListTouchHelper.Listener.Adapter mBlockAncestorScrollingListener;

    /**
     * Constructor
     */
    public ScrollView(Scene scene) {
        this(scene, DIRECTION_VERTICAL, true);
    }

    /**
     * Constructor.
     * @param scene the scene.
     * @param hasScrollbar whether the scroll view has a scrollbar.
     */
    public ScrollView(Scene scene, boolean hasScrollbar) {
        this(scene, DIRECTION_VERTICAL, hasScrollbar);
    }

    /**
     * Constructor.
     * @param scene the scene.
     * @param direction the scroll direction, either {@link #DIRECTION_VERTICAL} (default) or
     * {@link #DIRECTION_HORIZONTAL}.
     */
    public ScrollView(Scene scene, int direction) {
        this(scene, direction, true);
    }

    /**
     * Constructor.
     * @param scene the scene.
     * @param direction the scroll direction, either {@link #DIRECTION_VERTICAL} (default) or
     * {@link #DIRECTION_HORIZONTAL}.
     * @param hasScrollbar whether the scroll view has a scrollbar.
     */
    public ScrollView(Scene scene, int direction, boolean hasScrollbar) {
        super(scene);
        mDirection = direction;
        mTouchEnabled = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
        enableTouch(null);

        createScrollArea();
        mScrollArea.setName(SCROLL_AREA);
        // Child order matters: scroll area lowest, then content behind, scroll content, scrollbar.
        // Touch dispatch walks the children from last to first, so content sees an event before
        // the scroll area does.
        addChild(mScrollArea);

        mContentBehind = new Component(scene);
        addChild(mContentBehind);

        mScrollContent = new Component(scene);
        mScrollContent.setName(SCROLL_CONTENT);
        addChild(mScrollContent);

        if (hasScrollbar) {
            createScrollbar();
            mScrollbar.setName(SCROLLBAR);
            addChild(mScrollbar);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mScrollArea.setSizeToParent();
        mScrollContent.setSizeToParent();

        if (mScrollbar != null) {
            // Place the scrollbar at the right edge (vertical) or bottom edge (horizontal)
            if (mDirection == DIRECTION_VERTICAL) {
                Layouter.place(mScrollbar, 1, Float.MIN_VALUE, this, 1, Float.MIN_VALUE);
            } else {
                Layouter.place(mScrollbar, Float.MIN_VALUE, 1, this, Float.MIN_VALUE, 1);
            }
        }
    }

    /**
     * Calculate new bounds for the scroll position, from the content.
     */
    public void updateScrollBounds() {
        updateScrollBounds(0, 0, true);
    }

    /**
     * Calculate new bounds for the scroll position, from the content.
     * @param measureDescendants whether to also measure bounds on all descendants.
     */
    public void updateScrollBounds(boolean measureDescendants) {
        updateScrollBounds(0, 0, measureDescendants);
    }

    /**
     * Calculate new bounds for the scroll position, from the content.
     * @param minBoundMargin the minimum bound will be pushed back this much.
     * @param maxBoundMargin the maximum bound will be pushed back this much.
     */
    public void updateScrollBounds(float minBoundMargin, float maxBoundMargin) {
        updateScrollBounds(minBoundMargin, maxBoundMargin, true);
    }

    /**
     * Calculate new bounds for the scroll position, from the content.
     * @param minBoundMargin the minimum bound will be pushed back this much.
     * @param maxBoundMargin the maximum bound will be pushed back this much.
     * @param measureDescendants whether to also measure bounds on all descendants.
     */
    public void updateScrollBounds(float minBoundMargin, float maxBoundMargin,
            boolean measureDescendants) {
        // Positions are relative to the view's centre, so half the view size is added to the
        // minimum and taken from the maximum. Height 400 with content from -200 to 1000 gives
        // bounds 0 to 800. minBoundMargin lowers the minimum and maxBoundMargin raises the
        // maximum.
        RectF bounds = mScrollContent.measureBounds(false, true, measureDescendants);

        if (mDirection == DIRECTION_VERTICAL) {
            float height = getHeight() * 0.5f;
            setScrollBounds(bounds.top + height - minBoundMargin,
                    bounds.bottom - height + maxBoundMargin);
        } else {
            float width = getWidth() * 0.5f;
            setScrollBounds(bounds.left + width - minBoundMargin,
                    bounds.right - width + maxBoundMargin);
        }
    }

    /**
     * Update new bounds for the scroll position, from the content.
     * @param min Minimum possible value for scrolling
     * @param max Maximum possible value for scrolling
     */
    public void setScrollBounds(float min, float max) {
        mScrollHelper.setBounds(min, max);

        if (mScrollbar != null) {
            if (mDirection == DIRECTION_VERTICAL) {
                float height = getHeight();
                // The bar's length is the visible share of view plus range. Height 400 with range
                // 800 gives 400 * 400 / 1200 ≈ 133. With no range the result is at least the
                // height, and Math.min caps it there.
                float scrollbarHeight = height * (height / (height + max - min));
                mScrollbar.setHeight(Math.min(height, scrollbarHeight));
            } else {
                float width = getWidth();
                float scrollbarWidth = width * (width / (width + max - min));
                mScrollbar.setWidth(Math.min(width, scrollbarWidth));
            }

            // The bar shows only when there is something to scroll.
            mScrollbar.setVisible(max > min);
        }
    }

    /**
     * Enables touch for the given id
     */
    public void enableTouch(String what) {
        mTouchEnabled.set(what, true);
    }

    /**
     * Disables touch for the given id
     */
    public void disableTouch(String what) {
        mTouchEnabled.set(what, false);
    }

    /**
     * Return true if touch is enabled for the given id
     */
    public boolean isTouchEnabled(String what) {
        return mTouchEnabled.get(what);
    }

    /**
     * Returns true if touch is enabled for all parts.
     * @return true if touch is enabled for all parts.
     */
    public boolean isTouchEnabled() {
        return mTouchEnabled.get();
    }

    /**
     * Enables or disables dragging the scroll view.
     */
    public void setScrollEnabled(boolean enabled) {
        // Only the drag area is toggled; scroll content keeps getting touches.
        mScrollArea.setTouchEnabled(enabled);
    }

    /**
     * Get and return the content behind component
     */
    public Component getContentBehind() {
        return mContentBehind;
    }

    /**
     * Get and return the scroll content
     */
    public Component getScrollContent() {
        return mScrollContent;
    }

    /**
     * Return the scrollbar, null if there is no scrollbar
     */
    public Rectangle getScrollbar() {
        return mScrollbar;
    }

    /**
     * Get and return the scroll area component
     */
    public TouchArea getScrollArea() {
        return mScrollArea;
    }

    /**
     * Set the listTouchHelper to use
     */
    public void setListScrollHelper(ListTouchHelper listTouchHelper) {
        // Only the gesture detector registration moves to the new helper. Listeners added to the
        // old helper, such as ScrollListener, stay with it.
        if (mScrollHelper != null) {
            mGestureDetector.removeGestureListener(mScrollHelper);
        }
        mGestureDetector.addGestureListener(listTouchHelper);
        mScrollHelper = listTouchHelper;
    }

    /**
     * Return the current list scroll helper
     */
    public ListTouchHelper getScrollHelper() {
        return mScrollHelper;
    }

    /**
     * Set the gesture detector to use
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        // mGestureDetector is null on the first call from createScrollArea. mScrollHelper must
        // already exist, because it is registered with the new detector.
        if (mGestureDetector != null) {
            mGestureDetector.removeGestureListener(mScrollHelper);
        }
        gestureDetector.addGestureListener(mScrollHelper);
        mGestureDetector = gestureDetector;
    }

    /**
     * Enables or disables dragging in the direction perpendicular to the
     * scroll direction on the gesture detector.
     *
     * @param allow whether perpendicular dragging is enabled.
     */
    public void setPerpendicularDraggingEnabled(boolean allow) {
        if (mGestureDetector != null) {
            if (mDirection == DIRECTION_VERTICAL) {
                mGestureDetector.setHorizontalDraggingEnabled(allow);
            } else {
                mGestureDetector.setVerticalDraggingEnabled(allow);
            }
        }
    }

    /**
     * Prevents any ancestor {@link ScrollView ScrollView's} from scrolling.
     * When blocking, perpendicular dragging is disabled and the touch gestures
     * of all ancestor {@link ScrollView ScrollView's} are aborted whenever
     * scrolling starts in this {@link ScrollView}.
     *
     * @param block If true, ancestor {@link ScrollView ScrollView's} will be
     * prevented from dragging when item in this {@link ScrollView} is dragged
     */
    public void setBlockAncestorsFromScrolling(boolean block) {
        if (block) {
            setPerpendicularDraggingEnabled(false);
            // The field keeps only the latest listener, so a later call with false removes just
            // that one.
            mBlockAncestorScrollingListener = new ListTouchHelper.Listener.Adapter() {
                @Override
                public void onMoveStarted(float from, float velocity) {

                    // Aborts the gesture of every enclosing ScrollView, not just the nearest one.
                    ScrollView ancestor = findAncestorByClass(ScrollView.class, true);
                    while (ancestor != null) {
                        ancestor.getScrollArea().abortTouchGesture();
                        ancestor = ancestor.findAncestorByClass(ScrollView.class, true);
                    }
                }
            };
            getScrollHelper().addListener(mBlockAncestorScrollingListener);
        } else {
            setPerpendicularDraggingEnabled(true);
            getScrollHelper().removeListener(mBlockAncestorScrollingListener);
        }
    }

    /**
     * Return the gesture detector in use, null if none
     */
    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    protected class ScrollListener extends ListTouchHelper.Listener.Adapter {
        @Override
        public void onMoveStarted(float from, float velocity) {
            fadeScrollbar(SCROLLBAR_ACTIVE_ALPHA);
        }

        @Override
        public void onMove(float from, float to) {
            update(from);
        }

        @Override
        public void onStop(float from) {
            fadeScrollbar(SCROLLBAR_INACTIVE_ALPHA);
        }
    }

    protected void createScrollbar() {
        mScrollbar = new Rectangle(getScene());
        mScrollbar.setVisible(false);
        mScrollbar.setSizeDp(SCROLLBAR_THICKNESS, SCROLLBAR_THICKNESS);
        mScrollbar.setColor(SCROLLBAR_COLOR);
        mScrollbar.getPaint().setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.ADD));
        // The bar starts fully transparent and hidden, and shows only once the bounds give a
        // range.
        mScrollbar.setAlpha(SCROLLBAR_INACTIVE_ALPHA);

        SpringDynamics dynamics = new SpringDynamics();

        dynamics.setSpring(SCROLLBAR_FADE_STIFFNESS, SCROLLBAR_FADE_DAMPING);
        dynamics.setTarget(SCROLLBAR_INACTIVE_ALPHA);
        dynamics.setAtRestTolerance(Component.ARGB_PRECISION);

        mScrollbarFadeTask = new DynamicsTask<SpringDynamics>(dynamics) {
            @Override
            public void onUpdate(SpringDynamics dynamics, float value, float delta) {
                mScrollbar.setAlpha(value);
            }
        };
    }

    protected void createScrollArea() {
        Scene scene = getScene();
        // The helper is created before setGestureDetector, which registers it with the detector.
        mScrollHelper = new ListTouchHelper(scene.getContext(), scene.getScheduler());
        mScrollHelper.setDirection(mDirection, true);
        mScrollHelper.setPixelPreciseParams();
        mScrollHelper.adjustScrolling(1.0f, 0.8f, 1.05f, 2.0f);
        mScrollHelper.setSnapDamping(1.3f);
        mScrollHelper.adjustToSnapVelocityThreshold(2);
        mScrollHelper.adjustRubberbandLength(0.4f);
        // No scrolling range until updateScrollBounds or setScrollBounds is called.
        mScrollHelper.setBounds(0, 0);
        mScrollHelper.addListener(new ScrollListener());

        setGestureDetector(new GestureDetector(scene.getContext()));

        mScrollArea = new TouchArea(scene);
        mScrollArea.addTouchAreaListener(new TouchArea.Listener.Adapter() {
            @Override
            public boolean onTouch(TouchArea scrollArea, int action, boolean inside,
                    float x, float y, MotionEvent event) {

                // Every event goes to the gesture detector, whether or not it is inside. Returning
                // true reports it as handled, which ends dispatch in onDispatchTouchEvent.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    protected void fadeScrollbar(float alpha) {
        if (mScrollbarFadeTask != null) {
            SpringDynamics d = mScrollbarFadeTask.getDynamics();
            d.setTarget(alpha);

            // Removing first keeps the task from being added twice while it is still running; it
            // then continues toward the new target.
            getScene().removeTask(mScrollbarFadeTask);
            getScene().addTask(mScrollbarFadeTask);
        }
    }

    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return false;
        }

        boolean handled = false;

        int childNum = getNbrChildren();
        // Scroll content is tried without stopping the loop, so a drag that starts on a handled
        // child still reaches the scroll area. Other children are tried only if the content did
        // not handle the event.
        for (int i = childNum - 1; i >= 0; i--) {
            Component child = getChild(i);

            if (child == mScrollContent) {
                if (child.isVisible() && !child.isCulled()) {
                    if (getScene().dispatchTouchEventTo(child, event)) {
                        handled = true;
                    }
                }
            } else if (child == mScrollArea) {
                // Content is dispatched before the scroll area, so a child that calls
                // blockFromScrolling or abortScrolling affects this same event.
                if ((event.getEdgeFlags() & FLAG_ABORT_SCROLLING) != 0) {
                    mScrollArea.abortTouchGesture();
                } else if (((event.getEdgeFlags() & FLAG_BLOCK_SCROLLING) == 0)
                        && child.isVisible() && !child.isCulled()) {
                    if (getScene().dispatchTouchEventTo(child, event)) {
                        return true;
                    }
                }
            } else {
                if (!handled && child.isVisible() && !child.isCulled()) {
                    if (getScene().dispatchTouchEventTo(child, event)) {
                        return true;
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public boolean onDispatchHoverEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return false;
        }

        // Hover events skip the edge-flag handling and go straight to the children.
        return getScene().dispatchHoverEventToChildren(ScrollView.this, event);
    }


    public void update() {
        update(mScrollHelper.getPosition());
    }

    /**
     * Update the position
     */
    public void update(float position) {
        onUpdate(position);
        if (mScrollbar != null) {
            float range = mScrollHelper.getBoundsMax() - mScrollHelper.getBoundsMin();
            // Guards the division below when content fits the view (max <= min).
            if (range > 0) {
                float rangePosition = position - mScrollHelper.getBoundsMin();
                float relativePosition = rangePosition / range;
                if (mDirection == DIRECTION_VERTICAL) {
                    // Track length is the view size minus the bar. Height 400 with a 133 bar gives
                    // a travel of 267, so the bar's Y runs from -133.5 at min to +133.5 at max.
                    // Positions beyond the bounds are not clamped.
                    float height = getHeight() - mScrollbar.getHeight();
                    mScrollbar.setY(-height * 0.5f + height * relativePosition);
                } else {
                    float width = getWidth() - mScrollbar.getWidth();
                    mScrollbar.setX(-width * 0.5f + width * relativePosition);
                }
            }
        }
        getScene().invalidate();
    }

    /**
     * Called when updating scroll view
     */
    public void onUpdate(float position) {
        if (mDirection == DIRECTION_VERTICAL) {
            // Content moves opposite to the scroll position.
            mScrollContent.setY(-position);
        } else {
            mScrollContent.setX(-position);
        }
    }

    /**
     * Blocks dispatch of a MotionEvent to a ScrollView's scroll area, by
     * setting a flag in the event's edge flags.
     *
     * @param event the MotionEvent dispatch to the ScrollView
     */
    public static void blockFromScrolling(MotionEvent event) {
        // Static so a child can mark the event while handling it. An enclosing ScrollView checks
        // the flag when the event reaches its scroll area.
        event.setEdgeFlags(event.getEdgeFlags() | FLAG_BLOCK_SCROLLING);
    }

    /**
     * Aborts a ScrollView's gesture and prevents dispatch of a MotionEvent to
     * a ScrollView's scroll area, by setting a flag in the event's edge flags.
     *
     * @param event the MotionEvent dispatch to the ScrollView
     */
    public static void abortScrolling(MotionEvent event) {
        event.setEdgeFlags(event.getEdgeFlags() | FLAG_ABORT_SCROLLING);
    }
}
