package com.velnenor.flix.components.viewwrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.util.Utils;

/**
 * Wraps an Android View so it can be put into the Flix component scene.
 *
 * <p> Create an instance of ViewWrapper wrapping any Android view.
 * The ViewWrapper will then act as a Flix component in the scene.
 */
public class ViewWrapper extends TouchArea {

    /**
     * Negative infinity marks "no pending alpha"; onDraw applies mViewAlpha to the view only when
     * it differs from this value, then resets it.
     */
    public static final float ALPHA_UNCHANGED = Float.NEGATIVE_INFINITY;

    /**
     * Use the measured size when passed the -1 argument
     * @see #ViewWrapper(Scene scene, View view, float width, float height)
     * @see #ViewWrapper(Scene scene, View view, int width, int height)
     * @see #ViewWrapper(Scene scene, int layoutResId, float width, float height)
     * @see #ViewWrapper(Scene scene, int layoutResId, int width, int height)
     */
    public static final int PREFERRED = -1;

    /**
     * One Paint is shared by every wrapper. It is created lazily the first time cached drawing is
     * enabled.
     */
    private static Paint sLayerPaint;

    protected View mView;
    protected ViewWrapperContainer mContainer;
    protected boolean mDisposeOnRemoved;
    protected boolean mCachedDrawingEnabled;
    protected boolean mReleaseOnDrag;
    protected boolean mAutoUpdateViewBounds;
    protected boolean mAutoUpdateViewVisibility;
    protected boolean mAutoUpdateViewHierarchy;
    protected boolean mAutoBuildDisplayList;
    protected boolean mForceViewToSize;

    protected int mRequestedWidth;
    protected int mRequestedHeight;

    protected float mViewAlpha;
    protected RectF mDirty;
    protected RectF mPrevDirty;

    /**
     * Creates a ViewWrapper wrapping the View instance given.
     *
     * <p> Note that the view given must not already be wrapped by another ViewWrapper component
     * or have a parent.
     *
     * <p> The PREFERRED arguments are used as the width and height.
     *
     * @param scene the scene that the view will be used in
     * @param view the view to be wrapped
     */
    public ViewWrapper(Scene scene, View view) {
        this(scene, view, PREFERRED, PREFERRED);
    }

    /**
     * Creates a ViewWrapper wrapping the View instance given.
     *
     * <p> Note that the view given must not already be wrapped by another ViewWrapper component
     * or have a parent.
     *
     * <p> The view will be resized to the given width and height.
     *
     * @param scene the scene that the view will be used in
     * @param view the view to be wrapped
     * @param width the requested width of the view, in pixels.
     * Use PREFERRED to use the measured size.
     * @param height the requested height of the view, in pixels.
     * Use PREFERRED to use the measured size.
     */
    public ViewWrapper(Scene scene, View view, float width, float height) {
        this(scene, view, width, height, null);
    }

    /**
     * Creates a ViewWrapper wrapping the View instance given.
     *
     * <p> Note that the view given must not already be wrapped by another ViewWrapper component
     * or have a parent.
     *
     * <p> The view will be resized to the given width and height.
     *
     * @param scene the scene that the view will be used in
     * @param view the view to be wrapped
     * @param width the requested width of the view, in pixels.
     * Use PREFERRED to use the measured size.
     * @param height the requested height of the view, in pixels.
     * Use PREFERRED to use the measured size.
     */
    public ViewWrapper(Scene scene, View view, int width, int height) {
        this(scene, view, width, height, null);
    }

    /**
     * Creates a ViewWrapper wrapping a view instance inflated from the resource id given.
     *
     * <p> The PREFERRED arguments will be used for width and height.
     * The scene's Context is used to inflate the view.
     *
     * @param scene the scene that the view will be used in
     * @param layoutResId the id of a layout resource
     */
    public ViewWrapper(Scene scene, int layoutResId) {
        this(scene, inflate(scene.getContext(), layoutResId), PREFERRED, PREFERRED, null);
    }

