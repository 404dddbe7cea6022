/*
 * Fills the card's content component with either a vertical list of wrapped text labels or a list
 * of numbered play buttons, then resizes the card to the list. Both public setters size the
 * content to the body width, build the children, call `refreshSize`, and mirror the layout when
 * `mIsBidi` is set. Each play button starts its item's intent when clicked. The two
 * `createListLabel` overloads build every label, and the short form picks the body text size for
 * large tablets.
 */
package com.velnenor.entrance.detailview.cards;

import com.velnenor.entrance.data.DetailIntentItemListCard;
import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.buttons.ListButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

import java.util.List;

/**
 * Subclass of the Entrance detail view card.
 * The list items can be text or button elements (play element).
 */
public class DetailViewListCard extends DetailViewCard {

    /**
     * Used on rows with an even index only; odd rows get 0, which gives alternating row
     * backgrounds.
     */
    protected static final int LIST_ITEM_BACKGROUND = 0x4b000000;

    /**
     * Caps on how many items each list shows; extra items are dropped.
     */
    protected static final int MAX_NBR_PLAY_ELEMENTS = 7;
    protected static final int MAX_NBR_TEXT_ELEMENTS = 10;

    protected static final float BUTTON_HEIGHT = EntranceUiUtils.xdpi(140.0f, 0.25f);
    protected static final float LABEL_PADDING = EntranceUiUtils.xdpi(28.0f, 0.25f);

    /**
     * Class constructor.
     *
     * @param scene Current Flix scene.
     * @param width Card width [px].
     * @param height Card height [px].
     */
    public DetailViewListCard(Scene scene, float width, float height) {
        this(scene, width, height, 0);
    }

    /**
     * Class constructor.
     *
     * @param scene Current Flix scene.
     * @param width Card width [px].
     * @param height Card height [px].
     * @param background Color in RGB.
     */
    public DetailViewListCard(Scene scene, float width, float height, int background) {
        super(scene, width, height, background);
    }

    /**
     * Adds the supplied text list to the card content component in list style.
     *
     * @param textList The list of text items that should be displayed.
     * @param textColor The color of the text items.
     */
    public void setCardBodyTextList(List<String> textList, int textColor) {
        Component aListComponent = getCardContent();
        aListComponent.setSize(getBodyWidth(), 0);

        aListComponent = createTextList(aListComponent, textList, textColor);

        refreshSize();

        // Mirrors around the content's centre, then moves the children right by the body width so
        // they end up back inside the body after the pivot returns to the left edge.
        if (mIsBidi) {
            aListComponent.setPivotPoint(0.5f, 0);
            aListComponent.mirrorLayout();
            aListComponent.setPivotPoint(0f, 0);
            aListComponent.moveChildren(getBodyWidth(), 0);
        }
    }

    /**
     * Creates a list of playable elements in the card ContentCard element.
     *
     * @param itemList The list of items that should be play-able.
     */
    public void setCardBodyPlayItems(List<DetailIntentItemListCard.IntentItem> itemList) {
        Component aListComponent = getCardContent();
        aListComponent.setSize(getBodyWidth(), 0);

        aListComponent = createPlayItems(aListComponent, itemList);

        refreshSize();

        if (mIsBidi) {
            aListComponent.setPivotPoint(0.5f, 0);
            aListComponent.mirrorLayout();
            aListComponent.setPivotPoint(0f, 0);
            aListComponent.moveChildren(getBodyWidth(), 0);
        }
    }

