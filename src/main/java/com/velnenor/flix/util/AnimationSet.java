package com.velnenor.flix.util;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a group of animations as one. The animations share the set's clock: their delays count
 * from the start of the set, and those that have no duration, interpolator or reversal of their
 * own use the set's. A set without a duration lasts until its longest animation ends. The set's
 * listeners are called once for the whole set.
 */
public class AnimationSet extends Animation {

    /**
     * A removed animation leaves a null slot, so the indices returned by addAnimation stay valid.
     */
    protected List<Animation> mAnimations = new ArrayList<Animation>();

    public AnimationSet() {
    }

    public AnimationSet(long duration) {
        super(duration);
    }

    public AnimationSet(long duration, long delay) {
        super(duration, delay);
    }

    /**
     * @return the index of the animation in this set
     */
    public int addAnimation(Animation animation) {
        mAnimations.add(animation);
        return mAnimations.size() - 1;
    }

    /**
     * @return the removed animation, or null if there was none at the index
     */
    public Animation removeAnimation(int index) {
        return mAnimations.set(index, null);
    }

    public Animation getAnimation(int index) {
        return mAnimations.get(index);
    }

    public int getNbrAnimations() {
        return mAnimations.size();
    }

    public void clearAnimations() {
        mAnimations.clear();
    }

    @Override
    protected void reset() {
        super.reset();
        for (int i = 0, n = mAnimations.size(); i < n; i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.reset();
            }
        }
    }

    @Override
    protected long getDuration(long inherited) {
        if (mDuration >= 0) {
            return mDuration;
        }
        long duration = -1;
        for (int i = 0, n = mAnimations.size(); i < n; i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                duration = Math.max(duration,
                        animation.mDelay + animation.getDuration(inherited));
            }
        }
        return duration >= 0 ? duration : inherited;
    }

    @Override
    void updateAnimations(long elapsed, long duration, Interpolator interpolator,
            boolean reversed) {
        for (int i = 0, n = mAnimations.size(); i < n; i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.update(elapsed, duration, interpolator, reversed);
            }
        }
    }

    @Override
    boolean isChildrenFinished() {
        for (int i = 0, n = mAnimations.size(); i < n; i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null && !animation.mFinished) {
                return false;
            }
        }
        return true;
    }
}
