/*
 * Lays out up to six intent items as image buttons in a grid inside the card's content component,
 * then grows the card to fit. `setCardBodyImageItems` builds the buttons first. `loadResources`
 * must run after it, because it walks the buttons already in the content component and starts one
 * async image load per button with a URL. It records each job id so `abortJobs` can cancel it
 * later. Clicking a button opens a stacked detail view through the nearest `DetailView` ancestor.
 */
package com.velnenor.entrance.detailview.cards;

import com.velnenor.entrance.data.DetailIntentItemListCard;
import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of the Entrance detail view card.
 * Grid card which shows items as image buttons.
 */
public class DetailViewGridCard extends DetailViewCard {

    /**
     * Caps the number of buttons built, however long the item list is; with three columns this
     * gives at most two rows.
     */
    protected static final int MAX_NBR_ITEMS = 6;

    protected static final float TEXT_SIZE = 12;
    protected static final float TEXT_SIZE_TABLET = 16f;

    protected static final float BUTTON_SIZE = EntranceUiUtils.xdpi(320.0f);

    protected static final float GRID_Y_PADDING = EntranceUiUtils.xdpi(32.0f);
    protected static final float GRID_X_PADDING = EntranceUiUtils.xdpi(32.0f);

    /**
     * Ids returned by `loadImageAsync`, kept so `abortJobs` can cancel requests that are still
     * pending; emptied after each abort.
     */
    protected final List<Long> mOngoingImageJobs;

    /**
     * Used only to start image loads; `abortJobs` cancels through the handler it is given instead.
     */
    private EntranceImageHandler mImageHandler;

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param width Card width [px].
     * @param height Card height [px].
     */
    public DetailViewGridCard(Scene scene, float width, float height,
            EntranceImageHandler imageHandler) {
        super(scene, width, height, 0);

        mImageHandler = imageHandler;
        mOngoingImageJobs = new ArrayList<Long>();
    }

    /**
     * Sets the items to be grid buttons.
     *
     * @param itemList List of items to be used in the button grid.
     * @param textColor Color of the text in the buttons.
     */
    public void setCardBodyImageItems(List<DetailIntentItemListCard.IntentItem> itemList,
            int textColor) {
        Component aGridComponent = getCardContent();
        // The width must be set before building the grid, because the column gap is worked out
        // from the container's width; the zero height is replaced when the container is sized to
        // its children.
        aGridComponent.setSize(getBodyWidth(), 0);

        aGridComponent = createGridViewImageItems(aGridComponent, itemList, textColor);

        // Must follow the build, since `refreshSize` reads the content's new height to set the
        // card height.
        refreshSize();

        // Mirrors the children around the content's centre, then shifts them right by the body
        // width so that, after the pivot is reset to the left edge, the grid sits inside the body
        // again in right-to-left order.
        if (mIsBidi) {
            aGridComponent.setPivotPoint(0.5f, 0);
            aGridComponent.mirrorLayout();
            aGridComponent.setPivotPoint(0f, 0);
            aGridComponent.moveChildren(getBodyWidth(), 0);
        }
    }

    @Override
    public void loadResources() {
        // Only buttons already added by `setCardBodyImageItems` are visited, so calling this first
        // loads nothing.
        for (final GridButton item : getCardContent().iterator(GridButton.class)) {
            final String imageUrl = item.getImageUrl();
            if (imageUrl != null) {
                final DetailView ancestor = findAncestorByClass(DetailView.class);
                // Stack depth is passed to the image handler, and falls back to 0 when the card is
                // not inside a `DetailView`.
                final int stackDepthLevel = ancestor != null ? ancestor.getStackDepth() : 0;

                mOngoingImageJobs.add(mImageHandler.loadImageAsync(imageUrl, (int) BUTTON_SIZE,
                        (int) BUTTON_SIZE, item, stackDepthLevel,
                        new EntranceImageHandler.EntranceImageListener() {
                            @Override
                            public void onImageLoadedMainThread(String url, EntranceImage image,
                                    Object clientObject) {
                                // A load that yields no bitmap shows the shared failure bitmap, so
                                // the button never stays blank; the scene is then invalidated to
                                // redraw.
                                if (image.getBitmap() != null) {
                                    item.setBitmap(image.getBitmap());
                                } else {
                                    item.setBitmap(EntranceUiUtils.getFailedBitmap(getScene()));
                                }
                                getScene().invalidate();
                            }

                            @Override
                            public void onImageLoadedBGThread(String url, EntranceImage image,
                                    Object clientObject) {
                            }
                        }));
            }
        }
    }

