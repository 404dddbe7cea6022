package com.velnenor.flix.components.util;

import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Animation subclass that defines how to by default animate a specific
 * component.
 */
public class ComponentAnimation extends AnimationSet {
    public static final String DEFAULT = null;

    /**
     * Sentinel meaning "use the component's current value". It is resolved when a setter is
     * called, not when the animation starts, so a real infinite value cannot be passed.
     */
    public static final float CURRENT = Float.POSITIVE_INFINITY;

    protected static final int NOT_INITIALIZED = -1;

    protected Component mComponent;

    /**
     * Index of this property's animation in the set's list, or NOT_INITIALIZED until its setter
     * adds one, and again once it is removed. The same holds for the other mAnim fields.
     */
    protected int mAnimX = NOT_INITIALIZED;

    protected int mAnimY = NOT_INITIALIZED;

    protected int mAnimZ = NOT_INITIALIZED;

    protected int mAnimRotX = NOT_INITIALIZED;

    protected int mAnimRotY = NOT_INITIALIZED;

    protected int mAnimRotZ = NOT_INITIALIZED;

    protected int mAnimScaleX = NOT_INITIALIZED;

    protected int mAnimScaleY = NOT_INITIALIZED;

    protected int mAnimSize = NOT_INITIALIZED;

    protected int mAnimAlpha = NOT_INITIALIZED;

    protected boolean mSetVisibleOnStart;

    protected boolean mSetInvisibleOnEnd;

    protected boolean mRemoveOnEnd;

    protected boolean mRemoveOnEndClearAll;

    /**
     * Components to set visible on start (but not the animated component),
     * defaults to {@code null}
     */
    protected List<Component> mSetOthersVisibleOnStart;

    /**
     * Components to set invisible on end (but not the animated component),
     * defaults to {@code null}
     */
    protected List<Component> mSetOthersInvisibleOnEnd;

    /**
     * Components to remove from scene on end (but not the animated component),
     * defaults to {@code null}
     */
    protected List<Component> mRemoveOthersOnEnd;

    /**
     * Components to remove from scene and clear all descendants on end (but not
     * the animated component), defaults to {@code null}
     */
    protected List<Component> mRemoveOthersOnEndClearAll;

    /**
     * Alpha to set on finish. Any negative value means none.
     */
    protected float mAlphaOnEnd = -1;

    protected ComponentState mSavedState;

    protected HashMap<String, ComponentState> mSavedStates;

    /**
     * Create a new ComponentAnimation.
     *
     * @param component Component that this animation will animate.
     */
    public ComponentAnimation(Component component) {
        setComponent(component);
    }

    /**
     * Create a new ComponentAnimation.
     *
     * @param component Component that this animation will animate.
     * @param duration Duration of animation in milliseconds.
     */
    public ComponentAnimation(Component component, long duration) {
        super(duration);
        setComponent(component);
    }

    /**
     * Create a new ComponentAnimation.
     *
     * @param component Component that this animation will animate.
     * @param duration Duration of animation in milliseconds.
     * @param delay Time in milliseconds before starting this animation.
     */
    public ComponentAnimation(Component component, long duration, long delay) {
        super(duration, delay);
        setComponent(component);
    }

    // Position

