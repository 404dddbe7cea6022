/*
 * Builds an error card on a light grey background. A coloured strip holding the error's icon sits
 * at the start edge, with a bold black title and a body description beside it. The title and
 * description come from resource identifiers in ErrorData. Each onLayout pass wraps the text
 * beside the 96 dp strip and sizes the card to its children plus bottom spacing. It then stretches
 * the strip to the card's full height, and mirrors the layout when isBidi is true.
 */
package com.velnenor.entrance.landingpage.cards.dialog;

import static com.velnenor.entrance.utils.EntranceUiUtils.adpi;

import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.errors.ErrorData;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;

/**
 * Card showing an error with an icon, a title and a description.
 */
public class ErrorDialogCard extends CardListCard {
    protected static final float TITLE_TEXT_SIZE = adpi(20f);
    protected static final float BODY_TEXT_SIZE = adpi(16f);

    /**
     * Width and height from the last onLayout call, readable by subclasses.
     */
    protected float mLayoutWidth;
    protected float mLayoutHeight;

    private Label mHeadlineLabel;
    private Label mBodyLabel;

    private Image mImage;

    /**
     * A coloured rectangle with the icon as its child; onLayout stretches its height to the card's
     * height.
     */
    private Rectangle mImageBackgroundArea;

    /**
     * Constructor.
     * @param scene the flix scene
     * @param data error data
     * @param layoutChangeListener listener to be used when layout is changed
     */
    public ErrorDialogCard(Scene scene, ErrorData data, LayoutChangeListener layoutChangeListener) {
        super(scene, layoutChangeListener);
        mHeadlineLabel = createTitleLabel();
        mHeadlineLabel.setText(data.getTitleId());
        addChild(mHeadlineLabel);

        createContent(data);
        prepareForDrawing();
    }

    protected Label createTitleLabel() {
        Label title = new Label(getScene(), false);
        title.setTextSize(TITLE_TEXT_SIZE);
        title.setTextTypeface(TextAppearance.TYPEFACE_LIGHT);
        title.setTextTypefaceStyle(Label.STYLE_BOLD);
        title.setTextMaxLines(10);
        title.setLayoutLineSpacing(0.9f, 0f);
        title.setPivotPoint(0, 1);
        title.setTextColor(0xFF000000);
        // The padding is 32 dp minus the body size; together with the 8 dp shift of the body in
        // onLayout, the gap comes to 32 - 16 + 8 = 24 dp.
        title.setPadding(0, 0, 0, adpi(32f) - BODY_TEXT_SIZE);
        title.setAutoRefreshLayout(true);
        return title;
    }

    private void createContent(ErrorData data) {
        setBackgroundColor(0xFFEFEEEE);

        mImage = new Image(getScene(), data.getIconResId());
        mImageBackgroundArea = new Rectangle(getScene(), 0xFF9EB920);
        mImageBackgroundArea.addChild(mImage);

        mBodyLabel = new Label(getScene(), data.getDescriptionId());
        mBodyLabel.setTextMaxLinesUnlimited();
        // An alpha of 0xB2 (178 of 255) makes this black at about 70% opacity.
        mBodyLabel.setTextColor(0xB2000000);
        mBodyLabel.setLayoutLineSpacing(1.2f, 0f);
        mBodyLabel.setTextSize(BODY_TEXT_SIZE);

        addChild(mBodyLabel);
        addChild(mImageBackgroundArea);
    }

    @Override
    protected void onLayout(float width, float height) {
        super.onLayout(width, height);

        mLayoutWidth = width;
        mLayoutHeight = height;

        final float IMAGE_WIDTH = adpi(96f);
        mImageBackgroundArea.setWidth(IMAGE_WIDTH);
        final float LEFT_SPACING = adpi(16f);
        final float TOP_SPACING = adpi(20f);
        final float BOTTOM_SPACING = adpi(24f);
        final float RIGHT_SPACING = adpi(16f);

        // The text width is the card width minus the strip and 16 dp on each side: a 360 dp card
        // leaves 360 - 96 - 16 - 16 = 232 dp.
        mHeadlineLabel.setTextMaxWidth(getWidth() - mImageBackgroundArea.getWidth() - LEFT_SPACING - RIGHT_SPACING);
        Layouter.place(mHeadlineLabel, 0,
                0, this, 0, 0);
        // Shifts the title from the top-left corner to just past the strip plus 16 dp, and 20 dp
        // down.
        mHeadlineLabel.move(mImageBackgroundArea.getWidth() + LEFT_SPACING, TOP_SPACING);

        // The body wraps at the same width as the title, so both text blocks share one column.
        mBodyLabel.setTextMaxWidth(mHeadlineLabel.getTextMaxWidth());
        Layouter.place(mBodyLabel, 0, 0, mHeadlineLabel, 0, 1, 0);
        mBodyLabel.moveY(adpi(8f));

        // With the strip at zero height, sizing to children measures only the text, so the strip's
        // height from an earlier pass cannot keep the card that tall.
        mImageBackgroundArea.setHeight(0);
        setSizeToChildren(false);
        // Adds 24 dp of bottom spacing on top of the fitted height.
        setHeight(getHeight() + BOTTOM_SPACING);

        // The strip now takes the card's final height and is pinned at the top-left.
        mImageBackgroundArea.setHeight(getHeight());
        Layouter.place(mImageBackgroundArea, 0, 0, this, 0, 0);

        // Mirroring comes after placement, so the strip moves to the opposite edge together with
        // the text.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            mirrorLayout();
        }
    }
}
