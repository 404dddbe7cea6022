/*
 * Shows an advertisement as a list card. The card starts as a black placeholder with a fading-in
 * progress indicator, and its preloader resource is not ready. Once setItemData supplies the ad,
 * it builds a banner plate, an info area with thumb, headings, rating and action button, and a
 * wrapper of the ad's own view. A full-size ripple button forwards clicks to that wrapped view.
 * After that, loadResources requests the banner and logo images through MultiImageLoader, whose
 * background-thread callback schedules the bitmap updates on the scene and reports the card as
 * loaded. The preloader resource joins the parent resource when the card is added to the scene and
 * leaves it when the card is removed.
 */
package com.velnenor.entrance.landingpage.cards;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.AdvertisementItem;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.landingpage.cards.utils.CardListCardResourceLoader;
import com.velnenor.entrance.landingpage.cards.utils.ResourceLoadingCard;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.MultiImageLoader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.ProgressIndicator;
import com.velnenor.entrance.view.Shadow;
import com.velnenor.entrance.view.StarRating;
import com.velnenor.entrance.view.buttons.ActionButton;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.ResizeModifier;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.Utils;

/**
 * The advertisement card.
 */
public class AdFullSizeCard extends CardListCard implements ResourceLoadingCard, MultiImageLoader
        .Listener {

    /**
     * Aspect ratio when displaying the banner image.
     */
    private static final float ASPECT_RATIO = 1.91F;

    /**
     * The thumb icon size.
     */
    private static final int THUMB_SIZE = EntranceUiUtils.adpi(68);

    /**
     * Slots in mImageLoadRequests, used to tell a banner callback from a thumb callback.
     */
    private static final int INDEX_BANNER_IMAGE_LOAD_REQUEST = 0;
    private static final int INDEX_THUMB_IMAGE_LOAD_REQUEST = 1;
    /**
     * Holds the request ids returned by loadImage. onImageLoadedBgThread compares each incoming id
     * against both slots.
     */
    private long[] mImageLoadRequests = new long[2];
    private AdvertisementItem mAdItem;
    private EntranceImage mBannerEntranceImage;
    private EntranceImage mThumbEntranceImage;
    private Image mBannerImage;
    private Rectangle mBannerImagePlate;
    private BottomInfoArea mBottomInfoArea;
    private ViewWrapper mAdsView;
    private final EntranceController mController;
    private int mIndex;
    /**
     * Logged as the origin until setLogData supplies a real one.
     */
    private String mFilterOrigin = "Unknown";
    private boolean mRemovedFromScene;
    /**
     * True from construction until setItemData. It selects the placeholder branch in onLayout and
     * makes loadResources report completion at once.
     */
    private boolean mShowLoading;
    private Component mLoadingContent;
    private ProgressIndicator mProgressBar;
    private ComponentAnimation mFadeInAnim;
    private MaterialRippleButton mButton;
    private CardListCardResourceLoader.ResourcesLoadedCallback mItemLoadedCallback;
    private PreloaderResource<?> mParentResource;
    private final PreloaderResource<String> mPreloaderResource;
    private MultiImageLoader mMultiImageLoader;
    /**
     * Keeps the resource loader from being added again when the card is re-added to a scene.
     */
    private boolean mHasStartedResourceLoad;
    private Shadow mShadow;


    public AdFullSizeCard(Scene scene, EntranceImageHandler imageHandler, PreloaderResource<?>
            parentResource, LayoutChangeListener layoutChangeListener,
            EntranceController controller) {
        super(scene, layoutChangeListener);
        mParentResource = parentResource;
        mController = controller;
        // Named after this card; setItemData flips it to ready, so preloading waits for the ad to
        // arrive.
        mPreloaderResource = new PreloaderResource<>(toShortString());
        mPreloaderResource.setReady(false);
        GaTrackingUtil.logAdAdded();
        createLoadingContent();
        mShadow = new Shadow(getScene(), this);
        // Index 0 puts the shadow behind every other child, including the loading content added
        // just before.
        addChildAt(0, mShadow);
        mMultiImageLoader = new MultiImageLoader(imageHandler, this);
        // Cancels DEFAULT_LIST_SPACING_BELOW of the card above and adds 6 dp instead.
        setListSpacingAbove(-DEFAULT_LIST_SPACING_BELOW + EntranceUiUtils.dpi(6));
    }

    /**
     * Sets the advertisement item and creates its content.
     * @param adItem the advertisement item
     */
    public void setItemData(final AdvertisementItem adItem) {
        // An item that arrives after the card left the scene is dropped, and the preloader
        // resource stays not ready.
        if (!mRemovedFromScene) {
            GaTrackingUtil.logAdLoaded();
            removeLoadingContent();
            mShowLoading = false;
            mAdItem = adItem;
            createContent();
            // Relayout at the current size so onLayout now takes the content branch, since
            // mShowLoading has just been cleared.
            layout(getWidth(), getHeight());
            mPreloaderResource.setReady(true);
        }
    }

    /**
    * Creates the loading content.
    */
    private void createLoadingContent() {
        mLoadingContent = new Component(getScene());
        addChild(mLoadingContent);
        mProgressBar = new ProgressIndicator(getScene());
        mLoadingContent.addChild(mProgressBar);
        mShowLoading = true;
    }

    /**
    * Removes the loading content from the scene.
    */
    private void removeLoadingContent() {
        // Cancels any pending fade-in scheduled by onLayout so it cannot act on a progress bar
        // that is being removed.
        getScene().removeTask(mFadeInAnim);
        // A visible bar fades out together with its container; an invisible one is removed at
        // once, because there is nothing to animate.
        if (mProgressBar.isVisible()) {
            EntranceUiUtils.fadeOutRemove(mProgressBar, EntranceUiUtils.DURATION_FADE_FAST);
            EntranceUiUtils.fadeOutRemove(mLoadingContent, EntranceUiUtils.DURATION_FADE_FAST);
        } else {
            mProgressBar.removeFromScene();
            mLoadingContent.removeFromScene();
        }
    }

    /**
     * Creates the content based on {@link AdvertisementItem}.
     */
    private void createContent() {
        // Prepare the final view
        mAdsView = new ViewWrapper(getScene(), mAdItem.getAdsView());
        // addChildFirst keeps the ad's own view behind the card content. With touch disabled, taps
        // reach mButton, which forwards them via callOnClick.
        addChildFirst(mAdsView);
        mAdsView.setVisible(true);
        mAdsView.setTouchEnabled(false);

        mBannerImage = new Image(getScene());
        // Stays hidden until the banner bitmap arrives and is faded in from onImageLoadedBgThread.
        mBannerImage.setVisible(false);
        mBannerImagePlate = new Rectangle(getScene());
        mBannerImagePlate.setColorRgb(EntranceUiUtils.ITEM_IMAGE_BACKGROUND_COLOR);
        // Clipping keeps a banner scaled by setSizeToFit inside the plate's bounds.
        mBannerImagePlate.setClippingEnabled(true);
        addChild(mBannerImagePlate);
        mBannerImagePlate.addChild(mBannerImage);

        mBottomInfoArea = new BottomInfoArea(getScene(), mAdItem);
        addChild(mBottomInfoArea);
        mButton = new MaterialRippleButton(getScene());
        addChild(mButton);
        mButton.addRippleListener(new MaterialRippleButton.Listener() {
            @Override
            public void onClickAfterRipple(MaterialRippleButton button) {
                if (mAdsView != null) {
                    mAdsView.getView().callOnClick();
                    GaTrackingUtil.logGetAd(mIndex, mFilterOrigin);
                    UsageLogging.logGetAd(mAdItem.getHeading(), mIndex, mFilterOrigin);
                }
            }
        });
    }

    @Override
    protected void onAddedToScene(Scene scene) {
        super.onAddedToScene(scene);
        mRemovedFromScene = false;
        // The loader is attached only on the first addition, while the parent registration below
        // repeats on every addition.
        if (!mHasStartedResourceLoad) {
            mHasStartedResourceLoad = true;
            getPreloaderResource().add(new CardListCardResourceLoader<>(this));
        }
        mParentResource.add(getPreloaderResource());
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
        super.onRemovedFromScene(scene);
        mRemovedFromScene = true;
        // Hands the ad item back to the controller's ads handler whenever the card leaves the
        // scene.
        mController.getAdsHandler().clearAdvertisementItem(mAdItem);

        // Mirrors the registration in onAddedToScene.
        mParentResource.remove(getPreloaderResource());
    }

    public PreloaderResource<?> getPreloaderResource() {
        return mPreloaderResource;
    }


    @Override
    public void loadResources(CardListCardResourceLoader.ResourcesLoadedCallback callback) {
        // While the placeholder is shown there are no images to load, so completion is reported
        // immediately.
        if (mShowLoading) {
            callback.reportResourcesLoaded(this);
        } else {
            // Kept until onImageLoadedBgThread sees the thumb image, then cleared.
            mItemLoadedCallback = callback;
            // Image sizes come from the plate and thumb bounds truncated to int. Those bounds are
            // only set by a content-branch layout, which setItemData performs.
            mImageLoadRequests[INDEX_BANNER_IMAGE_LOAD_REQUEST] =
                    mMultiImageLoader.loadImage(mAdItem.getBannerImageUrl(ImageSize.LARGE), (int)
                            mBannerImagePlate.getWidth(), (int) mBannerImagePlate.getHeight());
            mImageLoadRequests[INDEX_THUMB_IMAGE_LOAD_REQUEST] =
                    mMultiImageLoader.loadImage(mAdItem.getLogoImageUrl(ImageSize.SMALL), (int)
                            mBottomInfoArea.mThumb.getWidth(), (int) mBottomInfoArea.mThumb
                            .getHeight());
        }
    }

    @Override
    public void unloadResources() {
        // Each guard covers the case where content was never created. Bitmaps are detached from
        // the views before the backing images are recycled.
        if (mBannerImage != null) {
            mBannerImage.setBitmap(null);
        }
        if (mBannerEntranceImage != null) {
            mBannerEntranceImage.recycle();
            mBannerEntranceImage = null;
        }
        if (mBottomInfoArea != null && mBottomInfoArea.mThumb != null) {
            mBottomInfoArea.mThumb.setBitmap(null);
        }
        if (mThumbEntranceImage != null) {
            mThumbEntranceImage.recycle();
            mThumbEntranceImage = null;
        }
    }

    @Override
    public void abortLoadOfResources() {
        // Pending jobs are cancelled first so no callback delivers an image after unloading.
        mMultiImageLoader.abortOngoingJobs();
        unloadResources();
    }

    @Override
    protected void onLayout(float width, float height) {
        // Skips layout until a positive width is known.
        if (width <= 0) {
            return;
        }
        if (mShowLoading) {
            // Placeholder height matches the banner plus the thumb row. For a width of 382, the
            // banner part is 382 / 1.91 = 200, plus THUMB_SIZE.
            setSize(width, width / ASPECT_RATIO + THUMB_SIZE);
            mLoadingContent.setSizeTo(this);
            mLoadingContent.setBackgroundColor(0xFF000000);
            Layouter.place(mLoadingContent, 0.5F, 0, this, 0.5F, 0);
            Layouter.place(mProgressBar, 0.5F, 0.5F, this, 0.5F, 0.5F);
            mProgressBar.setVisible(false);
            // Cancels the previous fade-in so repeated layouts do not stack animations on the
            // progress bar.
            getScene().removeTask(mFadeInAnim);
            mFadeInAnim = EntranceUiUtils.fadeIn(mProgressBar, EntranceUiUtils.DURATION_FADE_FAST, 200);
            mShadow.layout();
        } else {

            // Banner height follows the fixed ratio; for example, a width of 382 gives 200.
            float imageHeight = width / ASPECT_RATIO;
            // The info area is laid out first because its height is needed for the card height on
            // the next lines.
            mBottomInfoArea.layout(width, height);
            mBannerImagePlate.setSize(width, imageHeight);
            // Card height is the info area height plus the banner height.
            setSize(width, mBottomInfoArea.getHeight(0) + imageHeight);

            // The ripple button covers the whole card, so any tap on the card triggers the ad
            // click.
            mButton.setSizeTo(this);

            Layouter.place(mBannerImagePlate, 0.5F, 0, this, 0.5F, 0);
            Layouter.place(mBannerImage, mBannerImagePlate, 0.5F, 0.5F);
            // Places the top of the info area at the bottom edge of the banner plate.
            Layouter.place(mBottomInfoArea, 0.5F, 0, mBannerImagePlate, 0.5F, 1F);

            Layouter.place(mButton, 0.5F, 0, this, 0.5F, 0);
            if (mAdsView != null) {
                mAdsView.setSizeTo(this);
                Layouter.place(mAdsView, 0.5F, 0, this, 0.5F, 0);
            }

            // Shadow
            mShadow.layout(getWidth(), getHeight());

        }
    }

    @Override
    public long getResourcesSizeBytes() {
        // Sums only bitmaps currently attached to the views, so it returns 0 before loading or
        // after unloadResources.
        long size = 0;
        if (mBannerImage != null && mBannerImage.getBitmap() != null) {
            size += Utils.getBitmapSizeBytes(mBannerImage.getBitmap());
        }
        if (mBottomInfoArea != null && mBottomInfoArea.mThumb != null && mBottomInfoArea.mThumb
                .getBitmap() != null) {
            size += Utils.getBitmapSizeBytes(mBottomInfoArea.mThumb.getBitmap());
        }
        return size;
    }

    @Override
    public void onImageLoadedBgThread(long requestId, final EntranceImage image) {

        // Runs on a background thread, so view changes for either image are deferred into scene
        // tasks.
        if (requestId == mImageLoadRequests[INDEX_BANNER_IMAGE_LOAD_REQUEST]) {
            // Used when the banner has no bitmap; otherwise the accent comes from the image.
            // Either way, alpha is set to 0.9 below.
            int accentColor = 0x171717; // Default
            if (image.getBitmap() != null) {
                accentColor = EntranceUtils.retrieveAccentColor(image.getBitmap());
            }
            final int finalAccentColor = Utils.ColorUtils.setAlpha(accentColor, 0.9F);
            getScene().addTask(new Scheduler.Task() {
                @Override
                public boolean onUpdate(long clockMs) {
                    mBannerEntranceImage = image;
                    mBottomInfoArea.setAccentColor(finalAccentColor);
                    if (mBannerImage != null) {
                        mBannerImage.setBitmap(image.getBitmap());
                        mBannerImage.setSizeToFit(mBannerImagePlate.getWidth(), mBannerImagePlate
                                .getHeight(), true);
                        EntranceUiUtils.fadeIn(mBannerImage, EntranceUiUtils.DURATION_FADE_FAST);
                    }
                    return false;
                }
            });
        } else if (requestId == mImageLoadRequests[INDEX_THUMB_IMAGE_LOAD_REQUEST]) {
            // Unlike the banner, the thumb image is stored right away on the background thread,
            // because the completion check below relies on it.
            mThumbEntranceImage = image;
            getScene().addTask(new Scheduler.Task() {
                @Override
                public boolean onUpdate(long clockMs) {
                    if (mThumbEntranceImage != null && mBottomInfoArea != null
                            && mBottomInfoArea.mThumb != null) {
                        mBottomInfoArea.mThumb.setBitmap(mThumbEntranceImage.getBitmap());
                        mBottomInfoArea.mThumb.setVisible(false);
                        EntranceUiUtils.fadeIn(mBottomInfoArea.mThumb, EntranceUiUtils.DURATION_FADE_FAST);
                    }
                    return false;
                }
            });
        }

        // Completion waits only for the thumb image, not the banner. Clearing the callback makes
        // the report happen once per loadResources call.
        if (mItemLoadedCallback != null && mThumbEntranceImage != null) {
                mItemLoadedCallback.reportResourcesLoaded(AdFullSizeCard.this);
                mItemLoadedCallback = null;
        }

    }

    /**
     * Removes the advertisement card.
     */
    public void vanish() {
        // The failure is logged on every call, but removal is requested only while the card is
        // still in a scene.
        GaTrackingUtil.logAdFailed();
        if (!mRemovedFromScene) {
            getLayoutChangeListener().onComponentRemovalRequest(this);

        }
    }

    /**
     * @param index the index of the advertisement
     * @param filterOrigin the filter used
     */
    public void setLogData(int index, String filterOrigin) {
        // Used by the click listener for both tracking calls.
        mIndex = index;
        mFilterOrigin = filterOrigin;
    }

    /**
     * Holds ad item info.
     */
    public static class BottomInfoArea extends Component {

        private ActionButton mActionButton;
        private StarRating mStarRating;
        private Rectangle mBackground;
        private Label mHeading;
        private Label mSecondHeading;
        private Image mThumb;
        private final AdvertisementItem mItem;

        public BottomInfoArea(Scene scene, AdvertisementItem item) {
            super(scene);
            mItem = item;
            // The centre pivot is used by Layouter when the card positions this area.
            setPivotPoint(0.5F, 0.5F);

            // The right margin of 16 adpi is also the inset of the action button from the right
            // edge in onLayout.
            setInnerMargin(
                    EntranceUiUtils.adpi(16),
                    EntranceUiUtils.adpi(16),
                    EntranceUiUtils.adpi(16),
                    EntranceUiUtils.adpi(18));
            createContent();
        }

        public void setAccentColor(int finalAccentColor) {
            // Replaces the default translucent background with the banner-derived accent.
            mBackground.setColor(finalAccentColor);
        }

        /**
         * Creates the default item info background color.
         *
         * @return the color used for the background.
         */
        protected int createItemInfoBackgroundColor() {
            return Utils.ColorUtils.setAlpha(EntranceUiUtils.ITEM_INFO_BACKGROUND_COLOR, EntranceUiUtils.ITEM_INFO_BACKGROUND_OPACITY);
        }

        public void createContent() {
            mBackground = new Rectangle(getScene(), createItemInfoBackgroundColor());
            // The ResizeModifier keeps the background sized to this area as it changes.
            mBackground.addModifier(new ResizeModifier(this));
            addChild(mBackground);

            mThumb = new Image(getScene());
            mThumb.setSize(THUMB_SIZE, THUMB_SIZE);
            // Starts transparent and is faded in once the thumb bitmap arrives.
            mThumb.setAlpha(0F);
            mThumb.setPadding(0, 0, EntranceUiUtils.adpi(8), 0);
            mThumb.setAutoSizeToBitmap(false);
            mThumb.setScaling(0.9f);
            addChild(mThumb);

            mHeading = new Label(getScene(), TextAppearance.HEADLINE);
            mHeading.setTextSizeDp(16);
            mHeading.setTextColor(0xFFFFFFFF);
            mHeading.setText(mItem.getHeading());
            mHeading.setPadding(0, 0, 0, EntranceUiUtils.adpi(4));
            mHeading.setTextEdgeFade(true);
            addChild(mHeading);

            mSecondHeading = new Label(getScene(), TextAppearance.SUBHEAD);
            mSecondHeading.setTextColor(0xFFFFFFFF);
            mSecondHeading.setTextSizeDp(12);

            mSecondHeading.setText(getScene().getContext().getString(R.string
                    .ad_indication));
            addChild(mSecondHeading);

            // A rating of 0 creates no StarRating, which is why onLayout checks mStarRating for
            // null.
            if (mItem.getRating() != 0) {
                mStarRating = new StarRating(getScene(), mItem.getRating());
                mStarRating.layoutStars(EntranceUiUtils.adpi(11));
                addChild(mStarRating);
            }

            mActionButton = new ActionButton(getScene(), mItem
                    .getButtonCaption());
            addChild(mActionButton);
        }

        @Override
        protected void onLayout(float width, float height) {
            mHeading.setPivotPoint(0, 0);
            mSecondHeading.setPivotPoint(0, 0);
            // The area is exactly as tall as the thumb.
            setSize(width, mThumb.getHeight(0));

            Layouter.place(mThumb, 0, 0, this, 0, 0);

            // Shifting the heading up by half the combined height of both labels centres the pair
            // on the thumb's middle, while the second label starts at that middle.
            float topAreaHeight = mHeading.getHeight(0) + mSecondHeading.getHeight(0);

            Layouter.place(mHeading, 0, 0, mThumb, 1, 0.5F, 0);
            mHeading.moveY(-topAreaHeight / 2F);

            // With a rating, the stars sit under the heading 7 adpi below the middle, and the
            // second label follows 8 adpi to their right.
            if (mStarRating != null) {
                Layouter.place(mStarRating, 0, 0, mThumb, 1, 0.5F, 0);
                mStarRating.moveY(EntranceUiUtils.adpi(7));
                Layouter.place(mSecondHeading, 0, 0.5F, mStarRating, 1, 0.5F, 0);
                mSecondHeading.moveX(EntranceUiUtils.adpi(8));
            } else {
                Layouter.place(mSecondHeading, 0, 0, mThumb, 1, 0.5F, 0);
            }

            // The action button is sized to its caption, then right-aligned inside the right inner
            // margin.
            mActionButton.setSizeToChildren(true);
            Layouter.place(mActionButton, 1F, 0.5F, this, 1F, 0.5F);
            mActionButton.moveX(-getInnerMargin().right);


            Layouter.place(mBackground, 0, 0, this, 0, 0);


            // If the second label's right edge plus an 8 adpi gap would reach the button's left
            // edge, the label takes the stars' position and the stars are hidden.
            if (mStarRating != null) {
                if (mSecondHeading.getX() + mSecondHeading.getPointX(1F) +
                        EntranceUiUtils.adpi(8) > mActionButton.getX() + mActionButton
                        .getPointX(0)) {
                    mSecondHeading.setX(mStarRating.getX() + mStarRating.getPointX(0));
                    mStarRating.setVisible(false);
                } else {
                    mStarRating.setVisible(true);
                }
            }

            // Each label may extend to 8 adpi short of the button. For example, a button at x 300
            // and a heading at x 84 give a maximum width of 300 - 84 - 8 = 208.
            mHeading.setTextMaxWidth(mActionButton.getX() + mActionButton
                    .getPointX(0F) - (mHeading.getX() + mHeading.getPointX(0)) -
                    EntranceUiUtils.adpi(8));

            mSecondHeading.setTextMaxWidth(mActionButton.getX() + mActionButton
                    .getPointX(0F) - (mSecondHeading.getX() + mSecondHeading.getPointX(0)) -
                    EntranceUiUtils.adpi(8));

            // In a right-to-left locale the finished layout is mirrored, and the isLayoutMirrored
            // check stops a second mirroring on later layouts.
            if (EntranceUtils.isBidi(getScene().getContext()) && !isLayoutMirrored()) {
                mirrorLayout();
            }
        }
    }
}
