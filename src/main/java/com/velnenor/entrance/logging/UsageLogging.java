/*
 * Builds and submits usage log entries through one shared static Logger, with a public method per
 * user event. initLogging must run first. It keeps the application context and passes the URL, API
 * key, package name, version, device id and an account check to Logger.init. Until then
 * allowLogging() is false and every method does nothing. Each entry starts from getLogBuilder,
 * which adds the device set, and item-related entries go through logAction, which also adds the
 * key/value pairs of the item's Action. Methods taking an item or ad read from it before the
 * allowLogging check, so those arguments must be non-null even when logging is off.
 */
package com.velnenor.entrance.logging;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.mopub.nativeads.NativeResponse;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.DetailIntentItemListCard;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.settings.EntrancePreferences;

import java.util.Map;

/**
 * Utility class for getting usage data. Wraps the {@link Logger} utility class.
 */
public class UsageLogging {

    /**
     * When true, allowLogging() returns true without checking sContext or the system setting.
     */
    private static final boolean DEBUG = false;
    public static final String ACTION_ORIGIN = "action origin";
    private static final String SEN_ACCOUNT_TYPE = "com.draratro.snei.np.android.account";
    /**
     * Key under which getLogBuilder adds the device set to every entry it starts.
     */
    public static final String LOG_KEY_DEVICE_SET = "device_set";

    /**
     * "From detail view" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_FROM_MAIN = "from detail view";
    /**
     * "From category page" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_CATEGORY = "from category page";
    /**
     * "From landing page" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_LANDING = "from landing page";
    /**
     * "From deep link landing page" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_DEEP_LINK_LANDING = "from deep link landing page";
    /**
     * "From widget" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_FROM_WIDGET = "detail view from widget";
    /**
     * "From other detail view" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_FROM_DETAIL_VIEW = "detail view from other detail view";
    /**
     * "From filter" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_FILTER = "from filter page";
    /**
     * "From search" value for the origin log entry.
     */
    public static final String ACTION_ORIGIN_FROM_SEARCH = "detail view from search";
    /**
     * "Normal start" trigger value for the app-start log entry.
     */
    public static final String START_APP_NORMAL = "normal start";
    /**
     * "Start with filter" trigger value for the app-start log entry.
     */
    public static final String START_APP_WITH_FILTER = "start with filter: ";
    /**
     * "Start from inactive user notification" trigger value for the app-start log entry.
     */
    public static final String START_MAIN_VIEW_FROM_INACTIVE_USER_NOTIFICATION =
            "inactive user notification";
    /**
     * "Start from UC notification" trigger value for the app-start log entry.
     */
    public static final String START_DETAIL_VIEW_FROM_UC_NOTIFICATIONS = "UC notification to detail";
    /**
     * "Start from widget" trigger value for the app-start log entry.
     */
    public static final String START_DETAIL_VIEW_FROM_WIDGET = "widget to detail";
    /**
     * "Start from widget" trigger value for the app-start log entry.
     */
    public static final String START_MAIN_VIEW_FROM_WIDGET = "widget to main";
    /**
     * "Start from widget out of box" trigger value for the app-start log entry.
     */
    public static final String START_MAIN_VIEW_FROM_WIDGET_OUTOFBOX = "widget out of box";
    /**
     * "Start from welcome screen" trigger value for the app-start log entry.
     */
    public static final String START_WELCOME = "welcome screen";
    /**
     * "Start from China type approval screen" trigger value for the app-start log entry.
     */
    public static final String START_CTA = "china type approval screen";

    /**
     * One Logger is shared by all calls and configured by initLogging.
     */
    private static final Logger LOGGER = new Logger();
    /**
     * Set only by initLogging to the application context; while it is null, allowLogging() fails
     * and the helper methods that read it would throw.
     */
    private static Context sContext;
    private static String sRootUrl;
    private static String sStageRootUrl;