    /**
     * Creates a ViewWrapper according to {@link #ViewWrapper(Scene, int, int, int)}
     * but taking float width and height arguments.
     *
     * @param scene the scene that the view will be used in
     * @param layoutResId the id of a layout resource
     * @param width the requested width of the view, in pixels.
     * Use PREFERRED to use the measured size.
     * @param height the requested height of the view, in pixels.
     * Use PREFERRED to use the measured size.
     */
    public ViewWrapper(Scene scene, int layoutResId, float width, float height) {
        this(scene, inflate(scene.getContext(), layoutResId), width, height, null);
    }

    /**
     * Creates a ViewWrapper inflating a view from the resource id given
     * and resizing it to the given size in pixels.
     *
     * <p> The scene's Context is used to inflate the view.
     *
     * @param scene the scene that the view will be used in
     * @param layoutResId the id of a layout resource
     * @param width the requested width of the view, in pixels.
     * Use PREFERRED to use the measured size.
     * @param height the requested height of the view, in pixels.
     * Use PREFERRED to use the measured size.
     */
    public ViewWrapper(Scene scene, int layoutResId, int width, int height) {
        this(scene, inflate(scene.getContext(), layoutResId), width, height, null);
    }

    /**
     * Creates a ViewWrapper wrapping the View instance given.
     *
     * <p> Note that the view given must not already be wrapped by another ViewWrapper component
     * or have a parent.
     *
     * <p> The view will be resized to the given width and height.
     *
     * @param scene the scene that the view will be used in
     * @param view the view to be wrapped
     * @param width the requested width of the view.
     * Use PREFERRED to use the measured size.
     * @param height the requested height of the view.
     * Use PREFERRED to use the measured size.
     * @param container the ViewWrapperContainer to add the view to.
     * If null, a container will be created.
     */
    public ViewWrapper(Scene scene, View view, float width, float height,
            ViewWrapperContainer container) {
        this(scene, view, Math.round(width), Math.round(height), container);
    }

    /**
     * Creates a ViewWrapper wrapping the View instance given.
     *
     * <p> Note that the view given must not already be wrapped by another ViewWrapper component
     * or have a parent.
     *
     * <p> The view will be resized to the given width and height.
     *
     * @param scene the scene that the view will be used in
     * @param view the view to be wrapped
     * @param width the requested width of the view in pixels.
     * Use PREFERRED to use the measured size.
     * @param height the requested height of the view in pixels.
     * Use PREFERRED to use the measured size.
     * @param container the ViewWrapperContainer to add the view to.
     * If null, a container will be created.
     */
    public ViewWrapper(Scene scene, View view, int width, int height, ViewWrapperContainer container) {
        super(scene);
        if (view == null)
            throw new IllegalArgumentException("View must not be null");

        // This check must come before the generic parent check, since a wrapped view also has a
        // parent. It lets the error name the existing wrapper.
        if (view.getParent() instanceof ViewWrapperContainer) {
            ViewWrapper wrapper = getViewWrappersRoot() != null ?
                    getViewWrappersRoot().findViewWrapper(view) : null;
            throw new IllegalArgumentException("View already has a ViewWrapper: " + view +
                    ", wrapper: " + wrapper);
        }

        if (view.getParent() != null) {
            throw new IllegalArgumentException("View already has a parent: " + view);
        }

        mView = view;
        mAutoUpdateViewBounds = true;
        mAutoUpdateViewVisibility = true;
        mAutoUpdateViewHierarchy = true;
        mForceViewToSize = true;

        mRequestedWidth = width;
        mRequestedHeight = height;

        // Only a view alpha below 1 is stored, so it gets reapplied on the first draw. Opaque
        // views keep the sentinel and their alpha is left untouched.
        if (mView.getAlpha() < 1) {
            mViewAlpha = mView.getAlpha();
        } else {
            mViewAlpha = ALPHA_UNCHANGED;
        }
        if (container != null) {
            mContainer = container;
        } else {
            mContainer = new ViewWrapperContainer(scene.getContext());
        }

        // A zero in either dimension skips sizing entirely. PREFERRED (-1) still passes, so
        // (PREFERRED, PREFERRED) measures the view and uses its measured size.
        if (width != 0 && height != 0) {
            setSize(width, height);
        }

        mPrevDirty = new RectF();
        mDirty = new RectF();
        setTrackTouchDragging(true);

        prepareForDrawing();
    }

