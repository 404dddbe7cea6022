package com.velnenor.entrance.detailview;

import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Scheduler;

/**
 * A progress bar that supports differentiating between determinate and indeterminate mode
 */
public class UpdateCenterProgressBar extends Component {

    protected Rectangle mBackgroundBar;
    protected Rectangle mProgressBar;
    protected boolean mIndeterminate;

    private Scheduler.Task mAnimTask;

    /**
     * Default constructor.
     * @param scene in which to add this component to.
     */
    public UpdateCenterProgressBar(Scene scene) {
        super(scene);

        // Pivots on the left middle, so width changes extend the bar to the right.
        setPivotPoint(0f, 0.5f);

        // A translucent gray track under an opaque white fill.
        mBackgroundBar = new Rectangle(scene, 0x88888888);
        mBackgroundBar.setPivotPoint(0f, 0.5f);
        addChild(mBackgroundBar);

        mProgressBar = new Rectangle(scene, 0xFFFFFFFF);
        mProgressBar.setPivotPoint(0f, 0.5f);
        addChild(mProgressBar);

        // Right-to-left handling is done in layoutForSize instead.
        setPreventLayoutMirroring(true);
    }

    /**
     * Set Indeterminate mode.
     *
     * @param mode {@code true} for Indeterminate, {@code false} for Determinate.
     */
    public void setIndeterminate(boolean mode) {
        mIndeterminate = mode;
        if (mIndeterminate) {
            startIndeterminateAnim();
        } else {
            stopIndeterminateAnim();
        }
    }

    /**
     * Set progress of this ProgressBar relative to the size of it's bounding box.
     *
     * @param percentage of progress mapped to a value between {@code 0} to {@code 1}.
     */
    public void setProgress(float percentage) {
        // Clamps to [0, 1]. For example, -0.2 becomes 0 and 1.3 becomes 1. With a 200 wide track,
        // 0.4 fills 80.
        if (percentage < 0) {
            percentage = 0f;
        }
        float fill = percentage > 1 ? 1 : percentage;
        // Depends on the track width, so layoutForSize must run first.
        mProgressBar.setWidth(mBackgroundBar.getWidth() * fill);
        getScene().invalidateComponent(this);
    }

    /**
     * Set the size of the component and layout it's children.
     */
    public void layoutForSize(float width, float height) {
        setSize(width, height);
        mBackgroundBar.setSize(width, height);
        mProgressBar.setHeight(height);
        Layouter.place(mProgressBar, 0f, 0.5f, mBackgroundBar, 0f, 0.5f);
        if (EntranceUtils.isBidi(getScene().getContext())) {
            // For right-to-left, both bars pivot on their right edge, so the fill grows leftward.
            mBackgroundBar.setPivotPoint(1f, 0.5f);
            mProgressBar.setPivotPoint(1f, 0.5f);
            Layouter.place(mProgressBar, 1f, 0.5f, mBackgroundBar, 1f, 0.5f);
        }
    }

    private void stopIndeterminateAnim() {
        if (mAnimTask != null) {
            getScene().removeTask(mAnimTask);
            mProgressBar.setAlpha(1f);
        }
    }

    private void startIndeterminateAnim() {
        // Stops first so that repeated calls do not stack animation tasks.
        stopIndeterminateAnim();
        // Indeterminate mode shows a full bar that pulses in alpha.
        setProgress(1f);
        final long start = getScene().getScheduler().getTime();
        mAnimTask = new Scheduler.Task() {
            @Override
            public boolean onUpdate(long scenetime) {
                // Starts at alpha 1 (sin(π/2) = 1) and swings between 0 and 1, with a period of 2π
                // / 0.004 ≈ 1571 scheduler time units. Returning true keeps the task running.
                float alpha = 0.5f + (float) Math.sin(1.5707963267948966 + (scenetime - start) * 0.004f) * 0.5f;
                mProgressBar.setAlpha(alpha);
                return true;
            }
        };
        getScene().addTask(mAnimTask);
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
        // Stops the pulse task when the bar leaves the scene.
        stopIndeterminateAnim();
    }
}