    public static void logOpenDialogA(boolean firstTime) {
        if (allowLogging()) {
            // The boolean becomes the string "true" or "false" through concatenation.
            getLogBuilder("welcome-screen-A-shown")
                    .with("first-time", firstTime + "")
                    .submit();
        }
    }

    public static void logAcceptedDialogA(boolean personalData) {
        if (allowLogging()) {
            getLogBuilder("welcome-screen-A-continue")
                    .with("personal-data", personalData + "")
                    .submit();
        }
    }

    public static void logOpenDialogB(boolean firstTime) {
        if (allowLogging()) {
            getLogBuilder("welcome-screen-B-shown")
                    .with("first-time", firstTime + "")
                    .submit();
        }
    }

    public static void logAcceptedDialogB(boolean personalData) {
        if (allowLogging()) {
            getLogBuilder("welcome-screen-B-continue")
                    .with("personal-data", personalData + "")
                    .submit();
        }
    }

    public static void logViewDetails(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        // media-type comes from the raw item's type id, not from PromoItem.getType().
        String mediaType = item.getRawItem().getType().getId();
        String category = item.getCategoryId();
        // A null action, or one without log values, simply adds no extra fields in logAction.
        Action action = item.getRawItem().getAction("detail");

        if (allowLogging()) {
            logAction("view-details", action)
                    .with("item-id", itemId)
                    .with("media-type", mediaType)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    public static void logPlay(PromoItem item, String origin) {
        // Music is checked first; an item that is neither music nor a movie produces no entry.
        if (item.isMusicItem()) {
            logPlaySong(item, origin);
        } else if (item.isMovieItem()) {
            logPreviewMovie(item, origin);
        }
    }

    private static LogEntry.Builder getLogBuilder(String type) {
        // Every entry started here carries the device set from preferences, read at the time of
        // the call.
        return LOGGER.log(type).with(LOG_KEY_DEVICE_SET, EntrancePreferences.getDeviceSet());
    }

    private static void logPreviewMovie(final PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        Action action = item.getRawItem().getAction("trailer");

        if (allowLogging()) {
            logAction("preview-movie", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    private static void logPlaySong(final PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        Action action = item.getRawItem().getAction("play");

        if (allowLogging()) {
            logAction("play-song", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    public static void logGet(PromoItem item, String origin) {
        // Switching on a null type throws NullPointerException; types not listed here are ignored.
        switch (item.getType()) {
            case APP:
                logGetApplication(item, origin);
                break;
            case GAME:
                logGetGame(item, origin);
                break;
            case MOVIE:
                logGetMovie(item, origin);
                break;
            case PLAYSTATION:
                logGetPlayStation(item, origin);
                break;
            case XPERIENCE:
                logGetXperience(item, origin);
                break;
            case UPDATE_APP:
                logInstallUpdate(item, origin);
                break;
            default:
                //Do nothing
        }
    }

    /**
     * Logs a get-ad entry.
     *
     * @param title  the ad title
     * @param index  the index of the ad
     * @param filter the filter value
     */
    public static void logGetAd(String title, int index, String filter) {
        if (allowLogging()) {
            getLogBuilder("get-ad")
                    .with("title", title)
                    .with("index", index + "")
                    .with("filter", filter)
                    .submit();
        }
    }

    public static void logOpenUpdate(final String packageName) {
        if (allowLogging()) {
            getLogBuilder("open-update-center")
                    .with("package", packageName)
                    .submit();
        }
    }

    /**
     * Reached from logGet for UPDATE_APP items and uses the item's install-update action.
     */
    private static void logInstallUpdate(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        Action action = item.getRawItem().getAction("install-update");

        if (allowLogging()) {
            logAction("install-update-center", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    private static void logGetXperience(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        Action action = item.getRawItem().getAction("get-experience");

        if (allowLogging()) {
            logAction("get-xperience", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    private static void logGetPlayStation(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        Action action = item.getRawItem().getAction("get-game");

        if (allowLogging()) {
            logAction("get-playstation", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    private static void logGetMovie(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        Action action = item.getRawItem().getAction("get-movie");

        if (allowLogging()) {
            logAction("get-movie", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin)
                    .submit();
        }
    }

    private static void logGetGame(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        String packageName = item.getPackageName();
        // The action key is the same get used for applications; only the entry name differs.
        Action action = item.getRawItem().getAction("get");

        if (allowLogging()) {
            LogEntry.Builder logEntry = logAction("get-game", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin);

            // The package field is added only when known, while other null values are passed to
            // the builder as they are.
            if (packageName != null) {
                logEntry.with("package", packageName);
            }

            logEntry.submit();

        }
    }

    private static void logGetApplication(PromoItem item, String origin) {
        String itemId = item.getRawItem().getId();
        String category = item.getCategoryId();
        String packageName = item.getPackageName();
        Action action = item.getRawItem().getAction("get");

        if (allowLogging()) {
            LogEntry.Builder logEntry = logAction("get-application", action)
                    .with("item-id", itemId)
                    .with("category", category)
                    .with("origin", origin);

            if (packageName != null) {
                logEntry.with("package", packageName);
            }

            logEntry.submit();
        }
    }

    /**
     * Logs a trigger action dialog action.
     *
     * @param actionDialog The data for the action dialog.
     */
    public static void logTriggerActionDialogAction(ActionDialogData actionDialog) {
        // The numeric dialog id is sent as a decimal string.
        String id = Integer.toString(actionDialog.getId());
        String name = actionDialog.getName();
        Action action = actionDialog.getAction();

        if (allowLogging()) {
            // The dialog's Action adds its own log values through logAction, just as item actions
            // do.
            LogEntry.Builder logEntry = logAction("trigger-action-dialog-action", action)
                    .with("id", id)
                    .with("name", name);
            logEntry.submit();
        }
    }

    /**
     * Logs that an action dialog has been dismissed.
     *
     * @param actionDialogData The data for the action dialog.
     */
    public static void logDismissActionDialog(ActionDialogData actionDialogData) {
        String id = Integer.toString(actionDialogData.getId());
        String name = actionDialogData.getName();

        if (allowLogging()) {
            // This entry is built straight from LOGGER, so unlike entries from getLogBuilder it
            // has no device_set field.
            LOGGER.log("dismiss-action-dialog")
                    .with("id", id)
                    .with("name", actionDialogData.getName())
                    .submit();
        }
    }

    public static void logOpenCardItem(DetailIntentItemListCard.IntentItem item, String mediaType) {
        String name = item.getName();
        Action action = item.getAction();

        // mediaType is supplied by the caller rather than read from the card item.
        if (allowLogging()) {
            logAction("open-card-item", action)
                    .with("item-name", name)
                    .with("media-type", mediaType)
                    .submit();
        }
    }

    /**
     * Called by PackageInstallationService when a monitored package is installed.
     * timeToInstallMillis is the time since the item was added to monitoring, sent as a decimal
     * string, for example 60000 for one minute.
     */
    public static void logInstallApplication(String itemId,
            String type,
            String category,
            String packageName,
            long timeToInstallMillis) {
        if (allowLogging()) {
            String timeToInstall = Long.toString(timeToInstallMillis);
            getLogBuilder("install-application")
                    .with("item-id", itemId)
                    .with("media-type", type)
                    .with("category", category)
                    .with("packageName", packageName)
                    .with("timeToInstall", timeToInstall)
                    .submit();
        }
    }

    /**
     * Logs that the app has started.
     *
     * @param trigger The source to the app start
     */
    public static void logAppStart(String trigger) {
        if (allowLogging()) {
            getLogBuilder("app-start")
                    .with("trigger", trigger)
                    .submit();
        }
    }

    /**
     * Starting from getLogBuilder puts device_set first, then the Action's log values in the map's
     * iteration order. Callers add their own fields after these.
     */
    private static LogEntry.Builder logAction(String name, Action action) {
        LogEntry.Builder builder = getLogBuilder(name);

        if (action != null && action.getLogValues() != null) {
            for (Map.Entry<String, String> extra : action.getLogValues().entrySet()) {
                builder = builder.with(extra.getKey(), extra.getValue());
            }
        }

        return builder;
    }

    /**
     * Logs information about the full data download for a detail view.
     *
     * @param url The full data download link.
     */
    public static void logLoadDetailLink(String url) {
        if (allowLogging()) {
            getLogBuilder("load-detail-data")
                    .with("url", url)
                    .submit();
        }
    }

    /**
     * Initialize logging.
     *
     * @param context the context
     */
    public static void initLogging(Context context) {
        // This must be assigned first, because getClientVersion, getDeviceId and userHasSenAccount
        // below all read sContext. Using the application context stops the static field from
        // holding on to an activity.
        UsageLogging.sContext = context.getApplicationContext();
        sRootUrl = UsageLogging.sContext.getResources().getString(R.string.log_url);
        sStageRootUrl = UsageLogging.sContext.getResources().getString(R.string.stage_log_url);
        String apiKey = UsageLogging.sContext.getResources().getString(R.string.log_api_key);
        String clientName = UsageLogging.sContext.getPackageName();
        String clientVersion = getClientVersion();
        // The device id and account presence are read once here and handed to Logger.init.
        String deviceId = getDeviceId();
        boolean userHasSenAccount = userHasSenAccount();

        LOGGER.init(sContext,
                sRootUrl,
                apiKey,
                clientName,
                clientVersion,
                deviceId,
                userHasSenAccount);
    }

    /**
     * Update the root URL used for logging.
     *
     * @param context the context to use
     * @param url     the new root URL
     */
    public static void updateLoggingUrl(Context context, String url) {
        LOGGER.updateLoggingUrl(context, url);
    }

    private static String getClientVersion() {
        final String defaultVersion = "versionNotFound";
        try {
            // Returns the versionName of this app's own package; if the lookup fails, the fixed
            // versionNotFound label is used.
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultVersion;
        }
    }

    /**
     * The annotation silences the lint warning about reading a hardware-style identifier such as
     * ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    private static String getDeviceId() {
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    private static boolean allowLogging() {
        // && binds tighter than ||, so this means DEBUG, or (context set and system setting equal
        // to 1). A missing setting counts as 1, so logging is on by default, and any other stored
        // value turns it off.
        return DEBUG || sContext != null
                && Settings.System.getInt(sContext.getContentResolver(),
                                          "somc.google_analytics_enabled", 1)
                   == 1;
    }

    private static boolean userHasSenAccount() {
        boolean retVal = false;
        AccountManager accountManager = AccountManager.get(sContext);
        if (accountManager != null) {
            // True when at least one account of SEN_ACCOUNT_TYPE is registered; a null array or a
            // missing AccountManager gives false.
            Account[] accounts = accountManager.getAccountsByType(SEN_ACCOUNT_TYPE);
            retVal = accounts != null && accounts.length > 0;
        }

        return retVal;
    }

    /**
     * Logs that an ad has been loaded.
     *
     * @param nativeAd The ad object
     */
    public static void logAdLoaded(NativeResponse nativeAd) {
        // The provider label depends only on whether the ad has a click destination URL: null
        // picks the first label, anything else the second. nativeAd is read before the
        // allowLogging check, so it must be non-null.
        String provider = nativeAd.getClickDestinationUrl() == null ? "Facebook" : "InMobi";

        if (allowLogging()) {
            getLogBuilder("ad-loaded")
                    .with("title", nativeAd.getTitle())
                    .with("provider", provider)
                    .submit();
        }
    }

}