    /**
     * Get the view wrapped by this component.
     *
     * @return the view held by this component
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView() {
        return (T) mView;
    }

    /**
     * After this, any call that touches the view or container, such as drawing, touch or setSize,
     * fails with a NullPointerException.
     */
    public void dispose() {
        mView = null;
        mContainer = null;
    }

    /**
     * Get the set width in pixels.
     *
     * @return the intended width of the view, or -1 if it was intended to use the measured width
     */
    public int getRequestedWidth() {
        return mRequestedWidth;
    }

    /**
     * Get the set height in pixels.
     *
     * @return the intended height of the view, or -1 if it was intended to use the measured height
     */
    public int getRequestedHeight() {
        return mRequestedHeight;
    }

    /**
     * Controls whether an ACTION_CANCEL event should be sent to the View when a
     * touch gesture is dragged.
     *
     * If enabled, and a touch gesture over this view moves, the touch gesture is
     * aborted and a cancel event is sent to the View.
     *
     * @param releaseOnDrag whether to release on drag
     */
    public void setReleaseOnDrag(boolean releaseOnDrag) {
        mReleaseOnDrag = releaseOnDrag;
    }

    /**
     * When cached drawing is enabled, calls View.setLayerType(LAYER_TYPE_HARDWARE, paint)
     * to enable cached drawing. When disabled, the layer type is set back to LAYER_TYPE_NONE.
     *
     * @param enabled true to enable cached drawing, false to disable
     */
    public void setCachedDrawingEnabled(boolean enabled) {
        // The layer type changes only on a real transition, so repeated calls with the same value
        // do not reset the layer.
        if (enabled && !mCachedDrawingEnabled) {
            if (sLayerPaint == null) {
                sLayerPaint = new Paint();
            }
            mView.setLayerType(View.LAYER_TYPE_HARDWARE, sLayerPaint);
        } else if (!enabled && mCachedDrawingEnabled) {
            mView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mCachedDrawingEnabled = enabled;
    }

    /**
     * Controls whether the container will use the Component's drawn bounds,
     * controlled by translation, and apply translation to its view before drawing.
     *
     * On by default.
     *
     * @param enabled true to apply translation to the view before drawing, false to not do that
     */
    public void setAutoUpdateViewBounds(boolean enabled) {
        mAutoUpdateViewBounds = enabled;
        // onDraw stops updating the translation once this is disabled. Resetting it here keeps the
        // container from staying at the last drawn offset.
        if (!enabled) {
            mContainer.setTranslationX(0);
            mContainer.setTranslationY(0);
        }
    }

    /**
     * Controls whether the wrapped view's visibility should be updated when the
     * ViewWrapper is set to culling or invisible.
     *
     * On by default.
     *
     * @param enabled true to update the view visibility, false not to change it
     */
    public void setAutoUpdateViewVisibility(boolean enabled) {
        mAutoUpdateViewVisibility = enabled;
        // Enabling applies the current state at once. Disabling leaves the view's visibility as it
        // is now.
        if (enabled) {
            updateViewVisibility();
        }
    }

    /**
     * Controls whether the wrapped view should be added and removed to the view hierarchy
     * when the component is added to and removed from the Scene.
     *
     * If false, this must be done manually.
     *
     * On by default.
     *
     * @param enabled true to update the view hierarchy, false not to change it
     * @see #addViewToHierarchy()
     * @see #removeViewFromHierarchy()
     */
    public void setAutoUpdateViewHierarchy(boolean enabled) {
        mAutoUpdateViewHierarchy = enabled;
    }

    /**
     * Set to automatically request a display list build whenever the view is connected
     * to its container, e.g. in setSize() calls.
     *
     * @param enabled true to request a display list build on connecting the view,
     * false to not automatically do so.
     */
    public void setAutoBuildDisplayList(boolean enabled) {
        mAutoBuildDisplayList = enabled;
    }

    /**
     * Decides if the view should be forced to the size passed in setSize().
     *
     * When not forcing the view to size, the component will use the size measured
     * for the view by the call to setSize().
     *
     * On by default.
     *
     * @param forceToSize If true (default), force the view to this size.
     */
    public void setForceViewToSize(boolean forceToSize) {
        mForceViewToSize = forceToSize;
    }

    /**
     * Requests the scene to build the display list of the view's container.
     *
     * @see #setAutoBuildDisplayList(boolean)
     */
    public void requestBuildDisplayList() {
        getScene().requestBuildViewDisplayList(mContainer);
    }

    /**
     * Adds the view to the container if the container has no child yet.
     *
     * @return true if the view was connected by this call and should be disconnected again
     */
    protected boolean connectWithView() {
        boolean mustDisconnectAgain;
        // The container holds at most the one wrapped view. If a child is already present, the
        // view is connected elsewhere in the flow and the caller must not disconnect it.
        if (mContainer.getChildAt(0) == null) {
            mContainer.addView(mView);
            mContainer.setViewWrapper(this);
            mustDisconnectAgain = true;
            if (mAutoBuildDisplayList) {
                requestBuildDisplayList();
            }
        } else {
            mustDisconnectAgain = false;
        }
        return mustDisconnectAgain;
    }

    /**
     * Removes the connection to the view.
     */
    protected void disconnectFromView() {
        mContainer.removeView(mView);
        mContainer.setViewWrapper(null);
    }

    /**
     * Adds this component to the ViewWrappersRoot.
     */
    protected void addToViewWrappersRoot() {
        ViewWrappersRoot viewWrappersRoot = getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.addComponent(this);
        } else {
            FlixUsageWarnings.ComponentWarnings.viewWrappersRootNotSetUp(this);
        }
    }