    private Component createGridViewImageItems(Component container,
            List<DetailIntentItemListCard.IntentItem> itemList, int textColor) {
        final float textSize;
        final Scene scene = getScene();

        if (EntranceUtils.isLargeTablet(scene.getContext())) {
            textSize = TEXT_SIZE_TABLET;
        } else {
            textSize = TEXT_SIZE;
        }

        final int aNbrColumns = calculateColumns(BUTTON_SIZE, GRID_X_PADDING);

        final float buttonHeight = GridButton.calculateButtonHeight(mScene, BUTTON_SIZE, textSize);

        // A single column has no gap between buttons
        final float paddingX = aNbrColumns > 1
                ? (container.getWidth() - aNbrColumns * BUTTON_SIZE) / (aNbrColumns - 1) : 0;
        final float buttonXOffset = paddingX + BUTTON_SIZE;

        final float buttonYOffset = GRID_Y_PADDING + buttonHeight;

        final int iMax = Math.min(itemList.size(), MAX_NBR_ITEMS);

        for (int i = 0; i < iMax; ++i) {
            final DetailIntentItemListCard.IntentItem intentItem = itemList.get(i);
            final GridButton gridButton =
                    new GridButton(scene,
                            BUTTON_SIZE, BUTTON_SIZE, intentItem.getName(),
                            intentItem.getImageUrl(), textSize);

            addButtonListener(gridButton, intentItem);

            container.addChild(gridButton);

            // Fills rows left to right: with three columns, item 4 goes to column 1 of row 1.
            final int col = i % aNbrColumns;
            final int row = i / aNbrColumns;
            gridButton.setPosition(col*buttonXOffset, row*buttonYOffset, 0, 0);
        }

        container.setSizeToChildren(false);
        return container;
    }

    private void addButtonListener(final GridButton gridButton,
                                   final DetailIntentItemListCard.IntentItem intentItem) {
        // A click is ignored when there is no `DetailView` ancestor; otherwise the button's image
        // bounds and bitmap are handed over together with the item's promo item.
        gridButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                final DetailView ancestor =
                        button.findAncestorByClass(DetailView.class);
                if (ancestor == null) {
                    return;
                }

                ancestor.openStackedDetailView(
                        gridButton.getImageBounds(), gridButton.getImage().getBitmap(),
                        intentItem.getPromoItem());
            }
        });
    }

    /**
     * Calculates the number of columns that should be displayed, given the available width
     * and the width of the components themselves, plus the minPadding between the components.
     *
     * @param componentSize Width of the components that will fill the grid.
     * @param minPadding The minimum value of padding between the components.
     * @return Number of columns based on available width and component width.
     */
    private int calculateColumns(float componentSize, float minPadding) {
        final float availableWidth = getBodyWidth();
        final float totalCompSize = componentSize + minPadding;
        int nbrColumns = 1;

        if (totalCompSize <= 0) {
            nbrColumns = 1;
        } else {
            // Rounding may add a column, but the floor of width over button size keeps the buttons
            // from overflowing. For example, with a width of 590, a button of 300 and padding of
            // 50, 590/350 rounds to 2, but 590/300 floors to 1, so one column is used.
            nbrColumns = Math.min(Math.round(availableWidth / totalCompSize),
                    (int) (availableWidth / componentSize));

            if (nbrColumns < 1) {
                nbrColumns = 1;
            }
        }

        return nbrColumns;
    }

    /**
     * The grid card uses the title margin as horizontal body margin.
     *
     * @return Size of the margin.
     */
    @Override
    public int getBodyHorizontalMargin() {
        return TITLE_MARGIN;
    }

    @Override
    public void abortJobs(EntranceImageHandler imageHandler) {
        // Cancels through the handler passed in, then clears the list so the same ids are not
        // cancelled again.
        for (final long imageJob : mOngoingImageJobs) {
            imageHandler.cancelRequest(imageJob);
        }
        mOngoingImageJobs.clear();
    }
}
