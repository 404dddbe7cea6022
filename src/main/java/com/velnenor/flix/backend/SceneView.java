package com.velnenor.flix.backend;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.test.ProxyViewRoot;

/**
 * SceneView is a view you can use freely to hold a flix Scene.
 * You just create a new SceneView, add it to a hierarchy, add components and use it.
 * SceneView is also the basis for creating composite view components, that can
 * be defined in a UI xml.
 *
 */
public class SceneView extends FrameLayout implements FlixBackend {

    /**
     * Never null after construction. destroy swaps in a DummyScene instead of clearing it.
     */
    private Scene mScene;
    private Component mContentComponent;

    private int mDrawCount;
    /**
     * Set on the first size change and never reset, even by destroy.
     */
    private boolean mSceneCreated;
    private int mSceneViewWidth;
    private int mSceneViewHeight;
    private ViewWrappersRoot mViewWrappersRoot;
    private boolean mProxyViewTestingSetup;

    /**
     * Constructor.
     *
     * @param context android context
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr The default style to apply to this view.
     */
    public SceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    /**
     * Constructor.
     *
     * @param context android context
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    /**
     * Constructor.
     *
     * @param context android context
     */
    public SceneView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Constructor.
     *
     * @param context android context
     * @param scene   A preexisting scene to use, or null to create a new one.
     */
    public SceneView(Context context, Scene scene) {
        super(context);
        init(context, scene);
    }


    private void init(Context context, Scene scene) {
        if (scene == null) {
            // createScene is called from the constructor. An override therefore runs before the
            // subclass's own fields are initialised and must not depend on them.
            scene = createScene();
        }
        mScene = scene;

        scene.setContext(context);
        scene.setBackend(this);
        // A FrameLayout skips onDraw by default. Without this line the scene would never be drawn.
        setWillNotDraw(false);
    }

    /**
     * Set view width to a fixed value.
     *
     * @param width The width.
     */
    public final void setSceneViewWidth(int width) {
        // A value of zero or less means the normal measurement is used; see onMeasure.
        mSceneViewWidth = width;

        requestLayout();
    }

    /**
     * Set view height to a fixed value.
     *
     * @param height The height.
     */
    public final void setSceneViewHeight(int height) {
        mSceneViewHeight = height;

        requestLayout();
    }

    /**
     * Get a reference to the scene.
     *
     * @return The Scene.
     */
    public final Scene getScene() {
        return mScene;
    }

    /**
     * Check if scene has been created.
     *
     * @return True if scene has been created.
     */
    public final boolean isSceneCreated() {
        return mSceneCreated;
    }

    /**
     * Set content component that will be added as child to the main scene,
     * when the scene has been created.
     *
     * @param component the content child.
     */
    public final void setContentComponent(Component component) {
        mContentComponent = component;
    }

    /**
     * Get the number of times onDraw has been called.
     * The count is never reset.
     *
     * @return The draw count.
     */
    public final int getDrawCount() {
        return mDrawCount;
    }

    /**
     * Sets up a new Accessibility instance and attach it to this view.
     * Any existing Accessibility will be replaced.
     *
     * @return The Accessibility instance.
     */
    public final Accessibility setupAccessibility() {
        Accessibility accessibility = new Accessibility(getContext());
        mScene.setAccessibility(accessibility);
        accessibility.attachTo(this);
        return accessibility;
    }

    /**
     * Destroys the Accessibility if one exists.
     */
    public final void destroyAccessibility() {
        if (mScene.getAccessibility() != null) {
            mScene.getAccessibility().detach();
            mScene.setAccessibility(null);
        }
    }

    /**
     * Checks if the scene has an accessibility setup.
     *
     * @return True if accessibility has been setup, otherwise false.
     */
    public final boolean isAccessibilitySetup() {
        return mScene.getAccessibility() != null;
    }

    /**
     * Setup the ViewWrappers for this scene view. Any existing ViewWrappers are destroyed first.
     *
     * @return The ViewWrappersRoot which are used to attach and detach ViewWrappers to/from the
     *         the flix scene.
     */
    public final ViewWrappersRoot setupViewWrappers() {
        // Replaces any existing root, detaching it first so two roots are never attached.
        if (isViewWrappersSetup()) {
            destroyViewWrappers();
        }
        mViewWrappersRoot = new ViewWrappersRoot(getContext());
        mViewWrappersRoot.attachTo(this);
        return mViewWrappersRoot;
    }

