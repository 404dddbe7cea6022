/*
 * Abstract base for stack pages that show a scrolling CardList, handling their enter and leave
 * animations and the building of cards from PromoCards. When another page covers it, the page
 * captures its content into a dimmed screenshot image and scales and cross-fades between the two;
 * showFromBack reverses this. The add* methods turn each PromoCard into a card, lay it out at once
 * and post the actual list insertion to the scene, where addCard asserts the main thread. The list
 * only appears once mShowCards allows it and the preloader is ready, or a timeout forces it; then
 * the LOADING_CONTENT alpha fades in. Dismissed cards are removed at once or queued until the
 * activity resumes.
 */
package com.velnenor.entrance.landingpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.velnenor.entrance.ads.AdItem;
import com.velnenor.entrance.ads.AdsLoadedListener;
import com.velnenor.entrance.ads.MoPubHelper;
import com.velnenor.entrance.data.AdvertisementItem;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.landingpage.cards.ActionDialogCardHolder;
import com.velnenor.entrance.landingpage.cards.AdFullSizeCard;
import com.velnenor.entrance.landingpage.cards.BackgroundCard;
import com.velnenor.entrance.landingpage.cards.CardTitle;
import com.velnenor.entrance.landingpage.cards.HasCardTitle;
import com.velnenor.entrance.landingpage.cards.HintCardHolder;
import com.velnenor.entrance.landingpage.cards.MediaGridCard;
import com.velnenor.entrance.landingpage.cards.MediaGridCardLayout;
import com.velnenor.entrance.landingpage.cards.ParallaxCard;
import com.velnenor.entrance.landingpage.cards.QuestionCardHolder;
import com.velnenor.entrance.landingpage.cards.WebViewCard;
import com.velnenor.entrance.landingpage.cards.dialog.DialogCard;
import com.velnenor.entrance.landingpage.cards.dialog.ErrorDialogCard;
import com.velnenor.entrance.mainview.CardList;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.mainview.MainViewDrawer;
import com.velnenor.entrance.mainview.WhatsNewItem;
import com.velnenor.entrance.mainview.WhatsNewItemBig;
import com.velnenor.entrance.mainview.WhatsNewItemWide;
import com.velnenor.entrance.mainview.WhatsNewLayouts;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.ParallaxIcon;
import com.velnenor.entrance.sdk.data.Question;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceScreenshotCreator;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.entrance.view.Drawer;
import com.velnenor.entrance.view.EntranceActionBar;
import com.velnenor.entrance.view.PageComponent;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.entrance.view.errors.ErrorData;
import com.velnenor.entrance.view.hints.HintData;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SharedBoolean;
import com.velnenor.flix.util.SharedFloat;
import com.velnenor.flix.util.Utils;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A base class to be used for pages containing CardLists. Handles the page
 * transition animations for those pages.
 * A descendant must follow this protocol:
 * - all changes to the CardList's children must be run on the UI thread.
 * - If the descendant handles preloading and wants the CardList to wait for
 * the preloading, it must keep the mShowCards variable up to date.
 */