    /**
     * Add position animation.
     *
     * @param startX Positional X value to start at.
     * @param startY Positional Y value to start at.
     * @param endX Positional X value to animate towards.
     * @param endY Positional Y value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setPosition(float startX, float startY, float endX, float endY) {
        setX(startX, endX);
        setY(startY, endY);
        return this;
    }

    /**
     * Add position animation.
     *
     * @param startX Positional X value to start at.
     * @param startY Positional Y value to start at.
     * @param startZ Positional Z value to start at.
     * @param endX Positional X value to animate towards.
     * @param endY Positional Y value to animate towards.
     * @param endZ Positional Z value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setPosition(
            float startX, float startY, float startZ, float endX, float endY, float endZ) {
        setX(startX, endX);
        setY(startY, endY);
        setZ(startZ, endZ);
        return this;
    }

    /**
     * Add X-position animation.
     *
     * @param start Positional value to start at.
     * @param end Positional value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setX(float start, float end) {
        // CURRENT is replaced by the value the component has right now. Later changes to the
        // component before start do not affect this range.
        if (start == CURRENT) {
            start = mComponent.getX();
        }
        if (end == CURRENT) {
            end = mComponent.getX();
        }
        // The Animation is created once and its index stored. Calling the setter again only
        // changes the range of that same animation.
        if (mAnimX == NOT_INITIALIZED) {
            mAnimX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setX(value);
                }
            });
        }
        getX().setRange(start, end);
        return this;
    }

    /**
     * Add Y-position animation.
     *
     * @param start Positional value to start at.
     * @param end Positional value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getY();
        }
        if (end == CURRENT) {
            end = mComponent.getY();
        }
        if (mAnimY == NOT_INITIALIZED) {
            mAnimY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setY(value);
                }
            });
        }
        getY().setRange(start, end);
        return this;
    }

    /**
     * Add Z-position animation.
     *
     * @param start Positional value to start at.
     * @param end Positional value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setZ(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getZ();
        }
        if (end == CURRENT) {
            end = mComponent.getZ();
        }
        if (mAnimZ == NOT_INITIALIZED) {
            mAnimZ = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setZ(value);
                }
            });
        }
        getZ().setRange(start, end);
        return this;
    }

    // Scaling

    /**
     * Add scaling animation.
     *
     * @param start Scaling value to start at.
     * @param end Scaling value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setScaling(float start, float end) {
        setScalingX(start, end);
        setScalingY(start, end);
        return this;
    }

    /**
     * Add scaling animation.
     *
     * @param startX Scaling value to start at on X-axis.
     * @param startY Scaling value to start at on Y-axis.
     * @param endX Scaling value to animate towards on X-axis.
     * @param endY Scaling value to animate towards on Y-axis.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setScaling(float startX, float startY, float endX, float endY) {
        setScalingX(startX, endX);
        setScalingY(startY, endY);
        return this;
    }

    /**
     * Add scaling-to-size animation. This method takes size and calculates the
     * matching scaling that will be used internally in the component.
     *
     * @param startWidth Width to start at.
     * @param startHeight Height to start at.
     * @param endWidth Width to animate towards.
     * @param endHeight Height to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setScalingToSize(
            float startWidth, float startHeight, float endWidth, float endHeight) {
        // The sizes are turned into scaling relative to the current size. Example: current width
        // 200 and end width 300 give an end X scaling of 1.5. The current width and height must be
        // non-zero; a zero divisor gives Infinity or NaN.
        float width = mComponent.getWidth();
        float height = mComponent.getHeight();
        if (startWidth == CURRENT) {
            startWidth = width;
        }
        if (startHeight == CURRENT) {
            startHeight = height;
        }
        if (endWidth == CURRENT) {
            endWidth = width;
        }
        if (endHeight == CURRENT) {
            endHeight = height;
        }
        setScalingX(startWidth / width, endWidth / width);
        setScalingY(startHeight / height, endHeight / height);
        return this;
    }

    /**
     * Add scaling animation on X-axis.
     *
     * @param start Scaling value to start at on X-axis.
     * @param end Scaling value to animate towards on X-axis.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setScalingX(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getScalingX();
        }
        if (end == CURRENT) {
            end = mComponent.getScalingX();
        }
        if (mAnimScaleX == NOT_INITIALIZED) {
            mAnimScaleX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    // The other axis is read back on every frame, so separate X and Y scaling
                    // animations can run together without overwriting each other.
                    mComponent.setScaling(value, mComponent.getScalingY());
                }
            });
        }
        getScalingX().setRange(start, end);
        return this;
    }

    /**
     * Add scaling animation on Y-axis.
     *
     * @param start Scaling value to start at on Y-axis.
     * @param end Scaling value to animate towards on Y-axis.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setScalingY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getScalingY();
        }
        if (end == CURRENT) {
            end = mComponent.getScalingY();
        }
        if (mAnimScaleY == NOT_INITIALIZED) {
            mAnimScaleY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setScaling(mComponent.getScalingX(), value);
                }
            });
        }
        getScalingY().setRange(start, end);
        return this;
    }

    // Rotation

    /**
     * Add rotation animation.
     *
     * @param start Rotational value to start at.
     * @param end Rotational value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRotation(float start, float end) {
        return setRotationZ(start, end);
    }

    /**
     * Add rotation animation.
     *
     * @param startX Rotational value to start at on X-axis.
     * @param startY Rotational value to start at on Y-axis.
     * @param startZ Rotational value to start at on Z-axis.
     * @param endX Rotational value to animate towards on X-axis.
     * @param endY Rotational value to animate towards on Y-axis.
     * @param endZ Rotational value to animate towards on Z-axis.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRotation(
            float startX, float startY, float startZ, float endX, float endY, float endZ) {
        setRotationX(startX, endX);
        setRotationY(startY, endY);
        setRotationZ(startZ, endZ);
        return this;
    }

    /**
     * Add rotation animation on X-axis.
     *
     * @param start Rotational value to start at.
     * @param end Rotational value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRotationX(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationX();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationX();
        }
        if (mAnimRotX == NOT_INITIALIZED) {
            mAnimRotX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    // The two axes this animation does not drive are read back on every frame, so
                    // the three rotation animations can run together.
                    mComponent.setRotation(value, mComponent.getRotationY(), mComponent.getRotationZ());
                }
            });
        }
        getRotationX().setRange(start, end);
        return this;
    }

    /**
     * Add rotation animation on Y-axis.
     *
     * @param start Rotational value to start at.
     * @param end Rotational value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRotationY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationY();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationY();
        }
        if (mAnimRotY == NOT_INITIALIZED) {
            mAnimRotY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setRotation(mComponent.getRotationX(), value, mComponent.getRotationZ());
                }
            });
        }
        getRotationY().setRange(start, end);
        return this;
    }

    /**
     * Add rotation animation on Z-axis.
     *
     * @param start Rotational value to start at.
     * @param end Rotational value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRotationZ(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationZ();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationZ();
        }
        if (mAnimRotZ == NOT_INITIALIZED) {
            mAnimRotZ = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setRotation(mComponent.getRotationX(), mComponent.getRotationY(), value);
                }
            });
        }
        getRotationZ().setRange(start, end);
        return this;
    }

    // Alpha

    /**
     * Add alpha animation.
     *
     * @param start Alpha value to start at.
     * @param end Alpha value to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setAlpha(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getAlpha();
        }
        if (end == CURRENT) {
            end = mComponent.getAlpha();
        }
        if (mAnimAlpha == NOT_INITIALIZED) {
            mAnimAlpha = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float delta) {
                    mComponent.setAlpha(value);
                }
            });
        }
        getAlpha().setRange(start, end);
        return this;
    }

    // Size

    /**
     * Add width animation.
     *
     * @param start Width to start at.
     * @param end Width to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setWidth(float start, float end) {
        // Height is passed as CURRENT for both start and end, so it stays fixed at the height the
        // component has now.
        return setSize(start, CURRENT, end, CURRENT);
    }

    /**
     * Add height animation.
     *
     * @param start Height to start at.
     * @param end Height to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setHeight(float start, float end) {
        return setSize(CURRENT, start, CURRENT, end);
    }

    /**
     * Add size animation.
     *
     * @param startWidth Width to start at.
     * @param startHeight Height to start at.
     * @param endWidth Width to animate towards.
     * @param endHeight Height to animate towards.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setSize(float startWidth, float startHeight, float endWidth, float endHeight) {
        if (startWidth == CURRENT) {
            startWidth = mComponent.getWidth();
        }
        if (startHeight == CURRENT) {
            startHeight = mComponent.getHeight();
        }
        if (endWidth == CURRENT) {
            endWidth = mComponent.getWidth();
        }
        if (endHeight == CURRENT) {
            endHeight = mComponent.getHeight();
        }
        // One SizeAnimation drives both width and height. Each call replaces all four values,
        // including the dimension not being changed.
        if (mAnimSize == NOT_INITIALIZED) {
            mAnimSize = addAnimation(new SizeAnimation(mComponent));
        }
        getSize().setSize(startWidth, startHeight, endWidth, endHeight);
        return this;
    }

    /**
     * Configures this ComponentAnimation instance to animate the specified
     * component.
     *
     * @param component New component to animate.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setComponent(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Setting null component not allowed.");
        }
        // The per-property animations read mComponent on every update, so they follow a new
        // component. An existing SizeAnimation keeps the component it was built with.
        mComponent = component;
        return this;
    }

    /**
     * Retrieves the component associated with this animation.
     *
     * @return Component associated with this animation.
     */
    public Component getComponent() {
        return mComponent;
    }

    /**
     * Get X position animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getX() {
        return getAnimation(mAnimX);
    }

    /**
     * Get Y position animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getY() {
        return getAnimation(mAnimY);
    }

    /**
     * Get Z position animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getZ() {
        return getAnimation(mAnimZ);
    }

    /**
     * Get X scaling animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getScalingX() {
        return getAnimation(mAnimScaleX);
    }

    /**
     * Get Y scaling animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getScalingY() {
        return getAnimation(mAnimScaleY);
    }

    /**
     * Get X rotation animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getRotationX() {
        return getAnimation(mAnimRotX);
    }

    /**
     * Get Y rotation animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getRotationY() {
        return getAnimation(mAnimRotY);
    }

    /**
     * Get Z rotation animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getRotationZ() {
        return getAnimation(mAnimRotZ);
    }

    /**
     * Get size animation. Size contains both width and height.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public SizeAnimation getSize() {
        return (SizeAnimation)getAnimation(mAnimSize);
    }

    /**
     * Get alpha animation.
     *
     * @return Animation, throws IllegalArgumentException if it does not exist.
     */
    public Animation getAlpha() {
        return getAnimation(mAnimAlpha);
    }

