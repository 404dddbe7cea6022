package com.velnenor.entrance.categorypage;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.landingpage.CardPage;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.EntranceActionBar;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Utils;
import com.velnenor.flix.util.Worker;

import java.util.List;
import java.util.Random;

/**
 * Shows a Category SubPage.
 */
public class CategoryPage extends CardPage {
    /** The max number of ads shown on a category page. */
    protected static final int MAX_ADS = 3;

    /** The column counts of the rows that are shuffled into the 1123 layout. */
    static final int[] LAYOUT_1123 = new int[] {1, 1, 2, 3};

    /** The column counts of the rows that are shuffled into the 112 layout. */
    static final int[] LAYOUT_112 = new int[] {1, 1, 2};

    private PromoCard mCard;

    /**
     * Constructor
     *
     * @param scene The Flix scene
     * @param card The promo card to show on the page
     * @param controller Entrance controller
     * @param imageHandler The image handler
     */
    public CategoryPage(Scene scene, PromoCard card, EntranceController controller, EntranceImageHandler imageHandler) {
        super(scene, controller, imageHandler);
        mCard = card;
        // The page stays hidden until its content has been built on the worker and showFromFront
        // is called.
        setVisible(false);
    }

    @Override
    public void onShowView(ViewStack viewStack, ViewStackView.ViewChange type, ViewStackView previousView,
            ViewStackView.ViewChangeCallback callback) {
        super.onShowView(viewStack, type, previousView, callback);
        GaTrackingUtil.trackScreenView("Category page "  + mController.getFilter());

        updateActionBar();

        // Content is built only when the page is pushed. Returning to it by popping a page above
        // would otherwise add a second set of cards.
        if (type == ViewStackView.ViewChange.Push) {
            createCardList();
            layoutToParent();
            createCategoryPageContent(mCard);
        }
        // This is set on every show, including a return by pop, so later actions are tagged with
        // this page as their origin.
        getScene().setProperty("action origin", "from category page");
    }

