/*
 * Shows promo cards for the single filter passed in at construction, as a landing page reached by
 * a deep link. When the page is shown, it tracks a screen view, changes drawer state and tags the
 * scene's action origin. As a data-model listener, it rebuilds its card list only for updates that
 * match its filter. When the page is popped, it holds the view change until its hide animation
 * ends and stops listening to the model. Going back resets the controller to the ALL filter.
 */
package com.velnenor.entrance.landingpage;

import com.velnenor.advancedwidget.entrance.R;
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
import com.velnenor.entrance.widget.WidgetDataDownloader;
import com.velnenor.flix.components.Scene;

import java.util.List;

public class DeepLinkLandingPage extends LandingPage implements EntranceDataModel.EntranceDataListener {
    /**
     * Fixed filter for this page: it selects which data updates are accepted, supplies the action
     * bar title and is part of the tracked screen name.
     */
    private final PromoFilter mFilter;

    public DeepLinkLandingPage(Scene scene, EntranceController controller, EntranceImageHandler imageHandler,
            WidgetDataDownloader widgetDataDownloader, PromoFilter filter) {
        super(scene, controller, imageHandler, widgetDataDownloader);
        mFilter = filter;
    }

    @Override
    public void onShowView(ViewStack viewStack, ViewStackView.ViewChange change, ViewStackView prevView,
                           ViewStackView.ViewChangeCallback callback) {
        super.onShowView(viewStack, change, prevView, callback);
        // The filter's string form is appended, so each filter is tracked as its own screen.
        GaTrackingUtil.trackScreenView("Deep link landing page " + mFilter);
        getDrawer().unsetEnabled(LandingPage.class);

        // Set the origin of the actions and changes in this view.
        getScene().setProperty("action origin", "from deep link landing page");
    }

    @Override
    public void onHideView(ViewStack viewStack, ViewStackView.ViewChange change, ViewStackView newView,
                           final ViewStackView.ViewChangeCallback callback) {
        super.onHideView(viewStack, change, newView, callback);
        // Only a pop gets this handling. callback.notReady() holds the view change until
        // hideToFront's runnable calls callback.ready(). Removing the listener stops model updates
        // from rebuilding cards on a page that is leaving the stack. A push keeps the listener
        // attached.
        if (change == ViewStackView.ViewChange.Pop) {
            callback.notReady();

            hideToFront(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });

            mController.removeModelListener(this);
        }
        // Runs on every hide, whether the page is pushed over or popped.
        getDrawer().unsetEnabled(FilterPage.class);
    }

    @Override
    public boolean onBack(ViewStack viewStack) {
        // The filter is reset before the drawer re-lays out, so the drawer reflects ALL. The
        // updates refresh is stopped only when this page was opened for UPDATES.
        mController.setFilter(PromoFilter.ALL, null, false);
        MainView.getDrawer(getScene()).layout();
        if (mFilter.equals(PromoFilter.UPDATES)) {
            MainView.getMainView(getScene()).stopUpdatesRefresh();
        }
        return super.onBack(viewStack);
    }

    @Override
    protected void showActionBar() {
        EntranceActionBar actionBar = getActionBar();
        actionBar.useBackButton(false);
        CharSequence filterName = mFilter.getName(mScene.getContext());
        // A null or empty filter name falls back to the app name as the title.
        if (filterName != null && filterName.length() != 0) {
            actionBar.setTitleText(filterName, false);
        } else {
            actionBar.setTitleText(R.string.app_name, false);
        }
        actionBar.setSubtitleText(null);
        actionBar.showGradientBackground(true);
        actionBar.enableBadge(true);
        actionBar.unlockStates();
        actionBar.show();
    }

    @Override
    public void onDataRequested() {
    }

    @Override
    protected void onCardsShown() {
    }

    @Override
    public void onDataUpdated(final List<PromoCard> promoCards, PromoFilter filter) {
        // An update for another filter is ignored, but it still clears the drawer's
        // "LoadingContent" enabled state.
        if (!filter.equals(mFilter)) {
            getDrawer().unsetEnabled("LoadingContent");
            return;
        }
        // An empty list keeps whatever cards are already shown. If a card list exists, the rebuild
        // runs inside destroyCardList's completion runnable, so it starts only after the old list
        // is torn down. Both branches create the new list hidden and lay it out before filling it,
        // and hideCardsUntilReady caps the wait at SHOW_CARDS_MAX_DELAY.
        if (promoCards.size() > 0) {
            if (mCardList != null) {
                destroyCardList(new Runnable() {
                    @Override
                    public void run() {
                        hideCardsUntilReady(SHOW_CARDS_MAX_DELAY);
                        createCardList();
                        mCardList.setVisible(false);
                        layout();
                        createLandingPageContent(promoCards);
                    }
                });
            } else {
                hideCardsUntilReady(SHOW_CARDS_MAX_DELAY);
                createCardList();
                mCardList.setVisible(false);
                layout();
                createLandingPageContent(promoCards);
            }
        }
    }
}