public abstract class CardPage extends PageComponent implements
        ActivityLifeCycleListener, Scene.LifeCycleListener, LayoutChangeListener,
        DismissableCardListener, Drawer.Listener {

    /**
     * Owner key in mSharedAlpha for the card-loading fade: showCards drives it from 0 to 1 and
     * destroyCardList from 1 to 0, independently of other alpha owners.
     */
    protected static final String LOADING_CONTENT = "LoadingContent";

    protected EntranceController mController;
    protected EntranceImageHandler mImageHandler;

    /**
     * Gate for showing the cards, combined per owner under MODE_ALL_TRUE. hideCardsUntilReady
     * enables it, setReadyForCards sets each owner's vote and showCards disables and unsets it.
     * The same object is also the lock in showCardsIfReady/showCards and the tag of the delayed
     * timeout task.
     */
    protected SharedBoolean mShowCards;

    protected Component mContent;
    protected Image mBlurredScreenshot;
    /**
     * Per-owner alpha values combined in MODE_MULTIPLY starting from 1.0; setAlpha(Object, float)
     * stores one owner's value and applies the combined result to the page.
     */
    protected SharedFloat mSharedAlpha;
    protected CardList mCardList;
    protected ComponentResource mResourceGroup;
    /**
     * Created and registered with the preloader only once, on the first hideCardsUntilReady call;
     * the null check keeps later calls from adding a second listener.
     */
    protected Preloader.Listener.Adapter mCardsLoadedListener;
    /**
     * Cards dismissed with waitUntilActivityResume set; onActivityResumed removes them all and
     * empties the list.
     */
    private ArrayList<CardListCard> mToRemoveOnResume = new ArrayList<CardListCard>();

    /**
     * Pending screenshot setup from prepareToShowInBack. It runs when the card fade-in starts in
     * showCards, or is dropped by onShowView when the page returns without a Push.
     */
    private Runnable mPrepareToShowInBack;
    protected EntranceScreenshotCreator mScreenshotCreator;

    /**
     * Depth of the stack as read at the latest onShowView.
     */
    protected int mStackDepth;

    /**
     * Order matters: mContent must exist before setupBlurredScreenshot, because the screenshot
     * creator captures mContent. Content starts hidden and touch disabled until onShowView.
     */
    public CardPage(Scene scene, EntranceController controller, EntranceImageHandler imageHandler) {
        super(scene);
        mController = controller;
        mImageHandler = imageHandler;
        mShowCards = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
        mContent = new Component(scene);
        addChild(mContent);
        mContent.setVisible(false);

        setupBlurredScreenshot();

        mSharedAlpha = new SharedFloat(SharedFloat.MODE_MULTIPLY, 1.0f);
        mResourceGroup = new ComponentResource(this, ComponentResource.DIRECTION_NONE);
        disableTouch();
    }

    /**
     * The list gets the page height minus the action bar height and is anchored at its point (0.5,
     * 0) to the bar's point (0.5, 1). It is then shifted down 6 dp, with the scroll bounds offset
     * by the same amount. For example, a 1000 px page with a 100 px bar gives a 900 px list that
     * starts 6 dp below the bar.
     */
    @Override
    protected void onLayout(float width, float height) {
        setSize(width, height);
        mContent.setSizeToParent();
        if (mCardList != null) {
            mCardList.layout(width, height - getActionBar().getHeight());
            Layouter.place(mCardList, 0.5f, 0.0f, getActionBar(), 0.5f, 1.0f);
            float dy = EntranceUiUtils.dpi(6);
            mCardList.moveY(dy);
            mCardList.setScrollBoundsOffset(0, dy);
        }
    }

    /**
     * Records the stack depth, then branches on how the page appears. A Push only makes the
     * content visible. Any other change means the page is coming back from behind another page, so
     * it runs showFromBack and holds the stack's callback until that animation finishes.
     */
    @Override
    public void onShowView(ViewStack stack, ViewStackView.ViewChange change, ViewStackView from,
            final ViewStackView.ViewChangeCallback callback) {
        mStackDepth = stack.getStackDepth();
        if (change == ViewStackView.ViewChange.Push) {
            mContent.setVisible(true);
        } else {
            // A pending prepareToShowInBack is cancelled here; the page is made visible with the
            // card-loading alpha at 0 so showCards can still fade it in.
            if (mPrepareToShowInBack != null) {
                mPrepareToShowInBack = null;
                setVisible(true);
                setAlpha(LOADING_CONTENT, 0f);
            }
            // notReady must come before the animation starts so the stack waits for the matching
            // ready() in the finish runnable.
            callback.notReady();
            showFromBack(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
            // When returning from a DetailView, the main view closes that detail view with the
            // same callback.
            if (from instanceof DetailView) {
                DetailView detailView = (DetailView) from;
                MainView.getMainView(getScene()).closeDetailView(detailView, callback);
            }
        }
        // The drawer listener added here is removed in onHideView, so it is registered only while
        // the page is shown.
        getDrawer().addListener(this); // Remove on hide
        enableTouch();
    }

    /**
     * On Pop the page leaves the stack and gets no animation here. Any other change puts it behind
     * a new page, so it animates to the back while the callback is held. Both cases drop the
     * drawer listener and disable touch.
     */
    @Override
    public void onHideView(ViewStack stack, ViewStackView.ViewChange change, ViewStackView to,
            final ViewStackView.ViewChangeCallback callback) {
        if (change != ViewStackView.ViewChange.Pop) {
            callback.notReady();
            hideToBack(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
        }
        getDrawer().removeListener(this);
        disableTouch();
    }

    @Override
    public void onViewChange(ViewStack stack, ViewStackView.ViewChange change, ViewStackView view) {
        // The resource group's weight offset grows linearly with this page's index in the stack;
        // index 0 gets offset 0.
        if (mResourceGroup != null) {
            mResourceGroup.setWeightOffset(stack.getStackIndex(this) * EntranceUiUtils.dp(57600.0f));
        }
    }

    @Override
    public boolean onBack(ViewStack stack) {
        return false;
    }

    /**
     * Builds the screenshot image, hidden, with the LightingModifier that
     * setBlurredScreenshotBrightness later adjusts, and adds it after mContent. Every size change
     * of the page calls prepareScreenshot so the creator follows the new bounds.
     */
    private void setupBlurredScreenshot() {
        mScreenshotCreator = new EntranceScreenshotCreator(mContent);

        mBlurredScreenshot = new Image(getScene());
        mBlurredScreenshot.setVisible(false);
        mBlurredScreenshot.addModifier(new LightingModifier());
        addChild(mBlurredScreenshot);
        getListeners().addListener(new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float previousWidth, float previousHeight) {
                mScreenshotCreator.prepareScreenshot();
            }
        });
    }

    /**
     * Tints the screenshot: colours are multiplied by a grey of the given level and an added
     * colour is blended from COLOR_BACKGROUND by the same factor. hideToBack passes 0.4, giving a
     * multiply grey of (0.4, 0.4, 0.4).
     */
    public void setBlurredScreenshotBrightness(float brightness) {
        int multiplyColor = Utils.ColorUtils.toRgb(brightness, brightness, brightness);
        int addColor = Utils.ColorUtils.blendArgb(EntranceUiUtils.COLOR_BACKGROUND, 0, brightness);
        // Relies on the modifier added in setupBlurredScreenshot, which the constructor always
        // runs.
        LightingModifier lm = mBlurredScreenshot.getModifier(LightingModifier.class);
        lm.setMultiplyAdd(multiplyColor, addColor);
    }

    /**
     * Clears any earlier capture first so the image shows the content as it is now, and sizes the
     * image to the captured dimensions.
     */
    private void createBlurredScreenshot() {
        mScreenshotCreator.clearScreenshot();
        Bitmap screenshot = mScreenshotCreator.createScreenshot();
        mBlurredScreenshot.setBitmap(screenshot);
        mBlurredScreenshot.setSize(mScreenshotCreator.getScreenshotWidth(), mScreenshotCreator.getScreenshotHeight());
    }

    /**
     * Brightness and capture come first, while mContent is still visible. Then, over 350 ms,
     * content and screenshot both scale from 1 to 0.9, the screenshot fades in from 0 to 1 and the
     * content ends invisible, leaving the dimmed image in its place.
     */
    public void hideToBack(final Runnable onFinish) {
        setBlurredScreenshotBrightness(0.4f);
        createBlurredScreenshot();

        ComponentAnimation contentAnim = new ComponentAnimation(mContent);
        contentAnim.setInvisibleOnEnd(true);
        contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        contentAnim.setScaling(1, 0.9f);

        ComponentAnimation screenshotAnim = new ComponentAnimation(mBlurredScreenshot);
        screenshotAnim.setVisibleOnStart(true);
        screenshotAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        screenshotAnim.setScaling(1, 0.9f);
        screenshotAnim.setAlpha(0f, 1f);

        AnimationSet moveToBackAnim = new AnimationSet(350);
        moveToBackAnim.setDelayedStart(true);
        moveToBackAnim.addAnimation(contentAnim);
        moveToBackAnim.addAnimation(screenshotAnim);

        // The task is queued before the listener is added; onFinish is optional and runs when the
        // whole set finishes.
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

    /**
     * Reverse of hideToBack over 350 ms: content becomes visible at the start and scales from 0.9
     * to 1, while the screenshot scales the same way, fades from 1 to 0 and ends invisible. No new
     * capture is taken; it reuses the image from hideToBack or prepareToShowInBack.
     */
    public void showFromBack(final Runnable onFinish) {
        AnimationSet moveToFrontAnim = new AnimationSet(350);

        ComponentAnimation contentAnim = new ComponentAnimation(mContent);
        contentAnim.setVisibleOnStart(true);
        contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        contentAnim.setScaling(0.9f, 1);
        moveToFrontAnim.addAnimation(contentAnim);

        ComponentAnimation screenshotAnim = new ComponentAnimation(mBlurredScreenshot);
        screenshotAnim.setInvisibleOnEnd(true);
        screenshotAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        screenshotAnim.setScaling(0.9f, 1);
        screenshotAnim.setAlpha(1, 0);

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

    /**
     * Fades the whole page, not just mContent, from 0 to 1, with timing arguments 800 and 500, and
     * makes it visible at the start.
     */
    public void showFromFront(final Runnable onFinish) {
        ComponentAnimation showAnim = new ComponentAnimation(this, 800, 500);
        showAnim.setVisibleOnStart(true);
        showAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        showAnim.setAlpha(0, 1);
        getScene().addTask(showAnim);
        if (onFinish != null) {
            showAnim.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    onFinish.run();
                }
            });
        }
    }

    /**
     * Fades the whole page from 1 to 0 over 250 ms and hides it at the end.
     */
    public void hideToFront(final Runnable onFinish) {
        ComponentAnimation hideAnim = new ComponentAnimation(this, 250);
        hideAnim.setInvisibleOnEnd(true);
        hideAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        hideAnim.setAlpha(1, 0);
        getScene().addTask(hideAnim);
        if (onFinish != null) {
            hideAnim.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    onFinish.run();
                }
            });
        }
    }

    /**
     * Used for a page that will first appear behind another one. Touch is disabled, and the
     * capture waits until showCards starts the card fade-in, so the screenshot contains cards. It
     * is then shown at scale 0.9, the same end state hideToBack leaves.
     */
    public void prepareToShowInBack() {
        disableTouch();
        mPrepareToShowInBack = new Runnable() {
            @Override
            public void run() {
                mPrepareToShowInBack = null;
                createBlurredScreenshot();
                mBlurredScreenshot.setScaling(0.9f);
                mBlurredScreenshot.setVisible(true);
            }
        };
    }

    public int getStackDepth() {
        return mStackDepth;
    }

    /**
     * Stores the owner's value in mSharedAlpha and applies the combined value of all owners.
     */
    public void setAlpha(Object owner, float value) {
        setAlpha(mSharedAlpha.set(owner, value));
    }

    protected MainViewDrawer getDrawer() {
        return MainView.getDrawer(getScene());
    }

    protected EntranceActionBar getActionBar() {
        return MainView.getActionBar(getScene());
    }

    protected Preloader getPreloader() {
        return MainView.getPreloader(getScene());
    }

    protected Worker getWorker() {
        return MainView.getWorker(getScene());
    }

    /**
     * Fades the card-loading alpha from 1 to 0 over 250 ms, then clears and detaches the list and
     * runs onFinished, which must not be null.
     */
    protected void destroyCardList(final Runnable onFinished) {
        Animation anim = new Animation(250) {
            @Override
            public void onUpdate(float applied, float timeStep) {
                setAlpha(LOADING_CONTENT, applied);
            }

            @Override
            public void onFinish() {
                // No need for the list in memory
                mCardList.clearAllDescendants();
                mCardList.removeFromScene();
                onFinished.run();
            }
        }.setRange(1, 0);
        getScene().addTask(anim);
    }

    /**
     * The list is placed inside mContent, so it takes part in the screenshots and content scaling.
     * Ordering is enabled so values set with setOrder, such as the -1 given to background cards,
     * take effect.
     */
    protected void createCardList() {
        mCardList = new CardList(getScene());
        mContent.addChild(mCardList);
        mCardList.getCards().setOrderingEnabled(true);
        new ComponentResource(mCardList, ComponentResource.DIRECTION_NONE);

        ListTouchHelper scrollHelper = mCardList.getScrollHelper();

        // Request a preloader update each time the list has scrolled more than a page height.
        scrollHelper.addListener(new ListTouchHelper.Listener.Adapter() {
            // Scroll position at the last preloader request; it starts at 0.
            private float mPosition;

            @Override
            public void onMove(float position, float speed) {
                // For example, with an 800 px page and mPosition 0, moving to 850 requests an
                // update and stores 850; the next request needs a position above 1650 or below 50.
                if (Math.abs(position - mPosition) > getHeight()) {
                    getPreloader().requestUpdate();
                    mPosition = position;
                }
            }
        });
    }

    /**
     * Records one owner's vote in mShowCards. It does not trigger showing; showCardsIfReady must
     * be called afterwards.
     */
    protected void setReadyForCards(Object owner, boolean show) {
        mShowCards.set(owner, show);
    }

    /**
     * Enables the gate and makes the preloader re-check readiness after each loaded resource. A
     * positive timeout posts a task tagged with mShowCards that forces showCards; zero or negative
     * waits only on readiness.
     */
    protected void hideCardsUntilReady(long forceTimeoutMs) {
        mShowCards.enable();

        if (mCardsLoadedListener == null) {
            mCardsLoadedListener = new Preloader.Listener.Adapter() {
                @Override
                public void onResourceLoaded(Preloader preloader, PreloaderResource<?> resource) {
                    showCardsIfReady(preloader);
                }
            };
            getPreloader().addListener(mCardsLoadedListener);
        }
        if (forceTimeoutMs > 0) {
            // Stop waiting after a specified maximum
            getScene().postDelayedTask(mShowCards, new Runnable() {
                @Override
                public void run() {
                    showCards();
                }
            }, forceTimeoutMs);
        }
    }

    protected void showCardsIfReady() {
        showCardsIfReady(MainView.getPreloader(getScene()));
    }

    /**
     * Cards show only when every mShowCards vote allows it and the preloader reports all resources
     * with forced weight cached. The check and showCards run under the same monitor, which
     * showCards takes again reentrantly.
     */
    protected void showCardsIfReady(Preloader preloader) {
        synchronized (mShowCards) {
            if (mShowCards.get() && preloader.isAllCachedWithForcedWeight()) {
                showCards();
            }
        }
    }

    /**
     * Acts only while mShowCards is enabled, and disableAndUnsetAll turns it off, so only the
     * first call after hideCardsUntilReady starts the animation. It also removes the pending
     * timeout task, so the timeout cannot fire afterwards.
     */
    protected void showCards() {
        synchronized (mShowCards) {
            if (mShowCards.isEnabled()) {
                mShowCards.disableAndUnsetAll();
                getScene().removeTasks(mShowCards);
                // Over 800 ms: at the start the list is made visible and any pending back
                // screenshot is taken; the card-loading alpha rises from 0 to 1; at the end
                // onCardsShown runs. mCardList must already exist.
                Animation anim = new Animation(800) {
                    @Override
                    public void onStart() {
                        mCardList.setVisible(true);
                        if (mPrepareToShowInBack != null) {
                            mPrepareToShowInBack.run();
                        }
                    }

                    @Override
                    public void onUpdate(float applied, float timeStep) {
                        setAlpha(LOADING_CONTENT, applied);
                    }

                    @Override
                    public void onFinish() {
                        onCardsShown();
                    }
                }.setRange(0, 1);
                getScene().addTask(anim);
            }
        }
    }

    /**
     * Override this to do actions when the cards have been shown.
     */
    protected void onCardsShown() {
    }

    /**
     * Dispatches on the PromoCard type. whatsNewIndex is only passed on for advertisements, and
     * those are added only when the data handler allows ads and ads are activated. Unknown types
     * add nothing.
     */
    protected void addCard(PromoCard promoCard, int whatsNewIndex) {
        switch (promoCard.getType()) {
            case BACKGROUND:
                addBackgroundCard(promoCard);
                break;

            case WEB:
                addWebViewCard();
                break;

            case HINT:
                addUserHint(promoCard);
                break;

            case ERROR:
                addErrorMessage(promoCard);
                break;

            case ACTION_DIALOG:
                addActionDialogCard(promoCard);
                break;

            case QUESTION:
                addQuestion(promoCard);
                break;

            case MEDIA_ITEMS:
                addMediaCard(promoCard);
                break;

            case ADVERTISEMENT:
                if (mController.getDataHandler().showAds()
                        && mController.getAdsHandler().isAdsActivated()) {
                    addAdvertisementCard(promoCard, whatsNewIndex);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The data must be a ParallaxIcon. When it becomes the first card in the list, its spacing
     * above is minus the action bar height, so it starts under the bar. The overscroll zoom is
     * hooked up at once, not in the posted task.
     */
    protected void addBackgroundCard(PromoCard promoCard) {
        final Scene scene = getScene();
        ParallaxIcon icon = (ParallaxIcon) promoCard.getData();
        final BackgroundCard card = new BackgroundCard(scene, icon, mImageHandler, this);
        card.setOrder(-1);
        layoutCard(card);
        scene.postTask(new Runnable() {
            public void run() {
                if (!mCardList.hasCards()) {
                    card.setListSpacingAbove(-getActionBar().getHeight());
                }
                addCard(card);
            }
        });

        zoomCardWhenOverscrolling(card);
    }

    /**
     * While the list is pulled past its minimum bound, the card follows the pull and zooms in. The
     * zoom factor is 1 + (boundsMin - position) * 0.2 / rubberbandLength; for example, a bound of
     * 0, a position of -50 and a rubberband of 250 give 1.04. Once back inside bounds, position
     * and zoom are reset once.
     */
    private void zoomCardWhenOverscrolling(final ParallaxCard card) {
        final ListTouchHelper scrollHelper = mCardList.getScrollHelper();
        scrollHelper.addListener(new ListTouchHelper.Listener.Adapter() {
            private boolean mOutsideBounds;

            @Override
            public void onMove(float position, float speed) {
                if (mCardList != null) {
                    if (position < scrollHelper.getBoundsMin()) {
                        mOutsideBounds = true;
                        card.setY(card.getListPosition() + position - scrollHelper.getBoundsMin());
                        card.setZoomFactor("OverscrollZoom",
                                1f + (scrollHelper.getBoundsMin() - position) * 0.2f / scrollHelper.getRubberbandLength());
                    } else if (mOutsideBounds) {
                        mOutsideBounds = false;
                        card.setY(card.getListPosition());
                        card.setZoomFactor("OverscrollZoom", 1f);
                    }
                }
            };

        });
    }

    /**
     * Adds the card only when shouldBeLoaded is true; it may still be added hidden, depending on
     * shouldBeVisible.
     */
    protected void addWebViewCard() {
        final Scene scene = getScene();
        final WebViewCard card = new WebViewCard(scene, "Free App of the Day",
                "file:///android_asset/index.html",
                this);
        if (card.shouldBeLoaded()) {
            card.setVisible(card.shouldBeVisible());
            layoutCard(card);
            scene.postTask(new Runnable() {
                public void run() {
                    addCard(card);
                }
            });
        }
    }

    /**
     * The data must be HintData. The holder builds the DialogCard, and this page is passed for
     * both listener parameters.
     */
    protected void addUserHint(PromoCard promoCard) {
        final Scene scene = getScene();
        final HintData cardData = (HintData) promoCard.getData();

        final HintCardHolder hintCardHolder = new HintCardHolder(scene, cardData, mCardList, this, this);
        final DialogCard card = hintCardHolder.getCard();
        layoutCard(card);
        scene.postTask(new Runnable() {
            public void run() {
                addCard(card);
            }
        });
    }

    /**
     * The data must be ErrorData. When it becomes the first card, it gets
     * DEFAULT_LIST_SPACING_BELOW as its spacing above.
     */
    protected void addErrorMessage(PromoCard promoCard) {
        final Scene scene = getScene();
        final ErrorData cardData = (ErrorData) promoCard.getData();

        final ErrorDialogCard card = new ErrorDialogCard(scene, cardData, this);
        layoutCard(card);
        scene.postTask(new Runnable() {
            public void run() {
                if (!mCardList.hasCards()) {
                    card.setListSpacingAbove(CardListCard.DEFAULT_LIST_SPACING_BELOW);
                }
                addCard(card);
            }
        });
    }

    /**
     * The data must be ActionDialogData. Dismissal is wrapped so the controller consumes the
     * dialog before the normal onDismissed handling runs.
     */
    protected void addActionDialogCard(PromoCard promoCard) {
        final Scene scene = getScene();
        final ActionDialogData cardData = (ActionDialogData) promoCard.getData();

        final ActionDialogCardHolder actionDialogHolder = new ActionDialogCardHolder(scene, cardData, mCardList,
                new DismissableCardListener() {
                    @Override
                    public void onDismissed(CardListCard card, boolean waitUntilActivityResume) {
                        // A dismissed action dialog is consumed, so later card lists leave it out.
                        mController.consumeActionDialog(cardData);
                        CardPage.this.onDismissed(card, waitUntilActivityResume);
                    }
                }, this);
        final DialogCard card = actionDialogHolder.getCard();
        layoutCard(card);
        scene.postTask(new Runnable() {
            public void run() {
                addCard(card);
            }
        });
    }

    /**
     * The data must be a Question; it is built and added like the hint card.
     */
    protected void addQuestion(PromoCard promoCard) {
        final Scene scene = getScene();
        final Question cardData = (Question) promoCard.getData();

        final QuestionCardHolder questionCardHolder = new QuestionCardHolder(scene, cardData, mCardList, this, this);
        final DialogCard card = questionCardHolder.getCard();
        layoutCard(card);
        scene.postTask(new Runnable() {
            public void run() {
                addCard(card);
            }
        });
    }

    /**
     * Picks grid cards from the "layout" property (default 3) and "number" (default: the layout
     * value). Fewer than 3 items may be special-cased: 2 items with a layout other than 1 or 10
     * give a 2×2 grid. A single item gives a big 1-column cell if promo images are shown and it
     * has one, otherwise a wide layout-10 cell. Everything else falls through to the layout rules
     * below.
     */
    protected void addMediaCard(PromoCard promoCard) {
        int columns = promoCard.getProperty("layout", 3);
        int nbrItems = promoCard.getProperty("number", columns);
        boolean specialCase = false;
        List<PromoItem> itemDatas = (List<PromoItem>) promoCard.getData();
        int itemsSize = itemDatas.size();
        if (itemsSize < 3) {
            if (itemsSize == 2 && columns != 1 && columns != 10) {
                addMediaGridCard(promoCard, 2, 2);
                specialCase = true;
            } else if (itemsSize == 1) {
                if (mController.getDataHandler().showPromoImages() &&
                        itemDatas.get(0).hasPromotionalImage()) {
                    addMediaGridCard(promoCard, 1, 1);
                    specialCase = true;
                } else {
                    addMediaGridCard(promoCard, 1, 10);
                    specialCase = true;
                }
            }
        }
        if (specialCase == false) {
            // Layouts 1 and 13 look for the first item with a promotional image; bigIdx stays
            // equal to itemsSize when none is found.
            if (columns == 13 || columns == 1) {
                // The first item with a promotional image is shown big.
                int bigIdx = itemsSize;
                for (int i = 0; i < itemsSize; i++) {
                    if (itemDatas.get(i).hasPromotionalImage()) {
                        bigIdx = i;
                        break;
                    }
                }
                if (bigIdx < itemsSize) {
                    // The big item gets a card of its own. For layout 13 with more than 4 items,
                    // a 3-column card with other items follows it.
                    addMediaGridCard(promoCard, bigIdx, 1, 1);
                    if (columns == 13 && itemsSize > 4) {
                        // The big item is taken out of itemDatas while the 3-column card starting
                        // at index 0 is built, then put back at index 0. With bigIdx 2, the list
                        // afterwards starts with that item.
                        PromoItem temp = itemDatas.remove(bigIdx);
                        addMediaGridCard(promoCard, 0, 3, 3, false, false, true, false);
                        itemDatas.add(0, temp);
                    }
                } else { // We couldn't find any big item.
                    addMediaGridCard(promoCard, 3, 3);
                }
            } else if (columns == 23) {
                // Layout 23 is a 2-column card, followed by a 3-column card if there are enough items.
                addMediaGridCard(promoCard, 2, 2);
                if (itemsSize > 5) {
                    addMediaGridCard(promoCard, 2, 3, 3, false, false, true, false);
                }
            } else if (columns == 32) {
                // Layout 32 is a 3-column card, followed by a 2-column card if there are enough items.
                addMediaGridCard(promoCard, 3, 3);
                if (itemsSize > 5) {
                    addMediaGridCard(promoCard, 3, 2, 2, false, false, true, false);
                }
            } else {
                // Any other layout value is used directly as the column count, with nbrItems
                // items.
                addMediaGridCard(promoCard, nbrItems, columns);
            }
        }
    }

    protected void addAdvertisementCard(final PromoCard promoCard, int adIndex) {
        // Same as the three-argument version with isCategoryPage false.
        addAdvertisementCard(promoCard, adIndex, false);
    }

    /**
     * Adds a new advertisement card. The adIndex is used for logging.
     */
    protected void addAdvertisementCard(final PromoCard promoCard, int adIndex,
            boolean isCategoryPage) {

        // A null result means no ad is available, and nothing is added.
        final AdFullSizeCard fullSizeCard = createAdvertisementCard(adIndex, isCategoryPage, promoCard);
        if (fullSizeCard != null) {
            layoutCard(fullSizeCard);
            getScene().postTask(new Runnable() {
                public void run() {
                    // With the updates filter active, the ad card gets GRID as its spacing above.
                    if (mController.isUpdatesFilter()) {
                        fullSizeCard.setListSpacingAbove(EntranceUiUtils.GRID);
                    }
                    addCard(fullSizeCard);
                }
            });
        }
    }

    /**
     * Creates a new Advertisement card, fetches the data from MoPub and returns this card with data
     * or null.
     */
    private AdFullSizeCard createAdvertisementCard(int adIndex, boolean isCategoryPage, PromoCard promoCard) {
        // Has three outcomes depending on the first getNextAd result. For the loading marker, a
        // card without data is returned now and filled when the ad arrives. For a real ad, a card
        // with data is returned if it converts to an AdvertisementItem. For null, null is
        // returned. An unconverted ad also gives null.
        AdFullSizeCard fullSizeCard = null;

        final Scene scene = getScene();
        // The filter's text, prefixed for category pages, is attached to the card as log data.
        String logMessage = mController.getFilter().toString();
        if (isCategoryPage) {
            logMessage = "Category Page: " + logMessage;
        }

        final MoPubHelper adsHandler = mController.getAdsHandler();
        final String adUnit = promoCard.getProperty("ad_unit");
        final AdItem adRawItem = adsHandler.getNextAd(null, adUnit);

        if (adRawItem == AdItem.ADITEM_LOADING) { // ads are still loading
            fullSizeCard = new AdFullSizeCard(scene, mImageHandler, mResourceGroup, this, mController);
            fullSizeCard.setLogData(adIndex, logMessage);
            final AdFullSizeCard loadedCard = fullSizeCard;
            // The listener either fills the already returned card or, on a null conversion or a
            // timeout, removes it from the list through vanish.
            adsHandler.getNextAd(new AdsLoadedListener() {
                @Override
                public void onAdLoaded(AdItem adRawItem) {
                    //ads are now loaded
                    AdvertisementItem adItem = adsHandler.getAdvertisementItem(adRawItem);
                    if (adItem != null) {
                        loadedCard.setItemData(adItem);
                    } else {
                        vanishCard();
                    }
                }

                @Override
                public void onAdLoadTimedOut() {
                    vanishCard();
                }

                private void vanishCard() {
                    getScene().postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            //ads could not be found and are vanished
                            loadedCard.vanish();
                        }
                    }, (long) (Math.random() * 500));
                }
            }, adUnit);
        } else if (adRawItem != null) { //we have ads
            AdvertisementItem adItem = adsHandler.getAdvertisementItem(adRawItem);
            if (adItem != null) {
                fullSizeCard = new AdFullSizeCard(scene, mImageHandler, mResourceGroup, this, mController);
                fullSizeCard.setLogData(adIndex, logMessage);
                fullSizeCard.setItemData(adItem);
            }
        } else { //ads are gone
            fullSizeCard = null;
        }
        return fullSizeCard;
    }

    /**
     * @param items The number of items to show in the grid.
     * @param nbrOfColumns The number of columns in the grid.
     */
    protected void addMediaGridCard(PromoCard promoCard, int items, int nbrOfColumns) {
        // Starts at item 0 and shows the title and the show-more button, with normal spacing and
        // opaque item backgrounds.
        addMediaGridCard(promoCard, 0, items, nbrOfColumns, true, true, false, false);
    }

    /**
     * @see #addMediaGridCard
     */
    protected void addMediaGridCard(PromoCard promoCard, int items, int nbrOfColumns, boolean showMore) {
        // Starts at item 0 and keeps the title, with the show-more choice given by the caller.
        addMediaGridCard(promoCard, 0, items, nbrOfColumns, showMore, true, false, false);
    }

    /**
     * @see #addMediaGridCard
     */
    protected void addMediaGridCard(PromoCard promoCard, int firstItem, int items, int nbrOfColumns) {
        // Shows the title and the show-more button for a grid starting at firstItem.
        addMediaGridCard(promoCard, firstItem, items, nbrOfColumns, true, true, false, false);
    }

    /**
     * @param firstItem The index of the first item of the grid.
     * @param items The number of items in the grid.
     * @param nbrOfColumns The number of columns in the grid.
     * @param showMore Whether to show the view all button.
     * @param showTitle Whether or not the grid has a title.
     * @param noSpace Whether the card is placed without the normal spacing above it.
     * @param showTransparentBG Whether or not the items in the grid should have a transparent background.
     */
    protected void addMediaGridCard(PromoCard promoCard, int firstItem, int items, int nbrOfColumns,
            boolean showMore, boolean showTitle, boolean noSpace, boolean showTransparentBG) {
        // Main builder that all other grid overloads call. On tablets, 2 and 3 columns become 4
        // and 5, and items is raised to at least the column count; for example, 3 items in 3
        // columns become 5 items in 5 columns. Items are created and laid out immediately, and
        // only the list insertion is posted.
        final Scene scene = getScene();
        List<PromoItem> itemDatas = (List<PromoItem>) promoCard.getData();

        // On tablets, 2 and 3 column grids get two more columns
        if (EntranceUtils.isTablet(getScene().getContext())) {
            if (nbrOfColumns == 2 || nbrOfColumns == 3) {
                nbrOfColumns += 2;
                items = Math.max(nbrOfColumns, items);
            }
        }

        // The show-more button is kept only if the data has more entries than the requested count;
        // firstItem is not taken into account.
        showMore = items < itemDatas.size() && showMore;

        boolean hasAppsOrGames = hasAppOrGamesItems(itemDatas);
        MediaGridCardLayout cardLayout = getLayout(nbrOfColumns, hasAppsOrGames);
        final MediaGridCard card = new MediaGridCard(scene, promoCard, cardLayout, mImageHandler,
                showTitle, showMore, this);
        layoutCard(card);

        List<PromoItem> promoItems = (List<PromoItem>) promoCard.getData();
        if (!promoItems.isEmpty()) {
            // Clamps to the data size, so a count past the end creates fewer items. For example,
            // firstItem 2 with 3 items over 4 entries creates items 2 and 3.
            int end = Math.min(promoItems.size(), firstItem + items);
            for (int i = firstItem; i < end; i++) {
                WhatsNewItem item;
                // The item class follows the final column count: 1 gives big items, 10 gives wide
                // items, and everything else, including the tablet 4 and 5, gives standard items.
                if (nbrOfColumns == 1) {
                    item = new WhatsNewItemBig(scene, promoItems.get(i), mImageHandler);
                } else if (nbrOfColumns == 10) { // Layout 10 is a single column of wide items.
                    item = new WhatsNewItemWide(scene, promoItems.get(i), mImageHandler, showTransparentBG);
                } else {
                    item = new WhatsNewItem(scene, promoItems.get(i), mImageHandler);
                }
                card.layoutItem(i, item);
                card.addItem(item);
            }
        }

        scene.postTask(new Runnable() {
            public void run() {
                // noSpace cancels the default spacing below the previous card but keeps 6 dp, so
                // the card sits right under the preceding grid.
                if (noSpace) {
                    card.setListSpacingAbove(-CardListCard.DEFAULT_LIST_SPACING_BELOW + EntranceUiUtils.dpi(6));
                }
                addCard(card);
            }
        });
    }

    /**
     * Layouts a card according to list and container size.
     */
    private void layoutCard(CardListCard card) {
        // Sizes the card to the list before it is inserted, which is why the add* methods call
        // this before posting the insertion.
        mCardList.layoutCard(card);
    }

    /**
     * If the card contains a title, the spacing between the cards is modified.
     * Adds the card to the cardlist.
     */
    private void addCard(CardListCard card) {
        // Throws IllegalStateException off the main thread, which is why the add* methods post the
        // insertion with scene.postTask. A titled card that follows a BackgroundCard has its
        // spacing reduced by the title height, so the title overlaps the background. For example,
        // a spacing of 16 with a 40 px title becomes -24.
        assertMainThread();
        if (card instanceof HasCardTitle) {
            CardTitle cardTitle = ((HasCardTitle) card).getCardTitle();
            if (cardTitle != null) {
                if (mCardList.getLastCard() instanceof BackgroundCard) {
                    card.setListSpacingAbove(card.getListSpacingAbove() - cardTitle.getHeight());
                }
            }
        }
        mCardList.addCard(card);
    }

    /**
     * Removes the card from the cardlist.
     */
    private void removeCard(CardListCard card) {
        // Also limited to the main thread; deferred removals run from onActivityResumed.
        assertMainThread();
        mCardList.removeCard(card);
    }

    /**
     * Will create a card per item in promoCard (at most three cards) if the items have a trailer
     * or a promotional image.
     */
    protected void addManySingleMediaCards(PromoCard promoCard) {
        // index starts at 1 and counts added cards; the check after every item, qualifying or not,
        // stops the loop once three cards exist.
        int index = 1;
        List<PromoItem> items = (List<PromoItem>) promoCard.getData();
        for (PromoItem item : items) {
            if (item.hasTrailerOrPromotionalImage()) {
                List<PromoItem> data = new ArrayList<PromoItem>();
                data.add(item);
                // Each qualifying item gets its own MEDIA_ITEMS card with the original title and a
                // single-item data list, shown as a 1×1 grid.
                PromoCard singleItemCard = new PromoCard(PromoCard.Type.MEDIA_ITEMS, new HashMap<>());
                singleItemCard.setProperty("title", promoCard.getProperty("title"));
                singleItemCard.setProperty("data", data);
                addMediaGridCard(singleItemCard, 1, 1);
                index++;
            }
            if (index > 3) {
                break;
            }
        }
    }

    /**
     * Compares the current thread's Looper with the main Looper; a thread without a Looper also
     * fails.
     */
    private static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on main thread");
        }
    }

    @Override
    public void onSceneCreated(Scene scene, int width, int height) {
    }

    /**
     * Without a list, or when it is scrolled to the top, the page just relays out. Otherwise the
     * ongoing scroll is stopped and the item at the drawn top is found before the relayout. After
     * it, the list scrolls so that item is at the top again, or back to 0 if none was found.
     */
    @Override
    public void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int width, int height) {
        if (mCardList == null) {
            layoutToParent();
        } else if (Utils.equals(mCardList.getScrollHelper().getPosition(), 0)) { // We are at the top of the list.
            layoutToParent();
        } else {
            // Try to find the card in focus before re-layout. Then adjust the scroll helper position.
            final ListTouchHelper scrollHelper = mCardList.getScrollHelper();
            scrollHelper.abort();
            CardListCard topCardInFocus = mCardList.findCardInFocus(mCardList.getDrawnTop());
            Component topItemInFocus = null;
            if (topCardInFocus != null) {
                topItemInFocus = topCardInFocus.getItemInFocus(mCardList.getDrawnTop());
            }
            layoutToParent();
            float pos;
            if (topItemInFocus != null) {
                // New scroll target: the item's Y in the list's card coordinates plus its local
                // point at fraction 0.
                pos = topItemInFocus.getWorldY(mCardList.getCards()) + topItemInFocus.getPointY(0f) - getHeight() * 0f;
                scrollHelper.moveTo(pos, true);
            } else {
                scrollHelper.moveTo(0, true);
            }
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
        // Removes cards deferred by onDismissed and then empties the queue, so each card is
        // removed once.
        for (CardListCard card : mToRemoveOnResume) {
            removeCard(card);
        }
        mToRemoveOnResume.clear();
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivityDestroyed() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle bundle) {
    }

    /**
     * @return True if the card items contains an item of type application or game.
     */
    private boolean hasAppOrGamesItems(List<PromoItem> cardItems) {
        for (PromoItem item : cardItems) {
            if (item.isAppOrGameItem()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a column count to a grid layout and cell aspect ratio. Values 4 and 5 come from the
     * tablet widening, 10 reuses the 1-column layout with a much flatter cell, and any other value
     * falls back to the 3-column settings. The same margin percentage is set for both axes.
     */
    private MediaGridCardLayout getLayout(int nbrOfColumns, boolean hasAppsOrGames) {
        MediaGridCardLayout layout;
        switch (nbrOfColumns) {
            case 1:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_1_COL);
                layout.setCellAspectRatio(0.7f);
                break;
            case 2:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_2_COL);
                layout.setCellAspectRatio(1.36f);
                // Grids with any app or game get cells of 1.56 instead of 1.36.
                if (hasAppsOrGames) {
                    layout.setCellAspectRatio(1.56f);
                }
                break;
            case 3:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_3_COL);
                layout.setCellAspectRatio(1.58f);
                break;
            case 4:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_4_COL);
                layout.setCellAspectRatio(1.58f);
                break;
            case 5:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_5_COL);
                layout.setCellAspectRatio(1.58f);
                break;
            case 10:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_1_COL);
                layout.setCellAspectRatio(0.275f);
                break;
            default:
                layout = new MediaGridCardLayout(WhatsNewLayouts.LAYOUT_3_COL);
                layout.setCellAspectRatio(1.58f);
                break;
        }

        layout.setCellMarginPercent(0.0055555557f, 0.0055555557f);

        return layout;
    }

    @Override
    public void onDismissed(CardListCard card, boolean waitUntilActivityResume) {
        // Cards dismissed while the activity is away are only queued; all others leave the list at
        // once.
        if (waitUntilActivityResume) {
            // Removal is deferred until the activity is resumed.
            mToRemoveOnResume.add(card);
        } else {
            removeCard(card);
        }
    }

    protected void debugAutoScroll() {
        // Adds a task that on every update scrolls the list by 10 × sin(curTime × 0.001), an
        // oscillation that repeats about every 6283 units of curTime, while a list exists.
        getScene().addTask(new Scheduler.Task() {
            @Override
            public boolean onUpdate(long curTime) {
                CardList cardList = mCardList;
                if (cardList != null) {
                    cardList.getScrollHelper().move(10.0f * (float) Math.sin(curTime * 0.001f));
                }
                return true;
            }
        });
    }

    @Override
    public void onComponentSizeChanged(Component component) {
        assertMainThread();
        // The component must be a CardListCard; the card and all cards after it are laid out again
        // so later positions follow the new size.
        mCardList.layoutCardAndFollowers((CardListCard) component);
    }

    @Override
    public void onComponentRemovalRequest(Component component) {
        // The component must be a CardListCard; it is removed immediately, and on the main thread
        // only.
        removeCard((CardListCard) component);
    }

    @Override
    public void onDrawerOpen(Drawer drawer) {
        // Stop any ongoing scroll when the drawer opens.
        CardList list = mCardList;
        // The field is read once into a local, and an ongoing scroll or fling is aborted when the
        // drawer opens.
        if (list != null) {
            list.getScrollHelper().abort();
        }
    }

    @Override
    public void onDrawerClosed(Drawer drawer) {
    }

    @Override
    public void onDrawerMoved(Drawer drawer, float progress) {
    }
}