    /**
     * Get animation. Is used to retrieve one of the specific animations for
     * position, rotation etc. This value is one of {@link #mAnimX},
     * {@link #mAnimSize} etc.
     *
     * @param index Index of animation to retrieve.
     * @return Animation, throws IllegalArgumentException if the index is not initialized.
     */
    @Override
    public Animation getAnimation(int index) {
        // NOT_INITIALIZED means the matching setter has not been called since creation, the last
        // clearAnimations or the property's removal.
        if (index == NOT_INITIALIZED) {
            throw new IllegalArgumentException("Specified animation does not exist.");
        }
        return mAnimations.get(index);
    }

    /**
     * Remove position animation (X, Y and Z).
     *
     * @return True if any position animation was removed, false otherwise.
     */
    public boolean removePosition() {
        // Non-short-circuit OR, so all three removals run even after one succeeds.
        return removeX() | removeY() | removeZ();
    }

    /**
     * Remove X position animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeX() {
        boolean removed = false;
        if (mAnimX != NOT_INITIALIZED && removeAnimation(mAnimX) != null) {
            mAnimX = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove Y position animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeY() {
        boolean removed = false;
        if (mAnimY != NOT_INITIALIZED && removeAnimation(mAnimY) != null) {
            mAnimY = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove Z position animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeZ() {
        boolean removed = false;
        if (mAnimZ != NOT_INITIALIZED && removeAnimation(mAnimZ) != null) {
            mAnimZ = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove scaling animation (X and Y).
     *
     * @return True if any scaling animation was removed, false otherwise.
     */
    public boolean removeScaling() {
        // Non-short-circuit OR, so both removals run.
        return removeScalingX() | removeScalingY();
    }

    /**
     * Remove X scale animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeScalingX() {
        boolean removed = false;
        if (mAnimScaleX != NOT_INITIALIZED && removeAnimation(mAnimScaleX) != null) {
            mAnimScaleX = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove Y scale animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeScalingY() {
        boolean removed = false;
        if (mAnimScaleY != NOT_INITIALIZED && removeAnimation(mAnimScaleY) != null) {
            mAnimScaleY = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove rotation animation (X, Y and Z).
     *
     * @return True if any rotation animation was removed, false otherwise.
     */
    public boolean removeRotation() {
        // Non-short-circuit OR, so all three removals run.
        return removeRotationX() | removeRotationY() | removeRotationZ();
    }

