package com.velnenor.flix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.MemoryLeakDetector;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Scene class that is meant for debugging purposes.
 * <p/>
 * Provides benchmarking, memory leak detection, highlighting of invalidated regions, drawing of
 * touches, etc. Details are provided in each respective method.
 * <p/>
 * Note that all support for debugging is turned off by default. Each type of support has to be
 * explicitly enabled in the code.
 * <p/>
 * All that has to be done is to use this scene instead of {@link Scene}, e.g.:<pre>
 * {@code
 * // turn on benchmarking
 * mScene.setBenchmarkEnabled(true);
 * // turn on highlighting of invalidated regions
 * mScene.setDrawInvalidatedRegion(true);
 * // turn on memory leak detection (and dump to file)
 * mScene.setupMemoryLeakDetection(true)
 * // ... and so on
 * }
 * </pre>
 */
public class DebugScene extends Scene {
    /**
     * mDuration holds wall-clock milliseconds and mThreadDuration the calling thread's CPU
     * milliseconds.
     */
    private static class Benchmark {
        public long mDuration;
        public long mThreadDuration;

        public Benchmark() {
        }
    }

    private static class Benchmarks {
        public Benchmark mDraw = new Benchmark();
        public Benchmark mUpdate = new Benchmark();
        public Benchmark mInput = new Benchmark();

        public Benchmarks() {
        }
    }

    boolean mBenchmark;
    boolean mDebugDrawEveryOther;
    Paint mDebugPaint;
    boolean mDrawInvalidatedRegion;
    boolean mDrawTouch;
    FpsCounter mFpsCounter;
    Benchmarks mBenchmarks = new Benchmarks();
    MemoryLeakDetector mMemoryLeakDetector;
    DrawTouchPointer[] mDrawTouchPointers;
    DrawTouchParameters mDrawTouchParams = new DrawTouchParameters(getContext());
    boolean mPrintTouchConsumer;
    boolean mPrintTouchConsumerForAllEvents;
    String mCreationTimeString;

