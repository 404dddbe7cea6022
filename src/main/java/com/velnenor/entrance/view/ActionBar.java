package com.velnenor.entrance.view;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.TouchDispatcher;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * An action bar that usually consists of a back action, a title/subtitle, and some optional
 * buttons.
 */
public class ActionBar extends Button implements TouchDispatcher {

    /**
     * Key grouping the tasks of the action bar.
     */
    public static final Object TASKS = EntranceActionBar.class;

    /**
     * Height of the action bar.
     */
    public static final float ACTION_BAR_HEIGHT = EntranceUiUtils.xdpi(168);

    /**
     * State in which the action bar is not locked.
     */
    protected static final int LOCK_NONE = 0;

    /**
     * State in which the action bar is locked to its shown state.
     */
    protected static final int LOCK_ALWAYS_SHOWN = 1;

    /**
     * State in which the action bar is locked to its hidden state.
     */
    protected static final int LOCK_ALWAYS_HIDDEN = 2;

    /**
     * Dimensions for the various buttons in the action bar.
     */
    protected static final float BUTTON_SIZE = EntranceUiUtils.xdpi(168);
    protected static final float ICON_SIZE = EntranceUiUtils.xdpi(96);
    protected static final float MARGIN = EntranceUiUtils.dpi(16);

    protected DynamicsTask<SpringDynamics> mFadeTask;
    protected Component mContent;
    protected Component mBackgroundContainer;
    protected Component mBackActionContainer;
    protected Component mBackActionIcon;
    protected ActionBarButton mBackActionButton;
    protected Label mTitleLabel;
    protected Label mSubtitleLabel;
    protected Component mTitleIconContainer;
    protected Component mTitleTextContainer;
    protected Component mFirstOptionContainer;
    protected Component mSecondOptionContainer;
    protected Component mThirdOptionContainer;
    protected Scheduler.Task mTimeOutTask;
    protected int mStatusBarHeight = Utils.getStatusBarHeight();
    protected float mLayoutWidth;
    protected float mLayoutHeight;
    protected boolean mShouldBeShown;
    protected boolean mShown;
    protected int mLockedState;
    protected long mTimeout;
    protected List<Listener> mActionBarListeners;

    /**
     * Create an action bar.
     *
     * @param scene The scene to which the action bar will belong.
     */
    public ActionBar(Scene scene) {
        super(scene);

        // Set up a fade task for this widget
        SpringDynamics fadeDynamics = new SpringDynamics();
        fadeDynamics.setSpring(200, 1);
        // The spring counts as settled once it is within 1/512 of its target, which ends the fade.
        fadeDynamics.setAtRestTolerance(1/512f);
        mFadeTask = new DynamicsTask<SpringDynamics>(fadeDynamics) {

            @Override
            public void onUpdate(SpringDynamics dynamics, float value, float delta) {
                setAlpha(value);
                float distance = EntranceUiUtils.dp(50);
                float inverse = 1f - value;
                // Slides the content up by as much as 50dp and enlarges it by as much as 5% as the
                // value drops. At value 0.5 the content is 25dp higher and scaled to 1.025. It is
                // placed relative to this bar's own top edge.
                mContent.setPosition(0, getPointY(0) - inverse*distance, 0.5f, 0);
                mContent.setScaling(1f + inverse*0.05f);
                // Below this small threshold the bar is made invisible, so it is no longer drawn
                // as an almost transparent layer.
                setVisible(value > ARGB_PRECISION);
                // The listener list is created only when the first listener is added. It is still
                // null during the setToShown() call made from the constructor.
                int size = mActionBarListeners != null ? mActionBarListeners.size() : 0;
                for (int i = 0; i < size; i++) {
                    mActionBarListeners.get(i).onActionBarVisibility(ActionBar.this, value);
                }
            }
        };
        mTimeOutTask = new Scheduler.Task() {

            @Override
            public boolean onUpdate(long ms) {
                // hide() calls stopTimeout(), which removes this task from the scene. If the bar
                // is locked shown, hide() does nothing and the timeout is not stopped.
                hide();
                return false;
            }
        };

        // Build the entire initial component tree
        mContent = new Button(scene);
        addChild(mContent);
        mBackgroundContainer = new Component(scene);
        mContent.addChild(mBackgroundContainer);
        createBackAction();
        createTitleIcon();
        createTitleTexts();
        createOptionContainers();
        // This must run after mContent is created, because update() calls onUpdate(), which
        // positions and scales mContent.
        setToShown();
    }

