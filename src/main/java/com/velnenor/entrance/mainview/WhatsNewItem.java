/*
 * Builds one tile of a horizontal promo list. The tile has a square image area above an info strip
 * holding a title, a subtitle, an optional publisher mini-logo, and either a play button or an
 * install action button, chosen by variant bits and the item type. A click on the tile sends the
 * recommendation callback, then opens age verification or the detail view. The install button only
 * sets mTriggerGet, and the ripple button fires the get intent once its ripple completes. For
 * update-center apps, a state listener is registered while the tile is in a scene and swaps the
 * subtitle for install-progress text. When the icon loads, an accent color is derived and the info
 * strip fades from its default to that accent.
 */
package com.velnenor.entrance.mainview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.landingpage.cards.MediaGridItem;
import com.velnenor.entrance.recommendations.RecommendationsEngine;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.PreloaderPicnicImage;
import com.velnenor.entrance.view.Shadow;
import com.velnenor.entrance.view.buttons.ActionButton;
import com.velnenor.entrance.view.buttons.PlayButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButtonListener;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.Utils;

/**
 * This is a list item. It will present the different type of items in the horizontal list.
 */
public class WhatsNewItem extends MediaGridItem {

    /**
     * Source of the title, subtitle and URLs; IconImage also writes the derived accent color back
     * into it, so later tiles for the same item reuse that color.
     */
    protected final PromoItem mItemData;

    protected final EntranceImageHandler mImageHandler;

    protected Shadow mShadow;

    protected static final float BOTTOM_INFO_LINE_SPACING = 0.03f;

    protected static final float BOTTOM_INFO_TEXT_MARGIN_H = EntranceUiUtils.GRID;

    protected static final float BOTTOM_INFO_TEXT_MARGIN_V = EntranceUiUtils.GRID;

    /**
     * Full-size click target covering the tile; onLayout sizes it to the whole item.
     */
    protected Button mButton;

    protected Component mMainContent;

    protected Component mInfoContent;

    protected ComponentResource mResourceGroup;

    protected PreloaderPicnicImage mIcon;

    protected Label mTitle;

    protected Label mSubtitle;

    /**
     * Stays zero, and mMiniLogo stays null, when the item has no publisher logo URL; onLayout
     * checks mMiniLogo before using either.
     */
    protected int mMiniLogoSize;

    protected PreloaderPicnicImage mMiniLogo;

    protected ActionButton mBottomActionButton;

    protected MaterialRippleButton mRippleButton;

    /**
     * Set by the bottom action button and consumed by the ripple listener, so the get intent fires
     * only after a click that started on that button, and fires once.
     */
    protected boolean mTriggerGet;

    protected ImageButton mPlayButton;

    /**
     * Only created for update-center apps; onAddedToScene and onRemovedFromScene touch it under
     * the same condition, so it is never used while null.
     */
    protected EntranceDataHandler.ItemStateListener mListener;

    /**
     * Read once in the constructor, before any layout calls setVisible on the play button, so
     * later visibility toggles by variant do not feed back into this flag.
     */
    protected boolean mPlayIntentValid;

    /**
     * Bit flags tested with isVariant; a new value only takes effect on the next onLayout, because
     * setVariant does not relayout.
     */
    protected int mVariant;

    /**
     * When true, onLayout mirrors the finished layout for right-to-left locales.
     */
    protected boolean mIsBidi;

