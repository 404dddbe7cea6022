package com.velnenor.flix.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.backend.FlixBackend;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.input.TouchDispatcher;
import com.velnenor.flix.components.input.Touchable;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.flix.util.Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * A scene, which is the root component used for drawing your flix content.
 */
@SuppressLint("WrongCall")
public class Scene extends TouchComponent {

    /**
     * The flix backend attached to this scene.
     */
    protected FlixBackend mBackend;

    /**
     * The app context.
     */
    protected Context mContext;

    /**
     * The main activity of the app attached to this scene.
     */
    protected Activity mActivity;

    /**
     * The scheduler which runs the update-function in the scene.
     */
    protected Scheduler mScheduler;

    /**
     * Whether a new frame has been scheduled. While one is pending, invalidate() discards the
     * request unless the backend needs a new invalidation.
     */
    protected boolean mNewFrameScheduled;

    /**
     * Whether an update has been posted. While one is pending, scheduleUpdate() discards the
     * request.
     */
    protected boolean mNewUpdateScheduled;

    /**
     * If {@code true}, then the scheduler is paused.
     */
    protected boolean mSchedulerPaused;

    /**
     * If the scene is currently drawing.
     */
    protected boolean mDrawingScene;

    /**
     * The creation time of this scene.
     */
    protected long mCreationTime;

    /**
     * Handler whose pending callbacks and messages are removed when the scene is destroyed.
     */
    protected Handler mHandler;

    /**
     * This transformation matrix can be used for handling rectangles from components what are in
     * the local space within this scene or higher up in the component tree.
     */
    protected Matrix mRootMatrix;

    /**
     * The location of the current view in pixels on screen.
     */
    protected int[] mViewLocation;

    /**
     * If the view location needs to be updated.
     */
    protected boolean mViewLocationDirty;

    /**
     * List of the listeners notified of scene life cycle events.
     */
    protected ArrayList<LifeCycleListener> mLifeCycleListeners;

    /**
     * List of the listeners notified of draw events.
     */
    protected ArrayList<DrawListener> mDrawListeners;

    /**
     * Tasks created using addTaskAfterDraw, added to the scheduler after the next draw.
     */
    protected Deque<Scheduler.Task> mTasksAfterDraw;

    /**
     * Whether there has been a quality change since the last update.
     */
    protected boolean mQualityChanged;

    /**
     * Tells what kind of auto invalidation the scene should perform.
     */
    protected int mAutoInvalidate;

    /**
     * Runnable with the purpose of updating the flix scene.
     */
    protected UpdateRunnable mUpdateRunnable;

    /**
     * Accessibility support.
     */
    protected Accessibility mAccessibility;

    /**
     * Bitmaps (or other resources using bitmaps) that should be loaded into texture memory when
     * the next frame is drawn. Usually bitmaps are loaded on the fly when drawn for the first time,
     * but that can make allocations in draw() work which may affect framerate.
     */
    protected ArrayList<Bitmap> mBitmapsToLoadIntoTextureMemory;

    /**
     * Paint to use for drawing bitmaps that we want to load into texture memory.
     */
    protected Paint mLoadIntoTextureMemoryPaint;

    /**
     * Views whose display list are to be built when the next frame is drawn.
     */
    protected ArrayList<View> mViewsToBuildDisplayList;

    /**
     * List of all Overlays registered in this Scene.
     */
    protected ArrayList<Overlay> mOverlays;

    /**
     * Temporary bounding rect used to synchronize invalidation calls.
     */
    protected RectF mTempBoundingRect;

    /**
     * Cache for loaded bitmap resources.
     */
    protected BitmapCache mBitmapCache;

    /**
     * Auto cache size that is used by the Scene to cache Bitmaps. You should consider this value when
     * adding Bitmaps to the BitmapCache when supplying a cache.
     */
    protected long mBitmapAutoCacheSize;

    /**
     * The component in the hierarchy that has consumed the current motion event.
     */
    protected Component mTouchEventConsumer;

    /**
     * Invalidate method in use.
     */
    public static final int INVALIDATE_ALWAYS = 1;
    public static final int INVALIDATE_IF_RUNNING_TASKS = 2;
    /**
     * This is also the default value of an int field, but the constructor sets
     * INVALIDATE_IF_RUNNING_TASKS.
     */
    public static final int INVALIDATE_NEVER = 0;