    /**
     * This can run before onLayout(), so mLayoutWidth and mLayoutHeight may still be 0 here.
     */
    @Override
    public void onAddedTo(Component parent) {

        // Layout the content once immediately
        layoutContent();
    }

    /**
     * Set the icon of the "back" action.
     *
     * @param backActionIcon the back icon.
     */
    public void setBackActionIcon(Component backActionIcon) {
        // When no icon was set before, there is nothing to replace, so the new icon is added
        // instead.
        boolean replaced = mBackActionContainer.replaceChild(mBackActionIcon, backActionIcon);
        if (!replaced) {
            mBackActionContainer.addChild(backActionIcon);
        }
        this.mBackActionIcon = backActionIcon;
    }

    /**
     * Creates the back button
     */
    protected void createBackAction() {
        Scene scene = getScene();

        // Create container
        mBackActionContainer = new Component(scene);
        mContent.addChild(mBackActionContainer);
        mBackActionContainer.setSize(BUTTON_SIZE, BUTTON_SIZE);

        // Create circle button
        mBackActionButton = createBackActionButton();
        mBackActionContainer.addChild(mBackActionButton);
    }

    /**
     * @return ActionBarButton The back button.
     */
    protected ActionBarButton createBackActionButton() {
        ActionBarButton actionBarButton = new ActionBarButton(getScene());

        // Set the size of the circle equal to the size of the icon container
        actionBarButton.setSizeTo(mBackActionContainer);

        return actionBarButton;
    }

    /**
     * Creates the icon
     */
    protected void createTitleIcon() {
        Scene scene = getScene();

        // Create container for icon
        mTitleIconContainer = new Component(scene);
        mContent.addChild(mTitleIconContainer);
        mTitleIconContainer.setSize(ICON_SIZE, ICON_SIZE);
        // The icon container stays hidden until a caller shows it. While it is hidden,
        // layoutContent() collapses it to 0 x 0.
        mTitleIconContainer.setVisible(false);
    }

    /**
     * Creates the title and subtitle
     */
    protected void createTitleTexts() {
        Scene scene = getScene();

        // Create title and subtitle container
        mTitleTextContainer = new Component(scene);
        mContent.addChild(mTitleTextContainer);

        mTitleLabel = createTitleLabel(0xFFFFFFFF, 18);
        mTitleLabel.setId(R.id.actionbar_title_label);
        mTitleTextContainer.addChild(mTitleLabel);

        // The subtitle is white at alpha 0xB2, which is about 70% opacity, and uses a smaller size
        // than the title.
        mSubtitleLabel = createTitleLabel(0xB2FFFFFF, 14);
        mSubtitleLabel.setId(R.id.actionbar_subtitle_label);
        mTitleTextContainer.addChild(mSubtitleLabel);
    }

    /**
     * Create and set up a Label used for the texts in the action bar.
     */
    private Label createTitleLabel(int textColorArgb, float textSizeSp) {
        Label label = new Label(getScene(), false);
        label.setTextSizeSp(textSizeSp);
        label.setTextColor(textColorArgb);
        // The texts are kept to one line. Their width is limited later by layoutContent().
        label.setTextMaxLines(1);
        label.getPaint().setSubpixelText(true);
        label.setAutoRefreshLayout(true);
        return label;
    }

