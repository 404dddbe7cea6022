package com.velnenor.entrance.logging;

import android.content.Context;

import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.data.PromoItem;

/**
 * This class handles all logging to Google Analytics. Screen views and
 * events are handled by the {@link GaTrackingUtilImpl} class.
 */
public class GaTrackingUtil {

    /**
     * Also switches GTM debug and verbose logging in GaTrackingUtilImpl.
     */
    static final boolean DEBUG = false;

    /**
     * Used to count ads
     */
    private static int sAdsAdded;

    /**
     * Added, loaded and failed counts build up until logAdEvents sends them and sets them back to
     * zero.
     */
    private static int sAdsLoaded;

    private static int sAdsFailed;

    /**
     * The variable where the actual reason for ads not being activated is stored.
     * This is set in {@link GaTrackingUtil#logAdsActivated(boolean, boolean, boolean, boolean,
     * boolean, boolean, boolean)}.
     */
    public static String sAdsNotActivatedReason;

    // Screen view
    public static final String SCREEN_WELCOME_VIEW = "Welcome view";
    /**
     * These strings are sent unchanged as the reported screen name, so editing one changes what is
     * recorded.
     */
    public static final String SCREEN_LANDING_PAGE = "Landing page";
    public static final String SCREEN_CATEGORY_PAGE = "Category page";
    public static final String SCREEN_DETAIL_VIEW = "Detail view";
    public static final String SCREEN_DEEP_LINK_LANDING_PAGE = "Deep link landing page";
    public static final String SCREEN_AGE_VIEW = "Age verification view";
    public static final String SCREEN_SETTINGS_AGE_VIEW = "Age verification view in Settings";
    public static final String SCREEN_SETTINGS_VIEW = "Settings view";
    public static final String SCREEN_PERMISSION_VIEW = "Permission view";
    public static final String SCREEN_PERSONAL_DATA_VIEW = "Personal data view";
    public static final String SCREEN_PERSONAL_DATA_INFO_VIEW
            = "Personal data info view in Welcome screen";
    public static final String SCREEN_SETTINGS_PERSONAL_DATA_VIEW
            = "Personal data view in Settings";
    public static final String SCREEN_FILTER_PAGE = "Filter page";
    public static final String SCREEN_SEARCH_VIEW = "Search view";
    public static final String SCREEN_LICENSE_VIEW = "License view";
    public static final String SCREEN_SETTINGS_AUTO_UPDATES_VIEW = "Automatic updates view in Settings";

    // Event categories
    private static final String CATEGORY_NAVIGATION = "category_navigation";
    private static final String CATEGORY_GET_PLAY = "category_get_play";
    private static final String CATEGORY_WELCOME_SCREEN = "category_welcome_screen";
    private static final String CATEGORY_HINTS = "category_hints";
    private static final String CATEGORY_STARTS = "category_starts";
    private static final String CATEGORY_STARTUP_EXTRA = "category_startup_extra";
    private static final String CATEGORY_STARTUP_ADS = "category_startup_ads";

    // Event actions
    public static final String ACTION_WHATS_NEW_STARTED = "Start whatsnew";
    public static final String ACTION_OPEN_DETAIL_VIEW = "Open detail view action";
    public static final String ACTION_MORE = "More clicked";
    public static final String ACTION_OPENED_DRAWER = "Drawer opened";
    public static final String ACTION_CHANGED_FILTER = "Filter chosen";
    public static final String ACTION_PLAY_OR_GET = "Play or get action";
    /**
     * These private labels appear only as the not-activated reason in logAdsActivated.
     */
    private static final String LABEL_ADS_FEATURE_OFF = "feature turned off";
    private static final String LABEL_ADS_WIFI_ONLY = "wifi only";
    private static final String LABEL_ADS_NO_GOOGLE = "no google account";
    private static final String LABEL_ADS_NOT_ONLINE = "not online";
    private static final String LABEL_ADS_NOT_SHARING_DATA = "not sharing personal data";
    public static final String ACTION_SHOW_HINTS_ACTION = "Show hint anim action";
    public static final String ACTION_FUNCTION_FOUND = "Function found action";
    public static final String ACTION_AD_EVENTS = "Ad events";