    /**
     * Removes this component from the ViewWrappersRoot.
     */
    protected void removeFromViewWrappersRoot() {
        ViewWrappersRoot viewWrappersRoot = getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.removeComponent(this);
        }
    }

    /**
     * Adds the View to the view hierarchy.
     *
     * <p> May be used if the view should not be a part of the view hierarchy
     * when not shown in the Flix scene.
     */
    public void addViewToHierarchy() {
        ViewWrappersRoot viewWrappersRoot = getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.addViewToHierarchy(this);
        }
    }

    /**
     * Removes the View from the view hierarchy.
     *
     * <p> May be used if the view should be removed from the view hierarcy
     * when not shown in the Flix scene.
     */
    public void removeViewFromHierarchy() {
        ViewWrappersRoot viewWrappersRoot = getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.removeFromViewHierarchy(this);
        }
    }

    /**
     * The container is remeasured at its own current measured size with EXACTLY, so the view keeps
     * the size chosen in setSize.
     */
    protected void handleOnMeasure() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                mContainer.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                mContainer.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        mContainer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void handleOnLayout() {
        mContainer.layout(0, 0, mContainer.getMeasuredWidth(), mContainer.getMeasuredHeight());
    }

    /**
     * Full invalidation repaints the whole scene and sets the previous dirty rect to the whole
     * scene, so the next partial call also covers the full scene once. A partial call invalidates
     * the union of the old and new screen bounds so the old position is cleared. For example,
     * moving from (0,0,100,100) to (50,0,150,100) invalidates (0,0,150,100) and stores
     * (50,0,150,100) as the previous rect.
     */
    protected void invalidate(boolean fullInvalidate) {
        // invalidate a part of the surface
        // unless the full view has changed
        if (fullInvalidate) {
            mScene.invalidate(); // whole scene
            mPrevDirty.set(0, 0, mScene.getWidth(), mScene.getHeight());
        } else {
            ComponentTransform.calculateComponentBoundingRectOnScreen(this, mDirty);
            if (!mDirty.equals(mPrevDirty)) { // view moved or scaled, new requested location unioned with the old location
                // The new bounds are copied out first because union() overwrites mDirty.
                float left = mDirty.left;
                float top = mDirty.top;
                float right = mDirty.right;
                float bottom = mDirty.bottom;
                mDirty.union(mPrevDirty);
                mPrevDirty.set(left, top, right, bottom);
            }
            mScene.invalidate(mDirty);
        }
    }

    @Override
    public void onAddedToScene(Scene scene) {
        // The returned flag is ignored here, so the view stays connected for as long as the
        // component is in the scene. Removal undoes these steps in reverse order.
        connectWithView();
        addToViewWrappersRoot();
        if (mAutoUpdateViewHierarchy) {
            addViewToHierarchy();
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        if (mAutoUpdateViewHierarchy) {
            removeViewFromHierarchy();
        }
        removeFromViewWrappersRoot();
        disconnectFromView();
        // Disposal comes after disconnecting, because disconnecting still needs the view and the
        // container.
        if (mDisposeOnRemoved) {
            dispose();
        }
    }

    /**
     * Controls whether to dispose this ViewWrapper object when removed from a Scene.
     *
     * This can be done on objects put in a scene only once,
     * to avoid undesired side effects in subsequent use.
     *
     * Note that if the view wrapped is still used, it must manually be inserted into
     * a ViewWrapper component again.
     *
     * @param dispose true to dispose the object when removed from a scene, false not to
     */
    public void setDisposeOnRemoved(boolean dispose) {
        mDisposeOnRemoved = dispose;
    }

    @Override
    public void setSize(float width, float height) {
        // Rounded values are stored, so PREFERRED (-1) stays -1.
        mRequestedWidth = Math.round(width);
        mRequestedHeight = Math.round(height);

        // The view is attached to the container only for measuring if it is not already attached.
        // It is detached again after layout, so a wrapper outside a scene stays disconnected.
        boolean mustDisconnectAgain = connectWithView();

        Utils.measureView(mContainer, mRequestedWidth, mRequestedHeight, mForceViewToSize);
        int measuredWidth = mContainer.getMeasuredWidth();
        int measuredHeight = mContainer.getMeasuredHeight();
        mContainer.layout(0, 0, measuredWidth, measuredHeight);

        if (mustDisconnectAgain) {
            disconnectFromView();
        }

        // A negative (PREFERRED) size, or not forcing the size, takes the measured size. Otherwise
        // the unrounded requested value is used, e.g. setSize(-1, 40.4f) gives (measured width,
        // 40.4).
        super.setSize(
                width  < 0 || !mForceViewToSize ? mContainer.getMeasuredWidth()  : width,
                height < 0 || !mForceViewToSize ? mContainer.getMeasuredHeight() : height);
    }

    @Override
    public void setWidth(float pixels) {
        // The stored requested height is reused, and it may be PREFERRED, in which case the height
        // is measured again.
        setSize(pixels, mRequestedHeight);
    }

    @Override
    public void setHeight(float pixels) {
        setSize(mRequestedWidth, pixels);
    }

    @Override
    protected void visibilityChanged(boolean visible) {
        super.visibilityChanged(visible);
        updateViewVisibility();
    }

    @Override
    protected void cullingChanged(boolean culled) {
        super.cullingChanged(culled);
        updateViewVisibility();
    }

    protected void updateViewVisibility() {
        if (mAutoUpdateViewVisibility) {
            // The view is visible only when the component is both visible and not culled.
            // INVISIBLE keeps the view's layout space, unlike GONE.
            mView.setVisibility(mVisible && !mCulled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        // The value is applied to the view on the next onDraw rather than here.
        mViewAlpha = alpha;
    }

    @Override
    public boolean onTouch(int action, boolean hit, float x, float y, MotionEvent motionEvent) {
        if (motionEvent != null) {
            // The event is copied so that relocating it to component coordinates leaves the
            // caller's event unchanged. The copy is recycled after dispatch.
            MotionEvent cmotionEvent = MotionEvent.obtain(motionEvent);
            cmotionEvent.setLocation(x, y);
            // With release-on-drag, the gesture is aborted and the view receives a cancel instead
            // of the move.
            if (action == MotionEvent.ACTION_MOVE && mReleaseOnDrag) {
                abortTouchGesture();
                cmotionEvent.setAction(MotionEvent.ACTION_CANCEL);
            }
            hit = mView.dispatchTouchEvent(cmotionEvent);
            cmotionEvent.recycle();
        }
        // The view's own dispatch result replaces hit. With a null event, hit is returned
        // unchanged.
        return hit;

    }

    @Override
    public boolean onHover(int action, boolean hit, float x, float y, MotionEvent hoverEvent) {
        // A hover outside the component is reported as not handled, and the event is not passed to
        // the view.
        if (!hit) {
            // Hover events outside the component are not passed on to the view.
            hit = false;
        } else if (hoverEvent != null) {
            MotionEvent cloneEvent = MotionEvent.obtain(hoverEvent);
            cloneEvent.setLocation(x, y);
            // Map the component's hover event codes to MotionEvent hover actions
            switch (action) {
                case 16:
                    cloneEvent.setAction(MotionEvent.ACTION_HOVER_EXIT);
                    break;
                case 17:
                    cloneEvent.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    break;
                case 18:
                    cloneEvent.setAction(MotionEvent.ACTION_HOVER_MOVE);
                    break;
                // Other action codes keep the action copied from the original event.
                default:
                    break;
            }
            hit = mView.dispatchGenericMotionEvent(cloneEvent);
            cloneEvent.recycle();
        }
        return hit;
    }

    public void onViewWrapperFocusEvent(int focusEvent, ViewWrapper viewWrapper, View focusedView, int direction) {

    }

    @Override
    public void onDraw(Canvas c) {
        // A pending alpha is applied once, on the drawing path, and then cleared.
        if (mViewAlpha != ALPHA_UNCHANGED) {
            mView.setAlpha(mViewAlpha);
            mViewAlpha = ALPHA_UNCHANGED;
        }

        // If auto update view bounds, translate the container to the drawn position
        // before drawing; otherwise draw it without changing the translation.
        if (mAutoUpdateViewBounds) {
            // The container is moved to the component's drawn position so the view renders where
            // the component is.
            mContainer.setTranslationX(mDrawnLeft);
            mContainer.setTranslationY(mDrawnTop);
            mContainer.drawChild(c, mView);
        } else {
            mContainer.drawChild(c, mView); // Draw the view container

        }
    }

    protected ViewGroup getContainer() {
        return mContainer;
    }

    public static <T extends View> T inflate(Context context, int layoutResId) {
        // Inflating with a null root leaves the view without a parent, which the constructor
        // requires. The layout params of the XML root element are not applied.
        return (T) LayoutInflater.from(context).inflate(layoutResId, null);
    }

    private ViewWrappersRoot getViewWrappersRoot() {
        // This returns null when the scene's view is not a SceneView. Every caller then skips the
        // root operation.
        return (mScene.getView() instanceof SceneView) ?
                ((SceneView) mScene.getView()).getViewWrappersRoot() : null;
    }

    public static class ViewWrapperContainer extends ViewGroup {

        private ViewWrapper mViewWrapper;
        private boolean mFullInvalidate;

        public ViewWrapperContainer(Context context) {
            super(context);
            // The container paints nothing itself; the view is drawn only through drawChild.
            setWillNotDraw(true);
            setWillNotCacheDrawing(true);
        }

        protected void setViewWrapper(ViewWrapper viewWrapper) {
            mViewWrapper = viewWrapper;
        }

        /**
         * Any invalidation of the container marks the next forwarded invalidation as full, so the
         * whole scene is repainted.
         */
        @Override
        public void invalidate() {
            super.invalidate();
            mFullInvalidate = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            mFullInvalidate = true;
        }

        @Override
        public void invalidate(Rect dirty) {
            super.invalidate(dirty);
            mFullInvalidate = true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The single child is laid out to the container's bounds.
            View child = getChildAt(0);
            child.layout(l, t, r, b);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The child gets the same specs, and the container takes the child's size resolved
            // against them.
            View child = getChildAt(0);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(
                    resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }

        protected void drawChild(Canvas c, View child) {
            // The child is drawn with the container's drawing time.
            drawChild(c, child, getDrawingTime());
        }

        @Override
        public ViewParent invalidateChildInParent(int[] location, final Rect dirty) {
            // Invalidation is forwarded to the wrapper, which invalidates the scene. Returning
            // null stops propagation up the Android parent chain.
            mViewWrapper.invalidate(mFullInvalidate);
            mFullInvalidate = false;
            return null;
        }

        protected ViewParent invalidateChildInParentFast(final int left, final int top,
                                                                      final Rect dirty) {
            // This matches invalidateChildInParent: forward to the wrapper, clear the full flag,
            // stop propagation.
            mViewWrapper.invalidate(mFullInvalidate);
            mFullInvalidate = false;
            return null;
        }
    }
}
