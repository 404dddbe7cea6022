/*
 * Shows one promo item as a page on the entrance view stack. The page is a scroll view holding a
 * named dialog, a full-area button that pops the stack on click, and a screenshot image that
 * stands in for the page while another page covers it. When the stack shows this page, onShowView
 * opens the dialog, either animating it out of the source bounds or laying it out at once. When
 * another page is pushed on top, onHideView either shrinks the page behind the screenshot or fades
 * out and removes an older detail view. Dialog open and close animations are scene tasks tagged
 * with TASKS, so abortJobs can cancel them on pop or on activity destroy.
 */
package com.velnenor.entrance.detailview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.imageviewer.ImageViewerActivity;
import com.velnenor.entrance.landingpage.CardPage;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceScreenshotCreator;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.PageComponent;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;

/**
 * Class for entrance detail view.
 *
 * This class is the main class for the detail view for Entrance. The purpose
 * of the detail view is to show more details for a specific promotion.
 * Structurally, this class contains a scroll view, and in this scroll view the
 * actual detail view content is. The content is specified in a
 * DetailViewDialog.
 */
public class DetailView extends PageComponent implements ViewStackView, ActivityLifeCycleListener,
        Scene.LifeCycleListener {

    /**
     * Tag for scene tasks that abortJobs removes in one call. Only the animation sets from the
     * animated openDialog and from the bounds variant of closeDialog carry this tag; moveToBack,
     * moveToFront and the slide-out closeDialog add their tasks untagged.
     */
    public static final Object TASKS = DetailView.class;

    /**
     * Length of each open and bounds-close animation; in the close, the content and logo bar fades
     * use half of it, 125.
     */
    protected static final int ANIM_DURATION_DIALOG = 250;
    /**
     * Name given to the dialog in createDialog and looked up again by getDialog, so any dialog
     * that replaces it must carry the same name.
     */
    protected static final String DIALOG = "Dialog";

    protected final PromoItem mItemData;
    protected final EntranceImageHandler mImageHandler;
    protected final ScrollView mScrollView;
    /**
     * May be null; in that case the push path of onShowView opens the dialog without animation.
     */
    protected final RectF mSourceBounds;

    protected EntranceController mController;
    protected long mDialogAnimDelay;
    /**
     * Refreshed on every onShowView; startImageViewer passes this value plus one to the viewer.
     */
    protected int mStackDepth;

    private EntranceScreenshotCreator mScreenshotCreator;
    private Image mBlurredScreenshot;
    /**
     * End scale of the title image in the animated open and start scale in the bounds close; 1
     * unless openStackedDetailView sets APPS_SCALING for app or game items.
     */
    private float mTitleImageScaling;
    /**
     * Set by both openDialog variants; onShowView reads it so a page that is already open is not
     * opened again.
     */
    private boolean mDialogOpen;
    /**
     * Kept in a field so removeFocusManager can unregister the same handler instance that
     * addFocusManager registered.
     */
    protected KeyboardFocusManager.FocusHandler mDetailViewFocusHandler;

    /**
     * Creates a DetailView.
     *
     * @param scene the current scene
     * @param imageHandler the image handler for loading images
     * @param controller the controller for loading data
     * @param titleImageBitmap the title image bitmap for this card
     * @param sourceBounds the bounds the open animation starts from, or null
     * @param itemData the promo item shown in this detail view
     */
    public DetailView(Scene scene, EntranceImageHandler imageHandler, EntranceController controller,
            Bitmap titleImageBitmap, RectF sourceBounds, PromoItem itemData) {
        // The child order below matters: the scroll view is added first, then the screenshot image
        // inside setupBlurredScreenshot, then the dialog inside the scroll content.
        super(scene);

        mItemData = itemData;
        mSourceBounds = sourceBounds;
        mImageHandler = imageHandler;
        mController = controller;
        mDialogAnimDelay = 0;
        mTitleImageScaling = 1f;

        mScrollView = new ScrollView(scene);
        addChild(mScrollView);

        setupBlurredScreenshot();
        // This button has an infinite area and lives in the scroll view's content-behind layer, so
        // a click that reaches it calls back() on the scene's entrance view stack and leaves this
        // page.
        Button background = new Button(scene);
        mScrollView.getContentBehind().addChild(background);
        background.setInfiniteArea(true);
        background.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                Scene scene = getScene();
                ViewStack stack = scene.getProperty(MainView.EntranceViewStack.class);
                stack.back();
            }
        });

        // The returned dialog is not kept; later code always reaches it by name through getDialog.
        createDialog(titleImageBitmap);
        // Touch stays off until onShowView enables it; onHideView turns it off again.
        disableTouch();
    }

    /**
     * Sets the delay before the dialog open animation starts.
     *
     * @param delayTime the delay in milliseconds
     */
    public void setDialogAnimDelay(long delayTime) {
        mDialogAnimDelay = delayTime;
    }

    public void setTitleImageScaling(float scaling) {
        mTitleImageScaling = scaling;
    }

    @Override
    protected void onLayout(float parentWidth, float parentHeight) {
        setSize(parentWidth, parentHeight);
        mScrollView.setSize(parentWidth, parentHeight);
        // This runs on every layout pass. Each run sets a new dialog listener that captures the
        // scroll maximum as it is at that moment.
        layoutAfterAnimation(getDialog());
    }

    @Override
    public void onShowView(final ViewStack stack, ViewChange viewChange, ViewStackView previousView,
            final ViewChangeCallback callback) {
        // Recorded before anything else so that later image viewer launches use the current depth.
        mStackDepth = stack.getStackDepth();
        GaTrackingUtil.trackScreenView("Detail view");

        // A push means this page is new. Other changes, such as returning to this page, take the
        // else branch.
        if (viewChange == ViewChange.Push) {
            try {
                // The "action origin" scene property is read as a String. Logging failures are
                // caught and only warned about, so they cannot stop the show sequence.
                UsageLogging.logViewDetails(mItemData,
                        (String) getScene().getProperty("action origin"));
                GaTrackingUtil.logViewDetails(mItemData.getRawItem().getType().getId());
            } catch (Exception e) {
                Logx.w("Exception when logging detail view: " + e);
            }

            // Dims the previous page's screenshot to 0.7, brighter than the 0.4 used when a page
            // moves back.
            if (previousView instanceof CardPage) {
                ((CardPage) previousView).setBlurredScreenshotBrightness(0.7f);
            } else if (previousView instanceof DetailView) {
                ((DetailView) previousView).setBlurredScreenshotBrightness(0.7f);
            }

            // The stack is held not ready until the open animation finishes. readyToShowCards
            // brackets the animation under the key "DialogAnim". With null source bounds,
            // openDialog runs the callback right away, so ready follows at once.
            if (!mDialogOpen) {
                callback.notReady();
                getDialog().readyToShowCards("DialogAnim", false);
                openDialog(mSourceBounds, new Runnable() {
                    @Override
                    public void run() {
                        callback.ready();
                        getDialog().readyToShowCards("DialogAnim", true);
                    }
                });
            }
        } else {
            // Not a push: the page comes back to front. If the dialog was never opened, it opens
            // instantly without a title click target. When the previous view is a detail view,
            // closeStackedDetailView adds a second notReady/ready pair around that view's
            // slide-out close.
            callback.notReady();

            if (!mDialogOpen) {
                openDialog();
            }
            moveToFront(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });

            if (previousView instanceof DetailView) {
                closeStackedDetailView((DetailView) previousView, callback);
            }
        }

        // Both paths hide the action bar and lock it hidden while this page is shown.
        MainView.getActionBar(getScene()).hide();
        MainView.getActionBar(getScene()).lockToHiddenState();

        enableTouch();

        // Later pushes from this page are logged as coming from the detail view, unless
        // openStackedDetailView overwrites the value first.
        getScene().setProperty("action origin", "from detail view");
    }

    @Override
    public void onHideView(final ViewStack stack, ViewChange viewChange, ViewStackView nextView,
            final ViewChangeCallback callback) {
        // On pop the page is leaving, so tagged animations and the dialog's jobs are aborted, and
        // the callback is not held.
        if (viewChange == ViewChange.Pop) {
            abortJobs();
        } else {
            // Another page is being pushed on top, so the callback is held until the chosen
            // animation ends.
            callback.notReady();

            // When the entries at depth one and two are both detail views, the one at depth one
            // fades over 350 and is removed from both stack and scene, and this page skips
            // moveToBack.
            if (stack.peekFromStack(1) instanceof DetailView
                    && stack.peekFromStack(2) instanceof DetailView) {
                EntranceUiUtils.fadeOut(stack.peekFromStack(1), 350)
                        .addListener(new Animation.Listener.Adapter() {
                    @Override
                    public void onFinish(Animation animation) {
                        stack.removeFromStack(1).removeFromScene();
                        callback.ready();
                    }
                });
            } else {
                moveToBack(new Runnable() {
                    @Override
                    public void run() {
                        callback.ready();
                    }
                });
            }
        }
        // Runs on both paths, so a hidden page never takes touch input.
        disableTouch();
    }

    @Override
    public void onViewChange(ViewStack stack, ViewChange viewChange, ViewStackView changedView) {
    }

    @Override
    public boolean onBack(final ViewStack viewStack) {
        return false;
    }

    private void setupBlurredScreenshot() {
        // The creator is built around this page. On every size change it is asked to prepare a
        // screenshot, so it stays matched to the current size.
        mScreenshotCreator = new EntranceScreenshotCreator(this);

        mBlurredScreenshot = new Image(getScene());
        // Hidden until moveToBack shows it. setBlurredScreenshotBrightness depends on the
        // LightingModifier added here, since it fetches that modifier by class.
        mBlurredScreenshot.setVisible(false);
        mBlurredScreenshot.addModifier(new LightingModifier());
        addChild(mBlurredScreenshot);

        getListeners().addListener(new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                mScreenshotCreator.prepareScreenshot();
            }
        });
    }

    /**
     * Brightness b gives a multiply color with all three channels at b, and an add color from
     * blendArgb of the background color and 0, weighted by b. Callers use 0.4 when the page moves
     * back and 0.7 when a page is pushed over it.
     */
    public void setBlurredScreenshotBrightness(float brightness) {
        int multiplyColor = Utils.ColorUtils.toRgb(brightness, brightness, brightness);
        int addColor = Utils.ColorUtils.blendArgb(EntranceUiUtils.COLOR_BACKGROUND, 0, brightness);
        mBlurredScreenshot.getModifier(LightingModifier.class).setMultiplyAdd(multiplyColor,
                addColor);
    }

    private void createBlurredScreenshot() {
        // The old screenshot is cleared before a new one is taken. The image then takes the
        // screenshot's size, not this page's size.
        mScreenshotCreator.clearScreenshot();
        Bitmap bitmap = mScreenshotCreator.createScreenshot();
        mBlurredScreenshot.setBitmap(bitmap);
        mBlurredScreenshot.setSize(mScreenshotCreator.getScreenshotWidth(),
                mScreenshotCreator.getScreenshotHeight());
    }

    private void closeStackedDetailView(DetailView detailView, final ViewChangeCallback callback) {
        // Holds the callback until the given view's slide-out close animation finishes.
        callback.notReady();
        detailView.closeDialog(new Runnable() {
            @Override
            public void run() {
                callback.ready();
            }
        });
    }

    /**
     * Opens a detail view if possible. If the given source bounds, promo item
     * or image bitmap is null, the new detail view is not opened.
     *
     * @param sourceBounds the source bounds for this detail view instance.
     * @param titleImageBitmap the title image bitmap
     * @param itemData the promo item
     */
    public void openStackedDetailView(RectF sourceBounds, Bitmap titleImageBitmap,
            PromoItem itemData) {
        if (sourceBounds == null || itemData == null || titleImageBitmap == null) {
            // not a valid detail view
            return;
        }

        // Marks that the new detail view is opened from another detail view.
        getScene().setProperty("action origin", "detail view from other detail view");

        // The title image is smaller than normal for app and game items
        float titleImageScaling = itemData.isAppOrGameItem() ? EntranceUiUtils.APPS_SCALING : 1f;

        // The new view shares this page's image handler and controller. It is pushed onto the same
        // stack, which then calls onHideView here and onShowView on the new view.
        DetailView detailView = new DetailView(getScene(), mImageHandler, mController,
                titleImageBitmap, sourceBounds, itemData);
        detailView.setTitleImageScaling(titleImageScaling);

        ViewStack viewStack = getScene().getProperty(MainView.EntranceViewStack.class);
        viewStack.push(detailView);
    }

    /**
     * Creates the dialog and adds it to the scroll content.
     *
     * @param titleImageBitmap the title image bitmap or null
     * @return the created dialog
     */
    protected DetailViewDialog createDialog(Bitmap titleImageBitmap) {
        // The preloader comes from the scene's MainView. The dialog is added to the scroll
        // content, where getDialog finds it by name.
        DetailViewDialog dialog = new DetailViewDialog(getScene(), mItemData, titleImageBitmap,
                mImageHandler, MainView.getPreloader(getScene()), mController);
        dialog.setName(DIALOG);
        mScrollView.getScrollContent().addChild(dialog);

        return dialog;
    }

    /**
     * Opens the dialog instantly and loads the card data.
     */
    public void openDialog() {
        // The instant open lays the dialog out against the parent and starts loading card data.
        // Unlike the animated path, it does not make the title image clickable.
        mDialogOpen = true;
        layoutToParent();
        getDialog().loadDetailCardData(mController);
    }

    /**
     * Opens the dialog using an animation from the given source bounds, or
     * instantly if the source bounds are null.
     *
     * @param sourceBounds the bounds the animation starts from, or null
     * @param onFinish run when the dialog is open
     */
    public void openDialog(RectF sourceBounds, final Runnable onFinish) {
        // The flag is set before any layout, so a second onShowView during the animation does not
        // open the dialog again.
        mDialogOpen = true;
        DetailViewDialog dialog = getDialog();
        final Image titleImage = dialog.getTitleImage();

        // Without source bounds nothing animates: the dialog is laid out, the title gets its click
        // target, data loads and onFinish runs synchronously.
        if (sourceBounds == null) {
            layoutToParent();
            makeClickable(titleImage);
            getDialog().loadDetailCardData(mController);
            onFinish.run();
        } else {
            // The dialog and title image are first placed at the source rectangle. saveState
            // records that start, layoutToParent moves them to the final layout, and
            // setAnimateFromSavedState animates from the recorded start to that final layout.
            layoutBeforeAnimation(dialog, sourceBounds);

            ComponentAnimation dialogAnim = new ComponentAnimation(dialog, ANIM_DURATION_DIALOG);
            dialogAnim.setInterpolator(EntranceUiUtils.DECELERATE);

            ComponentAnimation titleImageAnim = new ComponentAnimation(titleImage,
                    ANIM_DURATION_DIALOG);
            titleImageAnim.setInterpolator(EntranceUiUtils.DECELERATE);
            titleImageAnim.setScaling(1f, mTitleImageScaling);
            // The title width is read at the source size and again after the final layout. Their
            // ratio is the content's starting scale: a 200 wide source and a 400 wide final title
            // give 0.5, growing to 1.
            float dialogWidth1 = titleImage.getWidth();

            dialogAnim.saveState();
            titleImageAnim.saveState();

            layoutToParent();

            float dialogWidth2 = titleImage.getWidth();
            dialogAnim.setAnimateFromSavedState();
            titleImageAnim.setAnimateFromSavedState();

            ComponentAnimation contentAnim = new ComponentAnimation(dialog.getDialogContent(),
                    ANIM_DURATION_DIALOG);
            contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);

            float contentScaleX = dialogWidth1 / dialogWidth2;
            // The starting scale is applied at once, so the content does not show at full size
            // before the first animation frame.
            dialog.getDialogContent().setScaling(contentScaleX);
            contentAnim.setScaling(contentScaleX, 1f);

            ComponentAnimation logoBarAnim = new ComponentAnimation(dialog.getLogoBar(),
                    ANIM_DURATION_DIALOG);
            logoBarAnim.setAlpha(0f, 1f);

            AnimationSet animationSet = new AnimationSet();
            // The delay from setDialogAnimDelay holds back all four animations together.
            animationSet.setDelay(mDialogAnimDelay);
            animationSet.addAnimation(dialogAnim);
            animationSet.addAnimation(titleImageAnim);
            animationSet.addAnimation(contentAnim);
            animationSet.addAnimation(logoBarAnim);
            getScene().addTask(TASKS, animationSet);

            // The title's click target is only added when the animation finishes, and only when
            // onFinish is given.
            if (onFinish != null) {
                animationSet.addListener(new Animation.Listener.Adapter() {
                    @Override
                    public void onFinish(Animation animation) {
                        makeClickable(titleImage);
                        onFinish.run();
                    }
                });
            }

            // Card data starts loading while the animation is still running, not after it.
            getDialog().loadDetailCardData(mController);
        }
    }

    /**
     * Plays the close animation for the dialog towards the given target
     * bounds, or the slide-out animation if the target bounds are null.
     *
     * @param targetBounds the bounds the animation ends at, or null
     * @param onFinish run when the animation has finished
     */
    public void closeDialog(RectF targetBounds, final Runnable onFinish) {
        // With null target bounds this falls back to the slide-out close, which ignores the bounds
        // entirely.
        if (targetBounds == null) {
            closeDialog(onFinish);
        } else {
            DetailViewDialog dialog = getDialog();
            final Image titleImage = dialog.getTitleImage();

            ComponentAnimation dialogAnim = new ComponentAnimation(dialog, ANIM_DURATION_DIALOG);
            dialogAnim.setInterpolator(EntranceUiUtils.DECELERATE);

            ComponentAnimation titleImageAnim = new ComponentAnimation(titleImage,
                    ANIM_DURATION_DIALOG);
            titleImageAnim.setInterpolator(EntranceUiUtils.DECELERATE);
            titleImageAnim.setScaling(mTitleImageScaling, 1);

            ComponentAnimation contentAnim = new ComponentAnimation(dialog.getDialogContent(),
                    ANIM_DURATION_DIALOG);
            contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
            // The content fades out in the first half of the animation, while the background fades
            // with an accelerating curve over the full length.
            contentAnim.setAlpha(1f, 0f);
            contentAnim.getAlpha().setDuration(ANIM_DURATION_DIALOG / 2);

            ComponentAnimation bgAnim = new ComponentAnimation(dialog.getBackground(),
                    ANIM_DURATION_DIALOG);
            bgAnim.setInterpolator(EntranceUiUtils.ACCELERATE);
            bgAnim.setAlpha(1f, 0f);

            ComponentAnimation logoBarAnim = new ComponentAnimation(dialog.getLogoBar(),
                    ANIM_DURATION_DIALOG);
            logoBarAnim.setInterpolator(EntranceUiUtils.ACCELERATE_DECELERATE);
            logoBarAnim.setAlpha(1f, 0f);
            logoBarAnim.getAlpha().setDuration(ANIM_DURATION_DIALOG / 2);

            // The same save-then-relayout pattern runs in reverse. The dialog is set to the target
            // rectangle with the title filling it, and the content scale runs from 1 to the ratio
            // of the new width to the old. A 400 wide title closing to 200 gives 0.5.
            float dialogWidth1 = titleImage.getWidth();
            dialogAnim.saveState();
            titleImageAnim.saveState();

            dialog.setSize(targetBounds.width(), targetBounds.height());
            Layouter.place(dialog.getTitleImage(), 0.5f, 0.5f, dialog, 0.5f, 0.5f);
            Layouter.placeAt(dialog, targetBounds.left, targetBounds.top);
            titleImage.setSizeTo(dialog);

            float dialogWidth2 = titleImage.getWidth();
            dialogAnim.setAnimateFromSavedState();
            titleImageAnim.setAnimateFromSavedState();
            contentAnim.setScaling(1f, dialogWidth2 / dialogWidth1);

            AnimationSet animationSet = new AnimationSet();
            animationSet.addAnimation(dialogAnim);
            animationSet.addAnimation(titleImageAnim);
            animationSet.addAnimation(contentAnim);
            animationSet.addAnimation(bgAnim);
            animationSet.addAnimation(logoBarAnim);
            getScene().addTask(TASKS, animationSet);

            if (onFinish != null) {
                animationSet.addListener(new Animation.Listener.Adapter() {
                    @Override
                    public void onFinish(Animation animation) {
                        onFinish.run();
                    }
                });
            }
        }
    }

    public void closeDialog(final Runnable onFinish) {
        final Component dialog = getDialog();
        dialog.setClippingEnabled(false);
        // With the pivot at 0.5 the offset is 3, so the pivot moves to -2.5. The children are then
        // shifted by three dialog widths to compensate. Clipping is turned off first so that the
        // shifted children stay drawn.
        float pivotOffset = 3.0f + dialog.getPivotPointX() - 0.5f;

        // Move the pivot point far to the side while keeping the children in place
        dialog.setPivotPoint(dialog.getPivotPointX() - pivotOffset, dialog.getPivotPointY(), true);
        dialog.moveChildren(dialog.getWidth() * pivotOffset, 0);

        // Over 300, the dialog tilts, rotates, moves back in Z and fades, then becomes invisible.
        // The motion accelerates while the alpha decelerates.
        ComponentAnimation animation = new ComponentAnimation(dialog, 300L);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRotationX(0, 6);
        animation.setRotationZ(0, -3);
        animation.setZ(0, -100);
        animation.setAlpha(1f, 0);
        animation.getAlpha().setInterpolator(new DecelerateInterpolator());
        animation.setInvisibleOnEnd(true);

        AnimationSet animationSet = new AnimationSet();
        animationSet.addAnimation(animation);
        // Added untagged, so abortJobs does not cancel it. The listener is on the single
        // animation, not on the set.
        mScene.addTask(animationSet);

        if (onFinish != null) {
            animation.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    onFinish.run();
                }
            });
        }
    }

    private void layoutBeforeAnimation(DetailViewDialog dialog, RectF sourceBounds) {
        // The dialog takes the source rectangle's size and position, with the title image filling
        // it and centered, as the start state for the open animation.
        dialog.setSize(sourceBounds.width(), sourceBounds.height());
        dialog.getTitleImage().setSizeTo(dialog);
        Layouter.place(dialog.getTitleImage(), 0.5f, 0.5f, dialog, 0.5f, 0.5f);
        Layouter.placeAt(dialog, sourceBounds.left, sourceBounds.top);
    }

    private void layoutAfterAnimation(DetailViewDialog dialog) {
        float minHeightFraction = 0.7f;

        // The title is 400 xdpi square. The dialog width is the page width capped at 1080 xdpi,
        // and its height is 70% of the page height but at least 900 xdpi. For example, on a page
        // narrower than 1080 xdpi the dialog spans the full page width.
        dialog.getTitleImage().setSize(EntranceUiUtils.xdpi(400.0f), EntranceUiUtils.xdpi(400.0f));
        dialog.setup(Math.min(getWidth(), EntranceUiUtils.xdpi(1080.0f)),
                Math.max(getHeight() * minHeightFraction, EntranceUiUtils.xdpi(900.0f)));
        Layouter.place(dialog, 0.5f, 0.5f, this, 0.5f, 0.5f);
        // The dialog's descendants are snapped to whole pixels after centering.
        Layouter.snapDescendantsToPixel(dialog);

        // The scroll maximum is captured once per layout. Expanding a section adds its growth, so
        // a maximum of 500 with a section going from 100 to 300 becomes 700. Collapsing restores
        // the captured 500.
        final float defaultScrollMaxBounds = mScrollView.getScrollHelper().getBoundsMax();
        dialog.setListener(new DetailViewDialog.Listener() {
            @Override
            public void onExpand(DetailViewDialog dialog, float collapsedSectionHeight,
                    float expandedSectionHeight) {
                float contentDelta = expandedSectionHeight - collapsedSectionHeight;
                mScrollView.getScrollHelper()
                        .setBounds(0, defaultScrollMaxBounds + contentDelta);
            }

            @Override
            public void onCollapse(DetailViewDialog dialog, float expandedSectionHeight,
                    float collapsedSectionHeight) {
                mScrollView.getScrollHelper().setBounds(0, defaultScrollMaxBounds);
            }
        });
    }

    private AccessibleButton makeClickable(Component content) {
        // The accessible button covers the content and takes the click. The ripple button is added
        // after it and does not consume touches, so the click still reaches the button beneath.
        AccessibleButton button = new AccessibleButton(getScene());
        button.setSizeTo(content);
        content.addChild(button);
        Layouter.place(button, 0.5f, 0.5f, content, 0.5f, 0.5f);

        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button btn, float x, float y) {
                // The viewer gets the medium URL as its thumbnail and a list holding only the
                // large URL, starting at index 0.
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(mItemData
                        .getImageUrl(ImageSize.LARGE));
                startImageViewer(getScene().getContext(), btn, mItemData
                        .getImageUrl(ImageSize.MEDIUM), 0, imageUrls, mItemData.needsAppScaling());
            }
        });

        MaterialRippleButton rippleButton = new MaterialRippleButton(getScene());
        rippleButton.setConsumeTouchEvents(false);
        rippleButton.setSizeTo(content);
        content.addChild(rippleButton);
        Layouter.place(rippleButton, 0.5f, 0.5f, content, 0.5f, 0.5f);

        return button;
    }

    /**
     * Start the ImageViewerActivity.
     *
     * @param context The context which calls this method
     * @param component The component where the animation will start
     * @param thumbnailUrl the url of the thumbnail image of the clicked component
     * @param imageIndex The starting index which indicates which image that should be loaded first
     * @param imageUrls List with the image urls that should be loaded and shown.
     * @param needsAppScaling boolean to determine if app scaling is need.
     */
    public void startImageViewer(Context context, Component component, String thumbnailUrl,
            int imageIndex, ArrayList<String> imageUrls, boolean needsAppScaling) {
        // The activity is targeted by explicit component. FLAG_ACTIVITY_NEW_TASK lets the start
        // work from a non-Activity Context, and NO_ANIMATION suppresses the platform transition.
        Intent intent = new Intent("android.intent.action.VIEW");
        ComponentName componentname = new ComponentName(context, ImageViewerActivity.class);
        intent.setComponent(componentname);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ThumbnailUrl", thumbnailUrl);
        intent.putStringArrayListExtra("ImageUrls", imageUrls);
        intent.putExtra("ImageIndex", imageIndex);
        intent.putExtra("StackDepth", mStackDepth + 1);

        // The rectangle uses the component's world position. With app scaling, only the width and
        // height are scaled while the top-left stays fixed; a scaling of 0.8 would turn a width of
        // 300 into 240.
        float infoPosX = component.getWorldX();
        float infoPosY = component.getWorldY();
        float infoWidth = component.getWidth();
        float infoHeight = component.getHeight();

        if (needsAppScaling) {
            infoWidth = component.getWidth() * EntranceUiUtils.APPS_SCALING;
            infoHeight = component.getHeight() * EntranceUiUtils.APPS_SCALING;
        }

        RectF sourceBounds = new RectF(infoPosX, infoPosY, infoPosX + infoWidth,
                infoPosY + infoHeight);
        intent.putExtra("com.velnenor.entrance.extra.ANIMATION_INFO", sourceBounds);

        context.startActivity(intent);
    }

    protected DetailViewDialog getDialog() {
        // The name lookup returns the dialog currently in the scroll view, including one rebuilt
        // after a resize; the resize handler checks the result for null.
        return (DetailViewDialog) mScrollView.findByName(DIALOG);
    }

    public int getStackDepth() {
        return mStackDepth;
    }

    protected void abortJobs() {
        // Only TASKS-tagged scene tasks are removed here; the dialog then aborts its own jobs.
        getScene().removeTasks(TASKS);
        getDialog().abortJobs();
    }

    @Override
    public void onSceneCreated(Scene scene, int width, int height) {
    }

    @Override
    public void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int newWidth,
            int newHeight) {
        DetailViewDialog dialog = getDialog();

        if (dialog != null) {
            // The scroll is stopped, moved to 0 and given zero bounds. The dialog is then rebuilt
            // with its current title bitmap and reopened instantly, which skips the animation and
            // the title click target.
            mScrollView.getScrollHelper().abort();
            mScrollView.getScrollHelper().moveTo(0);
            mScrollView.getScrollHelper().setBounds(0, 0);

            Bitmap titleImageBitmap = dialog.getTitleImage().getBitmap();
            dialog.removeFromScene();
            createDialog(titleImageBitmap);
            openDialog();
        }
    }

    @Override
    public void onActivityCreated() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityDestroyed() {
        // Cancels tagged animations and dialog jobs when the activity goes away; the other
        // lifecycle callbacks do nothing.
        abortJobs();
    }

    private void moveToBack(final Runnable onFinish) {
        // The screenshot is dimmed to 0.4 and retaken before the animation. Over 350 the scroll
        // view shrinks to 0.9 and ends invisible, while the screenshot appears, fades in and
        // shrinks with it.
        setBlurredScreenshotBrightness(0.4f);
        createBlurredScreenshot();

        ComponentAnimation contentAnim = new ComponentAnimation(mScrollView);
        contentAnim.setInvisibleOnEnd(true);
        contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        contentAnim.setScaling(1f, 0.9f);

        ComponentAnimation screenshotAnim = new ComponentAnimation(mBlurredScreenshot);
        screenshotAnim.setVisibleOnStart(true);
        screenshotAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        screenshotAnim.setScaling(1f, 0.9f);
        screenshotAnim.setAlpha(0f, 1f);

        AnimationSet moveToBackAnim = new AnimationSet(350L);
        moveToBackAnim.addAnimation(contentAnim);
        moveToBackAnim.addAnimation(screenshotAnim);
        getScene().addTask(moveToBackAnim);

        if (onFinish != null) {
            moveToBackAnim.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    onFinish.run();
                }
            });
        }
    }

    private void moveToFront(final Runnable onFinish) {
        // The reverse of moveToBack, reusing the existing screenshot without taking a new one. The
        // scroll view is shown at the start and grows back from 0.9, while the screenshot fades
        // out and ends invisible.
        ComponentAnimation contentAnim = new ComponentAnimation(mScrollView);
        contentAnim.setVisibleOnStart(true);
        contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        contentAnim.setScaling(0.9f, 1f);

        ComponentAnimation screenshotAnim = new ComponentAnimation(mBlurredScreenshot);
        screenshotAnim.setInvisibleOnEnd(true);
        screenshotAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        screenshotAnim.setScaling(0.9f, 1f);
        screenshotAnim.setAlpha(1f, 0f);

        AnimationSet moveToFrontAnim = new AnimationSet(350L);
        moveToFrontAnim.addAnimation(contentAnim);
        moveToFrontAnim.addAnimation(screenshotAnim);
        getScene().addTask(moveToFrontAnim);

        if (onFinish != null) {
            moveToFrontAnim.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    onFinish.run();
                }
            });
        }
    }

    private void addFocusManager() {
        // Only focus event 2 is acted on; the handler then snaps the scroll helper to the computed
        // position.
        mDetailViewFocusHandler = new KeyboardFocusManager.FocusHandler() {
            @Override
            public void onKeyboardFocusEvent(KeyboardFocusManager manager, int event,
                    Component focusComponent, int direction) {
                if (event == 2) {
                    ListTouchHelper listScrollHelper = mScrollView.getScrollHelper();

                    // Child position minus scroll content offset and half the
                    // scene height, to keep the focused component centered
                    float componentPosition = (focusComponent.getWorldY()
                            - mScrollView.getScrollContent().getY()
                            - getScene().getHeight() * 0.5f);
                    listScrollHelper.snapTo(componentPosition);
                }
            }
        };

        getKeyboardFocusManager().addFocusListener(mDetailViewFocusHandler);
    }

    private void removeFocusManager() {
        getKeyboardFocusManager().removeFocusListener(mDetailViewFocusHandler);
    }

    public KeyboardFocusManager getKeyboardFocusManager() {
        // The focus manager is a scene property keyed by its class; both registering and removing
        // the focus handler go through this lookup.
        return getScene().getProperty(KeyboardFocusManager.class);
    }

}
