/*
 * Home page showing the cards for PromoFilter.ALL, registered as a data listener from
 * construction. An update for ALL with cards rebuilds the card list invisibly, adds the cards on
 * the worker, then posts showCardsIfReady to the scene. The cards are held back by
 * hideCardsUntilReady for at most SHOW_CARDS_MAX_DELAY, and by a ready flag that is cleared before
 * the worker task and set after it. onCardsShown ends the loading state that onDataRequested
 * began. While the cards are filled, widget resources are preloaded at once if data use was
 * accepted, otherwise through a one-shot preference listener.
 */
package com.velnenor.entrance.landingpage;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.view.EntranceActionBar;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.entrance.widget.WidgetDataDownloader;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Worker;

import java.util.List;

public class LandingPage extends CardPage implements EntranceDataModel.EntranceDataListener {

    private final WidgetDataDownloader mWidgetDataDownloader;
    /**
     * Written both by the worker task and by the listener callback, hence volatile; non-null means
     * a listener is already waiting for acceptance.
     */
    private volatile EntrancePreferences.Listener mAcceptListener;
    // Max delay in ms before the cards are shown
    protected static final long SHOW_CARDS_MAX_DELAY = 500;

    public LandingPage(Scene scene, EntranceController controller, EntranceImageHandler imageHandler, WidgetDataDownloader widgetDataDownloader) {
        super(scene, controller, imageHandler);
        controller.addModelListener(this);
        mWidgetDataDownloader = widgetDataDownloader;
        // The loading content starts fully transparent.
        setAlpha("LoadingContent", 0.0f);
    }

    @Override
    public void onShowView(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView fromView,
            ViewStackView.ViewChangeCallback callback) {
        super.onShowView(stack, viewChange, fromView, callback);

        GaTrackingUtil.trackScreenView("Landing page");

        getScene().setProperty("action origin", "from landing page");

        showActionBar();
        getDrawer().setEnabled(LandingPage.class, true);
    }

    @Override
    public void onHideView(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView toView,
            ViewStackView.ViewChangeCallback callback) {
        super.onHideView(stack, viewChange, toView, callback);
        getDrawer().unsetEnabled(LandingPage.class);
    }

    protected void showActionBar() {
        EntranceActionBar actionBar = getActionBar();
        actionBar.useDrawerButton(true);
        actionBar.setTitleText(PromoFilter.ALL.getName(getScene().getContext()));
        actionBar.setSubtitleText(null);
        actionBar.showGradientBackground(true);
        actionBar.enableBadge(true);
        actionBar.unlockStates();
        actionBar.show();
    }

    @Override
    public void onDataRequested() {
        getDrawer().setEnabled("LoadingContent", false);
    }

    @Override
    public void onDataUpdated(final List<PromoCard> promoCards, final PromoFilter receivedForFilter) {

        // Only ALL data is shown; an empty ALL list keeps the current cards and leaves the loading
        // state set.
        if (!receivedForFilter.equals(PromoFilter.ALL)) {
            // Data for another filter is not shown here
            getDrawer().unsetEnabled("LoadingContent");
        } else if (promoCards.size() > 0) {

            if (mCardList != null) {
                destroyCardList(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: the cards are held back before the list exists, and
                        // createCardList must run before mCardList is hidden because it creates
                        // that list.
                        hideCardsUntilReady(SHOW_CARDS_MAX_DELAY);
                        createCardList();
                        mCardList.setVisible(false);
                        layout();
                        createLandingPageContent(promoCards);
                    }
                });
            } else {
                // Same steps as in the destroy callback, used when no list exists yet.
                hideCardsUntilReady(SHOW_CARDS_MAX_DELAY);
                createCardList();
                mCardList.setVisible(false);
                layout();
                createLandingPageContent(promoCards);
            }
        }
    }

    @Override
    protected void onCardsShown() {
        // Ends the loading state once the cards are actually shown, not when data arrives.
        getDrawer().unsetEnabled("LoadingContent");
    }

    protected void createLandingPageContent(final List<PromoCard> promoCards) {
        // Cleared here before the task is posted and set again only after every card has been
        // added.
        setReadyForCards(this, false);
        getWorker().post(new Worker.Task() {

            @Override
            public void onExecute() {
                int index = 0;
                for (PromoCard card : promoCards) {
                    addCard(card, ++index);
                }

                if (EntrancePreferences.hasAcceptedData()) {
                    mWidgetDataDownloader.preloadWidgetResources();
                } else if (mAcceptListener == null) {
                    mAcceptListener = new EntrancePreferences.Listener() {
                        @Override
                        public void onHasAcceptedData() {
                            mWidgetDataDownloader.preloadWidgetResources();
                            // The listener removes itself and clears the field, so it fires once
                            // and a later update can register a fresh one.
                            EntrancePreferences.removePreferenceListener(this);
                            mAcceptListener = null;
                        }
                    };
                    EntrancePreferences.addPreferenceListener(mAcceptListener);
                }
                setReadyForCards(LandingPage.this, true);

                // showCardsIfReady runs as a scene task after the worker has finished adding
                // cards.
                getScene().postTask(new Runnable() {
                    @Override
                    public void run() {
                        showCardsIfReady();
                    }
                });
            }
        });
    }
}
