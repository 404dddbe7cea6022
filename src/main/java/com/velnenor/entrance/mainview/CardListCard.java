/*
 * Holds a list entry's content child, its position in the list, and its spacing above and below,
 * where extra spacing can be animated by springs. A list owner sets the position and reads height
 * and spacing to stack cards. Adding spring-controlled spacing raises a spring's target and, if
 * that spring was at rest, schedules a per-frame task on the scene that recomputes the current
 * spacing and notifies the layout listener. Removal from the scene unschedules both tasks, and
 * static helpers search a component tree for the drawn item of a given type nearest a screen Y.
 */
package com.velnenor.entrance.mainview;

import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.SpringDynamics;

/**
 * A card element that is part of a CardList.
 */
public class CardListCard extends Component {

    public static final float DEFAULT_LIST_SPACING_ABOVE = 0;
    protected static final int GRID = EntranceUiUtils.GRID;
    public static final float DEFAULT_LIST_SPACING_BELOW = GRID * 3;

    protected float mListPosition;

    protected Object mData;

    protected float mListSpacingAbove;
    protected float mListSpacingBelow;
    protected float mScrollPosition;

    protected Component mContent;

    /** Current extra spacing above this item, a spring target */
    protected SpringDynamics mListSpacingAboveSpring;
    /** Current extra spacing below this item, a spring target */
    protected SpringDynamics mListSpacingBelowSpring;
    /** Current spacing above this item, including the animated spring offset */
    protected float mCurrentListSpacingAbove;
    /** Current spacing below this item, including the animated spring offset */
    protected float mCurrentListSpacingBelow;

    /** Task for animating the extra spacing */
    protected DynamicsTask<SpringDynamics> mSpringAboveTask;
    /** Task for animating the extra spacing */
    protected DynamicsTask<SpringDynamics> mSpringBelowTask;
    private final LayoutChangeListener mLayoutChangeListener;

    /**
     * Constructor
     * @param scene the scene the card belongs to
     * @param layoutChangeListener notified when the animated spacing changes, may be null
     */
    public CardListCard(Scene scene, LayoutChangeListener layoutChangeListener) {
        super(scene);
        // Pivot at the horizontal center and top edge; the content child below uses the same pivot
        // so both scale and place from the top.
        setPivotPoint(0.5f, 0.0f);

        mContent = new Component(scene);
        mContent.setPivotPoint(0.5f, 0.0f);
        addChild(mContent);

        setCullingEnabled(true);

        // Setting the spacings here also sets the current values, so a card that never animates
        // reports its base spacing.
        setListSpacingAbove(DEFAULT_LIST_SPACING_ABOVE);
        setListSpacingBelow(DEFAULT_LIST_SPACING_BELOW);

        mListSpacingAboveSpring = new SpringDynamics();
        // A damping ratio of 1 is critical damping, so the animated spacing settles without
        // overshooting.
        mListSpacingAboveSpring.setDampingRatio(1);
        mListSpacingAboveSpring.setStiffness(150);
        mListSpacingBelowSpring = new SpringDynamics();
        mListSpacingBelowSpring.setDampingRatio(1);
        mListSpacingBelowSpring.setStiffness(150);

        mSpringAboveTask = new DynamicsTask<SpringDynamics>(mListSpacingAboveSpring) {
            @Override
            public void onUpdate(SpringDynamics spring, float dt,
                    float frameFrac) {
                synchronized (mListSpacingAboveSpring) {

                    // The current spacing is the base plus how far the spring value still lags its
                    // target; with base 0 and a resting spring whose target is raised by 40, this
                    // gives 40 at first and shrinks toward 0 as the value reaches the target.
                    mCurrentListSpacingAbove = mListSpacingAbove + spring.getTarget() - spring.getValue();
                    if (mLayoutChangeListener != null) {
                        mLayoutChangeListener.onComponentSizeChanged(CardListCard.this);
                    }
                }
            }
        };

        mSpringBelowTask = new DynamicsTask<SpringDynamics>(mListSpacingBelowSpring) {
            @Override
            public void onUpdate(SpringDynamics spring, float dt,
                    float frameFrac) {
                synchronized (mListSpacingBelowSpring) {
                    mCurrentListSpacingBelow = mListSpacingBelow + spring.getTarget() - spring.getValue();
                    if (mLayoutChangeListener != null) {
                        mLayoutChangeListener.onComponentSizeChanged(CardListCard.this);
                    }
                }
            }
        };

        // Assigned after the tasks are built; the tasks read this field only when they run, which
        // is after construction once spacing has been added.
        mLayoutChangeListener = layoutChangeListener;
    }