    // Event labels
    public static final String WELCOME_SCREEN_A = "Welcome screen A";
    public static final String WELCOME_SCREEN_B = "Welcome screen B";
    public static final String LABEL_SHOW_STARTUP_DIALOG = "Welcome screen shown.";
    public static final String LABEL_DISMISS_DIALOG = "Dismissed welcome screen";
    public static final String LABEL_ACCEPT_DIALOG = "Accept welcome screen";
    public static final String LABEL_COLLAPSE_CARD = "Collapse text card";
    public static final String LABEL_IMAGE_VIEWER = "Image viewer";
    public static final String LABEL_TEXT_VIEW_LINK = "Text view link";
    public static final String LABEL_DISMISS_CARD = "Dismiss card";
    public static final String LABEL_REFRESH_UC = "UC refresh clicked";
    public static final String LABEL_NUMBER_APP_STARTS = "Number of app starts";
    public static final String LABEL_ADS_ACTIVATED = "Ads activated";
    /**
     * The reason is appended directly, so the trailing ": " is part of the sent label.
     */
    public static final String LABEL_ADS_NOT_ACTIVATED = "Ads not activated: ";
    /**
     * The leading space separates it from LABEL_ADS_ACTIVATED when the two are joined.
     */
    public static final String LABEL_ADS_FACEBOOK_ACTIVATED = " Facebook activated: ";
    /**
     * The count goes in the event value; the label text stays fixed.
     */
    public static final String LABEL_AD_ADDED = "Ads added: ";
    public static final String LABEL_AD_LOADED = "Ads loaded: ";
    public static final String LABEL_AD_LOADING_FAILED = "Ads failed: ";
    public static final String LABEL_SHOW_DRAWER_HINT = "Drawer hint anim";
    public static final String LABEL_MORE_HINT = "More hint anim";
    public static final String LABEL_DISMISS_HINT = "Dismiss hint anim";
    public static final String LABEL_SEARCH_HINT = "Search hint anim";
    public static final String LABEL_PERSONAL_DATA_HINT = "Personal data hint clicked";
    public static final String LABEL_PERSONAL_DATA_HINT_CONFIRMED = "Personal data hint: set to true";
    public static final String LABEL_SEARCH = "Search";

    /**
     * GA and GTM is initialized and sets some site specific parent properties.
     * @param context used when creating tracker and initializing GTM.
     */
    public static synchronized void setup(Context context) {
        // Must run before any event or screen view is sent, because it stores the context those
        // sends use.
        GaTrackingUtilImpl.setup(context);
    }

