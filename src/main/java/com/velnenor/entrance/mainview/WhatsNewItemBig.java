/*
 * Shows a promo item as a large tile. A trailer video or a promotional image fills the upper main
 * content, and an info plate below it holds the icon, title, subtitle, an optional mini logo and,
 * for app or game items, an action button. The constructor picks the media and registers a
 * preloader resource in the shared resource group. setup attaches the plate's children, and
 * onLayout sizes and places everything from the given width and height. The inner resource class
 * loads, unloads or aborts the video or screenshot when the preloader calls it, so media loading
 * follows the preloader's schedule.
 */
package com.velnenor.entrance.mainview;

import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.entrance.view.PreviewVideoComponent;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * Component for a "What's new" item promoting an app, game, music, movie
 * or video.
 *
 * Color modifications are handled differently.
 */
public class WhatsNewItemBig extends WhatsNewItem {

    /** Height of the bottom info section. */
    protected static final float BOTTOM_INFO_HEIGHT = EntranceUiUtils.dpi(200f);

    /** Spacing between the lines of the bottom info. */
    protected static final float BOTTOM_INFO_LINE_SPACING = EntranceUiUtils.dpi(12f);

    /** In case a trailer is available, it is played in the image placeholder. */
    protected PreviewVideoComponent mTopVideo;

    /** In case we want to load an external image, create component. */
    protected PromotionalImage mTopScreenshot;

    /**
     * The media component is built from the item data before the resource is registered, so the
     * resource's size estimate can see whether a video exists.
     */
    public WhatsNewItemBig(Scene scene,
                           PromoItem itemData,
                           EntranceImageHandler imageHandler) {
        super(scene, itemData, imageHandler);

        // A trailer takes precedence over a promotional image. At most one of mTopVideo and
        // mTopScreenshot is created and the other stays null, which the layout and the resource
        // callbacks check before using them.
        if (mItemData.hasTrailer()) {
            mTopVideo = new PreviewVideoComponent(scene,
                    mItemData.getPlayIntent().getDataString(),
                    mItemData.getTitle());
            mTopVideo.setCullingEnabled(true);
            mMainContent.addChild(mTopVideo);
        } else if (mItemData.hasPromotionalImage()) {
            mTopScreenshot = new PromotionalImage(scene, mItemData, mImageHandler);
            mMainContent.addChild(mTopScreenshot);
        }

        mIcon.setDefaultColor(createItemInfoDefaultColor());

        // The resource checks mTopVideo and reads mMainContent's size at this moment for its
        // estimate, so it is added only after the media fields are set.
        mResourceGroup.add(new WhatsNewItemBigResource());
    }

    @Override
    protected void setup() {
        // Only the icon and, for app or game items, an action button are added to the plate here.
        // For other item types mBottomActionButton stays null, and onLayout checks for that before
        // placing it.
        mInfoContent.addChild(mIcon);

        if (mItemData.isAppOrGameItem()) {
            mBottomActionButton = createBottomActionButton();
            mInfoContent.addChild(mBottomActionButton);
        }
    }

