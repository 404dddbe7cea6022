/*
 * Shows a promo item as a wide tile in which the info plate fills the whole item. The plate holds
 * a square icon on the left, then the title, the subtitle, a second subtitle for update-center
 * apps, a star rating with an optional vote count, and a play button on the right. setup creates
 * the optional labels and the rating from the item data, and onLayout sizes and stacks them. Each
 * layout ends by setting the plate to a fixed dark color, or to its translucent variant when the
 * constructor asked for one. setInfoContentColor is empty here, so color changes routed through it
 * have no effect.
 */
package com.velnenor.entrance.mainview;

import android.text.TextUtils;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.StarRating;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;

/**
 * Component for a "What's new" item promoting an app, game, music, movie
 * or video.
 *
 * Color modifications are handled differently.
 */
public class WhatsNewItemWide extends WhatsNewItem {

    /** Vertical space between title and subtitle. */
    protected static final float BOTTOM_INFO_LINE_SPACING = EntranceUiUtils.xdpi(16f);

    /** Vertical space above the second subtitle and the star rating. */
    protected static final float BOTTOM_INFO_LINE_SPACING_BIG = EntranceUiUtils.xdpi(48f);

    // The transparent variant has alpha 0xaf
    /** Background color of the info plate. */
    protected static final int BACKGROUND_COLOR = 0xff1f1f1f;
    protected static final int BACKGROUND_COLOR_TRANSPARENT = 0xaf1f1f1f;

    /** Height of the rating stars. */
    protected static final int STAR_HEIGHT = EntranceUiUtils.xdpi(34f, 0.3f);

    /**
     * This is fixed at construction, and setDefaultPlateColor uses it on each layout to pick the
     * translucent or opaque plate color.
     */
    private final boolean mTransparentBackground;

    /**
     * Created in setup only when the rating holds a valid vote, otherwise null.
     */
    private Label mNbrOfVotes;
    /**
     * Created only for update-center items, otherwise null.
     */
    private Label mSecondSubtitle;
    private StarRating mStarRating;

    public WhatsNewItemWide(Scene scene, PromoItem itemData, EntranceImageHandler imageHandler) {
        // This constructor always uses the opaque plate.
        this(scene, itemData, imageHandler, false);
    }

    public WhatsNewItemWide(Scene scene,
                            PromoItem itemData,
                            EntranceImageHandler imageHandler,
                            boolean transparentBackground) {
        super(scene, itemData, imageHandler);
        mTransparentBackground = transparentBackground;
    }

    @Override
    protected void setup() {
        Scene scene = getScene();

        mInfoContent.addChild(mIcon);

        // For update-center apps the subtitle shows the provider, and the item's own subtitle
        // moves to a second caption-style label below it.
        if (mItemData.isUpdateCenterApp()) {
            mSubtitle.setText(mItemData.getProvider());
            mSecondSubtitle = new Label(scene, mItemData.getSubtitle(), TextAppearance.CAPTION);
            mInfoContent.addChild(mSecondSubtitle);

            mSecondSubtitle.setPivotPoint(0f, 0f);
            mSecondSubtitle.setTextColor(0xb2ffffff);
        }

        // The rating is always created and its stars are laid out at STAR_HEIGHT here, so its
        // width is known when onLayout uses it.
        mStarRating = new StarRating(getScene(), mItemData);
        mStarRating.layoutStars(STAR_HEIGHT);
        mInfoContent.addChild(mStarRating);

        if (mStarRating.hasValidVote()) {
            mNbrOfVotes = createVotesLabel(mStarRating.getNbrOfVotes());
            mInfoContent.addChild(mNbrOfVotes);
        }
    }

    /**
     * Formats the vote count into the localized string and sets the text size to STAR_HEIGHT to
     * match the star row. The left-middle pivot anchors the label beside the stars.
     */
    protected Label createVotesLabel(int nbrOfVotes) {
        String votesText = getScene().getContext().getResources()
                .getString(R.string.number_of_votes, nbrOfVotes);
        Label label = new Label(getScene(), votesText);
        label.setTextSize(STAR_HEIGHT);
        label.setPivotPoint(0f, 0.5f);
        return label;
    }