    /**
     * Creates the button containers
     */
    protected void createOptionContainers() {
        Scene scene = getScene();

        // Create the first container
        mFirstOptionContainer = new Component(scene);
        mFirstOptionContainer.setSize(BUTTON_SIZE, BUTTON_SIZE);
        mContent.addChild(mFirstOptionContainer);

        // second
        mSecondOptionContainer = new Component(scene);
        mSecondOptionContainer.setSize(BUTTON_SIZE, BUTTON_SIZE);
        mContent.addChild(mSecondOptionContainer);

        // third
        mThirdOptionContainer = new Component(scene);
        mThirdOptionContainer.setSize(BUTTON_SIZE, BUTTON_SIZE);
        mContent.addChild(mThirdOptionContainer);
    }

    /**
     * Force the action bar to always be displayed while it is locked.
     *
     * <p/>
     * A locked state also defines what the ActionBar's "true" state is (being shown or hidden),
     * meaning that any calls to {@link #show()}/{@link #hide()} change this state regardless of
     * being locked.
     */
    public void lockToShownState() {
        // A lock is taken only when none is held. To switch between shown and hidden locks, call
        // unlockStates() first.
        if (mLockedState == LOCK_NONE) {
            mLockedState = LOCK_ALWAYS_SHOWN;
        }
    }

    /**
     * Force the action bar to always be hidden while it is locked.
     *
     * <p/>
     * A locked state also defines what the ActionBar's "true" state is (being shown or hidden),
     * meaning that any calls to {@link #show()}/{@link #hide()} change this state regardless of
     * being locked.
     */
    public void lockToHiddenState() {
        if (mLockedState == LOCK_NONE) {
            mLockedState = LOCK_ALWAYS_HIDDEN;
        }
    }

    /**
     * Unlock a previously locked state of the underlying state.
     */
    public void unlockStates() {
        // Unlocking does not apply mShouldBeShown. The bar stays as it is until the next show or
        // hide call.
        mLockedState = LOCK_NONE;
    }

    /**
     * The action bar's actual state is depending on if it is locked in a state or not.
     * This method returns the "true"/intended state of the action bar.
     *
     * @return True if the action bar should ideally be shown, false otherwise.
     */
    public boolean shouldBeShown() {
        return mShouldBeShown;
    }

    /**
     * Start showing the title bar.
     */
    public void show() {
        // What should be true at the end of the showing process.
        mShouldBeShown = true;
        // mShouldBeShown is recorded even while the bar is locked hidden, so callers can apply it
        // again after unlocking. The check on mShown means repeated calls do not restart the fade.
        if (!mShown && mLockedState != LOCK_ALWAYS_HIDDEN) {
            mShown = true;
            mFadeTask.getDynamics().setTarget(1);
            getScene().addTask(TASKS, mFadeTask);
        }
    }

    /**
     * Show the action bar immediately.
     */
    public void setToShown() {
        // What should be true at the end of the showing process.
        mShouldBeShown = true;
        if (!mShown && mLockedState != LOCK_ALWAYS_HIDDEN) {
            mShown = true;
            // Setting both value and target and then updating once applies full alpha and the
            // content position right away, with no animation.
            mFadeTask.getDynamics().setValue(1);
            mFadeTask.getDynamics().setTarget(1);
            mFadeTask.update();
        }
    }

    /**
     * Start hiding the title bar.
     */
    public void hide() {
        // What should be true at the end of the hiding process
        mShouldBeShown = false;
        // mShown turns false at once, before the fade-out ends, so touch dispatch stops
        // immediately.
        if (mShown && mLockedState != LOCK_ALWAYS_SHOWN) {
            mShown = false;
            mFadeTask.getDynamics().setTarget(0);
            getScene().addTask(TASKS, mFadeTask);
            getScene().invalidate();
            // This cancels any pending auto-hide, so it cannot fire after the bar is already
            // hidden.
            stopTimeout();
        }
    }

    /**
     * Hide the title bar immediately.
     */
    public void setToHidden() {
        // What should be true at the end of the hiding process
        mShouldBeShown = false;
        if (mShown && mLockedState != LOCK_ALWAYS_SHOWN) {
            mShown = false;
            mFadeTask.getDynamics().setValue(0);
            mFadeTask.getDynamics().setTarget(0);
            mFadeTask.update();
            stopTimeout();
        }
    }

