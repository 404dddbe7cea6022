package com.velnenor.flix.debug;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

/**
 * An FPS counter that can output to logcat and on-screen.
 * <p>
 * To use on-screen output, call showFps at the end of a View's onDraw method like so:
<pre>
public class SomeView extends View {
    private FpsCounter mFpsCounter;

    public SomeView(Context context) {
        super(context);
        final boolean logOutput = true;
        final boolean onScreenOutput = true;
        // Output to both logcat and screen with the update interval of one second
        mFpsCounter = new FpsCounter(this, 1000, logOutput, onScreenOutput);
    }

    protected void onDraw(Canvas canvas) {
        // Do rendering...
        mFpsCounter.showFps(canvas);
    }
}
</pre>
 */
public class FpsCounter {
    /**
     * Every FPS summary starts with this text; on screen the running total is then appended after
     * the summary on each frame.
     */
    private static final String FPS_PREFIX = "FPS: ";

    /** Never invalidate the output area - it's up to the owner view to do that. */
    public static final int INVALIDATE_NEVER = 0;

    /** Invalidate the output area every time a new frame is output on screen. */
    public static final int INVALIDATE_ON_UPDATED_FRAME = 1;

    /** Invalidate the output area only when a new FPS value is presented. */
    public static final int INVALIDATE_ON_UPDATED_FPS = 2;

    private final View mView;
    private final long mInterval;
    /**
     * Reused on every frame instead of allocating a new string. Holds the last interval's summary
     * followed by the running total.
     */
    private StringBuilder mFpsText = new StringBuilder();
    private boolean mScreenOutput;
    private boolean mLogOutput;
    private int mScreenOutputInvalidateStrategy;
    private FrameCounter mFrameCounter = new FrameCounter();
    /**
     * Length of the summary part of mFpsText, without the total. It is 0 until the first interval
     * completes.
     */
    private int mStringLength;
    /**
     * Shortest and longest frame time in milliseconds within the current interval. -1 means no
     * frame has been measured yet.
     */
    private long mMinFrameTime = -1;
    private long mMaxFrameTime = -1;

    /**
     * Creates a new FpsCounter.
     * @param view The view to output on-screen FPS info to and potentially invalidate when
     * new on-screen FPS info is printed (see {@link #INVALIDATE_ON_UPDATED_FPS} and
     * {@link #INVALIDATE_ON_UPDATED_FRAME}).
     * @param interval The FPS measure interval.
     * @param logOutput true to enable output to logcat.
     * @param screenOutput true to enable on-screen output (on the view provided).
     */
    public FpsCounter(View view, long interval, boolean logOutput, boolean screenOutput) {
        mView = view;
        mInterval = interval;
        setLogOutput(logOutput);
        setScreenOutput(screenOutput);
        setScreenOutputInvalidateStrategy(INVALIDATE_ON_UPDATED_FPS);
        // ScreenOutput keeps its size and position in static fields, so these two calls also
        // change the text of every other FpsCounter. At density 3.0, 10 dp becomes 30 px,
        // replacing the 26 px default.
        setTextSizeDp(view.getContext().getResources(), 10);
        setPosition(0, 10);
    }

    /**
     * Enables or disables logging output.
     * @param logOutput true to enable logging.
     */
    public void setLogOutput(boolean logOutput) {
        mLogOutput = logOutput;
    }

    /**
     * Enables or disables screen output.
     * @param screenOutput true to enable rendering on-screen.
     */
    public void setScreenOutput(boolean screenOutput) {
        mScreenOutput = screenOutput;
    }

    /**
     * Sets the invalidation strategy.
     * @param strategy The strategy - should be {@link #INVALIDATE_NEVER},
     * {@link #INVALIDATE_ON_UPDATED_FPS} or {@link #INVALIDATE_ON_UPDATED_FRAME}.
     */
    public void setScreenOutputInvalidateStrategy(int strategy) {
        mScreenOutputInvalidateStrategy = strategy;
    }

    /**
     * Sets the text size (in pixels) to use for the FPS counter text.
     * <p>
     * Note that it's better to use the setTextSizeDp method instead (or setTextSizeSp or
     * setTextSizeDimen).
     * @param textSize The text size in pixels to use.
     * @see #setTextSizeDp(Resources, float)
     * @see #setTextSizeSp(Resources, float)
     * @see #setTextSizeDimen(Resources, int)
     */
    public void setTextSize(float textSize) {
        // The paint is static and shared, so this changes the text size for all counters.
        ScreenOutput.setTextSize(textSize);
    }

