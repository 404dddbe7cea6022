/*
 * Extends the base action bar with a back/drawer arrow, animated title and subtitle changes, a
 * cross-fading background and a loading indicator. The constructor builds the arrow task and the
 * click listener, stacks a gradient layer and a solid colour layer in the background container,
 * then starts in drawer mode with the gradient shown. The mDrawerEnabled flag, set by
 * useDrawerButton and useBackButton, decides what a click on the back action does. Animations run
 * as scene tasks, and named tasks let a newer call cancel one that is still running.
 */
package com.velnenor.entrance.view;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DrawableImage;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.LinearDynamics;
import com.velnenor.flix.util.Utils;

import java.util.List;

/**
 * An action bar that contains a title, subtitle, loading indicator and
 * option containers.
 * <p>
 * The view state of the action bar is controlled with {@link #show()}. On a
 * more detailed level, the view state can be controlled by accessing
 * components directly through {@link #getThirdOptionContainer()},
 * {@link #getSecondOptionContainer()}, and {@link #getFirstOptionContainer()}
 * respectively.
 */
public class EntranceActionBar extends ActionBar
        implements EntranceDataModel.EntranceDataListener {

    protected EntranceController mController;
    /**
     * True in drawer mode, where a click opens the drawer; false means a click goes back through
     * the view stack.
     */
    protected boolean mDrawerEnabled;

    protected ButtonListener.Adapter mButtonListener;
    protected Rectangle mColorBackground;
    protected Badge mBackActionBadge;
    /**
     * The two background layers are switched against each other by showGradientBackground and
     * showColorBackground.
     */
    protected ColorGradient mGradientBackground;
    /**
     * Child of mColorBackground, so it appears only along with the colour layer; layoutContent
     * hangs it below that layer.
     */
    protected ColorGradient mBackgroundShadow;

    /**
     * Drives the arrow icon's progress: target 0 for the drawer state, 1 for the back state.
     */
    protected DynamicsTask<LinearDynamics> mArrowTask;
    protected EntranceDataHandler.ItemStateListener mBadgeUpdateCountListener;

    /**
     * Creates a new EntranceActionBar instance.
     *
     * @param scene Reference to the FLiX {@link Scene}.
     * @param controller the entrance controller.
     */
    public EntranceActionBar(Scene scene, EntranceController controller) {
        super(scene);

        mController = controller;

        final DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(getScene().getContext());
        arrowDrawable.setLayoutRtl(EntranceUtils.isBidi(getScene().getContext()));

        final float ARROW_TASK_FAC = 2f;
        final float ARROW_TASK_DAMP = 3;
        // The dynamics value x moves toward the target set by useDrawerButton or useBackButton,
        // and each update passes it through Utils.smooth before handing it to the drawable, so the
        // icon eases between states.
        mArrowTask = new DynamicsTask<LinearDynamics>(new LinearDynamics(ARROW_TASK_DAMP)) {
            @Override
            public void onUpdate(LinearDynamics dynamics, float x, float dt) {
                float value = Utils.smooth(x, ARROW_TASK_FAC);
                arrowDrawable.setProgress(value);
            }
        };
        DrawableImage arrow = new DrawableImage(scene, arrowDrawable);
        setBackActionIcon(arrow);
        // Reads mDrawerEnabled on every click, so switching mode needs no new listener.
        mButtonListener = new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                if (mDrawerEnabled) {
                    MainView.getDrawer(getScene()).open();
                } else {
                    MainView.EntranceViewStack s =
                            getScene().getProperty(MainView.EntranceViewStack.class);
                    // Back is taken only when the view stack reports it is ready; otherwise the
                    // click is dropped.
                    if (s.isReady()) {
                        s.back();
                    }
                }
            }
        };

        mBackActionButton.addButtonListener(mButtonListener);

        // Starts in drawer mode with the arrow snapped to 0, since no animation is requested.
        useDrawerButton(false);

        // The gradient is added to the background container before the colour layer.
        mGradientBackground = new ColorGradient(getScene()).setToTopGradient();
        getBackgroundContainer().addChild(mGradientBackground);
        mGradientBackground.setVisible(false);
        mGradientBackground.setAlpha(0.8f);

        mColorBackground = new Rectangle(getScene(), EntranceUiUtils.COLOR_ACTION_BAR);
        getBackgroundContainer().addChild(mColorBackground);
        mColorBackground.setVisible(false);

        mBackgroundShadow = new ColorGradient(getScene()).setToTopGradient();
        mBackgroundShadow.setAlpha(0.5f);
        mColorBackground.addChild(mBackgroundShadow);

        // Initial state: gradient visible, colour layer hidden.
        showGradientBackground(false);
    }

    /**
     * Use the drawer button instead of back action button.
     *
     * @param animate If true, then animate
     */
    public void useDrawerButton(boolean animate) {
        // Without animate the value jumps straight to the target, so the icon changes in one
        // frame.
        mArrowTask.getDynamics().setTarget(0);
        if (!animate) {
            mArrowTask.getDynamics().setValue(0);
        }
        // Removing before adding keeps a single copy of the task on the scene even when this is
        // called repeatedly.
        getScene().removeTask(mArrowTask);
        getScene().addTask(mArrowTask);
        mDrawerEnabled = true;
    }

    /**
     * Use back button instead of drawer button.
     *
     * @param animate If true, then animate.
     */
    public void useBackButton(boolean animate) {
        // Mirror of useDrawerButton with target 1; clicks then go back through the view stack.
        mArrowTask.getDynamics().setTarget(1f);
        if (!animate) {
            mArrowTask.getDynamics().setValue(1f);
        }
        getScene().removeTask(mArrowTask);
        getScene().addTask(mArrowTask);
        mDrawerEnabled = false;
    }

    /**
     * Title changes animate by default.
     */
    @Override
    public void setTitleText(CharSequence text) {
        setTitleText(text, true);
    }

    /**
     * With animate, null is treated as an empty title and an unchanged title does nothing. Coming
     * from an empty title, the text is set and faded in. Otherwise the old text fades out for 250
     * ms, the new text is set in the fade-out listener, and it fades in only if it is non-empty.
     * For example, going from "Home" to null fades "Home" out and leaves the label empty with no
     * fade-in. Without animate the base setter runs directly, null included.
     */
    public void setTitleText(final CharSequence text, final boolean animate) {
        if (!animate) {
            super.setTitleText(text);
        } else {
            CharSequence newText = text;
            if (newText == null) {
                newText = "";
            }

            final CharSequence currentText = mTitleLabel.getText();
            if (!newText.equals(currentText)) {
                if (Utils.isTextEmpty(currentText)) {
                    // just animate in the new title
                    super.setTitleText(newText);
                    EntranceUiUtils.fadeIn(mTitleLabel, EntranceUiUtils.DURATION_FADE_FAST);
                } else {
                    // animate out current title before changing to new
                    final CharSequence animText = newText;
                    ComponentAnimation anim = EntranceUiUtils.fadeOut(mTitleLabel,
                            250);
                    anim.addListener(new ComponentAnimation.Listener.Adapter() {
                        @Override
                        public void onFinish(ComponentAnimation animation) {
                            // Qualified super call, so the base setter runs instead of this
                            // class's animated override.
                            EntranceActionBar.super.setTitleText(animText);
                            if (Utils.isTextNotEmpty(animText)) {
                                EntranceUiUtils.fadeIn(mTitleLabel,
                                        250);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setTitleText(int resId) {
        setTitleText(resId, true);
    }

    /**
     * Resolves the string resource and takes the CharSequence path, so the same animation rules
     * apply.
     */
    public void setTitleText(int resId, boolean animate) {
        String text = mScene.getContext().getResources().getString(resId);
        setTitleText(text, animate);
    }

    public CharSequence getTitleText() {
        return mTitleLabel.getText();

    }

    /**
     * Scene task name for the subtitle size animation, so a new change can cancel one still
     * running.
     */
    protected final static String SUBTITLE_ANIM_TASK = "SubtitleAnimTask";

    @Override
    public void setSubtitleText(CharSequence text) {
        CharSequence newText = text;
        if (newText == null) {
            newText = "";
        }

        final CharSequence currentText = mSubtitleLabel.getText();
        if (!newText.equals(currentText)) {
            List<ComponentAnimation.ComponentState> startStates
                    = ComponentAnimation.createComponentStatesExclusive(
                            mTitleTextContainer,
                            ComponentAnimation.ComponentState.SIZE);

            super.setSubtitleText(newText);

            List<ComponentAnimation.ComponentState> endStates
                    = ComponentAnimation.createComponentStatesExclusive(
                            mTitleTextContainer,
                            ComponentAnimation.ComponentState.SIZE);

            AnimationSet anim = ComponentAnimation.createAnimationBetweenStates(startStates,
                    endStates);
            anim.setDuration(250L);
            anim.setInterpolator(EntranceUiUtils.DECELERATE);
            // Cancels any earlier subtitle animation so that two animations do not fight over the
            // container size.
            getScene().removeTasks(SUBTITLE_ANIM_TASK);
            getScene().addTask(SUBTITLE_ANIM_TASK, anim);

            if (Utils.isTextEmpty(text)) {
                // if fading out subtitle, then wait with removing the text until finished
                mSubtitleLabel.setText(currentText);
                anim.addListener(new Animation.Listener.Adapter() {
                    @Override
                    public void onFinish(Animation animation) {
                        mSubtitleLabel.setText("");
                    }
                });
            }
        }
    }

    @Override
    public void setSubtitleText(int resId) {
        String text = mScene.getContext().getResources().getString(resId);
        setSubtitleText(text);
    }

    public CharSequence getSubtitleText() {
        return mSubtitleLabel.getText();
    }

    /**
     * Data callbacks from the entrance data model are accepted but ignored here.
     */
    @Override
    public void onDataRequested() {
    }

    @Override
    public void onDataUpdated(List<PromoCard> list, PromoFilter filter) {
    }

    /**
     * Runs after the base layout so that mContent and the size fields are current. Both
     * backgrounds are placed by their top-centre anchor (0.5, 0) against mContent's top centre,
     * then moved up by mStatusBarHeight so they also cover the status bar.
     */
    @Override
    protected void layoutContent() {
        super.layoutContent();

        // The gradient reaches 1.5 bar heights below the status bar: a bar 56 high gives 84 before
        // Utils.roundToEven, and mStatusBarHeight is added on top.
        mGradientBackground.setSize(
                mLayoutWidth, mStatusBarHeight + Utils.roundToEven(mLayoutHeight * 1.5f));
        Layouter.place(
                mGradientBackground, 0.5f, 0,
                mContent, 0.5f, 0);
        mGradientBackground.move(0, -mStatusBarHeight);

        mColorBackground.setSize(mLayoutWidth, mStatusBarHeight + mLayoutHeight);
        Layouter.place(
                mColorBackground, 0.5f, 0,
                mContent, 0.5f, 0);
        mColorBackground.move(0, -mStatusBarHeight);

        // Anchor (0.5, 1) of the colour layer is its bottom centre, so this
        // EntranceUiUtils.dpi(24) high shadow hangs just below the bar.
        mBackgroundShadow.setSize(mLayoutWidth, EntranceUiUtils.dpi(24));
        Layouter.place(
                mBackgroundShadow, 0.5f, 0,
                mColorBackground, 0.5f, 1);
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
        super.onRemovedFromScene(scene);
    }

    /**
     * Show or hide the badge on the top action button. Currently does nothing.
     *
     * @param enabled True if the badge should be visible.
     */
    public void enableBadge(boolean enabled) {
    }

    /**
     * Both background methods share BACKGROUND_FADE_TASK, so removing tasks by that name first
     * stops a cross-fade still running in the other direction. Without animation the visibility
     * flags are set at once.
     */
    public void showGradientBackground(boolean animated) {
        if (animated) {
            getScene().removeTasks(BACKGROUND_FADE_TASK);
            EntranceUiUtils.fadeIn(BACKGROUND_FADE_TASK, mGradientBackground,
                    250);
            EntranceUiUtils
                    .fadeOut(BACKGROUND_FADE_TASK, mColorBackground,
                            250);
        } else {
            mGradientBackground.setVisible(true);
            mColorBackground.setVisible(false);
        }
    }

    protected final static String BACKGROUND_FADE_TASK = "BackgroundFadeTask";

    /**
     * Reverse of showGradientBackground: the colour layer comes in and the gradient goes out.
     */
    public void showColorBackground(boolean animated) {
        if (animated) {
            getScene().removeTasks(BACKGROUND_FADE_TASK);
            EntranceUiUtils.fadeIn(BACKGROUND_FADE_TASK, mColorBackground,
                    250);
            EntranceUiUtils
                    .fadeOut(BACKGROUND_FADE_TASK, mGradientBackground,
                            250);
        } else {
            mColorBackground.setVisible(true);
            mGradientBackground.setVisible(false);
        }
    }

    /**
     * The indicator is kept in no field; this name is how getLoadingIndicator finds it through
     * findByName.
     */
    protected final static String LOADING_INDICATOR = "LoadingIndicator";
    protected final static String OPTIONS_BUTTON = "OptionsButton";

    /**
     * Creates the indicator only when none is found by name, so repeated calls add no duplicates.
     * It is centred over the first option container, and the bar is then shown and locked in its
     * shown state.
     */
    public void showLoadingIndicator(boolean animate) {
        if (getLoadingIndicator() == null) {
            ProgressIndicator indicator = new ProgressIndicator(mScene);
            indicator.setName(LOADING_INDICATOR);
            indicator.setPreventLayoutMirroring(true);

            getContent().addChild(indicator);
            Layouter.place(indicator, 0.5f, 0.5f,
                    getFirstOptionContainer(), 0.5f, 0.5f);

            if (animate) {
                EntranceUiUtils.fadeIn(indicator, EntranceUiUtils.DURATION_FADE_FAST);
            }
            show();
            lockToShownState();
        }
    }

    /**
     * Removing the indicator lets a later showLoadingIndicator create a fresh one; with animate,
     * the fade-out helper removes it at the end of the fade.
     */
    public void hideLoadingIndicator(boolean animate) {
        if (getLoadingIndicator() != null) {
            if (animate) {
                EntranceUiUtils.fadeOutRemove(getLoadingIndicator(),
                        250);
            } else {
                getLoadingIndicator().removeFromScene();
            }
        }
    }

    /**
     * Only the first container's visibility is checked, and it stands for all three; if it is
     * already visible nothing happens.
     */
    public void showOptionsContainers(boolean animate) {
        if (!getFirstOptionContainer().isVisible()) {
            if (animate) {
                EntranceUiUtils.fadeIn(getFirstOptionContainer(),
                        250);
                EntranceUiUtils.fadeIn(getSecondOptionContainer(),
                        250);
                EntranceUiUtils.fadeIn(getThirdOptionContainer(),
                        250);
            } else {
                getFirstOptionContainer().setVisible(true);
                getSecondOptionContainer().setVisible(true);
                getThirdOptionContainer().setVisible(true);
            }
        }
    }

    /**
     * Unlike showing, hiding has no visibility check and acts on all three containers on every
     * call.
     */
    public void hideOptionsContainers(boolean animate) {
        if (animate) {
            EntranceUiUtils.fadeOut(getFirstOptionContainer(),
                    250);
            EntranceUiUtils.fadeOut(getSecondOptionContainer(),
                    250);
            EntranceUiUtils.fadeOut(getThirdOptionContainer(),
                    250);
        } else {
            getFirstOptionContainer().setVisible(false);
            getSecondOptionContainer().setVisible(false);
            getThirdOptionContainer().setVisible(false);
        }
    }

    public Component getLoadingIndicator() {
        return findByName(LOADING_INDICATOR);
    }

    /**
     * @return Get the container for the first options (aka actions).
     */
    public Component getOptionsContainer() {
        // The same container as getFirstOptionContainer; only the name differs.
        return super.getFirstOptionContainer();
    }

    /**
     * @return Get the container for the search options.
     */
    public Component getSearchContainer() {
        // The same container as getSecondOptionContainer; only the name differs.
        return super.getSecondOptionContainer();
    }

}
