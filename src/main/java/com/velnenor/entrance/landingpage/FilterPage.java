/*
 * Shows the cards for one fixed promo filter as a page on the view stack. The page registers
 * itself as a data listener when it is built and removes itself only when it is popped. On a push
 * it asks the controller to load its filter, and on back it resets the controller to ALL. Updates
 * for other filters only clear the "LoadingContent" drawer state. Updates for this filter rebuild
 * the card list and fill it on the worker, after which the page is shown and the loading state is
 * cleared.
 */
package com.velnenor.entrance.landingpage;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.view.EntranceActionBar;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Worker;

import java.util.List;

public class FilterPage extends CardPage implements EntranceDataModel.EntranceDataListener {

    /**
     * The filter this page shows, fixed for the page's lifetime and compared against every data
     * update.
     */
    protected final PromoFilter mFilter;

    public FilterPage(Scene scene, EntranceController controller, EntranceImageHandler imageHandler, PromoFilter filter) {
        super(scene, controller, imageHandler);
        // The listener stays registered until onHideView handles a Pop.
        controller.addModelListener(this);
        mFilter = filter;
        // The page starts hidden and is revealed by showFromFront once the cards have been added.
        setVisible(false);
    }

    @Override
    public void onShowView(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView fromView,
            ViewStackView.ViewChangeCallback callback) {
        super.onShowView(stack, viewChange, fromView, callback);

        GaTrackingUtil.trackScreenView("Filter page " + mFilter);
        // Only a Push requests this filter's data; any other view change leaves the controller's
        // filter as it is.
        if (viewChange == ViewStackView.ViewChange.Push) {
            mController.setFilter(mFilter, null, true);
        }

        updateActionBar();
        // Enables the drawer under this class as key; onHideView undoes it with unsetEnabled.
        getDrawer().setEnabled(FilterPage.class, true);

        getScene().setProperty("action origin", "from filter page");
    }

    @Override
    public void onHideView(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView toView,
            final ViewStackView.ViewChangeCallback callback) {
        super.onHideView(stack, viewChange, toView, callback);

        // On a pop the callback is held not-ready until hideToFront finishes, so the stack waits
        // for the hide to end; the listener is removed so the popped page gets no more data
        // updates.
        if (viewChange == ViewStackView.ViewChange.Pop) {
            callback.notReady();
            hideToFront(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
            mController.removeModelListener(FilterPage.this);
        }
        getDrawer().unsetEnabled(FilterPage.class);
    }

    @Override
    public boolean onBack(ViewStack stack) {
        // Puts the controller back on ALL before leaving, which is the only filter LandingPage
        // accepts data for.
        mController.setFilter(PromoFilter.ALL, null, false);
        MainView.getDrawer(getScene()).layout();
        if (mFilter.equals(PromoFilter.UPDATES)) {
            MainView.getMainView(getScene()).stopUpdatesRefresh();
        }
        return super.onBack(stack);
    }

    protected void updateActionBar() {
        EntranceActionBar actionBar = getActionBar();
        actionBar.useDrawerButton(true);
        actionBar.setTitleText(mFilter.getName(getScene().getContext()));
        actionBar.setSubtitleText(null);
        actionBar.showGradientBackground(true);
        actionBar.enableBadge(true);
        actionBar.unlockStates();
        actionBar.show();
    }

    @Override
    public void onDataRequested() {
        // Marks loading as started; onDataUpdated or the posted task in createFilterPageContent
        // clears it with unsetEnabled.
        getDrawer().setEnabled("LoadingContent", false);
    }

    @Override
    public void onDataUpdated(final List<PromoCard> promoCards, final PromoFilter receivedForFilter) {
        // An empty list for this page's own filter changes nothing: the old cards stay and the
        // loading state is not cleared.
        if (!receivedForFilter.equals(mFilter)) {
            getDrawer().unsetEnabled("LoadingContent");
        } else if (promoCards.size() > 0) {
            // An existing list is destroyed first, and the new one is built only in the callback,
            // so two lists never exist together.
            if (mCardList != null) {
                destroyCardList(new Runnable() {
                    @Override
                    public void run() {
                        createCardList();
                        layout();
                        createFilterPageContent(promoCards);
                    }
                });
            } else {
                createCardList();
                layout();
                createFilterPageContent(promoCards);
            }
        }
    }

    private void createFilterPageContent(final List<PromoCard> promoCards) {
        // Cards are added on the worker, then the page is shown and the loading state is cleared
        // in a scene task.
        getWorker().post(new Worker.Task() {

            @Override
            public void onExecute() {
                int index = 0;

                for (PromoCard card : promoCards) {
                    // The pre-increment numbers the cards from 1, so three cards get indices 1, 2
                    // and 3.
                    addCard(card, ++index);
                }

                showFromFront(null);
                getScene().postTask(new Runnable() {

                    @Override
                    public void run() {
                        getDrawer().unsetEnabled("LoadingContent");
                    }
                });
            }
        });
    }

    @Override
    protected void addMediaGridCard(PromoCard promoCard, int firstItemIndex, int itemCount, int layout, boolean showMore, boolean showTitle,
            boolean noSpace, boolean showTransparentBG) {
        // Passes true for showTransparentBG whatever the caller asked for.
        super.addMediaGridCard(promoCard, firstItemIndex, itemCount, layout, showMore, showTitle, noSpace, true);
    }
}