    /**
     * Runnable class that runs an update and reschedules if needed.
     */
    protected class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before update() runs, so a scheduleUpdate() call made from inside the
            // update, such as SceneScheduler reacting to a new task, posts the next update instead
            // of being discarded while the flag is still set.
            mNewUpdateScheduled = false;
            Scene.this.update();
            // The update loop keeps itself going only while regular tasks remain. Once none are
            // left it stops until scheduleUpdate() is called again, for example by SceneScheduler
            // when a task is added, or by resume().
            if (mScheduler.hasRegularTasks()) {
                scheduleUpdate();
            }
            // Runs after update() so that tasks still running after this update keep frames coming
            // under INVALIDATE_IF_RUNNING_TASKS.
            autoInvalidate();
        }
    }

    /**
     * Requests that a bitmap is loaded into texture memory when the next frame is drawn.
     *
     * @param bitmap the bitmap to load, must not be null.
     */
    public void requestLoadBitmapIntoTextureMemory(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("null bitmap not allowed");
        }
        // The list and the paint are created together, so the paint exists whenever the list does.
        // Each queued bitmap is drawn once at (0, 0) on the next draw and then dropped from the
        // list.
        if (mBitmapsToLoadIntoTextureMemory == null) {
            mBitmapsToLoadIntoTextureMemory = new ArrayList<Bitmap>(6);
            mLoadIntoTextureMemoryPaint = new Paint();
        }
        mBitmapsToLoadIntoTextureMemory.add(bitmap);
        // Requests a frame so the queue is drained even in an otherwise idle scene. The usual
        // invalidate() coalescing still applies.
        invalidate();
    }

    /**
     * Requests that the display list of a view is built when the next frame is drawn.
     *
     * @param view the view to draw, must not be null.
     */
    public void requestBuildViewDisplayList(View view) {
        if (view == null) {
            throw new IllegalArgumentException("null view not allowed");
        }
        if (mViewsToBuildDisplayList == null) {
            mViewsToBuildDisplayList = new ArrayList<View>(6);
        }
        mViewsToBuildDisplayList.add(view);
        // Requests a frame so the queued view is drawn even in an otherwise idle scene.
        invalidate();
    }

    /**
     * Benchmark mode hook. Does nothing in this implementation.
     *
     * @param benchmarkEnabled ignored.
     */
    public void setBenchmarkEnabled(boolean benchmarkEnabled) {
    }

    /**
     * Touch drawing hook. Does nothing in this implementation.
     */
    public void setDrawTouch(boolean drawTouches) {
    }

    /**
     * Invalidated region drawing hook. Does nothing in this implementation.
     */
    public void setDrawInvalidatedRegion(boolean drawInvalidatedRegion) {
    }

    /**
     * Fps counter hook. Does nothing in this implementation.
     *
     * @param fpsCounter
     *            ignored.
     */
    public void setFpsCounter(FpsCounter fpsCounter) {
    }

    /**
     * Gets the currently set Fps counter for this scene.
     *
     * @return always {@code null} in this implementation.
     */
    public FpsCounter getFpsCounter() {
        return null;
    }

    /**
     * Touch consumer printing hook. Does nothing in this implementation.
     *
     * @param enable ignored.
     */
    public void setPrintTouchConsumer(boolean enable) {
    }

    /**
     * Touch consumer printing hook. Does nothing in this implementation.
     *
     * @param enable ignored.
     * @param printAll ignored.
     * @see #setPrintTouchConsumer(boolean)
     */
    public void setPrintTouchConsumer(boolean enable, boolean printAll) {
    }

    /**
     * Memory leak detection hook. Does nothing in this implementation.
     */
    public void setupMemoryLeakDetection() {
    }

    /**
     * Memory leak detection hook. Does nothing in this implementation.
     *
     * @param heapDumps ignored.
     */
    public void setupMemoryLeakDetection(boolean heapDumps) {
    }

    /**
     * Memory leak detection hook. Does nothing in this implementation.
     *
     * @param heapDumps ignored.
     * @param triggerTime ignored.
     */
    public void setupMemoryLeakDetection(boolean heapDumps, long triggerTime) {
    }

    /**
     * Memory leak detection hook. Does nothing in this implementation.
     *
     * @param object ignored.
     */
    public void addToMemoryLeakDetection(Object object) {
    }

    /**
     * Flix usage warnings hook. Does nothing in this implementation.
     *
     * @param verbose ignored.
     */
    public void setupFlixUsageWarnings(boolean verbose) {
    }

    /**
     * Creates a new Scene. This scene will watch all its children for newly added or removed
     * descendants and call addedToScene() and removedFromScene() to notify the components of its
     * current Scene status.
     */
    @SuppressWarnings("deprecation")
    public Scene() {
        // A scene has no parent. mScene is set to the scene itself.
        super(null);

        mScene = this;
        // Handler() with no arguments binds to the Looper of the current thread and throws if that
        // thread has none, so the scene must be created on a Looper thread.
        mHandler = new Handler();
        mCreationTime = System.currentTimeMillis();

        mScheduler = createScheduler();
        mUpdateRunnable = new UpdateRunnable();
        mOverlays = new ArrayList<Scene.Overlay>(6);
        mTempBoundingRect = new RectF();

        if (Build.VERSION.SDK_INT >= 11) {
            setHighQuality(true);
        }
        setAutoInvalidation(INVALIDATE_IF_RUNNING_TASKS);
        setCullDescendants(true);

        setConsumeTouchEvents(true);

        // Setup the listener for scene attach/detach
        getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {

            // The listener is recursive, so components added or removed at any depth get
            // addedToScene() or removedFromScene(), not just direct children.
            @Override
            public void onComponentAdded(Component child, Component parent) {
                child.addedToScene(Scene.this);
            }

            @Override
            public void onComponentRemoved(Component child, Component parent) {
                child.removedFromScene(Scene.this);
            }

        });
    }

    /**
     * Gets the time for when this scene was created.
     * @return the creation time
     */
    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * Sets what context to use.
     * @param context
     *            the context to use.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Gets the current context.
     * @return the current context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Sets the flix backend to use.
     * @param backend
     *            the backend to use.
     */
    public void setBackend(FlixBackend backend) {
        mBackend = backend;
    }

    /**
     * Gets the flix backend used for this Scene.
     * @return the flix backend.
     */
    public FlixBackend getBackend() {
        return mBackend;
    }

    /**
     * Sets which activity the scene is running in.
     * @param activity
     *            the activity for this scene.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Gets the activity the scene is running in.
     * @return the current activity.
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Gets the View used by this Scene.
     *
     * The resulting View depends on which {@link FlixBackend} this Scene was
     * initiated with.
     *
     * @return the View of this Scene which is used for display, or null if the backend is not a
     *         View
     */
    public View getView() {
        return mBackend instanceof View ? (View) mBackend : null;
    }

    /**
     * Creates a Scheduler that will control animations and scene life cycle.
     * This is automatically called from the constructor.
     * @return the created scheduler.
     */
    public SceneScheduler createScheduler() {
        return new SceneScheduler(this);
    }

    /**
     * Sets the scheduler that will run the update-function in this scene.
     * @param scheduler
     *            the scheduler to use.
     */
    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Gets the scheduler currently used to run the update-function in this scene.
     * @return the current scheduler.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * Pauses the scheduling of updates for this scene.
     *
     * This method provides the base functionality to suspend the scene when for example the
     * hosting activity is being paused.
     *
     * @see #resume()
     */
    public void pause() {
        // Only stops new update posts. An update already posted still runs once, and draw() and
        // auto invalidation are not affected.
        mSchedulerPaused = true;
    }

    /**
     * Resumes the scheduler for this scene.
     *
     * @see #pause()
     */
    public void resume() {
        // Resuming a scene that is not paused does nothing, so repeated calls cannot post extra
        // updates.
        if (mSchedulerPaused) {
            mSchedulerPaused = false;
            scheduleUpdate();
        }
    }

    /**
     * Schedules an update with the backend.
     */
    public void scheduleUpdate() {
        // A paused scene drops the request entirely instead of deferring it; resume() posts one
        // fresh update to restart the loop. While an update is already posted, further requests
        // are folded into it. mBackend must be set by the time this first runs.
        if (!mSchedulerPaused && !mNewUpdateScheduled) {
            mNewUpdateScheduled = true;
            mBackend.postRunnable(this, mUpdateRunnable);
        }
    }

    /**
     * Sets the Accessibility of this Scene.
     *
     * @param accessibility The accessibility to attach to this Scene or null to disable
     *        accessibility.
     */
    public void setAccessibility(Accessibility accessibility) {
        mAccessibility = accessibility;
    }

    /**
     * Gets the currently set Accessibility of this Scene.
     *
     * @return the Accessibility of this Scene or null if it has been disabled.
     * @see #setAccessibility(Accessibility)
     */
    public Accessibility getAccessibility() {
        return mAccessibility;
    }

    /**
     * Attach a bitmap cache to the Scene, with an auto cache size of 0.
     *
     * @param bitmapCache The cache to attach to the Scene, use null, to remove the cache.
     *
     * @see #setBitmapCache(BitmapCache, long)
     */
    public void setBitmapCache(BitmapCache bitmapCache) {
        setBitmapCache(bitmapCache, 0);
    }

    /**
     * Attach a bitmap cache to the Scene.
     *
     * @param bitmapCache The cache to attach to the Scene, use null, to remove the cache.
     * @param autoCacheSize Maximum cache size that the cache is allowed to control for use with
     *      Components.
     *
     * @see #setBitmapCache(BitmapCache)
     */
    public void setBitmapCache(BitmapCache bitmapCache, long autoCacheSize) {
        mBitmapCache = bitmapCache;
        mBitmapAutoCacheSize = autoCacheSize;
    }

    /**
     * Retrieve the current bitmap cache.
     *
     * @return The current bitmap cache.
     *
     * @see #setBitmapCache(BitmapCache)
     */
    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    /**
     * Retrieve the current bitmap auto cache size restriction.
     *
     * @return The bitmap cache auto restriction size.
     *
     * @see #setBitmapCache(BitmapCache, long)
     */
    public long getBitmapAutoCacheSize() {
        return mBitmapAutoCacheSize;
    }

    /**
     * Requests that a dirty rect should be refreshed on the screen (needs update).
     * The rect should be in the screen coordinate system, aka the component being added directly
     * on the scene is invalidated at the same position as defined in the rect. This is useful
     * for example if a region is dirty on a component, but needs to be updated in a parent
     * component.
     *
     * @param dirtyRect
     *            a rectangle defining what needs to be refreshed.
     */
    public void invalidate(Rect dirtyRect) {
        invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
    }

    /**
     * Requests that a dirty rect should be refreshed on the screen (needs update).
     * The rect should be in the screen coordinate system, aka the component being added directly
     * on the scene is invalidated at the same position as defined in the rect. This is useful
     * for example if a region is dirty on a component, but needs to be updated in a parent
     * component.
     *
     * @param dirtyRect
     *            a rectangle defining what needs to be refreshed.
     */
    public void invalidate(RectF dirtyRect) {
        // Round the right and bottom edges up
        invalidate((int) dirtyRect.left, (int) dirtyRect.top,
                (int) (dirtyRect.right + 0.9999999),
                (int) (dirtyRect.bottom + 0.9999999));
    }

    /**
     * Requests that a dirty rect should be refreshed on the screen (needs update).
     * The rect should be in the screen coordinate system, aka the component being added directly
     * on the scene is invalidated at the same position as defined in the rect. This is useful
     * for example if a region is dirty on a component, but needs to be updated in a parent
     * component.
     *
     * @param left the left side of the rectangle
     * @param top the top side of the rectangle
     * @param right the right side of the rectangle
     * @param bottom the bottom side of the rectangle
     */
    public void invalidate(float left, float top, float right, float bottom) {
        // Left and top are truncated. Right and bottom are rounded up by adding just under one
        // before truncating, so for non-negative coordinates the integer rect covers the whole
        // float rect. Example: 10.2 to 20.7 becomes 10 to 21, while an exact 20.0 stays 20. A
        // fraction below about 0.0000001 is treated as whole.
        invalidate((int) left, (int) top, (int) (right + 0.9999999), (int) (bottom + 0.9999999));
    }

    /**
     * Requests that a dirty component should be refreshed on the screen (need update).
     * Note that this is not a replacement for invalidating the component itself, instead this can
     * for example be used if a sub component needs a refresh, but the region is limited to this
     * sub component, rather than the entire parent.
     *
     * @param component the component to invalidate on the screen.
     */
    public void invalidateComponent(Component component) {
        // mTempBoundingRect is one shared scratch rect. The calculation and the read of its edges
        // must both happen under its lock, or a concurrent call could overwrite it between the
        // two. Rounding is the same as in invalidate(float, float, float, float).
        synchronized (mTempBoundingRect) {
            ComponentTransform.calculateComponentBoundingRectOnScreen(component, mTempBoundingRect);
            invalidate((int) mTempBoundingRect.left, (int) mTempBoundingRect.top,
                (int) (mTempBoundingRect.right + 0.9999999),
                (int) (mTempBoundingRect.bottom + 0.9999999));
        }
    }

    /**
     * Requests that a dirty component should be refreshed on the screen (need update).
     * Note that this is not a replacement for invalidating the component itself, instead this can
     * for example be used if a sub component needs a refresh, but the region is limited to this
     * sub component, rather than the entire parent.
     *
     * @param component the component to invalidate on the screen.
     * @param outBoundingRect rect to reuse for the calculations to avoid creating new objects
     */
    public void invalidateComponent(Component component, RectF outBoundingRect) {
        // No lock here because the caller owns outBoundingRect. It holds the on-screen bounds
        // after the call.
        ComponentTransform.calculateComponentBoundingRectOnScreen(component, outBoundingRect);
        invalidate((int) outBoundingRect.left, (int) outBoundingRect.top,
            (int) (outBoundingRect.right + 0.9999999),
            (int) (outBoundingRect.bottom + 0.9999999));
    }

    public void invalidate(int x1, int y1, int x2, int y2) {
        // Region invalidations always reach the backend, even with a frame already pending, so
        // each dirty rectangle is reported. They still mark a frame as pending, so a later plain
        // invalidate() can be folded into it.
        mNewFrameScheduled = true;
        mBackend.invalidate(this, x1, y1, x2, y2);
    }

    public void invalidate() {
        // Coalesces full invalidations. Once a frame is pending, repeated calls are dropped unless
        // the backend reports it still needs one. The flag is cleared again at the start of
        // draw().
        if (!mNewFrameScheduled || mBackend.needsInvalidate(this)) {
            mNewFrameScheduled = true;
            mBackend.invalidate(this);
        }
    }

    /**
     * Returns if a new frame is scheduled.
     * @return true if a new frame is scheduled.
     */
    public boolean isNewFrameScheduled() {
        return mNewFrameScheduled;
    }

    /**
     * Returns if the scene is currently drawing.
     * @return true if the scene is drawing, false if not.
     */
    public boolean isDrawingScene() {
        return mDrawingScene;
    }

    /**
     * Add a task that will be executed after the next redraw.
     * Use addDelayedTask, postTask or add tasks to the scheduler manually to run them earlier.
     * @param task
     *            to add.
     */
    public void addTaskAfterDraw(Scheduler.Task task) {
        // The deque is created on first use. Tasks stay queued until the next draw() moves them to
        // the scheduler, and nothing here requests that draw.
        if (mTasksAfterDraw == null) {
            mTasksAfterDraw = new ArrayDeque<Scheduler.Task>();
        }
        mTasksAfterDraw.add(task);
    }

    /**
     * Adds a new update-task to run with the scene.
     * @param task
     *            task to add.
     * @see Scheduler.Task
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     * @see #postTask(Runnable)
     * @see #postDelayedTask(Runnable, long)
     */
    public boolean addTask(Scheduler.Task task) {
        return addTask(null, task);
    }

    /**
     * Adds a new update-task to run with the scene.
     * @param name The name of the task
     * @param task task to add.
     * @see Scheduler.Task
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     * @see #postTask(Runnable)
     * @see #postDelayedTask(Runnable, long)
     */
    public boolean addTask(Object name, Scheduler.Task task) {
        return mScheduler.addTask(name, task);
    }

    /**
     * Adds a new delayed update-task to run with the scene.
     * @param task
     *            task to add.
     * @param delay
     *            amount of milliseconds before the task starts.
     * @see Scheduler.Task
     * @see #removeTask(Scheduler.Task)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public boolean addDelayedTask(Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(task, delay);
    }

    /**
     * Adds a new delayed update-task to run with the scene.
     * @param name The name of the task
     * @param task task to add.
     * @param delay amount of milliseconds before the task starts.
     * @see Scheduler.Task
     * @see #removeTask(Scheduler.Task)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public boolean addDelayedTask(Object name, Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(name, task, delay);
    }

    /**
     * Adds a new update-task with a specified interval to run with the scene.
     *
     * @param task
     *            task to add.
     * @param firstDelay
     *            amount of milliseconds before the first task execution.
     * @param delay
     *            amount of milliseconds between each execution.
     * @see Scheduler.Task
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #addDelayedTask(Object, Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public boolean addDelayedTask(Scheduler.Task task, long firstDelay, long delay) {
        return mScheduler.addDelayedTask(task, firstDelay, delay);
    }

    /**
     * Adds a new update-task with a specified interval to run with the scene.
     *
     * @param name The name of the task
     * @param task task to add.
     * @param firstDelay amount of milliseconds before the first task execution.
     * @param delay amount of milliseconds between each execution.
     * @see Scheduler.Task
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #addDelayedTask(Object, Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public boolean addDelayedTask(Object name, Scheduler.Task task,
        long firstDelay, long delay) {
        return mScheduler.addDelayedTask(name, task, firstDelay, delay);
    }

    /**
     * Removes a task.
     * @param task
     *            to remove.
     * @return true if the task is removed.
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #removeTasks(Object)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public boolean removeTask(Scheduler.Task task) {
        return mScheduler.removeTask(task);

    }

    /**
     * Removes all the tasks with a specified name from the scheduler.
     *
     * @param name Name of tasks to be removed.
     * @return True if at least one task was removed.
     * @see #addTask(Object, Scheduler.Task)
     * @see #addDelayedTask(Object, Scheduler.Task, long)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public boolean removeTasks(Object name) {
        return mScheduler.removeTasks(name);
    }

    /**
     * Posts a runnable as a task with the scene.
     * @param runnable
     *            task to add.
     * @see #addTask(Scheduler.Task)
     * @see #postDelayedTask(Runnable, long)
     * @see #removeTask(Runnable)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public void postTask(Runnable runnable) {
        mScheduler.postTask(runnable);
    }

    /**
     * Posts a runnable with a name, as a task with the scene.
     * @param name the name of the task
     * @param runnable
     *            task to add.
     */
    public void postTask(Object name, Runnable runnable) {
        mScheduler.postTask(name, runnable);
    }

    /**
     * Posts a delayed runnable as a task with the scene.
     * @param runnable
     *            task to add.
     * @param delay
     *            delay before the task starts.
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #postTask(Runnable)
     * @see #removeTask(Runnable)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public Scheduler.Task postDelayedTask(Runnable runnable, long delay) {
        return mScheduler.postDelayedTask(runnable, delay);
    }

    /**
     * Posts a delayed runnable with a name as a task with the scene.
     * @param name the name of the task
     * @param runnable
     *            task to add.
     * @param delay
     *            delay before the task starts.
     */
    public Scheduler.Task postDelayedTask(Object name, Runnable runnable, long delay) {
        return mScheduler.postDelayedTask(name, runnable, delay);
    }

    /**
     * Removes a task.
     * @param runnable
     *            to remove.
     * @return true if the task is removed.
     * @see #postTask(Runnable)
     * @see #postDelayedTask(Runnable, long)
     * @see #clearTasks()
     */
    public boolean removeTask(Runnable runnable) {
        return mScheduler.removeTask(runnable);
    }

    /**
     * Remove all tasks from this scheduler.
     * @see #removeTask(Scheduler.Task)
     * @see #hasTask(Scheduler.Task)
     * @see #hasTasks()
     */
    public void clearTasks() {
        mScheduler.clearTasks();
    }

    /**
     * Check if a task is registered on this scheduler.
     * @param task
     *            to check.
     * @return true if the task is registered on this scheduler.
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #removeTasks(Object)
     * @see #clearTasks()
     * @see #hasTasks()
     */
    public boolean hasTask(Scheduler.Task task) {
        return mScheduler.hasTask(task);
    }

    /**
     * Check if tasks with the a specific name is registered on this scheduler.
     *
     * @param name name of tasks to look for.
     * @return true if at least one task with the name is registered on this scheduler.
     * @see #addTask(Object, Scheduler.Task)
     * @see #addDelayedTask(Object, Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #removeTasks(Object)
     * @see #clearTasks()
     * @see #hasTasks()
     */
    public boolean hasTasks(Object name) {
        return mScheduler.hasTasks(name);
    }

    /**
     * Returns if any tasks are registered in this scheduler.
     * @return true if at least one task is currently is registered in this scheduler.
     * @see #addTask(Scheduler.Task)
     * @see #addDelayedTask(Scheduler.Task, long)
     * @see #removeTask(Scheduler.Task)
     * @see #removeTasks(Object)
     * @see #clearTasks()
     * @see #hasTask(Scheduler.Task)
     */
    public boolean hasTasks() {
        return mScheduler.hasTasks();
    }

    /**
     * Adds an implementation of the Overlay interface to this Scene.
     *
     * @param overlay the Overlay instance to add
     */
    public void addOverlay(Overlay overlay) {
        if (overlay == null) {
            throw new IllegalArgumentException("Overlay must not be null.");
        }
        // The overlay list is guarded by its own lock because draw() and touch dispatch iterate it
        // under the same lock.
        synchronized (mOverlays) {
            mOverlays.add(overlay);
        }
    }

    /**
     * Removes this implementation of the Overlay interface from this Scene.
     *
     * @param overlay the Overlay instance to remove
     */
    public void removeOverlay(Overlay overlay) {
        synchronized (mOverlays) {
            mOverlays.remove(overlay);
        }
    }

    /**
     * Checks if this Scene contains the supplied Overlay.
     *
     * @param overlay the Overlay to make the check on
     * @return true if the Overlay has been added
     */
    public boolean hasOverlay(Overlay overlay) {
        synchronized (mOverlays) {
            return mOverlays.contains(overlay);
        }
    }

    /**
     * Obtains a reference to a added Overlay instance which matches the supplied type.
     *
     * @return the first Overlay to be found which matches the exact supplied class param.
     */
    @SuppressWarnings("unchecked")
    public <T extends Overlay> T getOverlay(Class<T> foundClass) {
        synchronized (mOverlays) {
            int nbrOverlays = mOverlays.size();
            for (int i = 0; i < nbrOverlays; i++) {
                // Requires an exact class match, so an overlay whose class is a subclass of
                // foundClass is not returned. With several matches the earliest added wins; null
                // is returned when none match.
                if (mOverlays.get(i).getClass() == foundClass) {
                    return (T) mOverlays.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Retrieves the current root matrix for this scene. If the backend of this scene is a View,
     * the matrix will contain the location of the view on screen.
     *
     * You should not modify this matrix.
     *
     * @return The current root matrix.
     */
    public Matrix getRootMatrix() {
        // The matrix and the location buffer are created together on first use and reused
        // afterwards. Every caller shares this one instance.
        if (mRootMatrix == null) {
            mRootMatrix = new Matrix();
            mViewLocation = new int[2];
        }

        // Recomputed only after a draw has marked the location dirty. If the backend is not a
        // View, the flag stays set and the matrix stays the identity, that is, no translation.
        if (mViewLocationDirty) {
            if (mBackend instanceof View) {
                ((View) mBackend).getLocationOnScreen(mViewLocation);
                // Example: a view at (0, 210) on screen gives a pure translation that maps scene
                // point (5, 5) to (5, 215).
                mRootMatrix.setTranslate(mViewLocation[0], mViewLocation[1]);
                mViewLocationDirty = false;
            }
        }

        return mRootMatrix;
    }

    /**
     * Gets the average size of this scene.
     *
     * @return the square root of width times height.
     */
    public float getAverageSize() {
        // The geometric mean of the two sides. Example: 400 by 900 gives sqrt(360000) = 600.
        return (float) Math.sqrt(mWidth * mHeight);
    }

    @Override
    public void setHighQuality(boolean highQuality) {
        super.setHighQuality(highQuality);
        // Makes the next draw() rebuild the canvas draw filter for the new setting.
        mQualityChanged = true;
    }

    /**
     * Set the method used for auto invalidation of the Scene.
     * This is the technique that will be used when you don't invalidate the Scene manually.
     *
     * @param autoInvalidateMethod use one of the following methods.
     *                             {@link #INVALIDATE_ALWAYS},
     *                             {@link #INVALIDATE_IF_RUNNING_TASKS},
     *                             {@link #INVALIDATE_NEVER}
     */
    public void setAutoInvalidation(int autoInvalidateMethod) {
        mAutoInvalidate = autoInvalidateMethod;
    }

    /**
     * Dispatches a motion event to Overlays and the component hierarchy of this Scene.
     *
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Overlays see every touch before the component tree, in the order they were added. The
        // first one that returns true swallows the event, the tree never sees it, and
        // mTouchEventConsumer keeps the value from the previous event.
        synchronized (mOverlays) {
            int nbrOverlays = mOverlays.size();
            for (int i = 0; i < nbrOverlays; i++) {
                if (mOverlays.get(i).onTouchEvent(event)) {
                    return true;
                }
            }
        }
        // Reset for every event that reaches the tree, so the field only names a consumer of the
        // latest event dispatched into the tree.
        mTouchEventConsumer = null;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Checks if the motion event is {@link MotionEvent#ACTION_UP},
     * {@link MotionEvent#ACTION_CANCEL} or ACTION_POINTER_UP, or if its action index is 0.
     */
    private boolean hasReleasedTouch(MotionEvent event, int action) {
        // MotionEvent reports action index 0 for non-pointer actions such as ACTION_DOWN and
        // ACTION_MOVE, so those also return true.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP
                || event.getActionIndex() == 0;
    }

    /**
     * Dispatches a motion event to a component and its children.
     *
     * @param component the component that receives the event first
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    public boolean dispatchTouchEventTo(Component component, MotionEvent event) {
        if (!(component instanceof TouchDispatcher)) {
            // Children are tried from the highest index down, skipping any not set visible or
            // culled. The first child that consumes ends the search, and the component itself is
            // asked only if no child took the event.
            for (int i = component.getNbrChildren() - 1; i >= 0; i--) {
                Component child = component.getChild(i);
                if (child.mSetToVisible && !child.mCulled) {
                    if (dispatchTouchEventTo(child, event)) {
                        // Recursion returns from the innermost level first, so the deepest
                        // consuming descendant sets this field and every outer level finds it
                        // already set and leaves it alone. Example: in dispatchTouchEventTo(list)
                        // where list holds item and item consumes, the field ends up holding item,
                        // not list.
                        if (mTouchEventConsumer == null) {
                            mTouchEventConsumer = child;
                        }
                        return true;
                    }
                }
            }

            return (component instanceof Touchable) ? ((Touchable) component).onTouchEvent(event)
                    : false;
        } else {
            // A TouchDispatcher takes over its subtree. Its children are not visited here, and if
            // it declines, false is returned without calling its own Touchable.onTouchEvent. Hover
            // dispatch still falls through to onHoverEvent in that case.
            if (((TouchDispatcher) component).onDispatchTouchEvent(event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Dispatches a motion event to all the children of a component.
     *
     * @param component the component which children should be sent the event first
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    public boolean dispatchTouchEventToChildren(Component component, MotionEvent event) {
        // Here a direct child of component that consumes the event itself is not recorded in
        // mTouchEventConsumer. Only deeper consumers are recorded, through dispatchTouchEventTo().
        for (int i = component.getNbrChildren() - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled) {
                if (dispatchTouchEventTo(child, event)) {
                    return true;
                }
            }
        }
        return false;
    }

     /**
     * Dispatches a motion event to a component without dispatching to its children.
     *
     * @param component the component which should receive the event
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    public boolean dispatchTouchEventToSelf(Component component, MotionEvent event) {
        return (component instanceof Touchable) ? ((Touchable) component).onTouchEvent(event) : false;
    }

    @Override
    public boolean dispatchHoverEvent(android.view.MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    /**
     * Dispatches a hover event to a component and its children.
     *
     * @param component the component that receives the event first
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    public boolean dispatchHoverEventTo(Component component, MotionEvent event) {
        // Uses the same child order and visibility rules as touch dispatch. A TouchDispatcher that
        // declines still gets onHoverEvent below if it is Touchable, and no consumer is recorded.
        if (!(component instanceof TouchDispatcher)) {

            // Dispatch to all the children.
            for (int i = component.getNbrChildren() - 1; i >= 0; i--) {
                Component child = component.getChild(i);
                if (child.mSetToVisible && !child.mCulled) {
                    if (dispatchHoverEventTo(child, event)) {
                        return true;
                    }
                }
            }

        } else {
            // Consumed by the component?
            if (((TouchDispatcher) component).onDispatchHoverEvent(event)) {
                return true;
            }
        }

        // Lastly, notify the component itself.
        return (component instanceof Touchable) ? ((Touchable) component).onHoverEvent(event) : false;
    }

    /**
     * Dispatches a hover event to all the children of a component.
     *
     * @param component the component which children should be sent the event first
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    public boolean dispatchHoverEventToChildren(Component component, MotionEvent event) {
        for (int i = component.getNbrChildren() - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled) {
                if (dispatchHoverEventTo(child, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches a hover event to a component without dispatching to its children.
     *
     * @param component the component which should receive the event
     * @param event the MotionEvent which has occurred
     * @return true if the the event was consumed
     */
    public boolean dispatchHoverEventToSelf(Component component, MotionEvent event) {
        return (component instanceof Touchable) ? ((Touchable) component).onHoverEvent(event) : false;
    }

    /**
     * Should be called at scene creation.
     * @param width the width of the scene
     * @param height the height of the scene
     */
    public void dispatchSceneCreated(int width, int height) {
        // Registered listeners are notified first, then every component in the tree, parent before
        // children, starting with the scene itself. An object that is both registered and in the
        // tree is called twice.
        int nbrLifeCycleListeners = mLifeCycleListeners != null ? mLifeCycleListeners.size() : 0;
        for (int i = 0; i < nbrLifeCycleListeners; i++) {
            mLifeCycleListeners.get(i).onSceneCreated(this, width, height);
        }

        //Propagate through the component hierarchy
        dispatchSceneCreated(this, width, height);

    }

    /**
     * Helper method to perform the propagation of Scene life cycle events recursively through
     * the entire component hierarchy.
     */
    protected void dispatchSceneCreated(Component component, int width, int height) {

        // Pre-order traversal: a component hears the event before its children, and children are
        // visited in index order.
        if (component instanceof Scene.LifeCycleListener) {
            ((Scene.LifeCycleListener)component).onSceneCreated(this, width, height);
        }

        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchSceneCreated(component.getChild(i), width, height);
        }

    }

    /**
     * Should be called when the size of the scene changes.
     * @param prevWidth the previous width of the scene
     * @param prevHeight the previous height of the scene
     * @param width the new width of the scene
     * @param height the new height of the scene
     */
    public void dispatchSceneSizeChanged(int prevWidth, int prevHeight, int width, int height) {
        // Same order as creation: listeners first, then the tree depth first. An object that is in
        // both is called twice.
        int nbrLifeCycleListeners = mLifeCycleListeners != null ? mLifeCycleListeners.size() : 0;
        for (int i = 0; i < nbrLifeCycleListeners; i++) {
            mLifeCycleListeners.get(i).onSceneSizeChanged(this, prevWidth, prevHeight, width, height);
        }

        //Propagate through the component hierarchy
        dispatchSceneSizeChanged(this, prevWidth, prevHeight, width, height);

        // Set after the listeners and components have run, so the next draw() re-applies the
        // quality draw filter.
        mQualityChanged = true;

    }

    /**
     * Helper method to perform the propagation of Scene life cycle events recursively through
     * the entire component hierarchy.
     */
    protected void dispatchSceneSizeChanged(Component component, int prevWidth, int prevHeight, int width, int height) {

        if (component instanceof Scene.LifeCycleListener) {
            ((Scene.LifeCycleListener)component).onSceneSizeChanged(this, prevWidth, prevHeight, width, height);
        }

        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchSceneSizeChanged(component.getChild(i), prevWidth, prevHeight, width, height);
        }

    }

    /**
     * Adds a new LifeCycleListener to be notified of life cycle events for this Scene.
     *
     * <p>LifeCycleListeners should normally be added only once to each Scene.
     *
     * @param listener the LifeCycleListener to add
     */
    public final void addLifeCycleListener(LifeCycleListener listener) {
        if (mLifeCycleListeners == null) {
            mLifeCycleListeners = new ArrayList<LifeCycleListener>(6);
        }
        // Duplicates are not filtered. A listener added twice is called twice per event, and one
        // remove() takes out only one copy.
        mLifeCycleListeners.add(listener);
    }

    /**
     * Removes a LifeCycleListener from this Scene.
     *
     * @param listener the LifeCycleListener to remove
     */
    public final void removeLifeCycleListener(LifeCycleListener listener) {
        if (mLifeCycleListeners != null) {
            mLifeCycleListeners.remove(listener);
        }
    }

    /**
     * Adds a new DrawListener to be notified of draw events for this Scene.
     *
     * <p>DrawListeners should normally be added only once to each Scene.
     *
     * @param listener the DrawListener to add
     */
    public final void addDrawListener(DrawListener listener) {
        if (mDrawListeners == null) {
            mDrawListeners = new ArrayList<DrawListener>(6);
        }
        // Same duplicate rule as life cycle listeners. Pre- and post-draw callbacks run in the
        // order the listeners were added.
        mDrawListeners.add(listener);
    }

    /**
     * Removes a DrawListener from this Scene
     *
     * @param listener the DrawListener to remove
     */
    public final void removeDrawListener(DrawListener listener) {
        if (mDrawListeners != null) {
            mDrawListeners.remove(listener);
        }
    }

    protected void update() {
        mScheduler.update();
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, DrawingState state) {
        // Cleared first so any invalidate() made during this draw asks for a new frame instead of
        // being dropped as already pending. This includes calls from listeners, components and the
        // tasks moved below.
        mNewFrameScheduled = false;
        // The view may have moved since the last frame, so getRootMatrix() re-reads the on-screen
        // location at most once per drawn frame.
        mViewLocationDirty = true;

        // Notify the draw listeners before drawing.
        if (mDrawListeners != null) {
            int nbrListeners = mDrawListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mDrawListeners.get(i).onScenePreDraw(this, canvas);
            }
        }

        // Pending bitmaps and display lists are drawn before the scene content, so the content is
        // painted over them. They serve only to prepare the resources ahead of their real use.
        if (mBitmapsToLoadIntoTextureMemory != null) {
            updateBitmapsToLoadIntoTextureMemory(canvas);
        }

        if (mViewsToBuildDisplayList != null) {
            updateViewsToBuildDisplayLists(canvas);
        }

        // Runs before the scale below and before any content, so the new draw filter applies to
        // the whole frame.
        if (mQualityChanged) {
            updateQuality(canvas);
        }

        // This scale is not undone within draw(), so overlays and post-draw listeners also draw on
        // the scaled canvas. Example: a 1080 pixel edge maps to about 1080.01.
        if (mHighQuality) {
            // Scale slightly above one to avoid leftover pixels at the canvas edges.
            canvas.scale(1.00001F, 1.00001F);
        }

        // Marks that the scene is being drawn, see isDrawingScene().
        mDrawingScene = true;
        // The flag covers only the component tree. Pre-draw work, overlays and draw listeners run
        // while isDrawingScene() returns false.
        super.draw(canvas, offsetX, offsetY, state);
        mDrawingScene = false;

        // Placed after the tree is drawn because mNewFrameScheduled was cleared at the start of
        // draw(). Invalidating here queues the next frame.
        autoInvalidate();

        // Tasks are handed to the scheduler in the order they were queued, and only once this
        // frame's content has been drawn. With SceneScheduler, each added task also calls
        // scheduleUpdate().
        if (mTasksAfterDraw != null) {
            while (!mTasksAfterDraw.isEmpty()) {
                mScheduler.addTask(mTasksAfterDraw.pollFirst());
            }
        }

        // Draw all overlays
        synchronized (mOverlays) {
            // Overlays draw after the scene content and after each other in the order added, so a
            // later overlay covers earlier ones.
            int nbrOverlays = mOverlays.size();
            for (int i = 0; i < nbrOverlays; i++) {
                mOverlays.get(i).onDraw(canvas);
            }
        }

        //Notify the draw listeners after drawing.
        if (mDrawListeners != null) {
            int nbrListeners = mDrawListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mDrawListeners.get(i).onScenePostDraw(this, canvas);
            }
        }
    }

    protected void updateBitmapsToLoadIntoTextureMemory(Canvas canvas) {
        int nbrBitmapsToLoad = mBitmapsToLoadIntoTextureMemory.size();
        if (nbrBitmapsToLoad > 0) {
            for (int i = 0; i < nbrBitmapsToLoad; i++) {
                canvas.drawBitmap(mBitmapsToLoadIntoTextureMemory.get(i), 0, 0,
                        mLoadIntoTextureMemoryPaint);
            }
            mBitmapsToLoadIntoTextureMemory.clear();
        }
    }

    protected void updateViewsToBuildDisplayLists(Canvas canvas) {
        int nbrViewsToBuild = mViewsToBuildDisplayList.size();
        if (nbrViewsToBuild > 0) {
            for (int i = 0; i < nbrViewsToBuild; i++) {
                // Each queued view is drawn once onto the scene canvas, before the scene content,
                // and the list is then emptied.
                mViewsToBuildDisplayList.get(i).draw(canvas);
            }
            mViewsToBuildDisplayList.clear();
        }
    }

    protected void updateQuality(Canvas canvas) {
        // Cleared first. The filter is only set again after setHighQuality() or a size change
        // marks quality as changed.
        mQualityChanged = false;
        if (mHighQuality) {
            // PaintFlagsDrawFilter takes the bits to clear first and the bits to set second. High
            // quality forces anti-aliasing and bitmap filtering on for every paint; low quality
            // forces both off.
            PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(filter);
        } else {
            PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG, 0);
            canvas.setDrawFilter(filter);
        }
    }

    protected void autoInvalidate() {
        // Any value other than INVALIDATE_ALWAYS or INVALIDATE_IF_RUNNING_TASKS behaves like
        // INVALIDATE_NEVER.
        if (mAutoInvalidate != INVALIDATE_NEVER) {
            if (mAutoInvalidate == INVALIDATE_IF_RUNNING_TASKS) {
                // Under the default mode, frames keep coming only while regular tasks remain, so
                // an idle scene stops redrawing until something invalidates it.
                if (mScheduler.hasRegularTasks()) {
                    invalidate();
                }
            } else if (mAutoInvalidate == INVALIDATE_ALWAYS) {
                invalidate();
            }
        }
    }

    public void destroy() {
        // The scheduler is blocked before its tasks and the component tree are cleared. Passing
        // null then removes every callback and message on mHandler, whatever its token.
        mScheduler.block();
        mScheduler.clearTasks();
        clearAllDescendants();
        mHandler.removeCallbacksAndMessages(null);

        if (mBitmapCache != null) {
            // Empties the attached cache; the cache itself stays attached.
            mBitmapCache.clear(); // Clear cached bitmaps
        }
    }

    /**
     * Render interface which enables anything to be rendered at the
     * end of the Scene's draw method.
     *
     * This interface also provides direct access to the touch events
     * which are supplied to the Scene.
     */
    public static interface Overlay {

        /**
         * Callback to your overlay when Flix handles a touch event.
         * Observe that the event can contain multiple pointers,
         * for analyzing it, use event.getActionMasked().
         * @param event is the touch event.
         * @return true if the event was swallowed by the Overlay.
         * This will result in that the underlying Components never receives the event.
         */
        boolean onTouchEvent(MotionEvent event);

        /**
         * Callback invoked when the Overlay is
         * to draw itself on the supplied Canvas.
         * @param canvas to draw on.
         */
        void onDraw(Canvas canvas);

        /**
         * Simple adapter class for minimizing interface implementation time.
         */
        abstract class Adapter implements Overlay {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public void onDraw(Canvas canvas) {

            }
        }
    }

    /**
     * Overlay implementation that will treat a Component as an Overlay on top of the entire Scene.
     */
    public static class ComponentOverlay extends Overlay.Adapter {

        private final Component mComponent;
        private final boolean mOffsetByScenePosition;

        /**
         * Creates a new ComponentOverlay instance using the supplied Component as the overlay.
         *
         * @param component the Component to use as the overlay
         */
        public ComponentOverlay(Component component) {
            this(component, true);
        }

        /**
         * Creates a new ComponentOverlay instance using the supplied Component as the overlay.
         *
         * @param component the Component to use as the overlay
         * @param offsetByScenePosition if set, the Component's position will be offset by the
         *        Scene's position.  Defaults to true.
         */
        public ComponentOverlay(Component component, boolean offsetByScenePosition) {
            mComponent = component;
            mOffsetByScenePosition = offsetByScenePosition;
        }

        /**
         * Obtains the Component instance currently used as the Overlay.
         *
         * @return the Component to use as an overlay
         */
        public Component getComponent() {
            return mComponent;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Scene scene = mComponent.getScene();
            // Touch reaches the component only while it belongs to a scene; a detached component
            // never consumes. Because it goes through dispatchTouchEventTo(), children are tried
            // first and mTouchEventConsumer may be set.
            return scene != null ? scene.dispatchTouchEventTo(mComponent, event) : false;
        }

        @Override
        public void onDraw(Canvas canvas) {
            Scene scene = mComponent.getScene();
            // The scene's position is added to the component's own, so the component lines up with
            // content drawn inside the scene. A detached component, or one with the offset
            // disabled, draws at its own position through draw(canvas).
            if (mOffsetByScenePosition && scene != null) {
                mComponent.drawAt(canvas, scene.getX() + mComponent.getX(),
                        scene.getY() + mComponent.getY());
            } else {
                mComponent.draw(canvas);
            }
        }
    }

    /**
     * The default scheduler of every scene. It is also a Task, so it can run inside another
     * scheduler and passes the elapsed time on to its own tasks.
     */
    public static class SceneScheduler extends Scheduler
            implements Scheduler.Task {

        private final Scene mScene;

        public SceneScheduler(Scene scene) {
            mScene = scene;
        }

        @Override
        protected void onTaskAdded(Scheduler.Task newTask) {
            // Adding a task wakes the update loop, which otherwise stops once no regular tasks
            // remain. A scheduler given through setScheduler() gets this only if it calls
            // scheduleUpdate() itself.
            mScene.scheduleUpdate();
        }

        @Override
        public boolean onUpdate(long timePassed) {
            update(timePassed);
            return true;
        }
    }

    protected static class DrawingStateStack extends ThreadLocal<DrawingState> {
        @Override
        protected DrawingState initialValue() {
            // Holds one DrawingState per thread, created on the first get() from that thread.
            return new DrawingState();
        }
    }

    /**
     * Interface to be notified of particular events during the life cycle of a Scene.
     *
     * <p>This includes the following list:
     * <ul>
     *   <li>Creation</li>
     *   <li>Resize/Layout changes</li>
     * </ul>
     *
     */
    public static interface LifeCycleListener {

        /**
         * Called when a scene is created.
         *
         * @param scene the scene being created.
         * @param width the current width of the scene.
         * @param height the current height of the scene.
         */
        void onSceneCreated(Scene scene, int width, int height);

        /**
         * Called when the scene is resizing.
         * @param scene the scene being resized
         * @param prevWidth the previous width of the scene
         * @param prevHeight the previous height of the scene
         * @param width the current width of the scene
         * @param height the current height of the scene
         */
        void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int width, int height);

        /**
         * Simple class which can be extended instead of accessing the interface directly,
         * this adapter does not do anything specific, its only an empty class with empty
         * methods for the related interface.
         */
        static abstract class Adapter implements LifeCycleListener {

            @Override
            public void onSceneCreated(Scene scene, int width, int height) {

            }

            @Override
            public void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int width, int height) {

            }

        }
    }

    /**
     * Interface to be notified of draw events for the Scene.
     */
    public static interface DrawListener {
        /**
         * Called just before the scene is drawn.
         *
         * @param scene the Scene which is about to be drawn
         * @param canvas the Canvas which was passed to the drawing methods
         */
        void onScenePreDraw(Scene scene, Canvas canvas);

        /**
         * Called just after the scene has been drawn.
         *
         * @param scene the Scene which has been drawn
         * @param canvas the Canvas which was passed to the drawing methods
         */
        void onScenePostDraw(Scene scene, Canvas canvas);

        /**
         * Simple class which can be extended instead of accessing the interface directly,
         * this adapter does not do anything specific, its only an empty class with empty
         * methods for the related interface.
         */
        static abstract class Adapter implements DrawListener {

            @Override
            public void onScenePreDraw(Scene scene, Canvas canvas) {

            }

            @Override
            public void onScenePostDraw(Scene scene, Canvas canvas) {

            }

        }
    }

}