    public DebugScene() {
        // Formatted once with the default locale and time zone. getCreationTimeString returns this
        // cached text.
        Date creationDate = new Date(mCreationTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
        mCreationTimeString = dateFormat.format(creationDate);
    }

    /**
     * Returns a string representing the time which this scene was created. The string is in the
     * format year-month-day, hour:minute:second, e.g. 2014-05-21, 15:59:19
     * @return a string representing the time which this scene was created
     */
    public String getCreationTimeString() {
        return mCreationTimeString;
    }

    /**
     * Enable benchmarking of scene logic (draw, update and touch input). The results are logged
     * using <code>Logx.Short.d</code> after each draw.
     * @param enable true to enable, false to disable
     */
    @Override
    public final void setBenchmarkEnabled(boolean enable) {
        mBenchmark = enable;
    }

    /**
     * Draw where user touches the screen.
     * <p>
     * By default, this will draw all touches as big, cyan semi-transparent circles. For more
     * control, use {@link DebugScene#getDrawTouchParameters()}.
     * @param enable true to enable, false to disable
     */
    @Override
    public final void setDrawTouch(boolean enable) {
        mDrawTouch = enable;
        // One slot per pointer id, up to 20. Disabling drops the slots. Re-enabling creates new
        // ones with release time Long.MIN_VALUE, so no earlier touch is drawn.
        mDrawTouchPointers = enable ? new DrawTouchPointer[20] : null;
        if (enable) {
            for (int i = 0; i < mDrawTouchPointers.length; i++) {
                mDrawTouchPointers[i] = new DrawTouchPointer();
            }
        }
    }

    /**
     * Get parameters for #setDrawTouch.
     * @return parameters
     */
    public final DrawTouchParameters getDrawTouchParameters() {
        return mDrawTouchParams;
    }

    /**
     * Highlights the regions which are invalidated (when drawing to canvas) by drawing a
     * translucent overlay every other frame.
     *
     * @param enabled enable or disable the drawing of the invalidated region
     */
    @Override
    public final void setDrawInvalidatedRegion(boolean enabled) {
        mDrawInvalidatedRegion = enabled;
    }

    /**
     * Set the FPS counter
     * @param fpsCounter the FPS counter to display (or null to disable)
     */
    @Override
    public final void setFpsCounter(FpsCounter fpsCounter) {
        mFpsCounter = fpsCounter;
    }

    /**
     * Get the FPS counter being used or null if none has been set.
     * @return FPS counter
     */
    @Override
    public final FpsCounter getFpsCounter() {
        return mFpsCounter;
    }

    /**
     * Prints which component that consumed a touch event, for ACTION_DOWN and ACTION_UP.
     * @param print <code>true<code> to turn on print, <code>false</code> to turn off print
     */
    @Override
    public final void setPrintTouchConsumer(boolean print) {
        mPrintTouchConsumer = print;
    }

    /**
     * Prints which component that consumed a touch event.
     * @param print <code>true<code> to turn on print, <code>false</code> to turn off print
     * @param forAllEvents if true then printing is done for all event actions, otherwise just for
     *                     the ACTION_DOWN and ACTION_UP
     */
    @Override
    public final void setPrintTouchConsumer(boolean print, boolean forAllEvents) {
        mPrintTouchConsumer = print;
        mPrintTouchConsumerForAllEvents = forAllEvents;
    }

    /**
     * Enables memory leak detection using default parameters (see the two last parameters of {@link
     * DebugScene#setupMemoryLeakDetection(boolean, long)}).
     */
    @Override
    public final void setupMemoryLeakDetection() {
        setupMemoryLeakDetection(false, -1);
    }

    /**
     * Enables memory leak detection using default parameters (see the last parameter of {@link
     * DebugScene#setupMemoryLeakDetection(boolean, long)}).
     * @param autoCreateHeapDump
     *          Set true to automatically dump heap on memory leak
     */
    @Override
    public final void setupMemoryLeakDetection(boolean autoCreateHeapDump) {
        setupMemoryLeakDetection(autoCreateHeapDump, -1);
    }

    /**
     * Detects memory leaks during the life time of this scene.
     * <p>
     * This method does the following:
     * <ul>
     * <li>{@link MemoryLeakDetector#add(Object)} is called for all components in the scene (and
     * also for any components that are added later).</li>
     * <li>When the scene is destroyed, {@link MemoryLeakDetector#detectMemoryLeaks()} is
     * called.</li>
     * </ul>
     * @param autoCreateHeapDump
     *          Set true to automatically dump heap on memory leak
     * @param memoryLeakSlackTime
     *          A value of 0 or more is treated as the allowed life span time
     *          of the components from within this scene.
     *          All components in the scene will therefore have the same life span.
     */
    @Override
    public final void setupMemoryLeakDetection(boolean autoCreateHeapDump, long memoryLeakSlackTime) {
        mMemoryLeakDetector = new MemoryLeakDetector("Scene");
        mMemoryLeakDetector.setAutoCreateHeapDump(autoCreateHeapDump);
        // A negative slack time, as the shorter overloads pass, leaves the detector's own default
        // in place.
        if (memoryLeakSlackTime >= 0) {
            mMemoryLeakDetector.setMemoryLeakSlackTime(memoryLeakSlackTime);
        }

        // Detect leaks for all the components in the initial component tree.
        detectMemoryLeaksForComponentTree(this);

        // Also track components that are added to the scene later on.
        getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(final Component component, final Component addedTo) {
                mMemoryLeakDetector.add(component);
            }

            @Override
            public void onComponentRemoved(final Component component,
                                           final Component removedFrom) {
            }
        });
    }

    /**
     * Adds the component and all its descendants in pre-order. This is the same set the recursive
     * listener reports for components added later.
     */
    private void detectMemoryLeaksForComponentTree(final Component startComponent) {
        mMemoryLeakDetector.add(startComponent);
        int nbrChildren = startComponent.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            detectMemoryLeaksForComponentTree(startComponent.getChild(i));
        }
    }

    /**
     * Adds an object for memory leak detection.
     * <p/>
     * Note: {@link DebugScene#setupMemoryLeakDetection(boolean, long)} has to be called before
     * this method.
     * @param object
     *          The object to monitor.
     */
    @Override
    public final void addToMemoryLeakDetection(final Object object) {
        // Throws NullPointerException unless a setupMemoryLeakDetection overload has run first.
        mMemoryLeakDetector.add(object);
    }

    /**
     * Enables toast penalties for the warnings of {@link FlixUsageWarnings}. Unless verbose is
     * set, the DrawNull, NotPreparedForDrawing and TouchEventNotConsumed warnings are disabled.
     * @param verbose keeps also the slightly less useful warnings
     */
    @Override
    public final void setupFlixUsageWarnings(boolean verbose) {
        FlixUsageWarnings.setPenaltyToast(true, FlixUsageWarnings.DEFAULT_TOAST_INTERVAL, getContext());

        if (!verbose) {
            FlixUsageWarnings.ComponentWarnings.disableDrawNull();
            FlixUsageWarnings.ComponentWarnings.disableNotPreparedForDrawing();
            FlixUsageWarnings.SceneWarnings.disableTouchEventNotConsumed();
        }
    }

    @Override
    public void destroy() {
        // Detection runs only if a setup method was called, and it happens before super.destroy().
        if (mMemoryLeakDetector != null) {
            mMemoryLeakDetector.detectMemoryLeaks();
        }
        super.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        long rI = 0;
        long tI = 0;

        if (mBenchmark) {
            rI = SystemClock.elapsedRealtime();
            tI = SystemClock.currentThreadTimeMillis();
        }

        boolean result;

        if (mDrawTouch) {
            final int actionMasked = event.getActionMasked();
            // Same value as getActionIndex(). For a second finger going down, action 0x0105 masks
            // to 0x0100 and shifts by 8 to index 1. The pointer id, not the index, picks the slot,
            // so a finger keeps its slot while others lift.
            final int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(actionIndex);

            // Pointer ids are used directly as indices into the 20 slots made by setDrawTouch.
            DrawTouchPointer pointer = mDrawTouchPointers[pointerId];

            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    // Only up, outside and cancel stamp a release time. Down and move leave it,
                    // because debugDrawTouch stamps every pointer with the current time while
                    // touching.
                    pointer.mReleaseTime = SystemClock.uptimeMillis();
                    break;
            }

            result = super.dispatchTouchEvent(event);

            pointer.mLastX = event.getX(actionIndex);
            pointer.mLastY = event.getY(actionIndex);
            invalidate();
        } else {
            result = super.dispatchTouchEvent(event);
        }

        if (mBenchmark) {
            // Wall time from elapsedRealtime and this thread's CPU time from
            // currentThreadTimeMillis are summed separately. Both keep adding up across events
            // until the next draw logs and resets them.
            mBenchmarks.mInput.mThreadDuration += SystemClock.currentThreadTimeMillis() - tI;
            mBenchmarks.mInput.mDuration += SystemClock.elapsedRealtime() - rI;
        }

        if (mPrintTouchConsumer) {
            final int actionMasked = event.getActionMasked();

            if (mPrintTouchConsumerForAllEvents || actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_UP) {
                Logx.Short.d("TOUCH EVENT: " + MotionEvent.actionToString(event.getAction()) + " consumed by: " + mTouchEventConsumer);
            }
        }

        return result;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        long rI = 0;
        long tI = 0;

        if (mBenchmark) {
            rI = SystemClock.elapsedRealtime();
            tI = SystemClock.currentThreadTimeMillis();
        }

        boolean result = super.dispatchHoverEvent(event);

        // Hover events add to the same input totals as touch events.
        if (mBenchmark) {
            mBenchmarks.mInput.mThreadDuration += SystemClock.currentThreadTimeMillis() - tI;
            mBenchmarks.mInput.mDuration += SystemClock.elapsedRealtime() - rI;
        }

        return result;
    }

    @Override
    protected void update() {
        long rU = 0;
        long tU = 0;

        if (mBenchmark) {
            rU = SystemClock.elapsedRealtime();
            tU = SystemClock.currentThreadTimeMillis();
        }

        super.update();

        if (mBenchmark) {
            mBenchmarks.mUpdate.mThreadDuration += SystemClock.currentThreadTimeMillis() - tU;
            mBenchmarks.mUpdate.mDuration += SystemClock.elapsedRealtime() - rU;
        }
    }

    @Override
    public void draw(Canvas canvas, float parentTransX, float parentTransY, Component.DrawingState drawingState) {
        long rD = 0;
        long tD = 0;

        if (mBenchmark) {
            rD = SystemClock.elapsedRealtime();
            tD = SystemClock.currentThreadTimeMillis();
        }

        super.draw(canvas, parentTransX, parentTransY, drawingState);

        if (mDrawTouch) {
            debugDrawTouch(canvas);
        }

        // Draw totals include the touch circles but not the invalidated-region overlay or the FPS
        // counter, which are drawn after timing stops.
        if (mBenchmark) {
            mBenchmarks.mDraw.mThreadDuration += SystemClock.currentThreadTimeMillis() - tD;
            mBenchmarks.mDraw.mDuration += SystemClock.elapsedRealtime() - rD;

            debugPrintBenchmark();
        }

        if (mDrawInvalidatedRegion) {
            // Toggled on every draw, so the overlay appears on alternate frames and regions that
            // keep redrawing flicker. The colour's alpha byte is 0x3F, about a quarter opaque.
            mDebugDrawEveryOther = !mDebugDrawEveryOther;
            if (mDebugDrawEveryOther) {
                canvas.drawColor(0x3FFF00FF);
            }
        }

        if (mFpsCounter != null) {
            mFpsCounter.showFps(canvas);
            // The counter is paused when no further frame is scheduled and resumed once one is.
            if (isNewFrameScheduled()) {
                if (mFpsCounter.isPaused()) {
                    mFpsCounter.resume();
                }
            } else {
                mFpsCounter.pause();
            }
        }
    }

    private void debugDrawTouch(Canvas canvas) {
        final long current = SystemClock.uptimeMillis();

        // While a touch is down, every pointer's release time is set to now. That makes dt 0
        // below, so circles draw at the touching alpha until the touch ends.
        if (mTouching) {
            for (int i = 0; i < mDrawTouchPointers.length; i++) {
                mDrawTouchPointers[i].mReleaseTime = current;
            }
        }

        for (int i = 0; i < mDrawTouchPointers.length; i++) {
            DrawTouchPointer p = mDrawTouchPointers[i];

            long dt = current - p.mReleaseTime;

            // Pointers never released keep Long.MIN_VALUE, and current minus Long.MIN_VALUE wraps
            // around to a negative long, so the dt >= 0 test keeps them from being drawn. Only
            // touches released less than mReleasingDuration ago pass.
            if (dt < mDrawTouchParams.mReleasingDuration && dt >= 0) {

                if (mDebugPaint == null) {
                    mDebugPaint = new Paint();
                    mDebugPaint.setColor(mDrawTouchParams.mRgbColor);
                }

                if (dt == 0) {
                    mDebugPaint.setAlpha(
                            (int) (mDrawTouchParams.mTouchingAlpha * 255));
                } else {
                    // Alpha fades linearly from mReleasingAlpha to 0 over mReleasingDuration and
                    // is scaled to 0-255. With 0.5 and 750 ms, at dt = 375 it is (0.5 - 375 * 0.5
                    // / 750) * 255 = 63.75, cast to 63.
                    float alpha = mDrawTouchParams.mReleasingAlpha;
                    mDebugPaint.setAlpha(
                            (int) ((alpha - dt * alpha / mDrawTouchParams.mReleasingDuration) * 255));
                }

                // Converts dp to pixels and rounds by adding 0.5. 20 dp at density 2.0 gives 40.5
                // px.
                float radius = mDrawTouchParams.mRadiusDp
                        * getContext().getResources().getDisplayMetrics().density + 0.5f;
                canvas.drawCircle(p.mLastX, p.mLastY, radius, mDebugPaint);
            }

            // Keep redrawing so that released touches fade out.
            invalidate();
        }
    }

    private void debugPrintBenchmark() {
        if (mBenchmark) {
            Logx.Short.d(
                    (("BENCHMARKS: "
                            + "Draw: " + mBenchmarks.mDraw.mDuration + " ms [" + mBenchmarks.mDraw.mThreadDuration + " ms], ")
                            + "Update: " + mBenchmarks.mUpdate.mDuration + " ms [" + mBenchmarks.mUpdate.mThreadDuration + " ms], ")
                            + "Input: " + mBenchmarks.mInput.mDuration + " [" + mBenchmarks.mInput.mThreadDuration + " ms]");
            // Reset after each log line, so every line covers the time since the previous draw.
            mBenchmarks.mDraw.mDuration = 0;
            mBenchmarks.mDraw.mThreadDuration = 0;
            mBenchmarks.mUpdate.mDuration = 0;
            mBenchmarks.mUpdate.mThreadDuration = 0;
            mBenchmarks.mInput.mDuration = 0;
            mBenchmarks.mInput.mThreadDuration = 0;
        }
    }

    public static class DrawTouchPointer {
        protected float mLastX;
        protected float mLastY;
        /**
         * Long.MIN_VALUE marks a pointer that was never released. See the wraparound check in
         * debugDrawTouch.
         */
        protected long mReleaseTime = Long.MIN_VALUE;
    }

    public static class DrawTouchParameters {
        /**
         * Only the RGB bytes matter, because debugDrawTouch sets the alpha from the two alpha
         * fields before every circle. The alphas are fractions from 0 to 1.
         */
        protected int mRgbColor = 0xffff;
        protected float mRadiusDp = 20;
        protected float mTouchingAlpha = 0.75f;
        protected float mReleasingAlpha = 0.5f;
        protected long mReleasingDuration = 750;

        public DrawTouchParameters(Context context) {
        }

        public void setRadiusDp(float radiusDp) {
            mRadiusDp = radiusDp;
        }

        public void setRgbColor(int rgbColor) {
            mRgbColor = rgbColor;
        }

        public void setTouchingAlpha(float touchingAlpha) {
            mTouchingAlpha = touchingAlpha;
        }

        public void setReleasingAlpha(float releasingAlpha) {
            mReleasingAlpha = releasingAlpha;
        }

        public void setReleasingDuration(long releasingDuration) {
            mReleasingDuration = releasingDuration;
        }
    }

}
