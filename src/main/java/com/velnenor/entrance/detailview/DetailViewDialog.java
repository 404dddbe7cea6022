/*
 * Builds and animates a collapsible detail dialog for one promo item. The constructor creates the
 * tinted background, the clipped content container and the title image. setup() then lays out the
 * side info bar, the buttons bar, the bottom logo bar and the card area, and records the collapsed
 * height. loadDetailCardData() posts worker tasks that fetch the full detail data and build cards;
 * they attach the results and report readiness through readyToShowCards(). showCards() adds an
 * edge fade and a logo-bar toggle when the cards overflow, and expand()/collapse() drive the
 * height with a spring task. abortJobs() sets mAborted, which every late callback checks before
 * touching the scene.
 */
package com.velnenor.entrance.detailview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.DetailCard;
import com.velnenor.entrance.data.DetailIntentItemListCard;
import com.velnenor.entrance.data.DetailItem;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.detailview.cards.DetailViewCard;
import com.velnenor.entrance.detailview.cards.DetailViewErrorCard;
import com.velnenor.entrance.detailview.cards.DetailViewGridCard;
import com.velnenor.entrance.detailview.cards.DetailViewListCard;
import com.velnenor.entrance.detailview.cards.DetailViewTextCard;
import com.velnenor.entrance.detailview.cards.screenshots.DetailViewScreenshotCard;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.entrance.view.ProgressIndicator;
import com.velnenor.entrance.view.StarRating;
import com.velnenor.entrance.view.buttons.PlayButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DrawingLayer;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchComponent;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.modifiers.PlaceModifier;
import com.velnenor.flix.components.modifiers.ResizeModifier;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SharedBoolean;
import com.velnenor.flix.util.SpringDynamics;
import com.velnenor.flix.util.Utils;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailViewDialog extends Button {

    protected static final boolean DEBUG = false;
    protected final PromoItem mItemData;
    protected final EntranceImageHandler mImageHandler;
    protected final Preloader mPreloader;
    protected boolean mIsTablet;
    /**
     * Request ids returned by loadImageAsync, kept so abortJobs() can cancel every image load
     * still in flight.
     */
    protected final List<Long> mOngoingImageJobs;
    protected DetailViewDialog.Listener mListener;
    /**
     * Readiness gate for showing the cards; the constructor registers the dialog itself as not
     * ready.
     */
    protected SharedBoolean mReadyForScreenshot;
    /**
     * Whole-dialog height after setup(); it is the starting point and the end point of the expand
     * spring.
     */
    protected float mCollapsedHeight;
    /**
     * Computed in expand() as the collapsed height with the collapsed card area swapped for the
     * full card stack height.
     */
    protected float mExpandedHeight;
    /**
     * Vertical gap between the bottom of the buttons bar and the top of the logo bar; cards taller
     * than this trigger the expand UI.
     */
    protected float mCardsCollapsedHeight;
    protected float mLayoutWidth;
    protected float mLayoutHeight;
    protected Worker mWorker;
    protected final Component mDialogContent;
    protected final Image mTitleImage;
    private TouchComponent mCards;
    protected boolean mAborted;
    /**
     * Created lazily on the first expand or collapse and then retargeted, so one spring carries
     * the height across repeated toggles.
     */
    protected DynamicsTask<SpringDynamics> mExpandTask;
    /**
     * Tracks the last toggle direction so the logo-bar click can alternate between expand and
     * collapse.
     */
    private boolean mExpanded;
    private EntranceController mController;

    private static final String TITLE_LABEL = "TitleLabel";
    private static final String EXPAND_INDICATOR = "ExpandIndicator";

    protected static final String TASK_LOAD_CARDS = "TaskLoadCards";
    protected static final String PLAY_BUTTON = "PlayButton";
    private static final String UPDATE_CENTER_BUTTON = "UpdateCenterButton";
    private static final String BACKGROUND = "Background";
    protected static final String LOGO_BAR = "LogoBar";
    protected static final String CARDS_CONTENT = "CardsContent";
    protected static final String CARDS_OTHER_CONTENT = "OtherContent";
    protected static final String CARDS_EDGE_FADE_LAYER = "CardsEdgeFadeLayer";
    protected static final String CARDS_EDGE_FADE_MASK = "CardsEdgeFadeMask";
    protected static final String SIDE_INFO = "SideInfo";

    protected static final float MAIN_TEXT_SIZE = 19f;
    protected static final float MAIN_TEXT_SIZE_TABLET = 22f;
    protected static final float SECONDARY_TEXT_SIZE = 12f;
    protected static final float SECONDARY_TEXT_SIZE_TABLET = 16f;
    protected static final float BUTTON_TEXT_SIZE = 14f;
    protected static final float BUTTON_TEXT_SIZE_TABLET = 18f;

    protected static final int GRID_MARGIN = EntranceUiUtils.xdpi(32f);
    protected static final int GRID_MARGIN_BUTTONS = EntranceUiUtils.xdpi(40f);
    protected static final int STAR_HEIGHT = EntranceUiUtils.xdpi(34f, 0.3f);
    protected static final int CLOSE_BUTTON_SIZE = EntranceUiUtils.xdpi(32f, 0.3f);
    protected static final int PLAY_BUTTON_HEIGHT = EntranceUiUtils.xdpi(140f, 0.3f);
    protected static final int BUTTON_HEIGHT = EntranceUiUtils.xdpi(120f, 0.2f);
    protected static final int CARDS_COLLAPSED_HEIGHT = EntranceUiUtils.xdpi(520f);
    protected static final int CARDS_COLLAPSED_HEIGHT_LANDSCAPE =
            EntranceUiUtils.xdpi(420f);
    protected static final int CONTENT_RATING_HEIGHT = EntranceUiUtils.xdpi(100f, 0.2f);
    protected static final int TITLE_NBR_OF_LINES = 3;
    protected static final float LINE_SPACING = EntranceUiUtils.xdpi(4f);
    protected static final float LINE_SPACING_BIG = EntranceUiUtils.xdpi(24f);

    protected static final int MAX_NBR_IMAGES = 3;

    public DetailViewDialog(Scene scene,
            PromoItem itemData,
            Bitmap titleImageBitmap,
            EntranceImageHandler imageHandler,
            Preloader preloader,
            EntranceController controller) {
        super(scene);

        mItemData = itemData;
        mImageHandler = imageHandler;
        mPreloader = preloader;
        // Chooses between the phone and tablet text sizes used by every label factory below.
        mIsTablet = EntranceUtils.isLargeTablet(scene.getContext());
        mOngoingImageJobs = new ArrayList<Long>();

        mReadyForScreenshot = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
        mController = controller;

        // Dialog
        setConsumeTouchEvents(true);
        setPivotPoint(0, 0);
        setClippingEnabled(true);

        // Background
        int accentColor = itemData.getAccentColor();
        // Items without their own accent color take one derived from the title bitmap.
        if (accentColor == PromoItem.NO_ACCENT_COLOR) {
            accentColor = EntranceUtils
                    .retrieveAccentColor(titleImageBitmap);
        }

        // The background gets 70% opacity whichever source the color came from.
        accentColor = Utils.ColorUtils.setAlpha(accentColor, 0.7f);
        Rectangle background = new Rectangle(scene, accentColor);
        background.setName(BACKGROUND);
        addChild(background);
        background.setPivotPoint(0, 0);
        // Background is a child of the dialog itself, not of mDialogContent, so the logo bar
        // placed inside it is outside the clipped content area.
        background.addModifier(new ResizeModifier(this));

        // The Content
        mDialogContent = new Component(scene);
        addChild(mDialogContent);
        mDialogContent.setPivotPoint(0f, 0f);
        mDialogContent.setClippingEnabled(true);

        // Title Image
        mTitleImage = new Image(scene, titleImageBitmap);
        // With no bitmap the title image stays hidden; loadTitleImageIfMissing() later sets a
        // bitmap and fades it in.
        mTitleImage.setVisible(titleImageBitmap != null);
        addChild(mTitleImage);
        mTitleImage.setPivotPoint(.5f, .5f);
        mTitleImage.setAutoSizeToBitmap(false);

        // Cards
        mCards = new TouchComponent(scene);

        // Background-priority worker that runs the detail-data and update-center fetches off the
        // main thread.
        mWorker = new Worker("DetailView Loader", android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Registers this dialog as not ready, so the cards stay hidden until the card-loading task
        // reports ready from onFinish.
        readyToShowCards(this, false);
    }

    /**
     * Must run after construction and before loadDetailCardData(), which looks up the
     * other-content and side-info components created here by name. The width and height set first
     * decide where the logo bar lands, and with it the collapsed card height.
     */
    public void setup(float width, float height) {
        Scene scene = getScene();
        mLayoutWidth = width;
        mLayoutHeight = height;

        setSize(width, height);

        // expandable background
        Component background = getBackground();

        // Side info bar
        Component sideInfo = new Component(scene);
        // Side info takes the width left of the title image and starts at its height;
        // createSideInfoBar() later resets the height to its measured content.
        sideInfo.setSize(
                width - mTitleImage.getWidth(),
                mTitleImage.getHeight());
        sideInfo.setInnerMargin(GRID_MARGIN, GRID_MARGIN, GRID_MARGIN, 0);
        sideInfo = createSideInfoBar(sideInfo);
        sideInfo.setName(SIDE_INFO);
        mDialogContent.addChild(sideInfo);

        // Buttons Bar
        Component buttonsBar = new Component(scene);
        buttonsBar.setWidth(width);
        buttonsBar.setInnerMargin(GRID_MARGIN, GRID_MARGIN_BUTTONS, GRID_MARGIN, GRID_MARGIN);
        buttonsBar = createButtonsBar(buttonsBar);
        mDialogContent.addChild(buttonsBar);

        // LogoBar
        Component logoBar = new Component(scene);
        logoBar.setWidth(width);
        // The bar holds the content-rating and source logos plus one and a half grid margins; for
        // example, with a 100 px rating height and a 32 px margin it is 148 px tall.
        logoBar.setHeight(CONTENT_RATING_HEIGHT + GRID_MARGIN * 1.5f);
        logoBar.setInnerMargin(GRID_MARGIN);
        logoBar.setName(LOGO_BAR);
        // Keeps the logo bar pinned to the bottom edge of the background as the background height
        // changes during expansion.
        logoBar.addModifier(new PlaceModifier(background).place(0f, 1f, 0f, 1f));
        background.addChild(logoBar);

        Image expand = new Image(getScene(), R.drawable.expand_arrow);
        expand.cacheBitmapIfAbsent();
        expand.setName(EXPAND_INDICATOR);
        logoBar.addChild(expand);

        Layouter.place(expand, .5f, .5f, logoBar, .5f, .5f, Layouter.EDGE_INNER);
        // Hidden until showCards() finds cards taller than the collapsed area and fades it in.
        expand.setVisible(false);

        // Position the sections vertically
        Layouter.place(mTitleImage, 0, 0, this, 0, 0);
        Layouter.place(sideInfo, 0, 0, mTitleImage, 1, 0);
        Layouter.place(buttonsBar, 1, 0, sideInfo, 1, 1);
        Layouter.placeY(logoBar, 1, this, 1);

        // Cards measurements
        mCardsCollapsedHeight =
                Layouter.measureBetweenY(buttonsBar, 1.0f, logoBar, 0.0f);

        // Cards edge fade layer
        DrawingLayer cardsEdgeFadeLayer = new DrawingLayer(scene);
        cardsEdgeFadeLayer.setName(CARDS_EDGE_FADE_LAYER);
        mDialogContent.addChild(cardsEdgeFadeLayer);

        // Cards
        mCards.setTouchToDescendantsEnabled(false);
        mCards.setPivotPoint(0, 0);
        mCards.setSize(width, mCardsCollapsedHeight);
        mCards.setName(CARDS_CONTENT);
        mCards.setVisible(false);
        cardsEdgeFadeLayer.addChild(mCards);

        // other content
        Component otherContent = new Component(scene);
        // Error cards and the progress indicator go here, sized to and overlaying the card area.
        otherContent.setSizeTo(mCards);
        otherContent.setName(CARDS_OTHER_CONTENT);
        mDialogContent.addChild(otherContent);

        // Layout is placed again now that mCards and otherContent exist, so the cards sit directly
        // under the buttons bar.
        Layouter.place(mTitleImage, 0, 0, this, 0, 0);
        Layouter.place(sideInfo, 0, 0, mTitleImage, 1, 0);
        Layouter.place(buttonsBar, 1, 0, sideInfo, 1, 1);
        Layouter.place(mCards, 0, 0, buttonsBar, 0, 1);
        Layouter.place(otherContent, 0, 0, mCards, 0, 0);

        mDialogContent.setSizeToChildren(false);

        // Build collapsed state
        background.setSizeTo(mDialogContent);
        background.setHeight(background.getHeight() + logoBar.getHeight());
        setSizeTo(background);

        mCollapsedHeight = getHeight();
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
        abortJobs();
    }

    public float getCollapsedHeight() {
        return mCollapsedHeight;
    }

    public float getExpandedHeight() {
        return mExpandedHeight;
    }

    public Component getDialogContent() {
        return mDialogContent;
    }

    public Image getTitleImage() {
        return mTitleImage;
    }

    public TouchComponent getCards() {
        return mCards;
    }

    public Component getCardsOtherContent() {
        return mDialogContent.findByName(CARDS_OTHER_CONTENT);
    }

    public DrawingLayer getCardsEdgeFadeLayer() {
        return (DrawingLayer)mDialogContent.findByName(CARDS_EDGE_FADE_LAYER);
    }

    public Component getSideInfo() {
        return mDialogContent.findByName(SIDE_INFO);
    }

    public Component getBackground() {
        return findByName(BACKGROUND);
    }

    public Component getLogoBar() {
        Component background = getBackground();
        return background != null ? background.findByName(LOGO_BAR) : null;
    }

    public Component getExpandIndicator() {
        Component logoBar = getLogoBar();
        return logoBar != null ? logoBar.findByName(EXPAND_INDICATOR) : null;
    }

    /**
     * Builds the label column and play button inside sideInfo, whose width must already be set
     * because label widths derive from it. Each label is placed under lastView, the last label
     * with text, so empty labels leave no gap. The gap is LINE_SPACING when the previous label
     * directly precedes it and LINE_SPACING_BIG after a skipped one.
     */
    protected Component createSideInfoBar(Component sideInfo) {
        Scene scene = getScene();

        // Play button
        ImageButton playButton = new PlayButton(scene, mItemData);
        playButton.setSizeToFitHeight(PLAY_BUTTON_HEIGHT);
        playButton.setName(PLAY_BUTTON);
        sideInfo.addChild(playButton);

        // Labels to fill sideInfo
        float maxLabelWidth = sideInfo.getWidth() - GRID_MARGIN * 2;

        // - Title
        Label title = createMainLabel(mItemData.getTitle(), maxLabelWidth);
        title.setName(TITLE_LABEL);
        title.setTextMaxLines(TITLE_NBR_OF_LINES);
        sideInfo.addChild(title);
        Layouter.place(title, 0, 0, sideInfo, 0, 0, Layouter.EDGE_INNER);
        Layouter.snapToPixel(title);

        // - Type
        Component lastView; // reference to last label in sideinfo

        Label type = createTypeLabel(maxLabelWidth);
        sideInfo.addChild(type);
        Layouter.place(type, 0, 0, title, 0, 1);
        // The horizontal shift comes from the two text sizes, keeping the smaller type label
        // aligned with the title text.
        type.move(EntranceUiUtils.alignText(type.getTextSize(), title.getTextSize()), LINE_SPACING);
        Layouter.snapToPixel(type);

        // anchor used for next label below 'type'
        lastView = TextUtils.isEmpty(type.getText()) ? title : type;

        // - Year + Studio OR Artist (OR Series Name if episode item)
        Label subtitle = createSubtitleLabel(maxLabelWidth);
        sideInfo.addChild(subtitle);

        Layouter.place(subtitle, 0, 0, lastView, 0, 1);
        subtitle.move(0, LINE_SPACING_BIG);
        Layouter.snapToPixel(subtitle);

        lastView = TextUtils.isEmpty(subtitle.getText()) ? lastView : subtitle;

        // - Genre
        Label genre = createSecondaryLabel(mItemData.getGenre(), maxLabelWidth);
        sideInfo.addChild(genre);
        Layouter.place(genre, 0, 0, lastView, 0, 1);
        genre.move(0, lastView == subtitle ? LINE_SPACING : LINE_SPACING_BIG);
        Layouter.snapToPixel(genre);

        lastView = TextUtils.isEmpty(genre.getText()) ? lastView : genre;

        // Update center apps add publisher, version and download size, each chained with the same
        // lastView spacing rule.
        if (mItemData.isUpdateCenterApp()) {

            // - Publisher
            Label publisher = createSecondaryLabel(mItemData.getProvider(), maxLabelWidth);
            sideInfo.addChild(publisher);
            Layouter.place(publisher, 0, 0, lastView, 0, 1);
            publisher.move(0, LINE_SPACING_BIG);
            Layouter.snapToPixel(publisher);

            lastView = TextUtils.isEmpty(publisher.getText()) ? lastView : publisher;

            // - Version
            Label version = createSecondaryLabel(mItemData.getVersion(), maxLabelWidth);
            sideInfo.addChild(version);
            Layouter.place(version, 0, 0, lastView, 0, 1);
            version.move(0, lastView == publisher ? LINE_SPACING : LINE_SPACING_BIG);
            Layouter.snapToPixel(version);

            lastView = TextUtils.isEmpty(version.getText()) ? lastView : version;

            // - Size
            String size = EntranceUtils.UCUtils
                    .formatFileSize(mItemData.getTotalSize()) + " MB";
            Label downloadSize = createSecondaryLabel(size, maxLabelWidth);
            sideInfo.addChild(downloadSize);

            Layouter.place(downloadSize, 0, 0, lastView, 0, 1);
            downloadSize.move(0, lastView == version ? LINE_SPACING : LINE_SPACING_BIG);
            Layouter.snapToPixel(downloadSize);

            lastView = TextUtils.isEmpty(downloadSize.getText()) ? lastView : downloadSize;
        }

        // - Star Rating
        StarRating rating = createStarRating();
        sideInfo.addChild(rating);

        Layouter.place(rating, 0, 0, lastView, 0, 1);
        // The rating is always placed but only becomes the anchor when it holds a valid rating,
        // which the play button alignment below depends on.
        lastView = rating.hasValidRating() ? rating : lastView;
        rating.move(0, LINE_SPACING_BIG);

        // - Number of votes (From 12345)
        float ratingMargin = rating.getHeight() * 0.3f;
        Label votesLabel = null;
        if (rating.hasValidVote()) {
            float votesWidth = maxLabelWidth - rating.getWidth() - ratingMargin;
            votesLabel = createVotesLabel(rating.getNbrOfVotes(), votesWidth);
            sideInfo.addChild(votesLabel);

            Layouter.place(votesLabel, 0, 0, rating, 1, 0);
            votesLabel.move(ratingMargin, 0);
        }

        // - Adjust PLAY button position and alignment
        if (playButton != null && playButton.isVisible()) {
            // The play button starts at the bottom-right inner corner of the bar.
            Layouter.place(playButton, 1, 1, sideInfo, 1, 1, Layouter.EDGE_INNER);

            // When the measured gap from the button's bottom to lastView's bottom is positive, the
            // button's bottom is aligned with lastView's bottom instead.
            if (Layouter.measureBetweenY(playButton, 1, lastView, 1) > 0) {
                Layouter.place(playButton, Float.MIN_VALUE, 1, lastView, Float.MIN_VALUE, 1);
            }

            // narrow the labels to make room for play button
            maxLabelWidth = sideInfo.getWidth() - playButton.getWidth() - GRID_MARGIN * 3;

            // Only labels whose bottom comes within 20 dp of the button's top are narrowed; the
            // title keeps its full width.
            updateTextMaxWidth(type, playButton, maxLabelWidth);
            updateTextMaxWidth(subtitle, playButton, maxLabelWidth);
            updateTextMaxWidth(genre, playButton, maxLabelWidth);

            if (votesLabel != null) {
                float votesWidth = maxLabelWidth - rating.getWidth() - ratingMargin;
                updateTextMaxWidth(votesLabel, playButton, votesWidth);
            }
        }

        // Height follows the measured content, so the buttons bar placed under sideInfo moves with
        // it.
        sideInfo.setHeight(sideInfo.measureBounds().height());
        Layouter.placeChildren(Float.MIN_VALUE, 0, sideInfo, Float.MIN_VALUE, 0,
                Layouter.EDGE_INNER, true);

        // Right-to-left locales mirror the whole bar after layout.
        if (EntranceUtils.isBidi(scene.getContext())) {
            sideInfo.mirrorLayout();
        }

        return sideInfo;
    }

    /**
     * Bar height is the button height plus top and bottom margins; music items get only a grid
     * margin and no buttons.
     */
    protected Component createButtonsBar(Component buttonsBar) {
        buttonsBar.setHeight(BUTTON_HEIGHT + GRID_MARGIN_BUTTONS + GRID_MARGIN);

        float textSize = BUTTON_TEXT_SIZE;
        if (mIsTablet) {
            textSize = BUTTON_TEXT_SIZE_TABLET;
        }

        if (mItemData.isMusicItem()) {
            // no buttons for music, make bar small
            buttonsBar.setHeight(GRID_MARGIN);

        } else if (mItemData.isUpdateCenterApp()) {

            UpdateCenterButton button = new UpdateCenterButton(getScene(), textSize, mItemData);
            button.layoutForSize(buttonsBar.getWidth() - (2 * GRID_MARGIN), BUTTON_HEIGHT);
            button.setName(UPDATE_CENTER_BUTTON);
            buttonsBar.addChild(button);
            Layouter.place(button, 0, 1, buttonsBar, 0, 1, Layouter.EDGE_INNER);
            // Stays hidden until loadUCState() has fetched the current state and fades it in.
            button.setVisible(false);

        } else { // Regular case - up to 2 buttons

            // Two equal buttons share the width after the two side margins and a half-margin gap;
            // for example, a 1080 px bar with 32 px margins gives (1080 - 80) / 2 = 500 px each.
            float width = (buttonsBar.getWidth() - 2.5f * GRID_MARGIN) / 2;

            // Get button
            DetailViewButton firstButton = createFirstButton(textSize);
            firstButton.layoutForSize(width, BUTTON_HEIGHT);
            buttonsBar.addChild(firstButton);
            Layouter.place(firstButton, 0, 1, buttonsBar, 0, 1, Layouter.EDGE_INNER);

            // Info button
            DetailViewButton secondButton = createSecondButton(textSize);
            if (secondButton != null) {
                secondButton.layoutForSize(width, BUTTON_HEIGHT);
                buttonsBar.addChild(secondButton);
                Layouter.place(secondButton, 1, 1, buttonsBar, 1, 1, Layouter.EDGE_INNER);
            }

            // Set bidi layout
            if (EntranceUtils.isBidi(getScene().getContext())) {
                buttonsBar.mirrorLayout();
            }
        }

        return buttonsBar;
    }

    /**
     * Picks the label for the left button by item type. Movie, PlayStation, season and episode
     * items show their price, other known types show an open or see-info label. Any item left
     * without a button, including a priced type with an empty price, gets the get-apps button.
     */
    private DetailViewButton createFirstButton(float textSize) {
        DetailViewButton firstButton = null;

        if (mItemData.isMovieItem()
                || mItemData.isPlaystationItem()
                || mItemData.isSeasonItem()
                || mItemData.isEpisodeItem()) {
            String price = mItemData.getPrice();
            if (!TextUtils.isEmpty(price)) {
                firstButton = new GetButton(getScene(), textSize, price, mItemData);
            }

        } else if (mItemData.isUnknownItem() || mItemData.isXperienceItem()) {
            String openText = getScene().getContext().getResources().getString(R.string.open_item);
            firstButton = new GetButton(getScene(), textSize, openText, mItemData);

        } else if (mItemData.isSeriesItem()) {
            String seeInfo = getScene().getContext().getResources().getString(R.string.see_info);
            firstButton = new GetButton(getScene(), R.drawable.but_get, textSize, seeInfo,
                    mItemData);
        }
        if (firstButton == null) {
            String getApp = getScene().getContext().getResources().getString(R.string.get_apps);
            firstButton = new GetButton(getScene(), R.drawable.but_get, textSize, getApp, mItemData);
        }
        return firstButton;
    }

    /**
     * Only media and app types get the info button; other types return null and the bar shows a
     * single left button.
     */
    private DetailViewButton createSecondButton(float textSize) {
        DetailViewButton secondButton = null;

        if (mItemData.isMovieItem()
                || mItemData.isPlaystationItem()
                || mItemData.isAppOrGameItem()
                || mItemData.isSeasonItem()
                || mItemData.isEpisodeItem()) {
            secondButton = new GetButton(getScene(), R.drawable.but_info, textSize,
                    R.string.see_info, mItemData);
        }
        return secondButton;
    }

    protected Label createMainLabel(String text, float width) {
        Label label = new Label(getScene(), text, false);
        // Main labels size in dp, while secondary labels use sp.
        label.setTextSizeDp(mIsTablet ? MAIN_TEXT_SIZE_TABLET : MAIN_TEXT_SIZE);
        label.setTextColor(0xFFFFFFFF);
        label.setTextMaxWidth(width);
        label.setPivotPoint(0f, .5f);
        label.setAutoRefreshLayout(true);
        return label;
    }

    protected Label createSecondaryLabel(String text, float width) {
        Label label = new Label(getScene(), text, false);
        label.setTextSizeSp(mIsTablet ? SECONDARY_TEXT_SIZE_TABLET : SECONDARY_TEXT_SIZE);
        label.setTextColor(0xB2FFFFFF);
        label.setTextMaxWidth(width);
        label.setPivotPoint(0f, .5f);
        label.setAutoRefreshLayout(true);
        return label;
    }

    /**
     * The button is only a reference point for the vertical check; a label far enough above the
     * button keeps its wider limit.
     */
    protected void updateTextMaxWidth(Label text, ImageButton button, float newMaxWidth) {
        float margin = EntranceUiUtils.dp(20f);

        // A label whose bottom is within 20 dp of the button's top, or below it, would run into
        // the button and is narrowed.
        if (Layouter.measureBetweenY(text, 1, button, 0) < margin) {
            text.setTextMaxWidth(newMaxWidth);
        }
    }

    protected Label createTypeLabel(float maxWidth) {
        // Update center apps get a null-text label, which the empty-text check in
        // createSideInfoBar() skips as an anchor.
        return mItemData.isUpdateCenterApp() ?
                createSecondaryLabel(null, maxWidth) :
                createSecondaryLabel(mItemData.getPlatformAndType(), maxWidth);
    }

    protected Label createSubtitleLabel(float maxWidth) {
        Label subtitle;
        // Year and studio are joined by a space; a year without a studio leaves a trailing space,
        // as in "2014 ".
        if (mItemData.isMovieItem() || mItemData.isPlaystationItem()) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(mItemData.getYear())) {
                sb.append(mItemData.getYear()).append(" ");
            }
            if (!TextUtils.isEmpty(mItemData.getStudio())) {
                sb.append(mItemData.getStudio());
            }
            subtitle = createSecondaryLabel(sb.toString(), maxWidth);

        } else if (mItemData.isMusicItem()) {
            subtitle = createSecondaryLabel(mItemData.getArtist(), maxWidth);

        } else if (mItemData.isAppOrGameItem()) {
            subtitle = createSecondaryLabel(mItemData.getStudio(), maxWidth);

        } else if (mItemData.isTvShowItem()) {
            if (mItemData.isEpisodeItem()) {
                subtitle = createSecondaryLabel(mItemData.getSeriesName(), maxWidth);
            } else {
                // Non-episode TV items get an empty subtitle, so the genre anchors to the previous
                // label with big spacing.
                subtitle = createSecondaryLabel("", maxWidth);
            }
        } else {
            // For all other cases
            String subTitleString = mItemData.getSubtitle();
            // name of the content type, make it empty not to get duplication
            if (mItemData.getContentTypeName().equals(subTitleString)) {
                subTitleString = "";
            }
            subtitle = createSecondaryLabel(subTitleString, maxWidth);
        }
        return subtitle;
    }

    protected StarRating createStarRating() {
        StarRating starRating = new StarRating(getScene(), mItemData);
        starRating.layoutStars(STAR_HEIGHT);
        return starRating;
    }

    protected Label createVotesLabel(int nbrVotes, float maxWidth) {
        String s = getScene().getContext().getResources()
                .getString(R.string.number_of_votes, nbrVotes);
        Label votesLabel = new Label(getScene(), s);
        // Votes text is sized to the star height so it lines up beside the stars.
        votesLabel.setTextSize(STAR_HEIGHT);
        votesLabel.setTextMaxWidth(maxWidth);
        votesLabel.setPivotPoint(0f, .5f);
        return votesLabel;
    }

    /**
     * Source logo goes in the logo bar's bottom-left corner; it is only shrunk when taller than
     * CONTENT_RATING_HEIGHT, never enlarged.
     */
    protected void createContentSourceLogo(Bitmap bitmap) {
        Component logoBar = findByName(LOGO_BAR);
        if (logoBar != null) {
            Image image = new Image(getScene(), bitmap);
            if (bitmap.getHeight() > CONTENT_RATING_HEIGHT) {
                image.setSizeToFitHeight(CONTENT_RATING_HEIGHT);
            }

            logoBar.addChild(image);
            Layouter.place(image, 0, 1, logoBar, 0, 1, Layouter.EDGE_INNER);
            EntranceUiUtils.fadeIn(image, EntranceUiUtils.DURATION_FADE_FAST);
        }
    }

    /**
     * Only movie and PlayStation items show the rating image, trimmed first and placed
     * bottom-right opposite the source logo.
     */
    protected void createContentRating(final Bitmap bitmap) {
        Component logoBar = findByName(LOGO_BAR);
        if (logoBar != null) {

            if (mItemData.isMovieItem() || mItemData.isPlaystationItem()) {
                Bitmap adjustedBitmap = Utils.trimBitmap(bitmap, null);
                Image image = new Image(getScene(), adjustedBitmap);
                if (adjustedBitmap.getHeight() > CONTENT_RATING_HEIGHT) {
                    image.setSizeToFitHeight(CONTENT_RATING_HEIGHT);
                }
                logoBar.addChild(image);
                Layouter.place(image, 1, 1, logoBar, 1, 1, Layouter.EDGE_INNER);
                EntranceUiUtils.fadeIn(image, EntranceUiUtils.DURATION_FADE_FAST);
            }
        }
    }

    /**
     * Requires setup() to have run, since it uses the other-content area for the progress
     * indicator and error cards. In wifi-only mode without wifi it shows the no-network card and
     * starts no card load, but update center apps still load. Cards are built on the worker and
     * attached on finish; a null detail result cancels the task so onCancel shows an error card.
     */
    public void loadDetailCardData(final EntranceController controller) {

        loadUCState(controller);

        Context context = getScene().getContext();
        final Component otherContent = getCardsOtherContent();

        final boolean isWifiOnly = EntrancePreferences.isWifiOnly();
        if (isWifiOnly && !EntranceUtils.isWifiConnected(context) &&
                !mItemData.isUpdateCenterApp()) {
            showNoNetWork(otherContent, isWifiOnly);

        } else {
            ProgressIndicator progressBar = new ProgressIndicator(getScene());
            otherContent.addChild(progressBar);
            Layouter.place(progressBar, .5f, .5f, otherContent, .5f, .5f);
            progressBar.setVisible(false);

            // The indicator is hidden and only faded in by this animation, which
            // removeProgressBar() cancels so a fast load never flashes it.
            final ComponentAnimation fadeIn = EntranceUiUtils.fadeIn(
                    progressBar, EntranceUiUtils.DURATION_FADE_FAST, 200);

            mWorker.post(new Worker.Task(TASK_LOAD_CARDS) {

                private List<DetailViewCard> mLoadedCards;
                DetailItem mCompleteDetailData;

                @Override
                public void onExecute() {

                    // Runs on the worker thread; a null result cancels the task so onCancel shows
                    // an error card.
                    mCompleteDetailData = controller.getDetailItem(mItemData);
                    if (!isCanceled()) {
                        if(mCompleteDetailData == null) {
                            mWorker.cancel(this);
                            return;
                        }

                        mLoadedCards = new ArrayList<DetailViewCard>();
                        Activity activity = mController.getActivity();
                        for (DetailCard cardData : mCompleteDetailData.getCards()) {

                            // Screenshot cards are dropped unless the detail data allows explicit
                            // content; every other card type is always built.
                            if (mCompleteDetailData.showExplicitContent() ||
                                    !(cardData instanceof DetailCard.ImageCard)) {
                                // Card length 0 is passed, so cards are built for the full layout
                                // width only.
                                DetailViewCard card = createCard(getScene(), activity,
                                        mImageHandler, mPreloader, cardData, mLayoutWidth, 0);
                                if (card != null) {
                                    mLoadedCards.add(card);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // No content. Add an error card

                    Component otherContent = getCardsOtherContent();
                    if (otherContent != null) {

                        removeProgressBar(progressBar);
                        // The error card tells apart a failed fetch while online from having no
                        // connection at all.
                        if (EntranceUtils.isOnline(getScene().getContext())) {
                            showNoContent(otherContent);

                        } else {
                            showNoNetWork(otherContent, EntrancePreferences.isWifiOnly());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // After abortJobs() the dialog may already be off the scene, so nothing is
                    // attached.
                    if (mAborted) {
                        return;
                    }

                    // Reached when detail data came back but every card was filtered out or
                    // createCard() returned null.
                    if (mLoadedCards.isEmpty()) {
                        // No content. Add an error card (happens if no cards were created)
                        removeProgressBar(progressBar);
                        showNoContent(getCardsOtherContent());

                    } else {

                        Component cards = mCards;
                        // Cards are stacked vertically, each one's top at the previous card's
                        // bottom; the first goes at the top of mCards.
                        for (DetailViewCard card : mLoadedCards) {
                            if (cards.hasChildren()) {
                                Component lastChild = cards.getLastChild();
                                cards.addChild(card);
                                Layouter.place(card, 0, 0, lastChild, 0, 1);

                            } else {
                                cards.addChild(card);
                                Layouter.place(card, 0, 0, cards, 0, 0);
                            }
                        }
                    }

                    loadContentSourceLogo(mCompleteDetailData);
                    loadContentRating(mCompleteDetailData);
                    addTrailerIfNeeded(mCompleteDetailData);
                    loadTitleImageIfMissing();

                    removeProgressBar(progressBar);
                    // Reports this dialog ready; showCards() runs once the gate reports all
                    // registered clients ready.
                    readyToShowCards(DetailViewDialog.this, true);
                }

                // Swaps a hidden play button for one built from the full detail data once a play
                // intent is known. It is placed bottom-right, or bottom-left for right-to-left,
                // and every label except the title is rechecked against the new button.
                private void addTrailerIfNeeded(final DetailItem data) {

                    if ((data.isMovieItem() || data.isPlaystationItem())
                            && data.showExplicitContent()) {

                        Component currentPlay = getSideInfo().findByName(PLAY_BUTTON);
                        if (currentPlay != null && !currentPlay.isVisible()
                                && data.getPlayIntent() != null) {
                            currentPlay.removeFromScene();

                            ImageButton playButton = new PlayButton(getScene(), data);
                            playButton.setSizeToFitHeight(PLAY_BUTTON_HEIGHT);
                            playButton.setName(PLAY_BUTTON);
                            getSideInfo().addChild(playButton);

                            Layouter.place(playButton, 1, 1, getSideInfo(), 1, 1,
                                    Layouter.EDGE_INNER);

                            if (EntranceUtils.isBidi(getScene().getContext())) {
                                Layouter.place(playButton, 0, 1, getSideInfo(), 0, 1,
                                        Layouter.EDGE_INNER);
                            }
                            EntranceUiUtils.fadeIn(playButton, 500);

                            //update label width
                            float maxLabelWidth = getSideInfo().getWidth() -
                                    playButton.getWidth() - GRID_MARGIN * 3;

                            Component title = getSideInfo().findByName(TITLE_LABEL);
                            for (int i = 0; i < getSideInfo().getNbrChildren(); i++) {
                                Component child = getSideInfo().getChild(i);
                                if (child != title && child instanceof Label) {
                                    updateTextMaxWidth(
                                            (Label)child, playButton, maxLabelWidth);
                                }
                            }
                        }
                    }
                }

                private void removeProgressBar(final ProgressIndicator progressBar) {
                    // The pending fade-in is removed first so it cannot reveal an indicator that
                    // is being removed.
                    getScene().removeTask(fadeIn);
                    if (progressBar.isVisible()) {
                        EntranceUiUtils.fadeOutRemove(progressBar, EntranceUiUtils.DURATION_FADE_FAST);
                    } else {
                        progressBar.removeFromScene();
                    }
                }
            });

        }
    }

    /**
     * Update center apps refresh their install state on the worker. The result is copied into
     * mItemData and shown on the hidden update-center button, which is faded in at that point.
     */
    private void loadUCState(final EntranceController controller) {
        if (mItemData.isUpdateCenterApp()) {
            mWorker.post(new Worker.Task() {

                private PromoItem mUpdatedItem;

                @Override
                public void onExecute() {
                    if (!isCanceled()) {
                        mUpdatedItem = controller.getDataHandler().getUCItem(mItemData);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (mAborted) {
                        return;
                    }
                    if (mUpdatedItem != null) {
                        mItemData.setState(mUpdatedItem.getState());

                        UpdateCenterButton button = (UpdateCenterButton)
                                mDialogContent.findByName(UPDATE_CENTER_BUTTON);

                        if (button != null) {
                            EntranceUiUtils.fadeIn(button, EntranceUiUtils.DURATION_FADE_FAST);
                            button.setState(mUpdatedItem.getState(),
                                    mUpdatedItem.getCurrentSize(),
                                    mUpdatedItem.getTotalSize());
                        }
                    }
                }
            });
        }
    }

    /**
     * Public so other clients can hold back the cards by registering false under their own key and
     * releasing it later with true. Only a true report whose comparison succeeds calls
     * showCards(); a false report just records the client as not ready.
     */
    public void readyToShowCards(Object o, boolean ready) {
        if (ready) {
            if (mReadyForScreenshot.setAndCompare(o, true)) {
                showCards();
            }
        } else {
            mReadyForScreenshot.set(o, false);
        }
    }

    /**
     * Cards taller than the collapsed area get a bottom edge fade, a clickable logo bar and an
     * automatic expand after 200 ms. Cards that fit get touch enabled at once. Every card is then
     * asked to load its resources.
     */
    private void showCards() {
        final TouchComponent cards = mCards;

        cards.setSizeToChildren(true);
        EntranceUiUtils.fadeIn(cards, EntranceUiUtils.DURATION_FADE_SLOW);

        // Cards taller than the collapsed area get an edge fade and expand
        if (cards.getHeight() > mCardsCollapsedHeight) {

            // Create layer that will crop the cards
            DrawingLayer edgeFadeLayer = getCardsEdgeFadeLayer();

            // The fade band spans the full layout width and sits at the bottom of the content,
            // moved down one pixel.
            DrawingLayer.DrawingArea cardArea = new DrawingLayer.DrawingArea(
                    getScene(), mLayoutWidth, EntranceUiUtils.dpi(120f));
            edgeFadeLayer.addArea(cardArea);

            Layouter.place(cardArea, .5f, 1, mDialogContent, .5f, 1);
            cardArea.move(0, 1);

            // Create a gradient mask to make cards fade into the background
            ColorGradient edgeFadeMask = new ColorGradient(getScene())
                    .setToBottomGradient();
            edgeFadeMask.setName(CARDS_EDGE_FADE_MASK);
            edgeFadeLayer.addChild(edgeFadeMask);
            edgeFadeMask.setSizeTo(cardArea);
            // DST_OUT erases the layer's content where the gradient is opaque, so the cards fade
            // out toward the bottom edge instead of being cut off.
            edgeFadeMask.getPaint().setXfermode(
                    new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            edgeFadeMask.setPosition(cardArea.getX(), cardArea.getY());

            EntranceUiUtils.fadeIn(getExpandIndicator(), EntranceUiUtils.DURATION_FADE_FAST);
            makeLogoBarClickable();

            // Registered with this dialog as owner so abortJobs() can remove it through
            // removeTasks(this); the automatic expand uses speed 300.
            getScene().addDelayedTask(this, new Scheduler.Task() {
                @Override
                public boolean onUpdate(long l) {
                    expand(300);
                    return false;
                }
            }, 200L);

        } else {
            cards.setTouchToDescendantsEnabled(true);
        }

        for (DetailViewCard card : cards.iterator(DetailViewCard.class)) {
            card.loadResources();
        }
    }

    /**
     * Covers the whole logo bar with an accessible button that toggles; a click expands with speed
     * 1000, faster than the automatic 300.
     */
    private AccessibleButton makeLogoBarClickable() {
        Component logoBar = getLogoBar();
        AccessibleButton button = new AccessibleButton(getScene());
        button.setSizeTo(logoBar);
        logoBar.addChild(button);
        Layouter.place(button, .5f, .5f, logoBar, .5f, .5f);

        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float v, float v2) {

                if (mExpanded) {
                    collapse(300);
                } else {
                    expand(1000);
                }
            }
        });

        return button;
    }

    /**
     * Only runs when the constructor got no title bitmap; the request id is kept so abortJobs()
     * can cancel it.
     */
    private void loadTitleImageIfMissing() {
        if (getTitleImage().getBitmap() == null) {
            mOngoingImageJobs.add(mImageHandler.loadImageAsync(
                    mItemData.getImageUrl(ImageSize.MEDIUM),
                    ImageSize.MEDIUM, ImageSize.MEDIUM, null, EntranceUiUtils.PRIO_TOP,
                    new EntranceImageHandler.EntranceImageListener() {
                        @Override
                        public void onImageLoadedBGThread(String url, EntranceImage image,
                                Object client) {
                        }

                        @Override
                        public void onImageLoadedMainThread(String url, EntranceImage image,
                                Object client) {
                            if (!mAborted) {
                                Bitmap bitmap = image.getBitmap();
                                if (bitmap != null) {
                                    getTitleImage().setBitmap(bitmap);
                                    EntranceUiUtils.fadeIn(getTitleImage(), EntranceUiUtils.DURATION_FADE_FAST);
                                }
                            }
                        }
                    }));
        }
    }

    private void loadContentSourceLogo(DetailItem data) {
        if (data != null && data.getPublisherLogoUrlDetailed() != null) {
            String url = data.getPublisherLogoUrlDetailed();

            int stackDepth = 0;
            // The request priority is the stack depth of the enclosing DetailView, or 0 when the
            // dialog has none.
            DetailView detailView = findAncestorByClass(DetailView.class);
            if (detailView != null) {
                stackDepth = detailView.getStackDepth();
            }

            mOngoingImageJobs.add(mImageHandler.loadImageAsync(url,
                    Integer.MAX_VALUE, Integer.MAX_VALUE, null, stackDepth,
                    new EntranceImageHandler.EntranceImageListener() {
                        @Override
                        public void onImageLoadedBGThread(String url, EntranceImage image,
                                Object client) {
                        }

                        @Override
                        public void onImageLoadedMainThread(String url, EntranceImage image,
                                Object client) {
                            if (!mAborted) {
                                Bitmap bitmap = image.getBitmap();
                                if (bitmap != null) {
                                    createContentSourceLogo(bitmap);
                                }
                            }
                        }
                    }));
        }
    }

    private void loadContentRating(DetailItem data) {
        if (data != null && data.getContentRatingImageUrl() != null) {
            String url = data.getContentRatingImageUrl();

            int stackDepth = 0;
            // Same priority rule as the source logo: the enclosing DetailView's stack depth, or 0
            // without one.
            DetailView detailView = findAncestorByClass(DetailView.class);
            if (detailView != null) {
                stackDepth = detailView.getStackDepth();
            }

            mOngoingImageJobs.add(mImageHandler.loadImageAsync(url,
                    Integer.MAX_VALUE, Integer.MAX_VALUE, null, stackDepth,
                    new EntranceImageHandler.EntranceImageListener() {
                        @Override
                        public void onImageLoadedBGThread(String url, EntranceImage image,
                                Object client) {
                        }

                        @Override
                        public void onImageLoadedMainThread(String url, EntranceImage image,
                                Object client) {
                            if (!mAborted) {
                                Bitmap bitmap = image.getBitmap();
                                if (bitmap != null) {
                                    createContentRating(bitmap);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Maps detail card data to a view card by its runtime type: text, bullet list, image-link
     * grid, play-item list or screenshots. Null data or any other type returns null, which the
     * loading task skips. Titles are upper-cased in the default locale.
     */
    protected static DetailViewCard createCard(Scene scene,
            Activity activity,
            EntranceImageHandler imageHandler,
            Preloader preloader,
            DetailCard cardData,
            float cardWidth,
            float cardLength) {

        final int titleColor = 0xFFFFFFFF;
        final int bodyTextColor = 0xB2FFFFFF;

        DetailViewCard card = null;

        // Instantiate the card that shows the data
        if (cardData == null) {
            // no card for missing data
        } else if (cardData instanceof DetailCard.TextBodyCard) {
            DetailCard.TextBodyCard detailData = (DetailCard.TextBodyCard)cardData;
            card = new DetailViewTextCard(scene, activity, cardWidth, cardLength,
                    imageHandler);
            String title = cardData.getName(scene.getContext())
                    .toUpperCase(Locale.getDefault());
            card.setCardTitleText(title, titleColor);
            ((DetailViewTextCard)card).setCardBodyText(detailData.getTextBody(),
                    bodyTextColor);

        } else if (cardData instanceof DetailCard.BulletListCard) {
            //Plots text as a list
            DetailCard.BulletListCard detailData = (DetailCard.BulletListCard)cardData;
            card = new DetailViewListCard(scene, cardWidth, cardLength);
            String title = cardData.getName(scene.getContext())
                    .toUpperCase(Locale.getDefault());
            card.setCardTitleText(title, titleColor);
            ((DetailViewListCard)card).setCardBodyTextList(detailData.getTextList(),
                    bodyTextColor);

        } else if (cardData instanceof DetailIntentItemListCard.ImageLinksCard) {
            //Plots as a grid
            List<DetailIntentItemListCard.IntentItem> itemList =
                    ((DetailIntentItemListCard.ImageLinksCard)cardData).getIntentItemList();
            card = new DetailViewGridCard(scene, cardWidth, cardLength,
                    imageHandler);
            String title = cardData.getName(scene.getContext())
                    .toUpperCase(Locale.getDefault());
            card.setCardTitleText(title, titleColor);
            ((DetailViewGridCard)card).setCardBodyImageItems(itemList,
                    bodyTextColor);

        } else if (cardData instanceof DetailIntentItemListCard.PlayIntentItemCard) {
            //Similar to above but this one plots the card as aligned text
            List<DetailIntentItemListCard.IntentItem> listItems =
                    ((DetailIntentItemListCard.PlayIntentItemCard)cardData).getIntentItemList();
            card = new DetailViewListCard(scene, cardWidth, cardLength);
            String title = cardData.getName(scene.getContext())
                    .toUpperCase(Locale.getDefault());
            card.setCardTitleText(title, titleColor);
            ((DetailViewListCard)card).setCardBodyPlayItems(listItems);

        } else if (cardData instanceof DetailCard.ImageCard) {
            card = new DetailViewScreenshotCard(scene, cardWidth, cardLength,
                    imageHandler, preloader);
            String title = cardData.getName(scene.getContext())
                    .toUpperCase(Locale.getDefault());
            card.setCardTitleText(title, titleColor);
            DetailCard.ImageCard detailData = (DetailCard.ImageCard)cardData;
            ((DetailViewScreenshotCard)card).setCardBodyImageItems(detailData);
        }
        return card;
    }

    /**
     * The error card fills the other-content area; it is hidden and then faded in so it appears
     * smoothly.
     */
    private void showNoContent(Component otherContent) {
        DetailViewErrorCard card = new DetailViewErrorCard(getScene(), otherContent.getWidth(),
                otherContent.getHeight());
        card.setCardBodyTextNoContent();
        otherContent.addChild(card);
        Layouter.place(card, .5f, .5f, otherContent, .5f, .5f);
        Layouter.snapDescendantsToPixel(card);
        card.setVisible(false);
        EntranceUiUtils.fadeIn(card, EntranceUiUtils.DURATION_FADE_FAST);
    }

    /**
     * Same layout as the no-content card; the message depends on whether wifi-only mode is on.
     */
    private void showNoNetWork(Component otherContent, boolean isWifiOnly) {
        DetailViewErrorCard card = new DetailViewErrorCard(getScene(), otherContent.getWidth(),
                otherContent.getHeight());
        card.setCardBodyTextNoNetwork(isWifiOnly);
        otherContent.addChild(card);
        Layouter.place(card, .5f, .5f, otherContent, .5f, .5f);
        Layouter.snapDescendantsToPixel(card);
        card.setVisible(false);
        EntranceUiUtils.fadeIn(card, EntranceUiUtils.DURATION_FADE_FAST);
    }


    /**
     * Called when the dialog leaves the scene. mAborted is set first so any worker or image
     * callback that still arrives returns without touching the scene. The worker is cancelled and
     * closed, the dialog's scheduled tasks and image requests are dropped, and each card aborts
     * its own jobs.
     */
    public void abortJobs() {
        mAborted = true;

        mWorker.cancelAll();
        mWorker.close(); //abandon all jobs and close the worker
        getScene().removeTasks(this);
        for (long id : mOngoingImageJobs) {
            mImageHandler.cancelRequest(id);
        }
        mOngoingImageJobs.clear();

        for (DetailViewCard card : mCards.iterator(DetailViewCard.class)) {
            card.abortJobs(mImageHandler);
        }
    }

    /**
     * Only reached through showCards() or the logo-bar button, both from the overflow branch that
     * creates the fade area and mask expandTo() reads. setListener() must have been called before
     * then. Stiffness scales with collapsed over expanded height: collapsed 1200, card area 500
     * and cards 900 give 1600 expanded and 1200 * 300 / 1600 = 225, so taller content springs more
     * slowly.
     */
    protected void expand(float speed) {
        // Flipping the arrow vertically shows that a click will now collapse.
        getExpandIndicator().setScaling(1, -1);
        mCards.setTouchToDescendantsEnabled(true);

        mExpandedHeight = mCollapsedHeight -
                          mCardsCollapsedHeight +
                          mCards.getHeight();

        expandTo(1, mCollapsedHeight * speed / mExpandedHeight);
        mListener.onExpand(this, mCollapsedHeight, mExpandedHeight);

        mExpanded = true;
    }

    /**
     * Touch to the cards is switched off before shrinking so the cut-off cards cannot be used; the
     * speed is the stiffness as given.
     */
    protected void collapse(float speed) {
        getExpandIndicator().setScaling(1, 1);
        GaTrackingUtil.logCollapseTextCardFound();
        mCards.setTouchToDescendantsEnabled(false);
        setHeight(mCollapsedHeight);

        expandTo(0, speed);
        mListener.onCollapse(this, mExpandedHeight, mCollapsedHeight);

        mExpanded = false;
    }

    /**
     * Spring position 0 means collapsed and 1 means expanded; each frame interpolates the dialog
     * height between the two stored heights. The task is removed before it is added so a retarget
     * never leaves it registered twice.
     */
    private void expandTo(float value, float speed) {
        if (mExpandTask == null) {
            final Component edgeFadeArea = getCardsEdgeFadeLayer().getArea(0);
            final Component edgeFadeMask = getCardsEdgeFadeLayer().findByName(CARDS_EDGE_FADE_MASK);

            mExpandTask = new DynamicsTask<SpringDynamics>(new SpringDynamics(0, .92f)) {
                @Override
                public void onUpdate(SpringDynamics dynamics, float position,
                        float velocity) {
                    // For example, at position 0.5 between 1200 and 1600 the dialog is 1400 tall.
                    float height = Utils.linear(mCollapsedHeight, mExpandedHeight, position);
                    setHeight(height);
                    // Content height leaves room for the logo bar, which stays pinned to the
                    // background bottom.
                    mDialogContent.setHeight(height - getLogoBar().getHeight());

                    // The fade band and mask follow the moving bottom edge of the content each
                    // frame.
                    Layouter.place(edgeFadeArea, .5f, 1, mDialogContent, .5f, 1);
                    edgeFadeArea.move(0, 1);
                    edgeFadeMask.setPosition(edgeFadeArea.getX(), edgeFadeArea.getY());

                    // The mask fades out as the dialog opens and returns as it closes.
                    edgeFadeMask.setAlpha(Utils.decelerate(1 - position));
                }
            };

        }
        mExpandTask.getDynamics().setTarget(value);
        mExpandTask.getDynamics().setStiffness(speed);
        getScene().removeTask(mExpandTask);
        getScene().addTask(mExpandTask);
    }

    public void setListener(DetailViewDialog.Listener l) {
        mListener = l;
    }

    /**
     * Both callbacks receive the dialog height before and after the change.
     */
    public interface Listener {
        public void onExpand(DetailViewDialog dialog, float start, float end);

        public void onCollapse(DetailViewDialog dialog, float start, float end);
    }

}