    @Override
    public void onHideView(ViewStack viewStack, ViewStackView.ViewChange type, ViewStackView viewTo,
            final ViewStackView.ViewChangeCallback callback) {
        super.onHideView(viewStack, type, viewTo, callback);
        if (type == ViewStackView.ViewChange.Pop) {
            // The view stack waits until ready() is called, so the page is not removed before the
            // hide animation ends.
            callback.notReady();
            hideToFront(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
        }
    }

    protected void updateActionBar() {
        EntranceActionBar actionBar = getActionBar();
        actionBar.useBackButton(true);
        actionBar.setTitleText(mController.getFilter().getName(getScene().getContext()));
        actionBar.setSubtitleText((String) mCard.getProperty("title"));
        actionBar.showColorBackground(true);
        actionBar.enableBadge(false);
        actionBar.unlockStates();
        actionBar.show();
    }

    /**
     * Creates the content of the category page on the worker, laid out according to the
     * "category-layout" property of the card, and then shows the page.
     */
    private void createCategoryPageContent(final PromoCard card) {
        getWorker().post(new Worker.Task() {
            @Override
            public void onExecute() {
                // Without the property the layout is 2. Any value other than 1123 or 112 is passed
                // on as the column count of one grid of up to 500 items.
                int layout = card.getProperty("category-layout", Integer.valueOf(2)).intValue();
                if (layout == 1123) {
                    addRandomMediaGridCardsWithAds(card, LAYOUT_1123);
                } else if (layout == 112) {
                    addRandomMediaGridCardsWithAds(card, LAYOUT_112);
                } else {
                    addMediaGridCard(card, 0, 500, layout, false, false, false, true);
                }

                showFromFront(null);
            }
        });
    }

    /**
     * Adds rows of media cards and ads, with the column count of each row taken from the
     * shuffled layoutProportions.
     *
     * A single column slot shows an item with a promotional image when possible, or else an ad,
     * up to MAX_ADS ads. The shuffle uses a fixed seed, so the order of the rows is always the same.
     */
    private void addRandomMediaGridCardsWithAds(PromoCard promoCard, int[] layoutProportions) {
        // Setup
        List<PromoItem> itemDatas = (List<PromoItem>) promoCard.getData();

        int materialPosition = 0;
        int remainingItems = itemDatas.size();
        int currentLayoutProportion;

        int adPosition = 0;
        int maxAds = MAX_ADS;

        boolean hasPromoImages = mController.getDataHandler().showPromoImages();

        // With a fixed seed, the same input order always shuffles to the same row order.
        layoutProportions = layoutProportions.clone();
        Utils.shuffle(layoutProportions, new Random(EntranceUiUtils.RANDOM_SEED));

        // Keeps increasing; the layout entry is picked modulo the layout length
        int layoutIndex = 0;

        // Insert the first row of columns
        currentLayoutProportion = layoutProportions[layoutIndex++%layoutProportions.length];
        // The first row always holds 2 or 3 items, never a single slot or an ad. With fewer items
        // than that, remainingItems goes negative and addLastRows adds nothing.
        if (currentLayoutProportion == 3) {
            addMediaGridCard(promoCard, materialPosition,  3,  3, false, false, false, true);
            materialPosition += 3;
            remainingItems   -= 3;
        } else {
            addMediaGridCard(promoCard, materialPosition,  2,  2, false, false, false, true);
            materialPosition += 2;
            remainingItems   -= 2;
            // When the first entry was not 2, the following entries are skipped up to and
            // including the first 2, so rows resume after it.
            while (currentLayoutProportion != 2) {
                currentLayoutProportion = layoutProportions[layoutIndex++%layoutProportions.length];
                // This stops the search once every entry has been read, so a layout without a 2
                // cannot loop forever.
                if (layoutIndex > layoutProportions.length) {
                    break;
                }
            }
        }

        // Few items left: add them as the last rows
        if (remainingItems <= 4) {
            addLastRows(promoCard, materialPosition, remainingItems);
            remainingItems = 0;
        }

        // Add the rest
        while (remainingItems > 4) {
            currentLayoutProportion = layoutProportions[layoutIndex++%layoutProportions.length];

            if (currentLayoutProportion == 1) {
                // nextFloat() >= .2 holds about 80% of the time, so some items with a promotional
                // image still get an ad slot.
                if (hasPromoImages && itemDatas.get(materialPosition).hasPromotionalImage() && EntranceUiUtils.RANDOM.nextFloat() >= .2f) {
                    addMediaGridCard(promoCard, materialPosition,       1,  1, false, false, true, true);
                    materialPosition += 1;
                    remainingItems   -= 1;
                } else if (maxAds > 0) {
                    addAdvertisementCard(promoCard, adPosition++, true);
                    maxAds--;
                }
            } else if (currentLayoutProportion == 2) {
                addMediaGridCard(promoCard, materialPosition,      2,  2, false, false, true, true);
                materialPosition += 2;
                remainingItems   -= 2;
            } else if (currentLayoutProportion == 3) {
                addMediaGridCard(promoCard, materialPosition,      3,  3, false, false, true, true);
                materialPosition += 3;
                remainingItems   -= 3;
            }
        }

        // Add the remaining items as the last row(s)
        addLastRows(promoCard, materialPosition, remainingItems);
    }

    /**
     * Adds the remaining items as the last rows: 4 items as two rows of 2 columns, 3, 2 or 1
     * items as one row. Other counts add nothing.
     */
    private void addLastRows(PromoCard promoCard, int index, int itemCount) {
        if (itemCount == 4) {
            addMediaGridCard(promoCard, index, 2, 2, false, false, true, true);
            addMediaGridCard(promoCard, index + 2, 2, 2, false, false, true, true);
        } else if (itemCount == 3) {
            addMediaGridCard(promoCard, index, 3, 3, false, false, true, true);
        } else if (itemCount == 2) {
            addMediaGridCard(promoCard, index, 2, 2, false, false, true, true);
        } else if (itemCount == 1) {
            addMediaGridCard(promoCard, index, 1, 1, false, false, true, true);
        }
    }
}