    /**
     * Is the action bar visible or not. This method does not take into account whether or not the
     * action bar is locked to any state. For that see {@link #shouldBeShown()}.
     *
     * @see #shouldBeShown()
     * @return True if shown, false otherwise.
     */
    public boolean isShown() {
        return mShown;
    }

    /**
     * Set the time out after which the shown title bar is hidden.
     *
     * @param delayMillis time out in milliseconds, or <= 0 to disable the time out.
     */
    public void setTimeout(long delayMillis) {
        mTimeout = delayMillis;
    }

    /**
     * Start the time out.
     */
    public void startTimeout() {
        // The auto-hide is scheduled only when the bar is shown, the timeout is positive and the
        // bar is not locked shown. A timeout of 0 or less turns it off.
        if (mShown && mTimeout > 0 && mLockedState != LOCK_ALWAYS_SHOWN) {
            getScene().addDelayedTask(TASKS, mTimeOutTask, mTimeout);
        }
    }

    /**
     * Stop the time out.
     */
    public void stopTimeout() {
        getScene().removeTask(mTimeOutTask);
    }

    /**
     * Sets the title text.
     *
     * @param text the title text
     */
    public void setTitleText(CharSequence text) {
        mTitleLabel.setText(text);
        layoutContent();
    }

    /**
     * Sets the title text.
     *
     * @param resId the title text resource id
     */
    public void setTitleText(int resId) {
        mTitleLabel.setText(resId);
        layoutContent();
    }

    /**
     * Sets the optional subtitle text.
     *
     * @param text the subtitle text
     */
    public void setSubtitleText(CharSequence text) {
        mSubtitleLabel.setText(text);
        layoutContent();
    }

    /**
     * Sets the optional subtitle text.
     *
     * @param resId the subtitle text resource id
     */
    public void setSubtitleText(int resId) {
        mSubtitleLabel.setText(resId);
        layoutContent();
    }

    /**
     * Get the inner content container of the action bar.
     *
     * @return Content component.
     */
    public Component getContent() {
        return mContent;
    }

    /**
     * Return the background container.
     *
     * @return Background component.
     */
    public Component getBackgroundContainer() {
        return mBackgroundContainer;
    }

    /**
     * Return the back action's container.
     *
     * @return Container component.
     */
    public Component getBackActionContainer() {
        return mBackActionContainer;
    }

    /**
     * Return the back action's icon.
     *
     * @return Icon component.
     */
    public Component getBackActionIcon() {
        return mBackActionIcon;
    }

    /**
     * Return the back action's button.
     *
     * @return Button component.
     */
    public ActionBarButton getBackActionButton() {
        return mBackActionButton;
    }

    /**
     * Return the title's icon container.
     *
     * @return Container component.
     */
    public Component getTitleIconContainer() {
        return mTitleIconContainer;
    }

    /**
     * Return the title's text container.
     *
     * @return Container component.
     */
    public Component getTitleTextContainer() {
        return mTitleTextContainer;
    }

    /**
     * Return the first option button's container.
     *
     * @return Container component.
     */
    public Component getFirstOptionContainer() {
        return mFirstOptionContainer;
    }

    /**
     * Return the second option button's container.
     *
     * @return Container component.
     */
    public Component getSecondOptionContainer() {
        return mSecondOptionContainer;
    }

    /**
     * Return the third option button's container.
     *
     * @return Container component.
     */
    public Component getThirdOptionContainer() {
        return mThirdOptionContainer;
    }

    @Override
    protected void onLayout(float width, float height) {
        mLayoutWidth = width;
        // The height is always ACTION_BAR_HEIGHT, whatever height the parent offers.
        mLayoutHeight = ACTION_BAR_HEIGHT;
        layoutContent();
    }