    /**
     * Sets the position for the FPS counter text.
     * @param x The x position to set (in pixels from screen left).
     * @param y The y position to set (in pixels from screen top).
     */
    public void setPosition(int x, int y) {
        ScreenOutput.setPosition(x, y);
    }

    /**
     * Sets the text size for the FPS counter text.
     * @param res The resources (used for the display metrics for the scale factor to DP).
     * @param textSize The text size in density independent pixels (dp) to use.
     * @see #setTextSize(float)
     */
    public void setTextSizeDp(Resources res, float textSize) {
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        setTextSize(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics)
        );
    }

    /**
     * Sets the text size for the FPS counter text.
     * @param res The resources (used for the display metrics for the scale factor to SP).
     * @param textSize The text size in scale pixels (sp) to use.
     * @see #setTextSize(float)
     */
    public void setTextSizeSp(Resources res, float textSize) {
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        setTextSize(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics)
        );
    }

    /**
     * Sets the text size for the FPS counter text.
     * @param res The resources used to resolve the dimension.
     * @param resourceId The resource ID identifying dimension of the text size to use.
     * @see #setTextSize(float)
     */
    public void setTextSizeDimen(Resources res, int resourceId) {
        setTextSize(res.getDimension(resourceId));
    }

    /**
     * Sets the color of the FPS counter text.
     * @param textColor The color, a 32-bit ARGB with channels packed in that order.
     * @see android.graphics.Color
     */
    public void setTextColor(int textColor) {
        ScreenOutput.setTextColor(textColor);
    }

    /**
     * Pauses the FPS measure.
     */
    public void pause() {
        mFrameCounter.pause();
    }

    /**
     * Resumes the FPS measure.
     */
    public void resume() {
        mFrameCounter.resume();
    }

    public boolean isPaused() {
        return mFrameCounter.isPaused();
    }

    /**
     * Resets the FPS measure.
     */
    public void reset() {
        mFrameCounter.reset();
    }


    /**
     * Updates and renders the FPS counter (or its info) on-screen, if it's enabled.
     * @param canvas The canvas to render to.
     */
    public void showFps(Canvas canvas) {

        if (mFrameCounter.isPaused()) {
            // Only the total frame count keeps going while paused.
            mFrameCounter.countOnlyTotal();
        } else {
            mFrameCounter.count();

            // Returns -1 for the first frame after a restart, because there is no previous frame
            // to measure from.
            long frameTime = mFrameCounter.getFrameTime();
            if (frameTime != -1) {
                if ((mMinFrameTime == -1) || (frameTime < mMinFrameTime)) {
                    mMinFrameTime = frameTime;
                }
                if ((mMaxFrameTime == -1) || (frameTime > mMaxFrameTime)) {
                    mMaxFrameTime = frameTime;
                }
            }

            // The interval is in milliseconds, the same unit getRunningTime returns.
            if (mFrameCounter.getRunningTime() >= mInterval) {
                // Stop first so the end time is fixed before the count and the rate are read.
                mFrameCounter.stop();

                mFpsText.setLength(0);
                mFpsText.append(FPS_PREFIX);
                // Divides by the measured running time, with paused time excluded. 58 frames
                // measured over 1000 ms give 58 * 1e9 / 1e9 = 58 fps.
                float fps = mFrameCounter.getFramesPerSecond();
                mFpsText.append(format(fps));
                mFpsText.append("  (min: ").append(mMinFrameTime).append("ms");
                mFpsText.append("  max: ").append(mMaxFrameTime).append("ms)");
                // The expected count assumes 60 Hz frames of 16.67 ms each, so a 1000 ms interval
                // expects 60.
                mFpsText.append("  Frames: ").append(mFrameCounter.getFrameCount()).append(" / ")
                        .append(format(mInterval / 16.66666f));
                mStringLength = mFpsText.length();  // Cache the string length of the FPS info.
                // The total is appended after the cached length, so the screen path can cut it off
                // and append a fresh total on every frame.
                mFpsText.append("  Total: ").append(mFrameCounter.getTotalFrameCount());

                if (mLogOutput) {
                    LogOutput.draw(mFpsText);
                }

                if (mScreenOutput && mScreenOutputInvalidateStrategy == INVALIDATE_ON_UPDATED_FPS) {
                    // Only the two default greens alternate; a color set by the caller is left
                    // unchanged.
                    if (ScreenOutput.getTextColor() == 0xFF7FFF7F) {
                        // Have the color "blink" on each new FPS value.
                        ScreenOutput.setTextColor(0xFFBFFFBF);
                    } else if (ScreenOutput.getTextColor() == 0xFFBFFFBF) {
                        ScreenOutput.setTextColor(0xFF7FFF7F);
                    }
                    // Invalidate the part of the view that the FPS info was rendered into.
                    mView.invalidate(ScreenOutput.getDirtyRegion());
                }

                // Clear the extremes so each interval reports its own values. start() resets the
                // frame count here because stop() cleared the running flag.
                mMinFrameTime = -1;
                mMaxFrameTime = -1;
                mFrameCounter.start();
            }
        }

        if (mScreenOutput) {
            // Before the first interval completes the cached length is 0, so only "Total: N" is
            // drawn.
            mFpsText.setLength(mStringLength);  // Restore the FPS info string part.
            if (mStringLength != 0) {
                mFpsText.append("  ");             // Add pre-whitespace separator.
            }
            mFpsText.append("Total: ").append(mFrameCounter.getTotalFrameCount());
            ScreenOutput.draw(canvas, mFpsText);  // Render it on screen.

            // Invalidating on every drawn frame keeps the view redrawing continuously.
            if (mScreenOutputInvalidateStrategy == INVALIDATE_ON_UPDATED_FRAME) {
                mView.invalidate(ScreenOutput.getDirtyRegion());
            }
        }
    }

    /**
     * Rounds to two decimals. For example, 59.996 becomes 60.0 and 12.3456 becomes 12.35.
     */
    private float format(float f) {
        return Math.round(f * 100) / 100.0f;
    }

    /**
     * FPS counter screen output.
     */
    public static class ScreenOutput {
        /**
         * These fields are static, so all FpsCounter instances share one position, paint, color
         * and dirty region.
         */
        private static int sX;
        private static int sY;
        private static Paint sTextPaint = new Paint();
        private static int sTextColor;
        private static Rect sDirtyRegion;

        static {
            // Default size in pixels; each FpsCounter constructor replaces it with 10 dp.
            sTextPaint.setTextSize(26);
            sTextPaint.setAntiAlias(true);
            sTextColor = 0xFF7FFF7F;
            sDirtyRegion = new Rect();
        }

        public static void setPosition(int x, int y) {
            sX = x;
            sY = y;
        }

        /**
         * Sets the text size (in pixels) to use for the FPS counter text.
         * <p>
         * Note that it's better to use the setTextSizeDp method instead (or setTextSizeSp or
         * setTextSizeDimen).
         * @param textSize The text size in pixels to use.
         * @see FpsCounter#setTextSizeDp(Resources, float)
         * @see FpsCounter#setTextSizeSp(Resources, float)
         * @see FpsCounter#setTextSizeDimen(Resources, int)
         */
        public static void setTextSize(float textSize) {
            sTextPaint.setTextSize(textSize);
        }

        /**
         * Sets the color of the FPS counter text.
         * @param textColor The color, a 32-bit ARGB with channels packed in that order.
         * @see android.graphics.Color
         */
        public static void setTextColor(int textColor) {
            sTextColor = textColor;
        }

        /**
         * Gets the color of the FPS counter text.
         * @return The color, a 32-bit ARGB with channels packed in that order.
         * @see android.graphics.Color
         */
        public static int getTextColor() {
            return sTextColor;
        }

        /**
         * Gets the dirty region to invalidate when the FPS info text has been changed.
         * @return The rectangle that has been updated when the text was rendered.
         */
        public static Rect getDirtyRegion() {
            return sDirtyRegion;
        }

        /**
         * Draws the FPS info on screen.
         * Typically just call {@link FpsCounter#showFps(Canvas)} instead.
         * @param canvas The canvas to draw on.
         * @param fpsText The FPS info string.
         * @see FpsCounter#showFps(Canvas)
         */
        public static void draw(Canvas canvas, CharSequence fpsText) {
            // The baseline is placed one line height below sY, so sY is roughly the top of the
            // text.
            float textHeight = sTextPaint.descent() - sTextPaint.ascent();
            // A black pass is drawn first, then the colored pass at the same position on top of
            // it.
            sTextPaint.setColor(Color.BLACK);
            canvas.drawText(fpsText, 0, fpsText.length(), sX, sY + textHeight, sTextPaint);
            sTextPaint.setColor(sTextColor);
            canvas.drawText(fpsText, 0, fpsText.length(), sX, sY + textHeight, sTextPaint);
            // Spans from the text origin to the canvas's right edge, and from sY to 2 px below the
            // line height, whatever the text's actual width.
            sDirtyRegion.set(sX, sY, canvas.getWidth(), sY + (int) textHeight + 2);
        }
    }

    /**
     * FPS counter log output.
     */
    public static class LogOutput {
        public static void draw(CharSequence fpsText) {
            Log.i("FPS", fpsText.toString());
        }
    }

    /**
     * Frame counter that measures FPS.
     */
    public static class FrameCounter {

        private static final long MILLI_RESOLUTION = 1000L;
        private static final long NANO_RESOLUTION = 1000000000L;
        private static final long TIMER_RESOLUTION = NANO_RESOLUTION;
        private long mStartTime;
        private long mEndTime;
        private int mFrameCount;
        private long mLastFrameTime;
        private long mFrameDuration;
        private int mTotalFrameCount;
        private long mPauseTime;
        private long mPauseDuration;
        private long mFramePauseDuration;
        private boolean mPaused;
        private boolean mRunning;

        /**
         * A new counter is already running.
         */
        public FrameCounter() {
            start();
        }

        /**
         * Starts this frame counter.
         */
        public void start() {
            // Has no effect while running, so the counts are only reset after stop().
            if (!mRunning) {
                mRunning = true;
                // An end time of 0 tells getRunningTime and getFramesPerSecond to measure up to
                // the current time.
                mEndTime = 0;
                reset();
            }
        }

        /**
         * Stops this frame counter.
         */
        public void stop() {
            if (mRunning) {
                // Resume first so that a pause still in progress is added to mPauseDuration before
                // the end time is taken.
                resume();
                mEndTime = System.nanoTime() - mPauseDuration;
                mRunning = false;
            }
        }

        /**
         * Pauses this frame counter.
         * The counter must be running.
         */
        public void pause() {
            // Ignored when already paused or stopped, so mPauseTime always marks the start of the
            // current pause.
            if (!mPaused && mRunning) {
                mPaused = true;
                mPauseTime = System.nanoTime();
            }
        }

        /**
         * Resumes a paused frame counter.
         * The counter must be paused.
         */
        public void resume() {
            if (mPaused) {
                mPaused = false;
                // Kept separately so the next count() can remove this pause from the duration of a
                // single frame.
                mFramePauseDuration = System.nanoTime() - mPauseTime;
                mPauseDuration += mFramePauseDuration;
            }
        }

        /**
         * Resets the frame counter (begins a new measure).
         */
        public void reset() {
            // The total frame count and the start time are kept across resets.
            mPaused = false;
            mLastFrameTime = -1;
            mFrameCount = 0;
            mPauseDuration = 0;
            mFramePauseDuration = 0;
        }

        /**
         * Counts a frame (begins the next frame).
         * Only has an effect when the frame counter is running.
         */
        public void count() {
            if (mRunning) {
                long now = System.nanoTime();
                // The first frame after a reset only sets the start time and is not counted.
                // mFrameCount therefore counts the gaps between frames.
                if (mLastFrameTime == -1) {
                    mStartTime = now;
                    mFrameDuration = -1;
                } else {
                    mFrameCount++;
                    // Paused time since the previous frame is subtracted, so a pause does not show
                    // up as one long frame.
                    mFrameDuration = now - mLastFrameTime - mFramePauseDuration;
                    mFramePauseDuration = 0;
                }
                mLastFrameTime = now;
                mTotalFrameCount++;
            }
        }

        /** Only increments the total frame count. */
        public void countOnlyTotal() {
            // Counts even while paused or stopped.
            mTotalFrameCount++;
        }

        public boolean isRunning() {
            return mRunning;
        }

        public boolean isPaused() {
            return mPaused;
        }

        public int getFrameCount() {
            return mFrameCount;
        }

        public long getFrameTime() {
            // Nanoseconds truncated to whole milliseconds, for example 16,900,000 ns gives 16.
            // Returns -1 when there is no measured frame or it took no time.
            return mFrameDuration > 0 ? mFrameDuration / 1000000 : -1;
        }

        public int getTotalFrameCount() {
            return mTotalFrameCount;
        }

        public long getRunningTime() {
            // Milliseconds since the start, with paused time excluded.
            long endTime = (mEndTime == 0) ? System.nanoTime() - mPauseDuration : mEndTime;
            return TIMER_RESOLUTION == NANO_RESOLUTION
                    ? ((endTime - mStartTime) / 1000000)
                    : ((endTime - mStartTime) * (TIMER_RESOLUTION / MILLI_RESOLUTION));
        }

        public float getFramesPerSecond() {
            long endTime = (mEndTime == 0) ? System.nanoTime() - mPauseDuration : mEndTime;
            // Frames per second over the actual elapsed time, with paused time excluded.
            return (float) (mFrameCount * (double) TIMER_RESOLUTION / (endTime - mStartTime));
        }

        public float getFramesPerSecond(long scale) {
            // scale is the elapsed time in nanoseconds; the counter's own start and end times are
            // not used.
            return (float) (mFrameCount * (double) TIMER_RESOLUTION / scale);
        }
    }
}
