/*
 * Base for pages held in a view stack, tracking whether the page is visible now and whether it has
 * ever been shown.
 */
package com.velnenor.entrance.view;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchComponent;

public abstract class PageComponent extends TouchComponent implements ViewStackView {

    protected ViewStack mViewStack;
    protected boolean mHasBeenShown;
    protected boolean mShown;

    public PageComponent(Scene scene) {
        super(scene);
    }

    /**
     * Set the view stack
     *
     * @param viewStack the view stack to use
     */
    public void setViewStack(final ViewStack viewStack) {
        mViewStack = viewStack;
    }

    /**
     * Gets the view stack to use
     *
     * @return the view stack to use
     */
    public ViewStack getViewStack() {
        return mViewStack;
    }

    public boolean hasBeenShown() {
        return mHasBeenShown;
    }

    public boolean isShown() {
        return mShown;
    }

    /**
     * mHasBeenShown is never cleared afterwards, so it keeps recording that the page was shown
     * earlier, while hidePage clears only mShown.
     */
    protected void showPage(ViewChange viewChange, ViewStackView fromView) {
        mHasBeenShown = true;
        mShown = true;
    }

    protected void hidePage(ViewChange viewChange, ViewStackView fromView) {
        mShown = false;
    }

    /**
     * Returns false for any stack unless a subclass overrides it.
     */
    @Override
    public boolean onBack(ViewStack stack) {
        return false;
    }

    @Override
    public void onViewChange(ViewStack stack, ViewChange state, ViewStackView referenceView) {
    }
}
