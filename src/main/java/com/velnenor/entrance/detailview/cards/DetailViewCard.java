package com.velnenor.entrance.detailview.cards;

import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;

/**
 * The Entrance detail view card.
 * There are four different types of cards (TextCard, ListCard, GridCard, ErrorCard).
 * The layout scheme for a card is described below:
 * - Title (optional).
 * - Content area.
 * | __________ |
 * | | Title*   |
 * | |          |
 * | | Content  |
 * | |          |
 * | |          |
 * | |          |
 * | __________ |
 * (* Only present if title is set).
 */
public class DetailViewCard extends Component {

    /**
     * Title sizes are passed to setTextSizeSp, so they are in sp. The tablet values apply when
     * EntranceUtils.isLargeTablet is true.
     */
    public final static float TITLE_TEXT_SIZE = 17.f;
    public final static float BODY_TEXT_SIZE = 12.f;

    public final static float TITLE_TEXT_SIZE_TABLET = 19.f;
    public final static float BODY_TEXT_SIZE_TABLET = 16.f;

    public static final String CARD_TITLE = "CardTitle";
    public static final String CARD_CONTENT = "CardContent";

    /**
     * Every margin below is derived from this one unit, so changing it rescales the whole card
     * layout.
     */
    protected static final int GRID = EntranceUiUtils.xdpi(32.0f);

    protected static final int TITLE_MARGIN = GRID;
    protected static final int TITLE_TOP_MARGIN = GRID;

    protected static final int BODY_MARGIN = GRID;
    /**
     * The cast truncates. For example, a GRID of 21 px gives (int) 54.6 = 54.
     */
    protected static final int BODY_TOP_MARGIN = (int) (2.6f * GRID);
    protected static final int BODY_TOP_MARGIN_TABLET = (int) (1.8f * GRID);
    protected static final int BODY_BOTTOM_MARGIN = GRID;

    protected boolean mIsBidi;

    protected Component mContent;

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param width Width [px].
     * @param height Height [px].
     */
    public DetailViewCard(Scene scene, float width, float height) {
        this(scene, width, height, 0);
    }

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param width Width [px].
     * @param height Height [px].
     * @param background Color in RGB.
     */
    public DetailViewCard(Scene scene, float width, float height, int background) {
        super(scene);

        // The direction is read once here. All later mirroring decisions use this cached value.
        mIsBidi = EntranceUtils.isBidi(scene.getContext());

        setSize(width, height);
        setPivotPoint(0, 0);

        mContent = new Component(scene);
        mContent.setName(CARD_CONTENT);
        addChild(mContent);
        // Content starts at the full card size. Subclasses reset it to the body width when they
        // fill it, and refreshSize then fits the card to it.
        mContent.setSize(width, height);
        mContent.setPivotPoint(0, 0);
        // No title exists yet, so this uses the title-less top margin. setCardTitleText places the
        // content again once a title is added.
        mContent.setPosition(getBodyLeft(), getBodyTop());
    }

    /**
     * Returns the x position of the title.
     *
     * @return Title's x position.
     */
    public int getTitleLeft() {
        return Math.round(getPointX(0) + TITLE_MARGIN);
    }

    /**
     * Returns the y position of the title.
     *
     * @return Title's y position.
     */
    public int getTitleTop() {
        return Math.round(getPointY(0) + TITLE_TOP_MARGIN);
    }

    /**
     * Returns the width of the title.
     *
     * @return Title width.
     */
    public int getTitleWidth() {
        // Margins are subtracted on both sides. For example, a 400 px card with a 32 px margin
        // gives 336. A card narrower than two margins gives a negative width.
        return Math.round(getWidth() - TITLE_MARGIN * 2);
    }

    /**
     * Returns the x position of the body.
     *
     * @return Body's x position.
     */
    public int getBodyLeft() {
        return Math.round(getPointX(0) + getBodyHorizontalMargin());
    }

    /**
     * Returns the y position of the body.
     *
     * @return Body's y position.
     */
    public int getBodyTop() {
        return Math.round(getPointY(0) + getBodyTopMargin());
    }