    /**
     * Destroys the ViewWrappers if any exists.
     */
    public final void destroyViewWrappers() {
        if (mViewWrappersRoot != null) {
            mViewWrappersRoot.detach();
            mViewWrappersRoot = null;
        }
    }

    /**
     * Checks if the scene view has ViewWrappers setup.
     *
     * @return True if ViewWrappers has been setup, otherwise false.
     */
    public final boolean isViewWrappersSetup() {
        return mViewWrappersRoot != null;
    }

    /**
     * Set a ViewWrapperRoot.
     *
     * @param viewWrappersRoot The view wrapper root to use.
     */
    public final void setViewWrappersRoot(ViewWrappersRoot viewWrappersRoot) {
        // Only stores the reference. Nothing is attached or detached here.
        mViewWrappersRoot = viewWrappersRoot;
    }

    /**
     * Get the current ViewWrappersRoot.
     *
     * @return The current ViewWrappersRoot.
     */
    public final ViewWrappersRoot getViewWrappersRoot() {
        return mViewWrappersRoot;
    }

    /**
     * Enables testing via a ProxyView.
     * This will add a new ProxyViewRoot for the scene to this view.
     */
    public final void setupProxyViewTesting() {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene));
    }

    /**
     * Enables testing via a ProxyView.
     * This will add a new ProxyViewRoot for the scene to this view.
     *
     * @param componentTypes The component types passed to the ProxyViewRoot.
     */
    public final void setupProxyViewTesting(int componentTypes) {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene, componentTypes));
    }

    /**
     * Setup a ProxyViewRoot by adding it as a child view of this view.
     *
     * @param proxyViewRoot The root proxy view to use.
     */
    public final void setupProxyViewTesting(ProxyViewRoot proxyViewRoot) {
        // The proxy root becomes a real child view. The flag is never cleared.
        addView(proxyViewRoot);
        mProxyViewTestingSetup = true;
    }

    /**
     * Checks if the scene view has proxy view testing setup.
     *
     * @return True if proxy view testing has been setup, otherwise false.
     */
    public final boolean isProxyViewTestingSetup() {
        return mProxyViewTestingSetup;
    }

    /**
     * Destroy the scene view. Destroys the scene, the view wrappers and the accessibility.
     */
    public void destroy() {
        performDestroy();
    }

    private void performDestroy() {
        // Replace the scene with a dummy one before destroying it
        Scene scene = mScene;
        // The scene is swapped before destroying it, so later draw, touch, hover and size
        // callbacks reach an empty scene and mScene never becomes null.
        mScene = new DummyScene();

        // Dropped so the component is no longer referenced. It would not be re-added anyway, since
        // mSceneCreated stays true.
        mContentComponent = null;
        scene.destroy();
        destroyViewWrappers();
        if (scene.getAccessibility() != null) {
            scene.getAccessibility().detach();
            scene.setAccessibility(null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The framework measurement runs only when at least one dimension is not fixed. Fixed
        // dimensions then override its result.
        if (mSceneViewWidth <= 0 || mSceneViewHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (mSceneViewWidth > 0) {
            measuredWidth = mSceneViewWidth;
        }
        if (mSceneViewHeight > 0) {
            measuredHeight = mSceneViewHeight;
        }

        // Resize the width and height up to the nearest even value if it is odd.
        measuredWidth = (measuredWidth + 1) & ~1;
        measuredHeight = (measuredHeight + 1) & ~1;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // update scene size.
        int newWidth = getWidth();
        int newHeight = getHeight();
        // The previous size is read before setSize so the size-changed callbacks get the old
        // values.
        int prevWidth = (int) mScene.getWidth();
        int prevHeight = (int) mScene.getHeight();

        mScene.setSize(newWidth, newHeight);
        // The scene is centred in the view, truncated to int. For example, 640 x 480 gives (320,
        // 240).
        mScene.setPosition((int) (newWidth * 0.5f), (int) (newHeight * 0.5f));

        // The first size change counts as scene creation, because the size is unknown until
        // layout. Later changes are reported as resizes.
        if (!mSceneCreated) {
            mSceneCreated = true;
            onSceneCreated(mScene, newWidth, newHeight);
            mScene.dispatchSceneCreated(newWidth, newHeight);

            if (mContentComponent != null) {
                // The content component is added only after the created callbacks have run.
                mScene.addChild(mContentComponent);
            }
        } else {
            onSceneSizeChanged(mScene, prevWidth, prevHeight, newWidth, newHeight);
            mScene.dispatchSceneSizeChanged(prevWidth, prevHeight, newWidth, newHeight);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // If any pointer has a NaN coordinate, the event is not passed to the scene and is
        // reported as not handled.
        if (clampTouchEvent(event)) {
            return mScene.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Snaps pointer positions that lie at most one pixel outside the view
     * to a valid coordinate inside it.
     * Subclasses can override this method if needed.
     *
     * @param event The event to snap.
     * @return False if a pointer coordinate was NaN, otherwise true.
     */
    protected boolean clampTouchEvent(MotionEvent event) {
        int nbrPointers = event.getPointerCount();
        for (int i = 0; i < nbrPointers; i++) {
            boolean adjust = false;
            float x = event.getX(i);
            float y = event.getY(i);

            // One pixel of slack on each side. With a width of 300, x = -0.5 snaps to 0, and both
            // x = 299.6 and x = 300 snap to 299. x = 300.5 is left unchanged.
            if (x < 0 && x >= -1) {
                x = 0;
                adjust = true;
            }
            if (y < 0 && y >= -1) {
                y = 0;
                adjust = true;
            }
            if (x > getWidth() - 1 && x <= getWidth()) {
                x = getWidth() - 1;
                adjust = true;
            }
            if (y > getHeight() - 1 && y <= getHeight()) {
                y = getHeight() - 1;
                adjust = true;
            }
            if (adjust && i == 0) {
                // The event is modified in place, so the scene and any later handler see the
                // snapped coordinates.
                event.setLocation(x, y);
            }
            // NaN fails every comparison above, so it is never snapped and is caught here.
            // Pointers before this one may already have been adjusted.
            if (x != x || y != y) {
                return false; // x or y is NaN
            }

        }
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return mScene.dispatchHoverEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Counts every onDraw call and is never reset.
        mDrawCount++;
        mScene.draw(canvas);
    }

    /**
     * Factory method for creating the scene. Override this if you want to use your own scene
     * subclass.
     *
     * @return the new scene.
     */
    protected Scene createScene() {
        return new Scene();
    }

    /**
     * Called on the UI thread when the scene has been created.
     *
     * @param scene  The new scene.
     * @param width  the scene width.
     * @param height the scene height.
     */
    protected void onSceneCreated(Scene scene, int width, int height) {
        // empty, for subclasses
    }

    /**
     * Called on the UI thread when the scene size has changed.
     *
     * @param scene      The new/current scene.
     * @param prevWidth  previous scene width.
     * @param prevHeight previous scene height.
     * @param newWidth   new scene width.
     * @param newHeight  new scene height.
     */
    protected void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int newWidth,
            int newHeight) {
        // empty, for subclasses
    }

    @Override
    public void invalidate(Scene scene) {
        // Invalidates the whole view.
        invalidate();
    }

    @Override
    public void invalidate(Scene scene,
            int left,
            int top,
            int right,
            int bottom) {
        invalidate(left, top, right, bottom);
    }

    @Override
    public boolean needsInvalidate(Scene scene) {
        // Uses the view's own dirty state.
        return isDirty();
    }

    @Override
    public void postRunnable(Scene scene, Runnable runnable) {
        // From API 16, runnables run with the next animation frame. On older versions they go to
        // the normal message queue.
        if (Build.VERSION.SDK_INT >= 16) {
            postOnAnimation(runnable);
        } else {
            post(runnable);
        }
    }

    @Override
    public void postRunnableDelayed(Scene scene, Runnable runnable, long delay) {
        postDelayed(runnable, delay);
    }

    @Override
    public void removeRunnable(Scene scene, Runnable runnable) {
        removeCallbacks(runnable);
    }

    /**
     * Scene that does nothing.
     */
    private static class DummyScene extends Scene {

        /**
         * Create a new dummy scene.
         */
        public DummyScene() {
            setName("Flix dummy scene");
        }
    }

}