    /**
     * Track an app starter's destination
     *
     * @param trigger the trigger that started the app starter
     */
    public static void logWhatsNewStarts(String trigger) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_STARTS, ACTION_WHATS_NEW_STARTED, trigger, 0);
    }

    /**
     * Track how a detail view is invoked
     *
     * @param label what opened the detail view.
     */
    public static void logViewDetails(String label) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_OPEN_DETAIL_VIEW, label, 0);
    }

    /**
     * Track the "more" button usage
     *
     * @param label Type of element pressed
     */
    public static void logMoreClicked(String label) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_MORE, label, 0);
    }

    /**
     * Track opening of filter drawer
     */
    public static void logDrawerOpened() {
        // The label repeats the action text.
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_OPENED_DRAWER, "Drawer opened", 0);
    }

    /**
     * Track filter change from drawer
     */
    public static void logDrawerFilterChosen(PromoFilter newFilter) {
        // newFilter must not be null; its toString() text becomes part of the label.
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_CHANGED_FILTER,
                "Filter chosen from drawer: " +  newFilter.toString(), 0);
    }

    /**
     * Track filter change
     */
    public static void logFilterChosen(PromoFilter newFilter) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_CHANGED_FILTER,
                "Filter chosen: " +  newFilter.toString(), 0);
    }

    /**
     * Track clicking "Play" for games/apps
     *
     * @param item Item that was pressed
     */
    public static void logPlay(PromoItem item) {
        // Sends exactly the same event as logGet, so play and get are not told apart; only the
        // item type varies.
        GaTrackingUtilImpl.sendEvent(CATEGORY_GET_PLAY, ACTION_PLAY_OR_GET, item.getType().toString(), 0);
    }

    /**
     * Track clicking "Get" for games/apps
     *
     * @param item Item that was pressed
     */
    public static void logGet(PromoItem item) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_GET_PLAY, ACTION_PLAY_OR_GET, item.getType().toString(), 0);
    }

    /**
     * Track clicking "Get" for an advertising banner.
     *
     * @param position The index of the click.
     * @param filterName The name of the filter.
     */
    public static void logGetAd(int position, String filterName) {
        // The click position goes in the event value, not the label.
        GaTrackingUtilImpl.sendEvent(CATEGORY_GET_PLAY, ACTION_PLAY_OR_GET, "AD FROM: " + filterName, position);
    }

    /**
     * Track clicking on update center button
     */
    public static void logOpenUpdate() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_GET_PLAY, ACTION_PLAY_OR_GET, "OPEN UPDATE CENTER ITEM", 0);
    }

    /**
     * Track clicking on a card item (Game or App)
     */
    public static void logOpenCardItem(String label) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_GET_PLAY, ACTION_PLAY_OR_GET, "OPEN CARD ITEM: " + label, 0);
    }

    /**
     * Track that welcome screen A was shown.
     *
     * @param value sent as 1 if true, else 0.
     */
    public static void logOpenDialogA(boolean value) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_WELCOME_SCREEN, WELCOME_SCREEN_A, LABEL_SHOW_STARTUP_DIALOG,
                value ? 1 : 0);
    }

    /**
     * Check how often dialog is accepted, case A.
     *
     * @param value sent as 1 if true, else 0.
     */
    public static void logAcceptedDialogA(boolean value) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_WELCOME_SCREEN, WELCOME_SCREEN_A, LABEL_ACCEPT_DIALOG,
                value ? 1 : 0);
    }

    /**
     * Screen B version of logOpenDialogA; the value is sent as 1 if true, else 0.
     */
    public static void logOpenDialogB(boolean value) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_WELCOME_SCREEN, WELCOME_SCREEN_B, LABEL_SHOW_STARTUP_DIALOG,
                value ? 1 : 0);
    }

    /**
     * Check how often dialog is accepted, case B.
     *
     * @param value sent as 1 if true, else 0.
     */
    public static void logAcceptedDialogB(boolean value) {
        GaTrackingUtilImpl.sendEvent(CATEGORY_WELCOME_SCREEN, WELCOME_SCREEN_B, LABEL_ACCEPT_DIALOG,
                value ? 1 : 0);
    }

    /**
     * Check how often dialog is dismissed - visible for more than 5 seconds,
     * more than 3 seconds, or at most 3 seconds.
     *
     * @param dismissTime time the dialog was shown.
     * @param welcomeScreenA true if the welcome screen being dismissed is a
     *            welcome screen A.
     */
    public static void logDismissedDialog(int dismissTime, boolean welcomeScreenA) {
        // Buckets: 6 or more gives ">5", 4 or 5 gives ">3", and 3 or less, including 0 and
        // negatives, gives "<3".
        String trimmedTime;
        if (dismissTime > 5) {
            trimmedTime = ">5";
        } else if (dismissTime > 3) {
            trimmedTime = ">3";
        } else {
            trimmedTime = "<3";
        }
        if (welcomeScreenA) {
            GaTrackingUtilImpl.sendEvent(CATEGORY_WELCOME_SCREEN, WELCOME_SCREEN_A,
                    LABEL_DISMISS_DIALOG + ". Dismissed time: " + trimmedTime, 0);
        } else {
            GaTrackingUtilImpl.sendEvent(CATEGORY_WELCOME_SCREEN, WELCOME_SCREEN_B,
                    LABEL_DISMISS_DIALOG + ". Dismissed time: " + trimmedTime, 0);
        }
    }

    /**
     * To check how many times users use the search function.
     */
    public static void logSearchFound() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_FUNCTION_FOUND, LABEL_SEARCH, 0);
    }

    /**
     * To check how many times users use the function for hiding once expanded
     * text cards.
     */
    public static void logCollapseTextCardFound() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_FUNCTION_FOUND, LABEL_COLLAPSE_CARD, 0);
    }

    /**
     * To check how many times users use the image viewer.
     */
    public static void logImageViewerFound() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_FUNCTION_FOUND, LABEL_IMAGE_VIEWER, 0);
    }

    /**
     * To check how many times users use the link inside a text view.
     */
    public static void logTextViewLinkFound() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_FUNCTION_FOUND, LABEL_TEXT_VIEW_LINK, 0);
    }

    /**
     * To check how many times users use the function for dismissing a card.
     */
    public static void logDismissCardFound() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_FUNCTION_FOUND, LABEL_DISMISS_CARD, 0);
    }

    /**
     * To check how many times users use the function for refreshing available
     * updates.
     */
    public static void logRefreshUpdates() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_NAVIGATION, ACTION_FUNCTION_FOUND, LABEL_REFRESH_UC, 0);
    }

    /**
     * To check how many times users saw the hints that drawer is available.
     */
    public static void logDrawerHint() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_HINTS, ACTION_SHOW_HINTS_ACTION, LABEL_SHOW_DRAWER_HINT, 0);
    }

    /**
     * To check how many times users saw the hints that there are more texts
     * available in text cards.
     */
    public static void logMoreHint() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_HINTS, ACTION_SHOW_HINTS_ACTION, LABEL_MORE_HINT, 0);
    }

    /**
     * To check how many times users dismissed the hints.
     */
    public static void logDismissHint() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_HINTS, ACTION_SHOW_HINTS_ACTION, LABEL_DISMISS_HINT, 0);
    }

    /**
     * To check how many times users go to search view from hints.
     */
    public static void logSearchHint() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_HINTS, ACTION_SHOW_HINTS_ACTION, LABEL_SEARCH_HINT, 0);
    }

    /**
     * To check how many times users open the personal data hint.
     */
    public static void logPersonalDataHint() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_HINTS, ACTION_SHOW_HINTS_ACTION, LABEL_PERSONAL_DATA_HINT, 0);
    }

    /**
     * To check how many times users confirm the personal data hint.
     */
    public static void logPersonalDataHintConfirmed() {
        GaTrackingUtilImpl.sendEvent(CATEGORY_HINTS, ACTION_SHOW_HINTS_ACTION, LABEL_PERSONAL_DATA_HINT_CONFIRMED, 0);
    }

    /**
     * To check how many times the app starts.
     *
     * @param value the number of entrance starts.
     */
    public static void logNumberOfAppStarts(int value) {
        // The start count goes in the event value, under the same action as logWhatsNewStarts but
        // a different category.
        GaTrackingUtilImpl.sendEvent(CATEGORY_STARTUP_EXTRA, ACTION_WHATS_NEW_STARTED, LABEL_NUMBER_APP_STARTS, value);
    }

    /**
     * Logs whether advertisement is activated, and if not, why.
     */
    public static void logAdsActivated(boolean adsActivated,
            boolean sharePersonalData, boolean hasGoogleAccount,
            boolean userHasConnection, boolean adsFeatureToggled, boolean onlyWifi,
            boolean facebookAds) {
        // Reset on every call so an earlier reason is not kept. If ads are off but no check below
        // fails, the reason stays "N/A".
        sAdsNotActivatedReason = "N/A";

        if (!adsActivated) {
            // Checks run in this order, and only the first failing one is reported.
            if (!sharePersonalData) {
                sAdsNotActivatedReason = LABEL_ADS_NOT_SHARING_DATA;
            } else if (!hasGoogleAccount) {
                sAdsNotActivatedReason = LABEL_ADS_NO_GOOGLE;
            } else if (!userHasConnection) {
                sAdsNotActivatedReason = LABEL_ADS_NOT_ONLINE;
            } else if (!adsFeatureToggled) {
                sAdsNotActivatedReason = LABEL_ADS_FEATURE_OFF;
            } else if (onlyWifi) {
                sAdsNotActivatedReason = LABEL_ADS_WIFI_ONLY;
            }
        }

        String reason;
        if (adsActivated) {
            // Example label: "Ads activated Facebook activated: true".
            reason = LABEL_ADS_ACTIVATED + LABEL_ADS_FACEBOOK_ACTIVATED + facebookAds;
        } else {
            // Example label: "Ads not activated: wifi only".
            reason = LABEL_ADS_NOT_ACTIVATED + sAdsNotActivatedReason;
        }
        GaTrackingUtilImpl.sendEvent(CATEGORY_STARTUP_ADS, ACTION_WHATS_NEW_STARTED, reason, 0);
    }

    /**
     * These counters are only set back to zero by logAdEvents.
     */
    public static void logAdAdded() {
        sAdsAdded++;
    }

    public static void logAdLoaded() {
        sAdsLoaded++;
    }

    public static void logAdFailed() {
        sAdsFailed++;
    }

    /**
     * Measures how many times advertisement is added, loaded or failed,
     * then resets the counters.
     */
    public static void logAdEvents() {
        // Nothing is sent until at least one ad was added; until then, loaded and failed counts
        // carry over to a later call. With 3 added, 2 loaded and 1 failed, three events with
        // values 3, 2 and 1 go out and all counters return to 0.
        if (sAdsAdded != 0) {
            GaTrackingUtilImpl.sendEvent(CATEGORY_STARTUP_ADS, ACTION_AD_EVENTS, LABEL_AD_ADDED, sAdsAdded);
            GaTrackingUtilImpl.sendEvent(CATEGORY_STARTUP_ADS, ACTION_AD_EVENTS, LABEL_AD_LOADED, sAdsLoaded);
            GaTrackingUtilImpl.sendEvent(CATEGORY_STARTUP_ADS, ACTION_AD_EVENTS, LABEL_AD_LOADING_FAILED, sAdsFailed);
            sAdsAdded = 0;
            sAdsLoaded = 0;
            sAdsFailed = 0;
        }
    }

    /**
     * This method is used to track screen view events.
     * @param screenName the name of the screen view.
     */
    public static synchronized void trackScreenView(String screenName) {
        // Goes through the Impl, which skips the send while a monkey runs the device.
        GaTrackingUtilImpl.trackScreenView(screenName);
    }
}