    /**
     * Lays out the content of the title bar
     */
    protected void layoutContent() {
        setSize(mLayoutWidth, mLayoutHeight);
        mContent.setSizeTo(this);

        mBackgroundContainer.setSizeTo(this);

        mTitleTextContainer.setPivotPoint(0, 0.5f);
        mTitleLabel.setPivotPoint(0, 0.5f);
        mSubtitleLabel.setPivotPoint(0, 0.5f);

        // Layout background
        Layouter.place(mBackgroundContainer, 0.5f, 0.0f, mContent, 0.5f, 0.0f);

        // Layout title and subtitle
        mSubtitleLabel.setVisible(Utils.isTextNotEmpty(mSubtitleLabel.getText()));
        // With a subtitle, the subtitle sits under the title, pulled up 5dp. Without one, the
        // invisible subtitle is centered on the title, so the enveloped text container stays
        // centered on the title alone.
        if (mSubtitleLabel.isSetToVisible()) {
            Layouter.place(mSubtitleLabel, 0, 0, mTitleLabel, 0, 1);
            mSubtitleLabel.moveY(-EntranceUiUtils.dp(5));
        } else {
            Layouter.place(mSubtitleLabel, 0, 0.5f, mTitleLabel, 0, 0.5f);
        }
        Label.alignText(mSubtitleLabel, mTitleLabel);

        // Collapse the icon container if it is hidden
        boolean iconShown = mTitleIconContainer.isSetToVisible();
        if (!mTitleIconContainer.isVisible()) {
            // A zero size makes the title text follow the back action with only the margins
            // between them.
            mTitleIconContainer.setSize(0, 0);
        } else {
            mTitleIconContainer.setSize(ICON_SIZE, ICON_SIZE);
        }

        // Layout back action, icon and title texts
        Layouter.place(mBackActionContainer, 0, 0.5f, mContent, 0, 0.5f);
        // With the icon collapsed, the title text starts at BUTTON_SIZE + 2 * MARGIN. With the
        // icon shown, it starts at BUTTON_SIZE + ICON_SIZE + 2 * MARGIN.
        mTitleIconContainer.setVisible(true); // Include the icon container when calculating the distance
        Layouter.place(mTitleIconContainer, 0, 0.5f, mBackActionContainer, 1, 0.5f);
        if (mTitleIconContainer.isVisible()) {
            mTitleIconContainer.move(MARGIN, 0);
        }
        Layouter.placeX(mTitleTextContainer, 0, mTitleIconContainer, 1);
        mTitleTextContainer.move(MARGIN, 0);

        // Layout first container
        Layouter.place(mFirstOptionContainer, 1, 0.5f, mContent, 1, 0.5f);

        // Layout second container
        Layouter.place(mSecondOptionContainer, 1, 0.5f, mFirstOptionContainer, 0, 0.5f);

        // Layout third container
        Layouter.place(mThirdOptionContainer, 1, 0.5f, mSecondOptionContainer, 0, 0.5f);

        // Determine the left-most container
        Component leftmostContainer = mFirstOptionContainer;
        // The first container is always treated as taken, even when it is empty. The second and
        // third count only when they hold children.
        if (mThirdOptionContainer.hasChildren()) {
            leftmostContainer = mThirdOptionContainer;
        } else if (mSecondOptionContainer.hasChildren()) {
            leftmostContainer = mSecondOptionContainer;
        }

        // Adjust width of title according to the available width
        float betweenWidth = Layouter.measureBetweenX(mTitleLabel, 0, leftmostContainer, 0) - MARGIN;
        mTitleLabel.setTextMaxWidth(betweenWidth);
        mSubtitleLabel.setTextMaxWidth(betweenWidth);

        // Envelop the title text around its children
        Layouter.envelopChildren(mTitleTextContainer, true, true);
        // This centers the text block vertically on the icon container, which is itself centered
        // on the back action.
        Layouter.placeY(mTitleTextContainer, 0.5f, mTitleIconContainer, 0.5f);

        // Mirror layout if right to left oriented
        if (Utils.isRtl(getScene().getContext())) {
            // Mirroring runs after every placement so that it flips the finished left-to-right
            // layout.
            mirrorLayout();
        }

        // Snap all items
        Layouter.snapToPixel(mTitleLabel);
        Layouter.snapToPixel(mSubtitleLabel);
        Layouter.snapToPixel(mTitleIconContainer);
        mTitleIconContainer.setVisible(iconShown);
    }

    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        // While mShown is false, including during the fade-out, no touch or hover events reach the
        // children.
        return mShown ? getScene().dispatchTouchEventToChildren(this, event) : false;
    }

    @Override
    public boolean onDispatchHoverEvent(MotionEvent event) {
        return mShown ? getScene().dispatchHoverEventToChildren(this, event) : false;
    }

    /**
     * Add a listener for action bar events.
     *
     * @param listener The listener to add.
     */
    public void addListener(Listener listener) {
        if (mActionBarListeners == null) {
            mActionBarListeners = new ArrayList<Listener>();
        }
        mActionBarListeners.add(listener);
    }

    /**
     * Remove a listener for action bar events.
     *
     * @param listener The listener to remove.
     */
    public void removeListener(Listener listener) {
        if (mActionBarListeners != null) {
            mActionBarListeners.remove(listener);
        }
    }

    /**
     * A fully rounded button.
     */
    public static class ActionBarButton extends MaterialRippleCircularButton {

        /**
         * Create a new action bar button.
         *
         * @param scene The scene to add to.
         */
        public ActionBarButton(Scene scene) {
            super(scene, Integer.MAX_VALUE);
        }

    }

    /**
     * Shows the action bar when the user drags down, and hides it when the user drags up.
     */
    public static class DragHandler implements GestureDetector.GestureListener {
        private final EntranceActionBar mActionBar;
        protected int mDragSlop;
        protected float mPeakPosition;

        /**
         * Create a drag handler.
         *
         * @param actionBar The action bar that should be controlled.
         */
        public DragHandler(EntranceActionBar actionBar) {
            mActionBar = actionBar;
            mDragSlop = ViewConfiguration.get(actionBar.getScene().getContext()).getScaledTouchSlop();
            // Before any press, the peak is negative infinity, so the first drag while shown
            // simply takes its y as the new peak.
            mPeakPosition = Float.NEGATIVE_INFINITY;
        }

        @Override
        public void onPress(float x, float y, MotionEvent sourceEvent) {

            // Keep track of where the drag started
            mPeakPosition = y;

            // Stop timeout
            mActionBar.stopTimeout();
        }

        @Override
        public void onDraggingStarted(float dx, float dy) {
            // Required method (from the GestureListener class) but not of interest in this class
        }

        @Override
        public void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent) {
            // While shown, this tracks the lowest finger point. An upward move of more than the
            // slop from it hides the bar. With a slop of 24 and a peak of 500, y = 475 hides it.
            // While hidden, this mirrors that, and a downward move past the slop shows the bar.
            // After each switch the peak resets to y, so reversing needs another full slop.
            if (mActionBar.isShown()) {
                if (y > mPeakPosition) {
                    mPeakPosition = y;
                } else if (y < mPeakPosition - mDragSlop) {
                    mPeakPosition = y;
                    mActionBar.hide();
                }
            } else {
                if (y < mPeakPosition) {
                    mPeakPosition = y;
                } else if (y > mPeakPosition + mDragSlop) {
                    mPeakPosition = y;
                    mActionBar.show();
                }
            }
        }

        @Override
        public void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent) {
            // Required method (from the GestureListener class) but not of interest in this class
        }

        @Override
        public void onClick(float x, float y, MotionEvent sourceEvent) {
            // Required method (from the GestureListener class) but not of interest in this class
        }

        @Override
        public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
            return false; // don't interfere
        }

        @Override
        public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
            // Required method (from the GestureListener class) but not of interest in this class
        }

        @Override
        public void onReleased() {
            mActionBar.startTimeout();
        }
    }

    /**
     * Listener for ActionBar events.
     */
    public interface Listener {

        /**
         * Invoked when the ActionBar changes its visibility
         *
         * @param actionBar  The ActionBar that changed its visibility
         * @param visibility The visibility/alpha amount
         */
        void onActionBarVisibility(ActionBar actionBar, float visibility);
    }
}