    @Override
    protected void onLayout(float width, float height) {
        setSize(width, height);

        // main content takes no height in this layout
        mMainContent.setSize(width, 0);
        Layouter.place(mMainContent, 0, 0, this, 0, 0);

        // layout background infoContent
        mInfoContent.setSize(width, height);
        mInfoContent.setInnerMargin(BOTTOM_INFO_TEXT_MARGIN_H,
                                    BOTTOM_INFO_TEXT_MARGIN_V,
                                    BOTTOM_INFO_TEXT_MARGIN_H,
                                    BOTTOM_INFO_TEXT_MARGIN_V);
        // Because the main content has zero height, hanging the plate from its bottom edge puts
        // the plate at the item's top, where it covers the item exactly.
        Layouter.place(mInfoContent, 0.5f, 0, mMainContent, 0.5f, 1);

        // Place button components over the whole item
        mButton.setSizeTo(this);
        Layouter.place(mButton, 0.5f, 0.5f, this, 0.5f, 0.5f);
        mRippleButton.setSizeTo(mButton);
        Layouter.place(mRippleButton, 0.5f, 0.5f, mButton, 0.5f, 0.5f);

        // The icon is a square as tall as the plate, placed at the plate's top-left corner.
        final float contentWidth = mInfoContent.getHeight();
        mIcon.setSize(contentWidth, contentWidth);
        Layouter.place(mIcon, 0f, 0f, mInfoContent, 0f, 0f);

        mPlayButton.setSizeToFitWidth(contentWidth * 0.45f);
        mPlayButton.setTouchPadding(contentWidth * 0.15f);

        Layouter.place(mPlayButton, 1f, 0.5f, mInfoContent, 1f, 0.5f);
        // The play button is right-aligned in the plate and pulled inward by the horizontal
        // margin.
        mPlayButton.move(-BOTTOM_INFO_TEXT_MARGIN_H, 0);

        // Text width is the plate's inner width minus the icon. With a valid play intent it also
        // loses the play button and half a margin. For example, an inner width of 900, an icon of
        // 150, a button of 70 and a margin of 20 give 900 - 150 - 70 - 10 = 670.
        float contentTextWidth = mInfoContent.getWidth(EDGE_INNER) - mIcon.getWidth();
        if (mPlayIntentValid) {
            contentTextWidth = contentTextWidth - mPlayButton.getWidth()
                    - BOTTOM_INFO_TEXT_MARGIN_H * 0.5f;
        }
        mTitle.setTextMaxWidth(contentTextWidth);
        Layouter.place(mTitle, 0f, 0f, mIcon, 1f, 0f);
        Layouter.place(mTitle, Float.MIN_VALUE, 0, mInfoContent, Float.MIN_VALUE, 0, Layouter.EDGE_INNER);
        // The title starts at the icon's top-right corner and is pushed right by the horizontal
        // margin.
        mTitle.move(BOTTOM_INFO_TEXT_MARGIN_H, 0f);

        mSubtitle.setTextMaxWidth(contentTextWidth);
        Layouter.place(mSubtitle, 0f, 0f, mTitle, 0f, 1f);
        mSubtitle.move(EntranceUiUtils.alignText(mSubtitle.getTextSize(), mTitle.getTextSize()),
                       BOTTOM_INFO_LINE_SPACING);

        // The mini logo goes right of the subtitle with a gap of 30% of mMiniLogoSize, and the
        // subtitle's max width shrinks by the logo width plus that gap.
        if (mMiniLogo != null) {
            float spacing = mMiniLogoSize * 0.3f;
            mMiniLogo.setSizeToFitHeight(mMiniLogoSize);
            mSubtitle.setTextMaxWidth(mSubtitle.getTextMaxWidth() - mMiniLogo.getWidth() - spacing);
            Layouter.place(mMiniLogo, 0f, 0.5f, mSubtitle, 1f, 0.5f);
            mMiniLogo.move(spacing, 0f);
        }


        if (mSecondSubtitle != null) {

            mSecondSubtitle.setTextMaxWidth(contentTextWidth);
            // When the subtitle is empty, the second subtitle attaches directly under the title,
            // so no blank line is left.
            if (TextUtils.isEmpty(mSubtitle.getText())) {
                Layouter.place(mSecondSubtitle, 0f, 0f, mTitle, 0f, 1f);
            } else {
                Layouter.place(mSecondSubtitle, 0f, 0f, mSubtitle, 0f, 1f);
            }
            mSecondSubtitle.move(EntranceUiUtils.alignText(mSecondSubtitle.getTextSize(),
                                                           mTitle.getTextSize()),
                                 BOTTOM_INFO_LINE_SPACING_BIG);
        }

        // The stars go below the lowest text line present: the second subtitle if it exists,
        // otherwise the subtitle.
        Layouter.place(mStarRating, 0f, 0f,
                       mSecondSubtitle != null ? mSecondSubtitle : mSubtitle, 0f, 1f);
        mStarRating.move(0, BOTTOM_INFO_LINE_SPACING_BIG);

        if (mNbrOfVotes != null) {
            float spacing = mStarRating.getHeight() * 0.3f;
            // The vote label sits right of the stars with a gap of 30% of the star height. Its max
            // width is whatever remains of the text width after the stars and the gap.
            mNbrOfVotes.setTextMaxWidth(contentTextWidth - mStarRating.getWidth() - spacing);
            Layouter.place(mNbrOfVotes, 0f, 0f, mStarRating, 1f, 0f);
            mNbrOfVotes.move(spacing, 0);
        }

        if (mIsBidi) {
            mirrorLayout();
        }

        Layouter.snapToPixel(mTitle);
        Layouter.snapToPixel(mSubtitle);

        // Because setInfoContentColor does nothing here, this call is what gives the plate its
        // color, and it is reapplied on every layout.
        setDefaultPlateColor();
    }

    /**
     * Set default plate color of text content for the whats new item.
     */
    protected void setDefaultPlateColor() {
        if (mTransparentBackground) {
            mInfoContent.setBackgroundColor(BACKGROUND_COLOR_TRANSPARENT);
        } else {
            mInfoContent.setBackgroundColor(BACKGROUND_COLOR);
        }
    }

    /**
     * Modifies the plate color of text content.
     */
    @Override
    protected void setInfoContentColor(int infoContentColor) {
        /* Intentionally left empty in WhatsNewItemWide */
    }

    @Override
    protected void setUpdateCenterText(String string) {
        // A null argument falls back to the item's subtitle. The label is replaced and the
        // component invalidated only when the text actually differs, so repeating the same text
        // requests no redraw. This requires the second subtitle made in setup, which exists only
        // for update-center items.
        final String text;
        if (string == null) {
            text = mItemData.getSubtitle();
        } else {
            text = string;
        }
        if (text != null && !text.equals(mSecondSubtitle.getText())) {
            mSecondSubtitle.setText(text);
            getScene().invalidateComponent(this);
        }
    }
}
