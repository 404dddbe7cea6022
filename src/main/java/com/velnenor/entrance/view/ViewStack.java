/*
 * Keeps a stack of views inside one container component and drives the transitions between them.
 * push records the previous top view, adds the new view to the container and runs the show and
 * hide hooks; pop hides the top view and shows the one beneath it. Each change resets a shared
 * ViewChangeReadyCallback. Views may call notReady during their hooks and ready later, and once
 * the count is full the listeners run. The internal listener removes the popped component, hides
 * the background past its page limit and hides the page just beyond the visible count. Empty hook
 * methods let subclasses react to push, pop, exit and finished changes.
 */
package com.velnenor.entrance.view;

import com.velnenor.entrance.view.ViewStackView.ViewChange;
import com.velnenor.entrance.view.ViewStackView.ViewChangeCallback;
import com.velnenor.entrance.view.ViewStackView.ViewChangeFinishedListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Fill;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ViewStack {

    protected final Component mViewContainer;
    protected Stack<ViewStackView> mStack;
    protected Component mBackground;
    /**
     * A negative value means the background is shown at any depth.
     */
    protected int mBackgroundMaxPageCount;
    /**
     * The number of topmost views left visible once a change finishes; 2 by default.
     */
    protected int mVisiblePageCount;
    /**
     * The view popped by the current change; it is removed from the container when that change
     * finishes.
     */
    protected Component mComponentToRemove;
    protected ViewChangeFinishedListener mViewChangeFinishedListener;
    protected ViewChangeReadyCallback mViewChangeCallback;

    public ViewStack(Component viewContainer) {
        mViewContainer = viewContainer;
        mStack = new Stack<ViewStackView>();
        // Expects two ready signals per change. The counter starts full, so a change with no
        // notReady calls is ready at once.
        mViewChangeCallback = new ViewChangeReadyCallback(2);
        mBackgroundMaxPageCount = -1;
        mVisiblePageCount = 2;

        mViewChangeFinishedListener = new ViewChangeFinishedListener() {
            public void onViewChangeFinished() {
                // Set only by a pop that leaves a view below, so the end of a push removes nothing
                // here.
                if (mComponentToRemove != null) {
                    mViewContainer.removeChild(mComponentToRemove);
                    mComponentToRemove = null;
                }

                if (mBackground != null && !shouldBackgroundBeVisible()) {
                    mBackground.setVisible(false);
                }

                // With the default count of 2, this hides the third view from the top (index 2)
                // and leaves the top two visible.
                Component backgroundPage = peekFromStack(mVisiblePageCount);
                if (backgroundPage != null)
                    backgroundPage.setVisible(false);

                ViewStack.this.onViewChangeFinished();
            }
        };
    }

    public void setBackgroundColor(int backgroundColor) {
        // An existing Fill is recolored in place instead of being replaced.
        if (mBackground instanceof Fill) {
            ((Fill) mBackground).setColor(backgroundColor);
        } else {
            setBackground(new Fill(mViewContainer.getScene(), backgroundColor));
        }
    }

    public void setBackground(Component background) {
        if (mBackground != null) {
            mBackground.removeFromScene();
        }
        // Inserted as the container's first child, ahead of every stacked view, after the old
        // background has been removed from the scene.
        mViewContainer.addChildFirst(background);
        mBackground = background;
    }

    public Component getBackground() {
        return mBackground;
    }

    /**
     * Set backgroundMaxPageCount to a value >= 0 if you want background to be invisible when the stack
     * contains more than backgroundMaxPageCount views.
     */
    public void setBackgroundMaxPageCount(int backgroundMaxPageCount) {
        mBackgroundMaxPageCount = backgroundMaxPageCount;
    }

    /**
     * Sets how many of the topmost views are kept visible.
     */
    public void setVisiblePageCount(int visiblePageCount) {
        mVisiblePageCount = visiblePageCount;
    }

    /**
     * Exits, pops or calls the current view's back button.
     *
     * @return Whether the view was exited entirely (base view popped, or the stack was already empty).
     * False means that the view was popped or the back button was handled internally by the view.
     */
    public boolean back() {
        // An empty stack counts as already exited. Otherwise the top view gets onBack first and is
        // popped only when it returns false, and onExit runs only when that pop empties the stack.
        boolean exited = mStack.isEmpty();
        if (!mStack.isEmpty()) {
            ViewStackView current = mStack.peek();

            if (!current.onBack(this)) {
                pop();

                if (mStack.size() == 0) {
                    exited = true;
                    onExit();
                }
            }
        }

        return exited;
    }

    public void push(ViewStackView view) {
        push(view, true, true);
    }

    public void push(ViewStackView view, boolean showNew) {
        push(view, showNew, showNew);
    }

    public void push(ViewStackView view, boolean showNew, ViewChangeFinishedListener onViewChangeFinished) {
        push(view, showNew, showNew, onViewChangeFinished);
    }

    public void push(ViewStackView view, boolean hidePrevious, boolean showNew) {
        push(view, hidePrevious, showNew, null);
    }

    public void push(ViewStackView view, boolean hidePrevious, boolean showNew, ViewChangeFinishedListener onViewChangeFinished) {
        ViewStackView previousShown;
        // Captured before the push, so it is the view being covered, or null for the first view.
        if (mStack.size() > 0) {
            previousShown = mStack.peek();
        } else {
            previousShown = null;
        }

        if (view instanceof PageComponent) {
            ((PageComponent) view).setViewStack(this);
        }

        mStack.push(view);

        show(view, previousShown, hidePrevious, showNew, onViewChangeFinished);
    }

    public void pop() {
        pop(null);
    }

    public void pop(ViewChangeFinishedListener onViewChangeFinished) {
        if (mStack.size() > 0) {
            // Computed before popping: true when another view will remain to be shown.
            boolean hasViewBelow = mStack.size() > 1;

            ViewStackView prevShown = mStack.pop();

            // Re-checked at the new, smaller depth; with a max of 3, a pop from 4 to 3 shows the
            // background again.
            if (mBackground != null && shouldBackgroundBeVisible()) {
                mBackground.setVisible(true);
            }

            // Undoes the hiding done when the last change finished. With 2 visible pages, the view
            // now at index 1 was at index 2 and hidden before this pop.
            Component backgroundPage = peekFromStack(mVisiblePageCount - 1);
            if (backgroundPage != null)
                backgroundPage.setVisible(true);

            // Popping the last view runs only its hide hooks and the onViewChange and onPop
            // notifications. The callback keeps whatever state and listeners the previous change
            // left.
            if (!hasViewBelow) {
                hideView(prevShown, ViewStackView.ViewChange.Pop, null);

                for (ViewStackView stackedView : mStack) {
                    stackedView.onViewChange(this, ViewStackView.ViewChange.Pop, prevShown);
                }
                onPop();
            } else {
                // A view popped by an unfinished change is detached now, since its listener is
                // about to be cleared.
                if (mComponentToRemove != null) {
                    mViewContainer.removeChild(mComponentToRemove);
                }

                // Clears the previous change's listeners and refills the ready count before any
                // new hook can call notReady.
                mViewChangeCallback.reset();

                mComponentToRemove = (Component) prevShown;

                ViewStackView newShown = mStack.peek();

                // If the uncovered view is not in the scene, it is put back into the container
                // relative to the outgoing view.
                if (!((Component) newShown).isAddedToScene()) {
                    mViewContainer.addChildBefore((Component) prevShown, (Component) newShown);
                }

                // The internal listener is added before the caller's, so removal and hiding are
                // done by the time the caller's listener runs.
                mViewChangeCallback.addListener(mViewChangeFinishedListener);

                if (onViewChangeFinished != null) {
                    mViewChangeCallback.addListener(onViewChangeFinished);
                }

                hideView(prevShown, ViewStackView.ViewChange.Pop, newShown);
                showView(newShown, ViewStackView.ViewChange.Pop, prevShown);

                for (ViewStackView stackedView : mStack) {
                    stackedView.onViewChange(this, ViewStackView.ViewChange.Pop, prevShown);
                }
                onPop();

                // autoReady stays true unless a hide or show hook called notReady. When it is
                // true, the listeners run here at once; otherwise they wait for the matching ready
                // calls.
                if (mViewChangeCallback.autoReady()) {
                    mViewChangeCallback.notifyListeners();
                }

                // Detach the removed page from this stack
                if (prevShown instanceof PageComponent) {
                    ((PageComponent) prevShown).setViewStack(null);
                }
            }
        }
    }

    /**
     * Reshows the top view with no previous view; on an empty stack, Stack.peek throws
     * EmptyStackException.
     */
    public void show() {
        show(mStack.peek(), null, false, true, null);
    }

    public void show(ViewChangeFinishedListener onViewChangeFinished) {
        show(mStack.peek(), null, false, true, onViewChangeFinished);
    }

    private void show(ViewStackView newShown, ViewStackView prevShown, boolean hidePrevious, boolean showNew, ViewChangeFinishedListener onViewChangeFinished) {
        mViewChangeCallback.reset();

        if (!((Component) newShown).isAddedToScene()) {
            mViewContainer.addChild((Component) newShown);
        }
        mViewChangeCallback.addListener(mViewChangeFinishedListener);

        if (onViewChangeFinished != null) {
            mViewChangeCallback.addListener(onViewChangeFinished);
        }

        // With no previous view, hidePrevious is ignored. When showNew is false, neither onPush
        // nor showView runs, but every stacked view still gets onViewChange.
        if (prevShown != null) {
            if (hidePrevious) {
                hideView(prevShown, ViewStackView.ViewChange.Push, newShown);
            }

            if (showNew) {
                onPush();
                showView(newShown, ViewStackView.ViewChange.Push, prevShown);
            }
        } else if (showNew) {
            onPush();
            showView(newShown, ViewStackView.ViewChange.Push, null);
        }

        for (ViewStackView stackedView : mStack) {
            stackedView.onViewChange(this, ViewChange.Push, prevShown);
        }

        if (mViewChangeCallback.autoReady()) {
            mViewChangeCallback.notifyListeners();
        }
    }

    private void showView(ViewStackView newShown, ViewStackView.ViewChange viewChange, ViewStackView prevShown) {
        newShown.onShowView(this, viewChange, prevShown, mViewChangeCallback);

        if (newShown instanceof PageComponent) {
            ((PageComponent) newShown).showPage(viewChange, prevShown);
        }
    }

    private void hideView(ViewStackView prevShown, ViewStackView.ViewChange viewChange, ViewStackView newShown) {
        prevShown.onHideView(this, viewChange, newShown, mViewChangeCallback);

        if (prevShown instanceof PageComponent) {
            ((PageComponent) prevShown).hidePage(viewChange, newShown);
        }
    }

    /**
     * With a max of 3, depths 0 to 3 keep the background and depth 4 hides it.
     */
    private boolean shouldBackgroundBeVisible() {
        return mBackgroundMaxPageCount < 0 || mStack.size() <= mBackgroundMaxPageCount;
    }

    public void exit() {
        onExit();
    }

    /**
     * The container of all the views in the stack
     */
    public Component getViewContainer() {
        return mViewContainer;
    }

    /**
     * Returns how many views are in the stack.
     */
    public int getStackDepth() {
        return mStack.size();
    }

    public Component peekFromStack() {
        return peekFromStack(0);
    }

    /**
     * The index counts from the top, where 0 is the top view; any index at or past the stack size
     * gives null.
     */
    public Component peekFromStack(int index) {
        if (index < mStack.size()) {
            return (Component) mStack.get(mStack.size() - 1 - index);
        } else
            return null;
    }

    /**
     * Uses the same top-based index. The view is detached from the container without any hide
     * hooks or listeners.
     */
    public Component removeFromStack(int index) {
        int i = mStack.size() - 1 - index;
        Component c = (Component) mStack.remove(i);
        mViewContainer.removeChild(c);
        return c;
    }

    public int getStackIndex(ViewStackView stackedView) {
        // Top-based index. For a view not in the stack, indexOf returns -1, so the result equals
        // the stack size.
        return mStack.size() - 1 - mStack.indexOf(stackedView);
    }

    public boolean isReady() {
        return mViewChangeCallback.isReady();
    }

    /**
     * Counts readiness for one change. The count starts at the required value; each notReady
     * lowers it and turns off autoReady, and each ready raises it, notifying listeners once it is
     * full again. For example, two notReady calls take 2 to 0; the first ready gives 1, and the
     * second gives 2 and fires the listeners.
     */
    protected static class ViewChangeReadyCallback implements ViewChangeCallback {
        protected int mNbrReady;
        protected int mNbrReadyRequired;
        protected boolean mAutoReady;
        protected List<ViewChangeFinishedListener> mReadyListeners;

        public ViewChangeReadyCallback(int nbrReadyRequired) {
            mReadyListeners = new ArrayList<ViewChangeFinishedListener>(nbrReadyRequired);

            reset(nbrReadyRequired);
        }

        public void reset() {
            reset(mNbrReadyRequired);
        }

        public void reset(int nbrReadyRequired) {
            mAutoReady = true;
            mNbrReadyRequired = nbrReadyRequired;
            mNbrReady = nbrReadyRequired;
            mReadyListeners.clear();
        }

        public boolean autoReady() {
            return mAutoReady;
        }

        public boolean isReady() {
            return mNbrReady == mNbrReadyRequired;
        }

        public void notReady() {
            mNbrReady--;
            mAutoReady = false;
        }

        public void ready() {
            // A ready call while the count is already full is ignored, so extra calls cannot
            // notify twice.
            if (mNbrReady < mNbrReadyRequired) {
                mNbrReady++;
                if (mNbrReady == mNbrReadyRequired) {
                    notifyListeners();
                }
            }
        }

        public void addListener(ViewChangeFinishedListener listener) {
            mReadyListeners.add(listener);
        }

        protected void notifyListeners() {
            for (int i = 0; i < mReadyListeners.size(); i++) {
                mReadyListeners.get(i).onViewChangeFinished();
            }
        }
    }

    public int size() {
        return mStack.size();
    }


    /**
     * Returns the active views as a list.
     */
    public ArrayList<ViewStackView> getAsList() {
        // A copy ordered from bottom to top; changing it does not affect the stack.
        return new ArrayList<ViewStackView>(mStack);
    }

    /**
     * Notify that a new view has been pushed.
     */
    public void onPush() {
    }

    /**
     * Notify that a view has been popped.
     */
    public void onPop() {
    }

    /**
     * Notify that all the views has been popped.
     */
    public void onExit() {
    }

    /**
     * Called when the transition from one view to another has finished.
     */
    public void onViewChangeFinished() {
    }
}