    @Override
    protected void onLayout(float width, float height) {
        mContent.setWidth(width);
        setWidth(width);
    }

    /**
     * Content getter
     */
    public Component getContent() {
        return mContent;
    }

    public void setListPosition(float pos) {
        mListPosition = pos;
    }

    public float getListPosition() {
        return mListPosition;
    }

    /**
     * Resets both base and current spacing, so any animated offset is dropped until the next
     * spring update.
     */
    public void setListSpacingAbove(float spacing) {
        mListSpacingAbove = spacing;
        mCurrentListSpacingAbove = spacing;
    }

    public float getListSpacingAbove() {
        return mCurrentListSpacingAbove;
    }

    public void setListSpacingBelow(float spacing) {
        mListSpacingBelow = spacing;
        mCurrentListSpacingBelow = spacing;
    }

    public float getListSpacingBelow() {
        return mListSpacingBelow;
    }

    public void addSpringControlledAboveSpacing(float toAdd) {
        synchronized (mListSpacingAboveSpring) {
            // Checked before the target changes: the task is scheduled only when the spring starts
            // from rest, so calls made while it is moving just extend its target instead of adding
            // the task again.
            boolean isAtRest = mListSpacingAboveSpring.isAtRest();
            mListSpacingAboveSpring.setTarget(mListSpacingAboveSpring.getTarget() + toAdd);
            if (isAtRest) {
                getScene().addTask(mSpringAboveTask);
            }
        }
    }

    public void addSpringControlledBelowSpacing(float toAdd) {
        synchronized (mListSpacingBelowSpring) {
            boolean isAtRest = mListSpacingBelowSpring.isAtRest();
            mListSpacingBelowSpring.setTarget(mListSpacingBelowSpring.getTarget() + toAdd);
            if (isAtRest) {
                getScene().addTask(mSpringBelowTask);
            }
        }
    }

    public void setData(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /**
     * The card itself is the default focus item; the helpers below search a component subtree
     * instead.
     */
    public Component getItemInFocus(float screenY) {
        return this;
    }

    protected Component findItemInFocus(float screenY, Class<?> type) {
        return findItemInFocusRecursive(screenY, type, this, null, Float.POSITIVE_INFINITY);
    }

    protected static Component findItemInFocus(float screenY, Class<?> type, Component root) {
        return findItemInFocusRecursive(screenY, type, root, null, Float.POSITIVE_INFINITY);
    }

    /**
     * Depth-first over drawn children only: children of the given type are scored and not
     * descended into, others are searched with the best so far passed along. Items starting above
     * screenY have their distance multiplied by four, so with screenY 100 a top at 90 scores 40
     * and loses to a top at 120 scoring 20.
     */
    protected static Component findItemInFocusRecursive(float screenY, Class<?> type, Component root, Component currentItemInFocus, float currentItemInFocusDist) {
        int nbrChildren = root.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = root.getChild(i);
            if (child.isDrawn()) {
                if (type.isInstance(child)) {
                    float dist = child.getDrawnTop() - screenY;
                    if (dist < 0) {
                        dist = -dist * 4;
                    }
                    if (dist < currentItemInFocusDist) {
                        currentItemInFocus = child;
                        currentItemInFocusDist = dist;
                    }
                } else {
                    Component found = findItemInFocusRecursive(screenY, type, child, currentItemInFocus, currentItemInFocusDist);
                    // A different result means the subtree held a closer item; since the recursion
                    // returns only the component, its score is recomputed here with the same
                    // four-times weighting.
                    if (found != currentItemInFocus) {
                        currentItemInFocus = found;
                        currentItemInFocusDist = found.getDrawnTop() - screenY;
                        if (currentItemInFocusDist < 0) {
                            currentItemInFocusDist = -currentItemInFocusDist * 4;
                        }
                    }
                }
            }
        }
        return currentItemInFocus;
    }

    public void onUpdate(float scrollPosition) {
        mScrollPosition = scrollPosition;
    }

    /**
     * Unschedules both spring tasks so they stop updating once the card has left the scene.
     */
    @Override
    protected void onRemovedFromScene(Scene scene) {
        scene.removeTask(mSpringAboveTask);
        scene.removeTask(mSpringBelowTask);
    }

    protected LayoutChangeListener getLayoutChangeListener() {
        return mLayoutChangeListener;
    }
}