    /**
     * Creates a "WhatsNew" item.
     *
     * @param scene the Scene the item is added to.
     * @param itemData the PromoItem associated with the item.
     * @param imageHandler the image handler used to load images.
     */
    public WhatsNewItem(Scene scene, PromoItem itemData, EntranceImageHandler imageHandler) {
        super(scene);
        mItemData = itemData;
        mImageHandler = imageHandler;

        mIsBidi = EntranceUtils.isBidi(scene.getContext());

        setName(mItemData.getTitle());
        setCullingEnabled(true);

        mShadow = new Shadow(getScene(), this);
        addChild(mShadow);

        mButton = new Button(scene);
        addChild(mButton);
        mButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // The recommendation callback is sent on every click, before deciding between age
                // verification and the detail view.
                RecommendationsEngine.sendCallback(getItemData()
                        .getRecommendationCallbackUrl());
                MainView main = MainView.getMainView(getScene());
                // Age verification is needed only when the item requires it and no user age has
                // been stored yet; otherwise the detail view opens directly.
                boolean verifyAge = getItemData().needsAgeVerification()
                        && !EntrancePreferences.isUserAgeSet();
                if (verifyAge) {
                    main.verifyAge(WhatsNewItem.this);
                } else {
                    main.openDetailView(WhatsNewItem.this);
                }
            }
        });

        mMainContent = new Component(scene);
        addChild(mMainContent);
        mMainContent.setName("WhatsNewItem.MainContent");

        mInfoContent = new Component(scene);
        addChild(mInfoContent);
        mInfoContent.setName("WhatsNewItem.InfoContent");

        // Default translucent background until the icon loads, when IconImage animates it toward
        // the accent color.
        setInfoContentColor(createItemInfoDefaultColor());

        if (mItemData.isUpdateCenterApp()) {
            createListenerForUpdateCenterStates();
        }

        mResourceGroup = new ComponentResource(this, 1);

        // Created here but added to a parent in setup(), so a subclass that overrides setup can
        // place the icon elsewhere.
        mIcon = new IconImage(scene, mItemData.getImageUrl(ImageSize.MEDIUM),
                ImageSize.MEDIUM, ImageSize.MEDIUM, mImageHandler);
        mIcon.setName("WhatsNewItem.Icon");

        mTitle = new Label(scene, mItemData.getTitle(), TextAppearance.BODY1);
        mInfoContent.addChild(mTitle);
        mTitle.setPivotPoint(0f, 0f);
        mTitle.setTextColor(Color.WHITE);

        String subtitle = mItemData.getSubtitle();
        mSubtitle = new Label(scene, subtitle, TextAppearance.CAPTION);
        mInfoContent.addChild(mSubtitle);
        mSubtitle.setPivotPoint(0f, 0f);
        // White with alpha 0xb2, dimmer than the fully white title.
        mSubtitle.setTextColor(0xb2ffffff);

        String logoUrl = mItemData.getPublisherLogoUrlSimple();
        if (Utils.isTextNotEmpty(logoUrl)) {
            // The logo is sized relative to the subtitle text; for example, a subtitle 20 px high
            // gives a 22 px logo box.
            mMiniLogoSize = Math.round(mSubtitle.getHeight() * 1.1f);
            mMiniLogo = new PreloaderPicnicImage(scene, logoUrl,
                    mMiniLogoSize, mMiniLogoSize, mImageHandler, 0);
            mMiniLogo.setUseMemCache(true);
            // The logo's laid-out width comes from setSizeToFitHeight and the bitmap's aspect, so
            // the layout is redone once the bitmap arrives.
            mMiniLogo.addListener(new PreloaderPicnicImage.Listener.Adapter() {
                @Override
                public void onBitmapSet(Bitmap bitmap) {
                    layout();
                }
            });
            mInfoContent.addChild(mMiniLogo);
        }
        // Runs after the labels and logo exist, so overrides can rely on them.
        setup();

        mRippleButton = new MaterialRippleButton(getScene());
        // The ripple only draws feedback and lets touches pass on, so the click still reaches the
        // components below it.
        mRippleButton.setConsumeTouchEvents(false);
        mRippleButton.addRippleListener(new MaterialRippleButton.Listener() {
            @Override
            public void onClickAfterRipple(MaterialRippleButton button) {
                if (mTriggerGet) {
                    ItemLauncher.triggerGetIntent(getScene(), mItemData);
                    mTriggerGet = false;
                }
            }
        });
        addChild(mRippleButton);

        mPlayButton = new PlayButton(scene, itemData);
        // Captures whether the play button found a usable play intent for this item.
        mPlayIntentValid = mPlayButton.isSetToVisible();
        addChild(mPlayButton);
    }

    /**
     * Hook for subclasses: the icon goes into the main content and the action button into the info
     * strip.
     */
    protected void setup() {
        mMainContent.addChild(mIcon);
        mBottomActionButton = createBottomActionButton();
        mInfoContent.addChild(mBottomActionButton);
    }

    /**
     * The button's click only records intent; the actual launch waits for the ripple's
     * onClickAfterRipple.
     */
    protected ActionButton createBottomActionButton() {
        final String text = getScene().getContext().getResources().getString(R.string.install_app);
        ActionButton actionButton = new ActionButton(getScene(), text,
                new AccessibleButtonListener.Adapter() {
                    @Override
                    public void onClick(Button button, float x, float y) {
                        mTriggerGet = true;
                    }
                });
        return actionButton;
    }

    public Component getContentContainer() {
        return mMainContent;
    }

    public Component getIcon() {
        return mIcon;
    }

    @Override
    public PromoItem getItemData() {
        return mItemData;
    }

    @Override
    public void setVariant(int variant) {
        mVariant = variant;
    }

    public int getVariant() {
        return mVariant;
    }

    @Override
    protected void onLayout(float width, float height) {
        setSize(width, height);
        final boolean hasPlayAction = isShowingPlayAction(mVariant);
        final boolean hasBottomAction = isShowingBottomAction(mVariant);

        // The image area is always square, using the full width.
        mMainContent.setSize(width, width);
        Layouter.place(mMainContent, 0, 0, this, 0, 0);

        // Whatever height remains below the square goes to the info strip; for example, 200 wide
        // by 300 high leaves 100.
        float bottomInfoHeight = (height - mMainContent.getHeight());
        // When the item is not taller than it is wide, no height remains, so the strip takes 30
        // percent of the height instead; for example, 200 by 150 gives 45.
        if (bottomInfoHeight <= 0) {
            bottomInfoHeight = height * 0.3f;
        }
        mInfoContent.setSize(width, bottomInfoHeight);

        float overlayMarginX = BOTTOM_INFO_TEXT_MARGIN_H;
        float overlayMarginY = BOTTOM_INFO_TEXT_MARGIN_V;

        mInfoContent.setInnerMargin(overlayMarginX, overlayMarginY, overlayMarginX,
                overlayMarginY);
        // The strip's top-center is pinned to the image area's bottom-center, so it hangs directly
        // beneath it.
        Layouter.place(mInfoContent, 0.5f, 0, mMainContent, 0.5f, 1);

        mButton.setSizeTo(this);
        Layouter.place(mButton, 0.5f, 0.5f, this, 0.5f, 0.5f);

        mRippleButton.setSizeTo(mButton);
        Layouter.place(mRippleButton, 0.5f, 0.5f, mButton, 0.5f, 0.5f);

        mIcon.setSize(width, width);

        // Both play values scale with the strip height; a 100 px strip gives a 61 px wide button
        // and 50 px of extra touch padding.
        float playWidth = 0.61f * bottomInfoHeight;
        float playTouchPadding = 0.5f * bottomInfoHeight;
        mPlayButton.setSizeToFitWidth(playWidth);
        mPlayButton.setVisible(hasPlayAction);
        mPlayButton.setTouchPadding(playTouchPadding);
        // Right edge aligned to the strip's inner (margin-adjusted) right edge, vertically
        // centered.
        Layouter.place(mPlayButton,
                1, 0.5f,
                mInfoContent,
                1, 0.5f,
                Layouter.EDGE_INNER);
        // position mPlayButton further to the right
        mPlayButton.move(mPlayButton.getWidth() * 0.15f, 0);

        // ensure that we are not overlapping mPlayButton
        float overlayContentWidth = mInfoContent.getWidth(EDGE_INNER);

        // Text width is reduced only when the play button is shown; otherwise the text can use the
        // full inner width.
        if (hasPlayAction) {
            // compensate for the play button so that text won't overlap
            overlayContentWidth -= mPlayButton.getWidth();
        }

        mTitle.setTextMaxWidth(overlayContentWidth);
        mSubtitle.setTextMaxWidth(overlayContentWidth);

        // first put title at its default location for the entire media grid item
        Layouter.place(mTitle, 0, 0, mInfoContent, 0, 0, Layouter.EDGE_INNER);
        // align sub title to title
        Layouter.place(mSubtitle, 0, 0, mTitle, 0, 1);
        // Shifts the subtitle horizontally to align its glyphs with the larger title, and down by
        // 3 percent of the strip height; for example, a 100 px strip gives 3 px.
        mSubtitle.move(EntranceUiUtils.alignText(mSubtitle.getTextSize(), mTitle.getTextSize()),
                BOTTOM_INFO_LINE_SPACING * bottomInfoHeight);

        // With a 22 px logo that lays out 22 px wide, padding is 6.6 px and the subtitle loses
        // 28.6 px of width; the logo then sits 6.6 px right of the subtitle, centered on it
        // vertically.
        if (mMiniLogo != null) {
            // place the logo after the subtitle and shorten the subtitle to make room for it
            float paddingScaleSize = mMiniLogoSize * 0.3f;
            mMiniLogo.setSizeToFitHeight(mMiniLogoSize);
            mSubtitle.setTextMaxWidth(
                    mSubtitle.getTextMaxWidth()
                    - mMiniLogo.getWidth()
                    - paddingScaleSize);

            Layouter.place(mMiniLogo, 0, 0.5f, mSubtitle, 1, 0.5f);
            mMiniLogo.move(paddingScaleSize, 0);
        }

        // Null when a subclass's setup does not create the button.
        if (mBottomActionButton != null) {
            // Spans the width minus both horizontal margins and is 48 units high via xdpi,
            // anchored to the strip's inner bottom-right corner.
            mBottomActionButton.setSize(
                    width - 2 * BOTTOM_INFO_TEXT_MARGIN_H,
                    EntranceUiUtils.xdpi(48));
            mBottomActionButton.setVisible(hasBottomAction);
            Layouter.place(mBottomActionButton,
                    1, 1,
                    mInfoContent,
                    1, 1,
                    Layouter.EDGE_INNER);
        }

        // Mirroring runs after every child is placed, so it acts on final positions.
        if (mIsBidi) {
            mirrorLayout();
        }

        // Make sure the texts are positioned on full pixels.
        Layouter.snapToPixel(mTitle);
        Layouter.snapToPixel(mSubtitle);

        mShadow.layout();
    }

    /**
     * Play is shown only for items that are not apps or games, so it never appears together with
     * the bottom action, which requires an app or game.
     */
    private boolean isShowingPlayAction(int variant) {
        return !mItemData.isAppOrGameItem()
                && mPlayIntentValid
                && isVariant(variant, WhatsNewLayouts.VARIANT_SHOW_PLAY_ACTION);
    }

    private boolean isShowingBottomAction(int variant) {
        return mItemData.isAppOrGameItem()
                && isVariant(variant, WhatsNewLayouts.VARIANT_EXTENDED_BOTTOM_INFO_WITH_ACTION);
    }

    /**
     * All bits of check must be set; variant 0b0110 matches check 0b0010 but not 0b0011, since bit
     * 0 is clear.
     */
    protected boolean isVariant(int variant, int check) {
        return (variant & check) == check;
    }

    /**
     * Built once per bitmap cache and then reused by every tile sharing that cache under the same
     * key; the failure icon is placed on the default image background at medium size.
     */
    public synchronized Bitmap getFailedItemBitmap(Scene scene) {
        Bitmap bitmap = scene.getBitmapCache().get("CategoryListItem.FailedBitmap");

        if (bitmap == null) {

            bitmap = EntranceUiUtils.addBackground(
                    EntranceUiUtils.getFailedBitmap(scene),
                    1f, createItemImageDefaultColor(),
                    ImageSize.MEDIUM, ImageSize.MEDIUM);

            scene.getBitmapCache().put("CategoryListItem.FailedBitmap", bitmap);
        }

        return bitmap;
    }

    private void createListenerForUpdateCenterStates() {
        // Install-state callbacks do not touch the UI directly; each one posts a task to the
        // scene, which updates the subtitle.
        mListener = new EntranceDataHandler.ItemStateListener() {

            @Override
            public void onStateChanged(final PromoItem.InstallState state,
                    int currentSize, int totalSize) {
                Scheduler.Task task = new Scheduler.Task() {

                    @Override
                    public boolean onUpdate(long dt) {
                        // Any state not listed in the switch leaves this at 0, which maps to null
                        // and restores the normal subtitle.
                        int resTextId = 0;

                        switch (state) {
                            case DOWNLOAD_WAITING:
                            case DOWNLOADING:
                                resTextId = R.string.info_downloading;
                                break;
                            case INSTALLING:
                                resTextId = R.string.info_installing;
                                break;
                            case INSTALLED:
                                // A finished install reads as updated or installed depending on
                                // the item's install type.
                                if (mItemData.getInstallType() == PromoItem.InstallType.UPDATE) {
                                    resTextId = R.string.updated_app;
                                } else {
                                    resTextId = R.string.installed_app;
                                }
                                break;
                            default:
                        }

                        String s = resTextId == 0 ? null :
                                getScene().getContext().getResources().getString(resTextId);
                        setUpdateCenterText(s);
                        return false;
                    }
                };

                getScene().addTask(task);
            }

            @Override
            public void onItemsChanged(int nbrUninstalledItems) {
            }
        };
    }

    /**
     * A null text falls back to the item subtitle; the scene is invalidated only when the shown
     * text actually changes.
     */
    protected void setUpdateCenterText(String text) {
        if (text == null) {
            text = mItemData.getSubtitle();
        }
        if (text != null && !text.equals(mSubtitle.getText())) {
            mSubtitle.setText(text);
            getScene().invalidateComponent(this);
        }
    }

    @Override
    protected void onAddedToScene(Scene scene) {
        // Registration is paired with removal in onRemovedFromScene under the same condition, so
        // the listener is active only while the tile is in a scene.
        if (mItemData.isUpdateCenterApp()) {
            EntranceDataHandler.addItemStateListener(scene.getContext(), mItemData, mListener);
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        if (mItemData.isUpdateCenterApp()) {
            EntranceDataHandler.removeItemStateListener(scene.getContext(), mItemData, mListener);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mIcon.getBitmap();
    }

    /**
     * Screen-space rectangle of the icon, from its world position plus its first point offset,
     * extended by its current size.
     */
    @Override
    public RectF getSourceBounds() {
        float wx = mIcon.getWorldX() + mIcon.getPointX(0);
        float wy = mIcon.getWorldY() + mIcon.getPointY(0);
        return new RectF(wx, wy, wx + mIcon.getWidth(), wy + mIcon.getHeight());
    }

    public int createItemImageDefaultColor() {
        return Utils.ColorUtils.setAlpha(EntranceUiUtils.ITEM_IMAGE_BACKGROUND_COLOR, EntranceUiUtils.ITEM_IMAGE_BACKGROUND_OPACITY);
    }

    public int createItemInfoDefaultColor() {
        return Utils.ColorUtils.setAlpha(EntranceUiUtils.ITEM_INFO_BACKGROUND_COLOR, EntranceUiUtils.ITEM_INFO_BACKGROUND_OPACITY);
    }

    /**
     * The image backdrop uses the accent at full opacity, unlike the translucent info strip.
     */
    public int createItemImageAccentColor(int imageAccentColor) {
        return Utils.ColorUtils.setAlpha(imageAccentColor, 1f);
    }

    /**
     * 0x00070707 has a zero alpha byte and 0x07 in each color byte; the result of subtractArgb
     * then gets the info strip's opacity.
     */
    public int createItemInfoAccentColor(int color) {
        return Utils.ColorUtils.setAlpha(
                Utils.ColorUtils.subtractArgb(color, 0x00070707),
                EntranceUiUtils.ITEM_INFO_BACKGROUND_OPACITY);
    }

    protected void setInfoContentColor(int color) {
        mInfoContent.setBackgroundColor(color);
    }

    /**
     * Override the default Picnic image to allow custom actions to be performed.
     */
    protected class IconImage extends PreloaderPicnicImage {


        /**
         * Normal constructor.
         *
         * @param scene          the scene.
         * @param url            the web url to fetch from.
         * @param desiredWidth   desired width.
         * @param desiredHeight  desired height.
         * @param entranceImageHandler the  backend.
         */
        public IconImage(final Scene scene, final String url,
                         final int desiredWidth, final int desiredHeight,
                         final EntranceImageHandler entranceImageHandler) {
            super(scene, url, desiredWidth, desiredHeight, entranceImageHandler, 0);

            // Keeps the size set by onLayout instead of resizing to the loaded bitmap.
            setAutoSizeToBitmap(false);

            final int itemImageDefaultColor = createItemImageDefaultColor();
            setDefaultColor(itemImageDefaultColor);
        }

        @Override
        public Bitmap onBitmapLoad(final Bitmap bitmap) {
            // An accent is derived from the bitmap only when the item has none, and it is stored
            // on the item so later loads skip this.
            if (mItemData.getAccentColor() == PromoItem.NO_ACCENT_COLOR) {
                mItemData.setAccentColor(
                        EntranceUtils.retrieveAccentColor(bitmap));
            }

            Bitmap b = bitmap;
            // For items needing app scaling, the bitmap is redrawn onto an accent-colored
            // background at APPS_SCALING, and the cached entrance image is replaced under its lock
            // so that cache holds the padded version.
            if (mItemData.needsAppScaling()) {
                b = EntranceUiUtils.addBackground(bitmap,
                        EntranceUiUtils.APPS_SCALING,
                        createItemImageAccentColor(
                                mItemData.getAccentColor()),
                        b.getWidth(),
                        b.getHeight(),
                        EntranceUiUtils.getTempBitmap());

                synchronized (getEntranceImageLock()) {
                    EntranceImage entranceImage = getEntranceImage();
                    if (entranceImage != null) {
                        entranceImage.setBitmap(b);
                    }
                }
            }

            // Both colors are computed once, so the 250 ms animation only blends between two fixed
            // values as progress runs from 0 to 1.
            final int itemInfoDefaultColor = createItemInfoDefaultColor();
            final int itemInfoAccentColor = createItemInfoAccentColor(
                    mItemData.getAccentColor());

            // Transition from a regular color to the accent color.
            getScene().addTask(
                    new Animation(250L) {
                        @Override
                        public void onUpdate(float progress, float deltaProgress) {
                            int argb = Utils.ColorUtils.blendArgb(itemInfoDefaultColor,
                                    itemInfoAccentColor, progress);
                            setInfoContentColor(argb);
                        }
                    });

            return b;
        }

        @Override
        public Bitmap onBitmapFail() {
            // Clearing the accent means a later successful load derives a fresh one instead of
            // keeping a stale color.
            mItemData.setAccentColor(PromoItem.NO_ACCENT_COLOR);
            return getFailedItemBitmap(getScene());
        }
    }
}