    /**
     * Returns the width of the body.
     *
     * @return Body width.
     */
    public int getBodyWidth() {
        return Math.round(getWidth() - (getBodyHorizontalMargin() * 2));
    }

    /**
     * Returns the height of the body.
     *
     * @return Body's height.
     */
    public int getBodyHeight() {
        // The result goes negative when the card is shorter than its top and bottom margins.
        return Math.round(getHeight() - getBodyTopMargin() - getBodyBottomMargin());
    }

    /**
     * Returns the horizontal margin of the body.
     *
     * @return Body's horizontal margin.
     */
    public int getBodyHorizontalMargin() {
        return BODY_MARGIN;
    }


    /**
     * Returns the top margin of the body.
     *
     * @return Body's top margin.
     */
    public int getBodyTopMargin() {
        // The result depends on whether a title child exists, so it grows after the first
        // setCardTitleText call. Positions computed before that call use the shorter margin.
        if (getTitle() != null) {
            if (EntranceUtils.isLargeTablet(getScene().getContext())) {
                return TITLE_TOP_MARGIN + BODY_TOP_MARGIN_TABLET;
            } else {
                return TITLE_TOP_MARGIN + BODY_TOP_MARGIN;
            }
        }
        return TITLE_TOP_MARGIN;
    }

    /**
     * Returns the bottom margin of the body.
     *
     * @return Body's bottom margin.
     */
    public int getBodyBottomMargin() {
        return BODY_BOTTOM_MARGIN;
    }

    /**
     * Returns the card's content component.
     *
     * @return The component.
     */
    public Component getCardContent() {
        return mContent;
    }

    /**
     * Gets the card's title.
     *
     * @return The title's component.
     */
    protected Component getTitle() {
        // The title is looked up by name rather than stored, so any child named CARD_TITLE counts
        // as the title.
        return findByName(CARD_TITLE);
    }

    /**
     * Sets the title text of the card.
     *
     * @param text The title's text.
     * @param textColor The title's text color.
     */
    public void setCardTitleText(String text, int textColor) {
        // The cast relies on the CARD_TITLE child being a Label. In the shown code, only this
        // method creates it.
        Label title = (Label) getTitle();

        // The title is created only once. Later calls change just the text, so the color and size
        // from the first call stay.
        if (title == null) {
            title = new Label(getScene(), false);
            title.setName(CARD_TITLE);
            title.setPivotPoint(0, 0);

            title.setTextSizeSp((EntranceUtils.isLargeTablet(getScene().getContext())
                    ? TITLE_TEXT_SIZE_TABLET : TITLE_TEXT_SIZE));
            title.setTextColor(textColor);
            title.setTextMaxWidth(getTitleWidth());

            addChild(title);
            title.setPosition(getTitleLeft(), getTitleTop());
        }

        title.setText(text);
        title.setAutoRefreshLayout(true);

        // The content is placed again because adding a title enlarges the body top margin.
        mContent.setPosition(getBodyLeft(), getBodyTop());
        if (mIsBidi) {
            // In RTL the title is right-aligned within the title area. This uses the width after
            // setText, so it must stay after that call. In LTR the position is only set when the
            // title is created.
            title.setPosition(getTitleLeft() + getTitleWidth() - title.getWidth(), getTitleTop());
        }
    }

    /**
     * Gets the height of the content and uses it to recalculate the height of the card.
     */
    protected void refreshSize() {
        // The card height follows the content. For example, on a phone with a title, GRID 32 and
        // 200 px of content: 32 + 83 + 200 + 32 = 347.
        setHeight(getBodyTopMargin() + mContent.getHeight() + getBodyBottomMargin());
    }

    /**
     * Loads resources.
     *
     * Override this in subclasses.
     */
    public void loadResources() {
    }

    /**
     * Abort ongoing jobs.
     *
     * Override this in subclasses.
     *
     * @param imageHandler The Entrance image handler.
     */
    public void abortJobs(EntranceImageHandler imageHandler) {
    }
}