    private Component createTextList(Component container, List<String> itemList, int textColor) {
        final Scene scene = getScene();

        final int nbrItems = Math.min(itemList.size(), MAX_NBR_TEXT_ELEMENTS);

        // One `LABEL_PADDING` is taken off the width because each label is indented by that
        // amount.
        final float maxWidth = container.getWidth() - LABEL_PADDING;

        float nextYPosition = 0;
        for (int i = 0; i < nbrItems; ++i) {
            final Label listLabel = createListLabel(scene, itemList.get(i), maxWidth, textColor);
            // Disable the max number of lines to get correct layout
            listLabel.setTextMaxLines(Label.MAX_LINES_UNLIMITED);
            container.addChild(listLabel);
            listLabel.setPosition(container.getPointX(0) + LABEL_PADDING, nextYPosition, 0, 0);

            // Stacks the labels with one padding between them: with heights 40 and 60 and a
            // padding of 10, the labels sit at y = 0 and y = 50, and the next one would go at 120.
            nextYPosition += listLabel.getHeight() + LABEL_PADDING;
        }

        container.setSizeToChildren(false);
        return container;
    }

    private Component createPlayItems(Component container,
                                      List<DetailIntentItemListCard.IntentItem> itemList) {
        final Scene scene = getScene();

        final int nbrItems = Math.min(itemList.size(), MAX_NBR_PLAY_ELEMENTS);
        final float maxWidth = container.getWidth();

        for (int i = 0; i < nbrItems; ++i) {
            final DetailIntentItemListCard.IntentItem item = itemList.get(i);
            // Index 0, 2, 4 and 6 get `LIST_ITEM_BACKGROUND`.
            final int backgroundColor = ((i % 2) == 0 ? LIST_ITEM_BACKGROUND : 0);
            final ListButton listButton = new ListButton(scene, backgroundColor,
                    EntranceUiUtils.HIGHLIGHT_COLOR, new ButtonListener.Adapter() {
                @Override
                public void onClick(Button button, float x, float y) {
                    ItemLauncher.triggerIntent(getScene().getContext(), item);
                }
            });

            container.addChild(listButton);

            listButton.layout(maxWidth, BUTTON_HEIGHT);
            // Buttons are stacked with no gap, each at i times the button height.
            listButton.setPosition(container.getPointX(0), i * listButton.getHeight(), 0, 0);

            final Label numberLabel =
                    createListLabel(scene, getNumberString(i), maxWidth, 0xFFFFFFFF, 16.0f);
            listButton.addChild(numberLabel);
            Layouter.place(numberLabel, 0.0f, 0.5f, listButton, 0.0f, 0.5f);
            // The number is set against the button's left edge, then indented by one padding.
            numberLabel.move(LABEL_PADDING, 0);

            // Subtracts the number's width plus one padding on each side, so the name, which
            // starts right after the number, stops one padding short of the button's right edge.
            final Label songLabel = createListLabel(scene, item.getName(),
                    maxWidth - numberLabel.getWidth() - (2 * LABEL_PADDING), 0xB2FFFFFF, 16.0f);
            listButton.addChild(songLabel);
            Layouter.place(songLabel, 0.0f, 0.5f, numberLabel, 1.0f, 0.5f);
        }

        container.setSizeToChildren(false);
        return container;
    }

    /**
     * Numbers are shown from 1. The space goes after the number in left-to-right layouts and
     * before it when bidi, so after mirroring it still falls between the number and the name:
     * index 0 gives "1 " or " 1".
     */
    private String getNumberString(int i) {
        return mIsBidi ? (" " + String.valueOf(i + 1)) : (String.valueOf(i + 1) + " ");
    }

    protected static Label createListLabel(Scene scene,
                                           String text,
                                           float maxWidth,
                                           int textColor) {
        return createListLabel(scene, text, maxWidth, textColor, (EntranceUtils.isLargeTablet(scene.getContext()) ? BODY_TEXT_SIZE_TABLET : BODY_TEXT_SIZE));
    }

    protected static Label createListLabel(Scene scene,
                                           String text,
                                           float maxWidth,
                                           int textColor,
                                           float textSize) {
        Label label = new Label(scene, text, false);
        label.setTextSizeSp(textSize);
        label.setTextColor(textColor);
        label.setTextMaxWidth(maxWidth);
        label.setAutoRefreshLayout(true);
        return label;
    }
}