    /**
     * Remove X rotation animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeRotationX() {
        boolean removed = false;
        if (mAnimRotX != NOT_INITIALIZED && removeAnimation(mAnimRotX) != null) {
            mAnimRotX = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove Y rotation animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeRotationY() {
        boolean removed = false;
        if (mAnimRotY != NOT_INITIALIZED && removeAnimation(mAnimRotY) != null) {
            mAnimRotY = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove Z rotation animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeRotationZ() {
        boolean removed = false;
        if (mAnimRotZ != NOT_INITIALIZED && removeAnimation(mAnimRotZ) != null) {
            mAnimRotZ = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove size animation (width and height).
     *
     * @return True if any size animation was removed, false otherwise.
     */
    public boolean removeSize() {
        boolean removed = false;
        if (mAnimSize != NOT_INITIALIZED && removeAnimation(mAnimSize) != null) {
            mAnimSize = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    /**
     * Remove alpha animation.
     *
     * @return True if it was removed, false otherwise.
     */
    public boolean removeAlpha() {
        boolean removed = false;
        if (mAnimAlpha != NOT_INITIALIZED && removeAnimation(mAnimAlpha) != null) {
            mAnimAlpha = NOT_INITIALIZED;
            removed = true;
        }
        return removed;
    }

    // Behavioral functions

    /**
     * Make animation set target visible when animation starts, adding this is
     * the same as setVisible(true) before starting animation.
     *
     * @param setVisibleOnStart If true animation will set target visible on start.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setVisibleOnStart(boolean setVisibleOnStart) {
        mSetVisibleOnStart = setVisibleOnStart;
        return this;
    }

    /**
     * Make animation set target invisible when animation end, this is the same
     * as calling setVisible(false) when animation finishes.
     *
     * @param setInvisibleOnEnd If true animation will set target invisible on end.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setInvisibleOnEnd(boolean setInvisibleOnEnd) {
        mSetInvisibleOnEnd = setInvisibleOnEnd;
        return this;
    }

    /**
     * Make animation set target removed when animation ends.
     *
     * @param removeOnEnd True for component to be removed from the scene when animation finishes.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRemoveOnEnd(boolean removeOnEnd) {
        // Always resets clearing descendants to false.
        return setRemoveOnEnd(removeOnEnd, false);
    }

    /**
     * Make animation set target removed when animation ends.
     *
     * @param removeOnEnd True for component to be removed from the scene when animation finishes.
     * @param clearAllDescendants Clear all descendants when the component is removed, this is
     *            usually always desired if {@code removeOnEnd} is true so a few sub-method calls
     *            can be saved.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRemoveOnEnd(boolean removeOnEnd, boolean clearAllDescendants) {
        mRemoveOnEnd = removeOnEnd;
        mRemoveOnEndClearAll = clearAllDescendants;
        return this;
    }

    /**
     * Make animation set another component visible when animation start, adding
     * this is the same as setVisible(true) before starting animation.
     *
     * @param component Component that is changing visible state.
     * @param setVisibleOnStart If true animation will set target visible on start.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setVisibleOnStart(Component component, boolean setVisibleOnStart) {
        if (setVisibleOnStart) {
            // The list accepts duplicates. Adding the same component twice needs two false calls
            // to remove it, because remove drops one occurrence at a time.
            mSetOthersVisibleOnStart = createListLazy(mSetOthersVisibleOnStart);
            mSetOthersVisibleOnStart.add(component);
        } else if (mSetOthersVisibleOnStart != null) {
            mSetOthersVisibleOnStart.remove(component);
        }
        return this;
    }

    /**
     * Make animation set another component invisible when animation ends, this
     * is the same as calling setVisible(false) when animation finish.
     *
     * @param component Component that is changing visible state.
     * @param setInvisibleOnEnd If true animation will set target invisible on end.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setInvisibleOnEnd(Component component, boolean setInvisibleOnEnd) {
        if (setInvisibleOnEnd) {
            mSetOthersInvisibleOnEnd = createListLazy(mSetOthersInvisibleOnEnd);
            mSetOthersInvisibleOnEnd.add(component);
        } else if (mSetOthersInvisibleOnEnd != null) {
            mSetOthersInvisibleOnEnd.remove(component);
        }
        return this;
    }

    /**
     * Make another animation set target removed when animation ends. The target
     * of the animation can not be removed, for that {@link #setRemoveOnEnd(boolean)}
     * should be used.
     *
     * @param component Component to remove from scene when this animation finish.
     * @param removeOnEnd True to remove, false to not be removed or to cancel a previous removal.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRemoveOnEnd(Component component, boolean removeOnEnd) {
        // Passes false for clearing, so this also drops the component from the clear-descendants
        // list.
        return setRemoveOnEnd(component, removeOnEnd, false);
    }

    /**
     * Make another animation set target removed when animation ends. The target
     * of the animation can not be removed, for that {@link #setRemoveOnEnd(boolean)}
     * should be used.
     *
     * @param component Component to remove from scene when this animation finish.
     * @param removeOnEnd True to remove, false to not be removed or to cancel a previous removal.
     * @param clearAllDescendants Clear all descendants when the component is removed, this is
     *            usually always desired if {@code removeOnEnd} is true so a few sub-method calls
     *            can be saved.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setRemoveOnEnd(Component component, boolean removeOnEnd, boolean clearAllDescendants) {
        // The removal list and the clear-descendants list are kept separately. A component can
        // have its descendants cleared without being removed, or be removed without clearing them.
        if (removeOnEnd) {
            mRemoveOthersOnEnd = createListLazy(mRemoveOthersOnEnd);
            mRemoveOthersOnEnd.add(component);
        } else if (mRemoveOthersOnEnd != null) {
            mRemoveOthersOnEnd.remove(component);
        }

        if (clearAllDescendants) {
            mRemoveOthersOnEndClearAll = createListLazy(mRemoveOthersOnEndClearAll);
            mRemoveOthersOnEndClearAll.add(component);
        } else if (mRemoveOthersOnEndClearAll != null) {
            mRemoveOthersOnEndClearAll.remove(component);
        }

        return this;
    }

    private List<Component> createListLazy(List<Component> list) {
        // Lists are created only on first use, so an unused behaviour costs nothing and onStart
        // and onFinish skip null lists.
        return list == null ? new ArrayList<Component>(6) : list;
    }

    // Setting common properties

    @Override
    public ComponentAnimation setDuration(long duration) {
        // Overridden only to narrow the return type so chained calls keep ComponentAnimation
        // methods.
        return (ComponentAnimation)super.setDuration(duration);
    }

    @Override
    public ComponentAnimation setDelay(long delay) {
        return (ComponentAnimation)super.setDelay(delay);
    }

    @Override
    public ComponentAnimation setInterpolator(Interpolator interpolator) {
        return (ComponentAnimation)super.setInterpolator(interpolator);
    }

    /**
     * Remove all animations that have previously been configured.
     */
    @Override
    public void clearAnimations() {
        super.clearAnimations();
        // The superclass has emptied the animation list. Stale indices would point past its end or
        // at different animations, so all of them are reset. Behaviour flags, the other-component
        // lists and mAlphaOnEnd are not reset.
        mAnimX = NOT_INITIALIZED;
        mAnimY = NOT_INITIALIZED;
        mAnimZ = NOT_INITIALIZED;
        mAnimRotX = NOT_INITIALIZED;
        mAnimRotY = NOT_INITIALIZED;
        mAnimRotZ = NOT_INITIALIZED;
        mAnimScaleX = NOT_INITIALIZED;
        mAnimScaleY = NOT_INITIALIZED;
        mAnimSize = NOT_INITIALIZED;
        mAnimAlpha = NOT_INITIALIZED;
    }

    /**
     * Configures this animation to hold the same animations as the provided animation.
     * The other animation must be of the same type as this animation, otherwise a
     * ClassCastException might be thrown at an unspecified later time.
     * <p>
     * This is used to reduce the computations needed if there are animations created
     * that play the same animations but for different components.
     *
     * @param animation Animation that this animation will animate the same as.
     * @return This ComponentAnimation instance.
     */
    public ComponentAnimation setAnimateAs(ComponentAnimation animation) {
        clearAnimations();
        int nbrAnimations = animation.getNbrAnimations();
        for (int i = 0; i < nbrAnimations; i++) {
            addAnimation(animation);
        }
        return this;
    }

    // States

    /**
     * Saves current state of the component. {@link #setAnimateToSavedState()}
     * and {@link #setAnimateFromSavedState()} uses the saved state to animate
     * to/from this state on the component.
     */
    public void saveState() {
        // One instance is reused, so a reference returned earlier by getSavedState() sees the new
        // values.
        if (mSavedState == null) {
            mSavedState = new ComponentState();
        }
        mSavedState.saveFrom(mComponent);
    }

    /**
     * Retrieves the saved state of the animated component, either returns {@code null} if
     * no state has been saved or a ComponentState instance with values as saved with
     * {@link #saveState()}.
     *
     * @return Saved state of the component used for {@link #setAnimateToSavedState()} and
     *         {@link #setAnimateFromSavedState()}.
     */
    public ComponentState getSavedState() {
        return mSavedState;
    }

    /**
     * Saves the current state of the animated component with the specific name.
     *
     * @param name Name of the state to set/get.
     */
    public void saveState(String name) {
        // Each call stores a fresh instance. Saving again under the same name replaces the earlier
        // state.
        putSavedState(name, new ComponentState().saveFrom(mComponent));
    }

    /**
     * Puts a state to be saved under the specified name.
     *
     * @param name Name of the stat to save.
     * @param componentState Component state to save.
     */
    public void putSavedState(String name, ComponentState componentState) {
        if (mSavedStates == null) {
            mSavedStates = new HashMap<String, ComponentState>();
        }
        mSavedStates.put(name, componentState);
    }

    /**
     * Retrieves the saved state for the specified name, or {@code null} if no state has been
     * saved for the specified name, see {@link #saveState(String)}.
     *
     * @param name Name of state to retrieve.
     * @return Saved component state for the specified name, or {@code null} if no state exists.
     */
    public ComponentState getSavedState(String name) {
        // Null also when nothing has ever been saved under any name.
        return mSavedStates != null ? mSavedStates.get(name) : null;
    }

    /**
     * Configures this animation to animate from a saved state, the saved state will be set
     * directly to the component and will be animated to the current state.
     * Notice that it is removed with {@link #clearAnimations()}.
     * <p>
     * This is same as calling: {@code setAnimateFromState(getSavedState())}.
     *
     * @return This instance for chaining purpose.
     * @see #setAnimateFromState(ComponentState)
     */
    public ComponentAnimation setAnimateFromSavedState() {
        // saveState() must have been called first. Otherwise the state passed on is null.
        return setAnimateFromState(mSavedState);
    }

    /**
     * Configures this animation to animate to a saved state, the saved state will be set
     * as the end value of the animation.
     * <p>
     * This is same as calling: {@code setAnimateToState(getSavedState())}.
     *
     * @return This instance for chaining purpose.
     * @see #setAnimateToState(ComponentState)
     */
    public ComponentAnimation setAnimateToSavedState() {
        // saveState() must have been called first. Otherwise the end state is null.
        return setAnimateToState(mSavedState);
    }

    /**
     * Configures this animation to animate from a state, the state will be set directly to
     * the component and will be animated to the current state.
     * Notice that it is removed with {@link #clearAnimations()}.
     * <p>
     * Since state will be restored directly to the component it is recommended to not
     * save the state to the same instance since the values will be lost.
     *
     * @param state State to animate from.
     * @return This instance for chaining purpose.
     * @see #setAnimateBetweenStates(ComponentState, ComponentState)
     */
    public ComponentAnimation setAnimateFromState(ComponentState state) {
        // The current values must be captured as the end state before the start state is written
        // to the component. Otherwise the end would equal the start and nothing would animate. If
        // the state passed in is later re-saved from the component, its start values are lost.
        ComponentState end = new ComponentState();
        end.saveFrom(mComponent);

        state.restoreTo(mComponent);
        setToAnimationBetweenStates(state, end);
        return this;
    }

    /**
     * Configures this animation to animate to a specified state, the state will be set as
     * the end value of the animation.
     *
     * @param state State to animate to.
     * @return This instance for chaining purpose.
     */
    public ComponentAnimation setAnimateToState(ComponentState state) {
        ComponentState start = new ComponentState();
        start.saveFrom(mComponent);

        setToAnimationBetweenStates(start, state);
        return this;
    }

    /**
     * Configures this animation to animate between two provided states, the start state
     * will be set to the component.
     * <p>
     * Since state will be restored directly to the component it is recommended to not
     * save the states to the same instance since the values will be lost.
     *
     * @param start The start state to animate from, will directly be transfered to the
     *            component.
     * @param end The end state to animate to.
     */
    public void setAnimateBetweenStates(ComponentState start, ComponentState end) {
        // The start state is written to this animation's component, not to the component bound to
        // the state.
        start.restoreTo(mComponent);
        setToAnimationBetweenStates(start, end);
    }

    /**
     * Adds an animation only for properties whose start and end values differ and that neither
     * state excludes. Animations already configured for unchanged properties are left as they are.
     * Excluding VISIBILITY on either side leaves mAlphaOnEnd untouched.
     */
    private void setToAnimationBetweenStates(ComponentState start, ComponentState end) {
        // Position
        if (!start.isExcluded(ComponentState.POSITION) && !end.isExcluded(ComponentState.POSITION)) {
            if (!Utils.equals(start.mX, end.mX)) {
                setX(start.mX, end.mX);
            }
            if (!Utils.equals(start.mY, end.mY)) {
                setY(start.mY, end.mY);
            }
            if (!Utils.equals(start.mZ, end.mZ)) {
                setZ(start.mZ, end.mZ);
            }
        }

        // Rotation
        if (!start.isExcluded(ComponentState.ROTATION) && !end.isExcluded(ComponentState.ROTATION)) {
            if (!Utils.equals(start.mRotX, end.mRotX)) {
                setRotationX(start.mRotX, end.mRotX);
            }
            if (!Utils.equals(start.mRotY, end.mRotY)) {
                setRotationY(start.mRotY, end.mRotY);
            }
            if (!Utils.equals(start.mRotZ, end.mRotZ)) {
                setRotationZ(start.mRotZ, end.mRotZ);
            }
        }

        // Scaling
        if (!start.isExcluded(ComponentState.SCALING) && !end.isExcluded(ComponentState.SCALING)) {
            if (!Utils.equals(start.mScaleX, end.mScaleX)) {
                setScalingX(start.mScaleX, end.mScaleX);
            }
            if (!Utils.equals(start.mScaleY, end.mScaleY)) {
                setScalingY(start.mScaleY, end.mScaleY);
            }
        }

        // Size
        if (!start.isExcluded(ComponentState.SIZE) && !end.isExcluded(ComponentState.SIZE)) {
            if (!Utils.equals(start.mWidth, end.mWidth) || !Utils.equals(start.mHeight, end.mHeight)) {
                setSize(start.mWidth, start.mHeight, end.mWidth, end.mHeight);
            }
        }

        // Visibility (and special case alpha)
        if (!start.isExcluded(ComponentState.VISIBILITY) && !end.isExcluded(ComponentState.VISIBILITY)) {
            // A state that goes from visible to hidden becomes a fade. Alpha runs from the start
            // alpha down to 0 while the component stays visible, and the component is hidden at
            // the end. The start alpha is kept in mAlphaOnEnd and put back in onFinish. Without
            // that, the component would still be at alpha 0 the next time it is shown. Example:
            // start visible with alpha 0.8 and end hidden. Alpha runs 0.8 to 0, then onFinish sets
            // alpha back to 0.8 and hides the component.
            if (start.mSetToVisible && !end.mSetToVisible) {
                mAlphaOnEnd = start.mAlpha;
                setAlpha(mAlphaOnEnd, 0f);
                setVisibleOnStart(true);
                setInvisibleOnEnd(true);
            } else {
                mAlphaOnEnd = -1;
                // Any case other than visible-to-hidden cancels a pending alpha restore.
                // Hidden-to-visible fades in from 0 to the end alpha and shows the component on
                // start.
                if (!start.mSetToVisible && end.mSetToVisible) {
                    setAlpha(0f, end.mAlpha);
                    setVisibleOnStart(true);
                }
            }
        }

        // Alpha
        if (!start.isExcluded(ComponentState.ALPHA) && !end.isExcluded(ComponentState.ALPHA)) {
            // This block runs after the visibility block on purpose. When the alpha values differ,
            // it replaces the alpha range set above and cancels the alpha restore. The
            // visible-on-start and invisible-on-end flags set above stay in place. Swapping the
            // two blocks would let the fade overwrite an explicit alpha change.
            if (!Utils.equals(start.mAlpha, end.mAlpha)) {
                setAlpha(start.mAlpha, end.mAlpha);
                mAlphaOnEnd = -1;
            }
        }
    }

    @Override
    public void onStart() {
        if (mSetVisibleOnStart) {
            mComponent.setVisible(true);
        }
        if (mSetOthersVisibleOnStart != null) {
            // Other components are made visible on start, in the order they were added.
            for (int i = 0; i < mSetOthersVisibleOnStart.size(); i++) {
                mSetOthersVisibleOnStart.get(i).setVisible(true);
            }
        }
    }

    @Override
    public void onFinish() {
        // Alpha is restored before the component is hidden, so it keeps its alpha for the next
        // time it is shown. A negative mAlphaOnEnd means no restore is pending.
        if (mAlphaOnEnd >= 0) {
            mComponent.setAlpha(mAlphaOnEnd);
        }
        if (mSetInvisibleOnEnd) {
            mComponent.setVisible(false);
        }
        if (mSetOthersInvisibleOnEnd != null) {
            for (int i = 0; i < mSetOthersInvisibleOnEnd.size(); i++) {
                mSetOthersInvisibleOnEnd.get(i).setVisible(false);
            }
        }
        // The component is removed from the scene first, then its descendants are cleared if
        // requested. The two flags act independently.
        if (mRemoveOnEnd) {
            mComponent.removeFromScene();
        }
        if (mRemoveOnEndClearAll) {
            mComponent.clearAllDescendants();
        }
        if (mRemoveOthersOnEnd != null) {
            for (int i = 0; i < mRemoveOthersOnEnd.size(); i++) {
                mRemoveOthersOnEnd.get(i).removeFromScene();
            }
        }
        if (mRemoveOthersOnEndClearAll != null) {
            for (int i = 0; i < mRemoveOthersOnEndClearAll.size(); i++) {
                mRemoveOthersOnEndClearAll.get(i).clearAllDescendants();
            }
        }
    }

    @Override
    public void onUpdate(float value, float delta) {
        // Runs on every frame, so the component must belong to a scene for as long as the
        // animation runs.
        mComponent.getScene().invalidate();
    }

    // Component states

    public static class ComponentState {
        /**
         * Each flag is a distinct power of two, so flags combine with OR into one mask.
         */
        public static final int POSITION = 1;
        public static final int ROTATION = 2;
        public static final int SCALING = 4;
        public static final int SIZE = 8;
        public static final int ALPHA = 16;
        public static final int VISIBILITY = 32;

        protected Component mComponent;

        protected float mX;

        protected float mY;

        protected float mZ;

        protected float mRotX;

        protected float mRotY;

        protected float mRotZ;

        protected float mScaleX;

        protected float mScaleY;

        protected float mWidth;

        protected float mHeight;

        protected float mAlpha;

        protected boolean mSetToVisible;

        protected int mExclude;

        /**
         * The state has no bound component, so save(), restore() and findComponentStateFor cannot
         * use it.
         */
        public ComponentState() {
            // Create ComponentState instance without component assigned, you must call
            // saveFrom(Component) method yourself.
        }

        public ComponentState(Component component) {
            mComponent = component;
        }

        public Component getComponent() {
            return mComponent;
        }

        /**
         * Requires a component passed to the constructor; the no-argument constructor leaves none
         * to save from.
         */
        public ComponentState save() {
            return saveFrom(mComponent);
        }

        /**
         * Exclude specified transformations.
         *
         * @param transformations One or combinations of {@link #POSITION}, {@link #ROTATION},
         *            {@link #SCALING}, {@link #SIZE}, {@link #ALPHA} and {@link #VISIBILITY}.
         */
        public void exclude(int transformations) {
            // Exclusions accumulate. No method here clears a bit once it is set.
            mExclude |= transformations;
        }

        /**
         * Checks if specified transformation is excluded, see {@link #exclude(int)}.
         *
         * @param transformation One of {@link #POSITION}, {@link #ROTATION},
         *            {@link #SCALING}, {@link #SIZE}, {@link #ALPHA} and {@link #VISIBILITY}.
         * @return True is it is excluded, false otherwise.
         */
        boolean isExcluded(int transformation) {
            return (mExclude & transformation) != 0;
        }

        /**
         * Checks if specified transformation is included, see {@link #exclude(int)}.
         *
         * @param transformation One of {@link #POSITION}, {@link #ROTATION},
         *            {@link #SCALING}, {@link #SIZE}, {@link #ALPHA} and {@link #VISIBILITY}.
         * @return True is it is included, false otherwise.
         */
        boolean isIncluded(int transformation) {
            return (mExclude & transformation) == 0;
        }

        /**
         * Requires a component passed to the constructor, as for save().
         */
        public ComponentState restore() {
            return restoreTo(mComponent);
        }

        /**
         * Every property is recorded whatever is excluded. Exclusions apply only when restoring
         * and comparing. The bound component is not changed by this call.
         */
        public ComponentState saveFrom(Component from) {
            // Position
            mX = from.getX();
            mY = from.getY();
            mZ = from.getZ();

            // Rotation
            mRotX = from.getRotationX();
            mRotY = from.getRotationY();
            mRotZ = from.getRotationZ();

            // Scaling
            mScaleX = from.getScalingX();
            mScaleY = from.getScalingY();

            // Size
            mWidth = from.getWidth(Component.EDGE_OWN);
            mHeight = from.getHeight(Component.EDGE_OWN);

            // Alpha
            mAlpha = from.getAlpha();

            // Visibility
            mSetToVisible = from.isSetToVisible();

            return this;
        }

        /**
         * Writes every group that is not excluded. With no exclusions, the target gets every
         * recorded property, including visibility.
         */
        public ComponentState restoreTo(Component to) {
            if (!isExcluded(ComponentState.POSITION)) {
                to.setPosition(mX, mY, mZ);
            }
            if (!isExcluded(ComponentState.ROTATION)) {
                to.setRotation(mRotX, mRotY, mRotZ);
            }
            if (!isExcluded(ComponentState.SCALING)) {
                to.setScaling(mScaleX, mScaleY);
            }
            if (!isExcluded(ComponentState.SIZE)) {
                to.setSize(mWidth, mHeight);
            }
            if (!isExcluded(ComponentState.ALPHA)) {
                to.setAlpha(mAlpha);
            }
            if (!isExcluded(ComponentState.VISIBILITY)) {
                to.setVisible(mSetToVisible);
            }
            return this;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public float getZ() {
            return mZ;
        }

        public float getRotX() {
            return mRotX;
        }

        public float getRotY() {
            return mRotY;
        }

        public float getRotZ() {
            return mRotZ;
        }

        public float getScaleX() {
            return mScaleX;
        }

        public float getScaleY() {
            return mScaleY;
        }

        public float getWidth() {
            return mWidth;
        }

        public float getHeight() {
            return mHeight;
        }

        public float getAlpha() {
            return mAlpha;
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            // Compares only the recorded values. The bound component and the exclusion mask are
            // ignored, so states of different components can be equal.
            if (o instanceof ComponentState) {
                ComponentState other = (ComponentState)o;
                equal = mX == other.mX &&
                        mY == other.mY &&
                        mZ == other.mZ &&
                        mRotX == other.mRotX &&
                        mRotY == other.mRotY &&
                        mRotZ == other.mRotZ &&
                        mScaleX == other.mScaleX &&
                        mScaleY == other.mScaleY &&
                        mWidth == other.mWidth &&
                        mHeight == other.mHeight &&
                        mAlpha == other.mAlpha &&
                        mSetToVisible == other.mSetToVisible;
            }
            return equal;
        }

        @Override
        public int hashCode() {
            // A constant hash stays consistent with equals whatever fields equals compares. All
            // states share one hash bucket.
            return 42;
        }

        @Override
        public String toString() {
            String instanceName = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
            if (mComponent != null) {
                instanceName += " (" + mComponent.toShortString() + ")";
            }
            return instanceName;
        }
    }

    // Util methods

    /**
     * Creates a state for a specified component without the component being
     * included in any animation. After the create call the only active reference
     * to the ComponentState instance is the one returned from the method.
     *
     * @param component Component to create state for.
     * @return Component state for the specified component.
     */
    public static ComponentState createComponentState(Component component) {
        // The state is bound to the component. findComponentStateFor and
        // createAnimationBetweenStates depend on this binding.
        return new ComponentState(component).save();
    }

    /**
     * Creates states for every component in a component view recursively.
     *
     * @param root Root component to create state for.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStates(Component root) {
        return createComponentStates(root, true, true, true);
    }

    /**
     * Creates states for every component in a component view recursively.
     *
     * @param root Root component to create state for.
     * @param includeSelf True to include the root component.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStates(Component root, boolean includeSelf) {
        return createComponentStates(root, includeSelf, true, true);
    }

    /**
     * Creates states for every component in a component view recursively.
     *
     * @param root Root component to create state for.
     * @param includeSelf True to include the root component.
     * @param includeChildren True to include children.
     * @param includeDescendants True to include descendants.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStates(Component root, boolean includeSelf,
            boolean includeChildren, boolean includeDescendants) {
        return createComponentStatesRecursive(
                root, includeSelf, includeChildren, includeDescendants, 0, null);
    }

    /**
     * Creates states for every component in a component view recursively including
     * the specified transformations.
     *
     * @param root Root component to create state for.
     * @param includeTransformations One or combinations of {@link ComponentState#POSITION},
     *            {@link ComponentState#ROTATION}, {@link ComponentState#SCALING},
     *            {@link ComponentState#SIZE}, {@link ComponentState#ALPHA} and
     *            {@link ComponentState#VISIBILITY}.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStatesInclusive(Component root, int includeTransformations) {
        // Turns an include mask into an exclude mask. Example: including POSITION (1) excludes
        // every other bit, so only position is restored.
        return createComponentStatesExclusive(root, ~includeTransformations);
    }

    /**
     * Creates states for every component in a component view recursively including
     * the specified transformations.
     *
     * @param root Root component to create state for.
     * @param includeSelf True to include the root component.
     * @param includeTransformations One or combinations of {@link ComponentState#POSITION},
     *            {@link ComponentState#ROTATION}, {@link ComponentState#SCALING},
     *            {@link ComponentState#SIZE}, {@link ComponentState#ALPHA} and
     *            {@link ComponentState#VISIBILITY}.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStatesInclusive(Component root, boolean includeSelf,
            int includeTransformations) {
        return createComponentStatesExclusive(root, includeSelf, ~includeTransformations);
    }

    /**
     * Creates states for every component in a component view recursively including
     * the specified transformations.
     *
     * @param root Root component to create state for.
     * @param includeSelf True to include the root component.
     * @param includeChildren True to include children.
     * @param includeDescendants True to include descendants.
     * @param includeTransformations One or combinations of {@link ComponentState#POSITION},
     *            {@link ComponentState#ROTATION}, {@link ComponentState#SCALING},
     *            {@link ComponentState#SIZE}, {@link ComponentState#ALPHA} and
     *            {@link ComponentState#VISIBILITY}.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStatesInclusive(
            Component root, boolean includeSelf, boolean includeChildren,
            boolean includeDescendants, int includeTransformations) {
        return createComponentStatesExclusive(
                root, includeSelf, includeChildren, includeDescendants, ~includeTransformations);
    }

    /**
     * Creates states for every component in a component view recursively excluding
     * the specified transformations.
     *
     * @param root Root component to create state for.
     * @param excludeTransformations One or combinations of {@link ComponentState#POSITION},
     *            {@link ComponentState#ROTATION}, {@link ComponentState#SCALING},
     *            {@link ComponentState#SIZE}, {@link ComponentState#ALPHA} and
     *            {@link ComponentState#VISIBILITY}.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStatesExclusive(Component root, int excludeTransformations) {
        return createComponentStatesExclusive(root, true, true, true, excludeTransformations);
    }

    /**
     * Creates states for every component in a component view recursively excluding
     * the specified transformations.
     *
     * @param root Root component to create state for.
     * @param includeSelf True to include the root component.
     * @param excludeTransformations One or combinations of {@link ComponentState#POSITION},
     *            {@link ComponentState#ROTATION}, {@link ComponentState#SCALING},
     *            {@link ComponentState#SIZE}, {@link ComponentState#ALPHA} and
     *            {@link ComponentState#VISIBILITY}.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStatesExclusive(Component root, boolean includeSelf,
            int excludeTransformations) {
        return createComponentStatesExclusive(
                root, includeSelf, true, true, excludeTransformations);
    }

    /**
     * Creates states for every component in a component view recursively excluding
     * the specified transformations.
     *
     * @param root Root component to create state for.
     * @param includeSelf True to include the root component.
     * @param includeChildren True to include children.
     * @param includeDescendants True to include descendants.
     * @param excludeTransformations One or combinations of {@link ComponentState#POSITION},
     *            {@link ComponentState#ROTATION}, {@link ComponentState#SCALING},
     *            {@link ComponentState#SIZE}, {@link ComponentState#ALPHA} and
     *            {@link ComponentState#VISIBILITY}.
     * @return List of component states representing the component view.
     */
    public static List<ComponentState> createComponentStatesExclusive(
            Component root, boolean includeSelf, boolean includeChildren,
            boolean includeDescendants, int excludeTransformations) {
        return createComponentStatesRecursive(root, includeSelf, includeChildren,
                includeDescendants, excludeTransformations, null);
    }

    /**
     * Walks the tree depth first in pre-order and appends into one shared list. Two trees of the
     * same shape therefore yield lists whose entries line up by index.
     */
    private static List<ComponentState> createComponentStatesRecursive(
            Component current, boolean includeSelf, boolean includeChildren, boolean includeDescendants,
            int excludeTransformations, List<ComponentState> result) {
        if (result == null) {
            result = new ArrayList<ComponentState>();
        }

        if (includeSelf) {
            ComponentState componentState = createComponentState(current);
            // A mask of 0 excludes nothing.
            if (excludeTransformations != 0) {
                componentState.exclude(excludeTransformations);
            }
            result.add(componentState);
        }

        if (includeChildren) {
            int nbrChildren = current.getNbrChildren();
            for (int i = 0; i < nbrChildren; i++) {
                // A child is always recorded itself. It records its own children only when
                // includeDescendants is true. Below that level every component records its
                // children. Example: includeSelf false, includeChildren true and
                // includeDescendants false gives only the root's direct children.
                createComponentStatesRecursive(current.getChild(i), true, includeDescendants,
                        true, excludeTransformations, result);
            }
        }

        return result;
    }

    /**
     * Retrieves the state for the specified component in the specified list. It is a
     * simple iteration through the list and comparing components until one is found,
     * {@code null} is returned if no state is found.
     *
     * @param component Component that state is searched for.
     * @param states ComponentState instances to search in.
     * @return State for the specified component, or {@code null} if no state exists
     *         for that component in the provided list.
     */
    public static ComponentState findComponentStateFor(Component component, List<ComponentState> states) {
        int nbrComponentStates = states != null ? states.size() : 0;
        for (int i = 0; i < nbrComponentStates; i++) {
            // Compared by identity. States made with the no-argument constructor are bound to no
            // component and never match.
            if (states.get(i).mComponent == component) {
                return states.get(i);
            }
        }
        return null;
    }

    /**
     * Creates an animation from the first provided list of states to the second list of states.
     * States is defined by {@linkplain #createComponentStates(Component)} which creates a
     * matching list of states for a component view.
     *
     * @param start Component states defining the start states.
     * @param end Component states defining the end states.
     * @return Animation that contains all the component states that needs to be animated in order
     *         to animate from start state to end state.
     */
    public static AnimationSet createAnimationBetweenStates(List<ComponentState> start, List<ComponentState> end) {
        return createAnimationBetweenStates(start, end, 0, 0);
    }

    /**
     * Creates an animation from the first provided list of states to the second list of states.
     * States is defined by {@linkplain #createComponentStates(Component)} which creates a
     * matching list of states for a component view.
     *
     * @param start Component states defining the start states.
     * @param end Component states defining the end states.
     * @param duration Duration to set on all animations.
     * @return Animation that contains all the component states that needs to be animated in order
     *         to animate from start state to end state.
     */
    public static AnimationSet createAnimationBetweenStates(List<ComponentState> start, List<ComponentState> end,
            long duration) {
        return createAnimationBetweenStates(start, end, duration, 0);
    }

    /**
     * Creates an animation from the first provided list of states to the second list of states.
     * States is defined by {@linkplain #createComponentStates(Component)} which creates a
     * matching list of states for a component view.
     *
     * @param start Component states defining the start states.
     * @param end Component states defining the end states.
     * @param duration Duration to set on all animations.
     * @param delay Delay to set on all animations.
     * @return Animation that contains all the component states that needs to be animated in order
     *         to animate from start state to end state.
     */
    public static AnimationSet createAnimationBetweenStates(List<ComponentState> start, List<ComponentState> end,
            long duration, long delay) {
        AnimationSet anim = new AnimationSet();
        int nbrStates = start.size();
        // Start and end states are paired by index, not by component. Both lists must come from
        // trees of the same shape, and end must hold at least as many entries as start.
        for (int i = 0; i < nbrStates; i++) {
            // Pairs whose recorded values are all equal are skipped, so the returned set holds
            // only components that actually change.
            if (!start.get(i).equals(end.get(i))) {
                anim.addAnimation(
                        createAnimationBetweenStates(start.get(i), end.get(i), duration, delay));
            }
        }
        return anim;
    }

    /**
     * Creates an animation between two component states of the same component.
     *
     * @param start Component state defining start state.
     * @param end Component state defining end state.
     * @return Component animation based on the component state of the specified states.
     */
    public static ComponentAnimation createAnimationBetweenStates(ComponentState start, ComponentState end) {
        return createAnimationBetweenStates(start, end, 0, 0);
    }

    /**
     * Creates an animation between two component states of the same component.
     *
     * @param start Component state defining start state.
     * @param end Component state defining end state.
     * @param duration Duration in milliseconds.
     * @return Component animation based on the component state of the specified states.
     */
    public static ComponentAnimation createAnimationBetweenStates(ComponentState start, ComponentState end,
            long duration) {
        return createAnimationBetweenStates(start, end, duration, 0);
    }

    /**
     * Creates an animation between two component states of the same component.
     *
     * @param start Component state defining start state.
     * @param end Component state defining end state.
     * @param duration Duration in milliseconds.
     * @param delay Delay in milliseconds.
     * @return Component animation based on the component state of the specified states.
     */
    public static ComponentAnimation createAnimationBetweenStates(ComponentState start, ComponentState end,
            long duration, long delay) {
        // The start state must be bound to a component. A state with none makes setComponent throw
        // IllegalArgumentException. The end state's component is not used.
        ComponentAnimation anim = new ComponentAnimation(start.getComponent(), duration, delay);
        anim.setAnimateBetweenStates(start, end);
        return anim;
    }

    /**
     * Size animation is a special case of the normal {@link Animation} class
     * where two values are animated at the same time. This is to reduce the
     * number of possible animations when creating animations in a
     * ComponentAnimation.
     */
    public static class SizeAnimation extends Animation {
        /**
         * Holds its own component reference and does not follow ComponentAnimation.setComponent.
         */
        private final Component mComponent;

        private float mStartWidth;

        private float mStartHeight;

        private float mEndWidth;

        private float mEndHeight;

        public SizeAnimation(Component component) {
            mComponent = component;
        }

        /**
         * Only stores the values. Each call replaces all four.
         */
        public void setSize(float startWidth, float startHeight, float endWidth, float endHeight) {
            mStartWidth = startWidth;
            mStartHeight = startHeight;
            mEndWidth = endWidth;
            mEndHeight = endHeight;
        }

        public float getStartWidth() {
            return mStartWidth;
        }

        public float getStartHeight() {
            return mStartHeight;
        }

        public float getEndWidth() {
            return mEndWidth;
        }

        public float getEndHeight() {
            return mEndHeight;
        }

        @Override
        public void onUpdate(float value, float delta) {
            // Width and height are driven by the same value, so they change in step.
            float width = interpolate(mStartWidth, mEndWidth, value);
            float height = interpolate(mStartHeight, mEndHeight, value);
            mComponent.setSize(width, height);
        }
    }

    public interface Listener extends Animation.Listener {
        public class Adapter implements Listener {
            public void onStart(ComponentAnimation animation) {
            }

            public void onFinish(ComponentAnimation animation) {
            }

            /**
             * The bridge casts the animation. Registering this adapter on anything other than a
             * ComponentAnimation throws ClassCastException. Subclasses override the typed methods
             * instead.
             */
            @Override
            public final void onStart(Animation animation) {
                onStart((ComponentAnimation)animation);
            }

            @Override
            public final void onFinish(Animation animation) {
                onFinish((ComponentAnimation)animation);
            }
        }
    }
}