    @Override
    protected void onLayout(float width, float height) {
        setSize(width, height);

        // Lay out main content so that it covers full width and height, apart from the infoContent
        mMainContent.setSize(width, height - BOTTOM_INFO_HEIGHT);
        Layouter.place(mMainContent, 0, 0, this, 0, 0);

        // layout background infoContent
        // width size accouts for the icon width, which is on top left of the plate
        mInfoContent.setSize(width - BOTTOM_INFO_HEIGHT, BOTTOM_INFO_HEIGHT);
        mInfoContent.setInnerMargin(BOTTOM_INFO_TEXT_MARGIN_H,
                                    BOTTOM_INFO_TEXT_MARGIN_V,
                                    BOTTOM_INFO_TEXT_MARGIN_H,
                                    BOTTOM_INFO_TEXT_MARGIN_V);
        // Pins the plate's top-right corner to the main content's bottom-right corner. For
        // example, if BOTTOM_INFO_HEIGHT is 200 px and the item is 1000 x 800, the main content is
        // 1000 x 600 at the top. The plate is then 800 x 200, spanning x = 200 to 1000 below it,
        // which leaves a 200 x 200 gap on the left for the icon.
        Layouter.place(mInfoContent, 1, 0, mMainContent, 1, 1);

        // Place button components over the whole item
        mButton.setSizeTo(this);
        Layouter.place(mButton, 0.5f, 0.5f, this, 0.5f, 0.5f);
        mRippleButton.setSizeTo(mButton);
        // The ripple is sized after mButton so that it takes the button's final size.
        Layouter.place(mRippleButton, 0.5f, 0.5f, mButton, 0.5f, 0.5f);

        // The plate height doubles as the icon edge, so the icon is a square as tall as the plate.
        // In the example above it is 200 x 200 and hangs from the main content's bottom-left
        // corner, filling the gap beside the plate.
        final float contentWidth = mInfoContent.getHeight();
        mIcon.setSize(contentWidth, contentWidth);
        Layouter.place(mIcon, 0, 0, mMainContent, 0, 1);

        if (mTopVideo != null) {
            // Place video over mMainContent
            mTopVideo.setSizeTo(mMainContent);
            Layouter.place(mTopVideo, 0.5f, 0.5f, mMainContent, 0.5f, 0.5f);
        }

        if (mTopScreenshot != null) {
            // Place screenshot image in top of main content
            mTopScreenshot.setSizeTo(mMainContent);
            // The screenshot is laid out after it is sized and before it is placed. It is aligned
            // to the top center of the main content, unlike the video, which is centered.
            mTopScreenshot.layout();
            Layouter.place(mTopScreenshot, 0.5f, 0, mMainContent, 0.5f, 0);
        }

        // The play button is never shown in this layout
        mPlayButton.isVisible();
        final boolean hasPlayButton = mItemData.isMusicItem() || mItemData.isMovieItem();
        final boolean hasAction = false;
        // set the button size
        mPlayButton.setSizeToFitWidth(contentWidth * 0.8f);
        mPlayButton.setVisible(hasAction);
        mPlayButton.setTouchPadding(contentWidth * 0.5f);

        Layouter.place(mPlayButton, 1f, 0.5f, mInfoContent, 1f, 0.5f);
        // The play button is right-aligned inside the plate and then shifted left by a tenth of
        // its own width.
        mPlayButton.move(-mPlayButton.getWidth() * 0.1f, 0);

        // Text width starts at the plate's inner width and shrinks by whatever sits at its right
        // edge.
        float contentTextWidth = mInfoContent.getWidth(EDGE_INNER);
        if (hasAction) {
            contentTextWidth -= contentWidth;
            contentTextWidth += BOTTOM_INFO_TEXT_MARGIN_V;
        } else if (mBottomActionButton != null) {
            mBottomActionButton.setSizeToFitButtonLabel();
            // The action button is sized to its label first, so the width subtracted next is
            // final. It is right-aligned to the plate's inner edge.
            Layouter.place(mBottomActionButton, 1f, 0.5f, mInfoContent, 1f, 0.5f, Layouter.EDGE_INNER);
            contentTextWidth -= mBottomActionButton.getWidth();
        }

        mTitle.setTextMaxWidth(contentTextWidth);
        Layouter.place(mTitle, 0f, 0f, mIcon, 1f, 0f);
        Layouter.place(mTitle, Float.MIN_VALUE, 0, mInfoContent, Float.MIN_VALUE, 0, Layouter.EDGE_INNER);
        // The title starts at the icon's top-right corner and is pushed right by the line spacing,
        // which keeps a gap after the icon.
        mTitle.move(BOTTOM_INFO_LINE_SPACING, 0f);

        mSubtitle.setTextMaxWidth(contentTextWidth);
        Layouter.place(mSubtitle, 0f, 0f, mTitle, 0f, 1f);
        // Shifts the subtitle horizontally by a value computed from both text sizes, and down by
        // the line spacing below the title's bottom edge.
        mSubtitle.move(EntranceUiUtils.alignText(mSubtitle.getTextSize(), mTitle.getTextSize()),
                BOTTOM_INFO_LINE_SPACING);

        if (mMiniLogo != null) {
            // The logo sits right of the subtitle, separated by 30% of mMiniLogoSize, and the
            // subtitle's max width loses the logo width plus that gap. For example, a size of 40
            // gives a 12 px gap, so a 40-wide logo takes 52 from the subtitle width.
            float spacing = mMiniLogoSize * 0.3f;
            mMiniLogo.setSizeToFitHeight(mMiniLogoSize);
            mSubtitle.setTextMaxWidth(mSubtitle.getTextMaxWidth() - mMiniLogo.getWidth() - spacing);
            Layouter.place(mMiniLogo, 0f, 0.5f, mSubtitle, 1f, 0.5f);
            mMiniLogo.move(spacing, 0f);
        }


        // Mirroring runs after every child has its position, so right-to-left layouts flip the
        // finished arrangement.
        if (mIsBidi) {
            mirrorLayout();
        }

        // Snapping happens last, after mirroring, so the rounded positions are the final ones.
        Layouter.snapToPixel(mTitle);
        Layouter.snapToPixel(mSubtitle);

    }

    @Override
    public int createItemImageAccentColor(int defaultColor) {
        // The image uses the info accent color too, so the image and the plate get the same accent
        // from a given default color.
        return createItemInfoAccentColor(defaultColor);
    }

    /**
     * This preloader resource is tied to one item. As an inner class it reads the enclosing item's
     * media fields, which are null when the item has no such media.
     */
    public class WhatsNewItemBigResource extends ComponentResource {
        /**
         * Constructor.
         */
        public WhatsNewItemBigResource() {
            super(null);

            // A video is counted at twice the bytes per pixel of an image.
            int bytesPerPixel = mTopVideo != null ? 8 : 4;

            // The estimate is the main content's area times bytes per pixel. For example, 1000 x
            // 600 gives 2,400,000 bytes for an image and 4,800,000 for a video. Java's
            // float-to-int cast clamps anything larger than int range to Integer.MAX_VALUE.
            setEstimatedLoadedSizeBytes((int)(mMainContent.getWidth() *
                                              mMainContent.getHeight() *
                                              bytesPerPixel));
        }

        @Override
        public void onLoadResource(Preloader preloader, PreloaderResource<Component> resource) {
            if (mTopVideo != null) {
                mTopVideo.loadVideo();
            }
            if (mTopScreenshot != null) {
                // Unlike the video, whose load takes no argument, the screenshot is given this
                // resource object.
                mTopScreenshot.loadScreenshot(this);
            }
        }

        @Override
        public void onUnloadResource(Preloader preloader, PreloaderResource<Component> resource) {
            // In both unload and abort, the base handling runs first, and then each existing media
            // component releases its content or stops its own loading.
            super.onUnloadResource(preloader, resource);
            if (mTopVideo != null) {
                mTopVideo.unloadVideo();
            }
            if (mTopScreenshot != null) {
                mTopScreenshot.unloadScreenshot();
            }
        }

        @Override
        public void onAbortResourceLoading(Preloader preloader,
                PreloaderResource<Component> resource) {
            super.onAbortResourceLoading(preloader, resource);
            if (mTopVideo != null) {
                mTopVideo.abortVideo();
            }
            if (mTopScreenshot != null) {
                mTopScreenshot.abortScreenshotLoading();
            }
        }
    }
}
