/*
 * Keeps the Entrance settings and usage counters in the default SharedPreferences and mirrors each
 * value in a static field, so reads cost no disk access. init must run once on the main thread
 * before any other call, because it loads every field, resolves the preference keys and the
 * default root URL from resources, and creates the listener list. Setters update the cached field
 * first and then persist it with an asynchronous apply. Consent checks combine the stored data
 * flag, the type-approval flags and a terms-version gate. The hint counters compare the number of
 * app starts with per-hint limits to decide when each onboarding hint may show.
 */
package com.velnenor.entrance.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.debug.Logx;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Preference manager for Entrance, using SharedPreferences.
 */
public class EntrancePreferences {

    /**
     * Callbacks for changes to the Wi-Fi-only and personal-data settings; they are driven by the
     * SharedPreferences change listener below, so writes from any editor of the same preference
     * file reach them.
     */
    public interface PreferencesChangedListener {
        void onWifiOnlyChanged(boolean wifiOnly);
        void onUsePersonalDataChanged(boolean personalData);
        void onShowExplicitContentChanged(boolean showExplicit);
    }

    /**
     * Notified by setHasAcceptedData and setHasAcceptedChinaTypeApproval only when a flag actually
     * changes and the combined hasAcceptedData check is true afterwards; a change to false never
     * notifies.
     */
    public interface Listener {

        /**
         * Called when the user has accepted data collection and toc for all locations.
         */
        void onHasAcceptedData();
    }
    private static final String DEVICE_SET = "DEVICE_SET";
    private static final String USER_AGE = "USER_AGE"; // In milliseconds
    /**
     * The key for the Wi-Fi-only setting comes from a string resource rather than a constant, so
     * it is null until init has run.
     */
    private static String sPrefKeyWifiOnly;
    private static boolean sWifiOnly;
    private static String sPrefKeyPersonalData;
    private static boolean sUsePersonalData;
    private static final String USER_RANDOM = "USER_RANDOM";
    /**
     * Per-install random value in [0, 1), created once in init and kept across launches; a
     * negative stored value means none has been generated yet.
     */
    private static float sUserRandom;
    private static final String HAS_ACCEPTED_DATA = "DATA_USAGE";
    private static boolean sHasAcceptedData;
    private static final String HAS_LOADED_DATA = "DATA_LOADED";
    private static boolean sHasLoadedData;
    private static final String WIDGET_HAS_LOADED_DATA = "WIDGET_HAS_LOADED_DATA";
    private static boolean sWidgetHasLoadedData;
    private static final String HAS_ACCEPTED_CTA = "ACCEPTED_CTA";
    private static boolean sHasAcceptedChinaTypeApproval;
    /**
     * Held only in memory and never persisted, so it is lost when the process ends or
     * clearTemporaryState runs.
     */
    private static boolean sHasTemporarilyAcceptedChinaTypeApproval;
    private static final String ADS_ALLOWED = "ADS_ALLOWED";
    private static boolean sIsAdsAllowed;
    private static final String LAST_ACCEPTED_TOS = "LAST_ACCEPTED_TOS";
    /**
     * Version of the terms last accepted; any value below 1 makes shouldResurfaceLegalText true
     * and blocks both consent checks.
     */
    private static int sLastAcceptedTosVersion;
    private static final String NBR_ISSUED_INACTIVE_USER_NOTIFICATIONS = "NBR_ISSUED_INACTIVE_USER_NOTIFICATIONS";
    private static int sNbrIssuedInactiveUserNotifications;
    private static final String LAST_LANGUAGE = "LAST_LANGUAGE";
    private static String sLanguage;
    private static final String NUMBER_OF_DRAWER_OPEN = "NUMBER_OF_DRAWER_OPEN";
    private static int sNumberOfDrawerOpen;
    private static final String NUMBER_OF_MORE_CLICKED = "NUMBER_OF_MORE_CLICKED";
    private static int sNumberOfMoreClicked;
    private static final String NUMBER_OF_CARDS_DISMISSED = "NUMBER_OF_CARDS_DISMISSED";
    private static int sNumberOfCardsDismissed;
    private static final String NUMBER_OF_SEARCHES = "NUMBER_OF_SEARCHES";
    private static int sNumberOfSearches;
    private static final String NUMBER_OF_PERSONAL_DATA_HINT_DISMISSED = "NUMBER_OF_PERSONAL_DATA_HINT_DISMISSED";
    private static int sNumberOfPersonalDataHintDismissed;
    private static final String LAST_DISMISS_OF_PERSONAL_DATA_HINT = "LAST_DISMISS_OF_PERSONAL_DATA_HINT";
    private static long sLastDismissOfPersonalDataHint;
    private static final String NUMBER_OF_APP_STARTS = "NUMBER_OF_APP_STARTS";
    private static int sNumberOfAppStarts;
    private static long sUserAge;

    private static final String SERVER_VERSION_NAME = "SERVER_VERSION_NAME";
    private static String sServerVersion;
    private static String sDefaultRootUrl;

    /**
     * Hint rules: each hint needs more app starts than its MIN value and fewer recorded uses than
     * its MAX value; the personal-data hint also waits DAYS_BETWEEN_DISMISS days after each
     * dismissal.
     */
    private static final int DAYS_BETWEEN_DISMISS = 30;
    private static final int MIN_NBR_STARTS_DRAWER = 2;
    private static final int MIN_NBR_STARTS_MORE = 4;
    private static final int MIN_NBR_STARTS_DISMISS = 6;
    private static final int MIN_NBR_STARTS_SEARCH = 8;
    private static final int MIN_NBR_STARTS_PERSONAL_DATA = 5;
    private static final int MAX_NBR_DRAWER_OPEN = 2;
    private static final int MAX_NBR_MORE_CLICKED = 2;
    private static final int MAX_NBR_DISMISS_CLICKED = 1;
    private static final int MAX_NBR_SEARCH = 1;
    private static final int MAX_NBR_PERSONAL_DATA_HINT_DISMISSED = 5;
    // Value meaning that no user age is set
    private static final int DEFAULT_AGE = -1;
    /**
     * Minimum age in whole years, as computed by EntranceUtils.calculateYears, at which
     * showExplicitContent returns true for a user whose age is set.
     */
    private static final int EXPLICIT_CONTENT_AGE_LIMIT = 17;
    /**
     * In-memory filter choice; null means none was chosen, and getChosenFilter then falls back to
     * PromoFilter.ALL.
     */
    private static PromoFilter sTemporaryChosenFilter;

    private static SharedPreferences getSharedPreferences() {
        return sSharedPreferences;
    }

    /**
     * Starts as an empty string and is replaced in init with the stored value, which also defaults
     * to an empty string.
     */
    private static String sDeviceSet = "";

    private static SharedPreferences sSharedPreferences;
    /**
     * Created in init, so adding, removing or clearing listeners needs init to have run first; a
     * copy-on-write list lets a callback unregister itself during notification.
     */
    private static List<Listener> sPreferenceListeners;
    private static boolean isInitialized = false;

    /**
     * Copy-on-write so the fire methods can iterate while listeners are added or removed from
     * other threads without a ConcurrentModificationException.
     */
    private static List<PreferencesChangedListener> sSharedPreferencesChangedListeners = new CopyOnWriteArrayList<PreferencesChangedListener>();

    /**
     * Stored in a static field because SharedPreferences keeps only weak references to its change
     * listeners; a local or anonymous instance with no strong reference could be collected and
     * stop receiving changes.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener sSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Re-reads the value from prefs rather than trusting the cache, so the cache follows
            // writes made outside this class. A write made through setUsePersonalData also arrives
            // here, since it changes the stored value, and the callbacks fire with the value just
            // set.
            if (TextUtils.equals(sPrefKeyWifiOnly, key)) {
                sWifiOnly = prefs.getBoolean(sPrefKeyWifiOnly, false);
                fireOnWifiOnlyChanged();
            }
            if (TextUtils.equals(sPrefKeyPersonalData, key)) {
                sUsePersonalData = prefs.getBoolean(sPrefKeyPersonalData, false);
                fireOnUsePersonalDataChanged();
            }
        }
    };

    /**
     * Synchronized and guarded by isInitialized, so later calls do nothing even with a different
     * Context.
     */
    public static synchronized void init(Context context) {
        // The check runs before the guard, so even a repeated call from a worker thread throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(
                    "EntrancePreferences#init may only be called from main thread");
        }
        if (!isInitialized) {
            sPreferenceListeners = new CopyOnWriteArrayList<Listener>();
            sPrefKeyWifiOnly = context.getResources().getString(R.string.wifi_only);
            sPrefKeyPersonalData = context.getResources().getString(R.string.personal_data);
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Uses -1 as the default so that a first launch can be told apart from a stored value,
            // because Math.random never returns a negative number.
            sUserRandom = sSharedPreferences.getFloat(USER_RANDOM, -1f);
            if (sUserRandom < 0) {
                // The cached value is -1 here, which differs from any value in [0, 1), so
                // setUserRandom always stores it.
                setUserRandom((float) Math.random());
            }
            sWifiOnly = sSharedPreferences.getBoolean(sPrefKeyWifiOnly, false);
            sUsePersonalData = sSharedPreferences.getBoolean(sPrefKeyPersonalData, false);
            sHasAcceptedData = sSharedPreferences.getBoolean(HAS_ACCEPTED_DATA, false);
            sHasLoadedData = sSharedPreferences.getBoolean(HAS_LOADED_DATA, false);
            // Defaults to true, so type approval counts as accepted until something stores false.
            sHasAcceptedChinaTypeApproval = sSharedPreferences.getBoolean(HAS_ACCEPTED_CTA, true);
            sIsAdsAllowed = sSharedPreferences.getBoolean(ADS_ALLOWED, false);

            // A missing key reads as version 0, so a fresh install starts with the legal text due
            // to resurface.
            sLastAcceptedTosVersion = sSharedPreferences.getInt(LAST_ACCEPTED_TOS, 0);
            sLanguage = sSharedPreferences.getString(LAST_LANGUAGE, null);
            sNumberOfDrawerOpen = sSharedPreferences.getInt(NUMBER_OF_DRAWER_OPEN, 0);
            sNumberOfMoreClicked = sSharedPreferences.getInt(NUMBER_OF_MORE_CLICKED, 0);
            sNumberOfCardsDismissed = sSharedPreferences.getInt(NUMBER_OF_CARDS_DISMISSED, 0);
            sNumberOfSearches = sSharedPreferences.getInt(NUMBER_OF_SEARCHES, 0);
            sNumberOfPersonalDataHintDismissed = sSharedPreferences.getInt(NUMBER_OF_PERSONAL_DATA_HINT_DISMISSED, 0);
            sLastDismissOfPersonalDataHint = sSharedPreferences.getLong(LAST_DISMISS_OF_PERSONAL_DATA_HINT, 0);
            sNumberOfAppStarts = sSharedPreferences.getInt(NUMBER_OF_APP_STARTS, 0);
            // A missing key yields DEFAULT_AGE, so isUserAgeSet is false on a fresh install.
            sUserAge = sSharedPreferences.getLong(USER_AGE, DEFAULT_AGE);
            sDeviceSet = sSharedPreferences.getString(DEVICE_SET, "");
            sNbrIssuedInactiveUserNotifications = sSharedPreferences.getInt(NBR_ISSUED_INACTIVE_USER_NOTIFICATIONS, 0);
            sWidgetHasLoadedData = sSharedPreferences.getBoolean(WIDGET_HAS_LOADED_DATA, false);
            sDefaultRootUrl = context.getResources().getString(R.string.entrance_root_url);
            sServerVersion = sSharedPreferences.getString(SERVER_VERSION_NAME, "");
            // Registered only after all fields are loaded, so a change event cannot see
            // half-initialized state.
            sSharedPreferences.registerOnSharedPreferenceChangeListener(sSharedPreferenceChangeListener);

            isInitialized = true;
        }
    }


    /**
     * Passes the cached value; it is called from the change listener after the cache has been
     * refreshed.
     */
    protected static void fireOnUsePersonalDataChanged() {
        for (PreferencesChangedListener listener : sSharedPreferencesChangedListeners) {
            listener.onUsePersonalDataChanged(sUsePersonalData);
        }
    }

    protected static void fireOnWifiOnlyChanged() {
        for (PreferencesChangedListener listener : sSharedPreferencesChangedListeners) {
            listener.onWifiOnlyChanged(sWifiOnly);
        }
    }

    public static synchronized void registerPreferencesChangedListener(PreferencesChangedListener listener) {
        sSharedPreferencesChangedListeners.add(listener);
    }

    public static synchronized void unregisterPreferencesChangedListener(PreferencesChangedListener listener) {
        sSharedPreferencesChangedListeners.remove(listener);
    }

    public static synchronized boolean isWifiOnly() {
        return sWifiOnly;
    }

    public static synchronized float getUserRandom() {
        return sUserRandom;
    }

    /**
     * Writes only when the value differs, avoiding a disk write and a change event for an
     * unchanged value.
     */
    public static synchronized void setUserRandom(float userRandom) {
        if (sUserRandom != userRandom) {
            sUserRandom = userRandom;
            getSharedPreferences().edit().putFloat(USER_RANDOM, userRandom).apply();
        }
    }

    /**
     * Returns false while the legal text still has to resurface, even if the stored setting is
     * true.
     */
    public static synchronized boolean usePersonalData() {
        return sUsePersonalData && !shouldResurfaceLegalText();
    }

    public static synchronized void setUsePersonalData(boolean usePersonalData) {
        if (sUsePersonalData != usePersonalData) {
            sUsePersonalData = usePersonalData;
            getSharedPreferences().edit().putBoolean(sPrefKeyPersonalData, usePersonalData).apply();
        }
    }

    /**
     * Sets the flag once; there is no way to clear it here, and repeated calls do nothing.
     */
    public static void setWidgetHasLoadedData() {
        if (!sWidgetHasLoadedData) {
            sWidgetHasLoadedData = true;
            getSharedPreferences().edit().putBoolean(WIDGET_HAS_LOADED_DATA, true).apply();
        }
    }

    public static boolean getWidgetHasLoadedData() {
        return sWidgetHasLoadedData;
    }

    /**
     * True only when all three hold: the stored data flag, permanent or temporary type approval,
     * and a current terms version. For example, with the flag true but the terms version still 0,
     * it returns false.
     */
    public static synchronized boolean hasAcceptedData() {
        return sHasAcceptedData && hasAcceptedChinaTypeApproval() && !shouldResurfaceLegalText();
    }

    public static synchronized void setHasAcceptedData(boolean accepted) {
        if (sHasAcceptedData != accepted) {
            sHasAcceptedData = accepted;
            getSharedPreferences().edit().putBoolean(HAS_ACCEPTED_DATA, accepted).apply();
            // Listeners are told only when the combined check passes, so accepting data before
            // type approval or before the terms are completed notifies nobody.
            if (hasAcceptedData()) {
                for (Listener listener : sPreferenceListeners) {
                    listener.onHasAcceptedData();
                }
            }
        }
    }

    public static synchronized boolean hasLoadedData() {
        return sHasLoadedData;
    }

    /**
     * Any change of the flag, in either direction, also resets the start count to zero.
     */
    public static synchronized void setHasLoadedData(boolean loaded) {
        if (sHasLoadedData != loaded) {
            sHasLoadedData = loaded;
            getSharedPreferences().edit().putBoolean(HAS_LOADED_DATA, loaded).apply();

            // Resetting makes every hint threshold count starts from this point, so hints cannot
            // appear on the first launches after loading.
            resetAppStarts();
        }
    }

    /**
     * The raw stored flag, without the type-approval and terms gates that hasAcceptedData applies.
     */
    public static synchronized boolean hasAcceptedGlobalData() {
        return sHasAcceptedData;
    }

    /**
     * A temporary acceptance counts as acceptance for the current process even when the stored
     * flag is false.
     */
    public static synchronized boolean hasAcceptedChinaTypeApproval() {
        return sHasAcceptedChinaTypeApproval || hasTemporarilyAcceptedChinaTypeApproval();
    }

    public static synchronized void setHasAcceptedChinaTypeApproval(boolean accepted) {
        if (sHasAcceptedChinaTypeApproval != accepted) {
            sHasAcceptedChinaTypeApproval = accepted;
            getSharedPreferences().edit().putBoolean(HAS_ACCEPTED_CTA, accepted).apply();
            // Turning approval on can complete consent when the data flag and terms are already in
            // place; in that case the Listener callbacks fire.
            if (hasAcceptedData()) {
                for (Listener listener : sPreferenceListeners) {
                    listener.onHasAcceptedData();
                }
            }
        }
    }

    public static synchronized boolean isAdsAllowed() {
        return sIsAdsAllowed;
    }

    public static synchronized void setIsAdsAllowed(boolean isAllowed) {
        if (sIsAdsAllowed != isAllowed) {
            sIsAdsAllowed = isAllowed;
            getSharedPreferences().edit().putBoolean(ADS_ALLOWED, isAllowed).apply();
        }
    }

    /**
     * Compares against the fixed version 1; setResurfaceLegalTextCompleted is the only place shown
     * that raises it.
     */
    public static synchronized boolean shouldResurfaceLegalText() {
        return sLastAcceptedTosVersion < 1;
    }

    /**
     * Writes unconditionally, even when version 1 is already stored.
     */
    public static synchronized void setResurfaceLegalTextCompleted() {
        sLastAcceptedTosVersion = 1;
        getSharedPreferences().edit().putInt(LAST_ACCEPTED_TOS, sLastAcceptedTosVersion).apply();
    }

    public static synchronized int getNbrIssuedInactiveUserNotifications() {
        return sNbrIssuedInactiveUserNotifications;
    }

    /**
     * Unlike most setters this one has no change check, so every call writes.
     */
    public static synchronized void setNbrIssuedInactiveUserNotifications(int nbrIssued) {
        sNbrIssuedInactiveUserNotifications = nbrIssued;
        getSharedPreferences().edit().putInt(NBR_ISSUED_INACTIVE_USER_NOTIFICATIONS, sNbrIssuedInactiveUserNotifications).apply();
    }

    public static synchronized String getLanguage() {
        return sLanguage;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing an already null language does not
     * write.
     */
    public static synchronized void setLanguage(String language) {
        if (!TextUtils.equals(language, sLanguage)) {
            sLanguage = language;
            getSharedPreferences().edit().putString(LAST_LANGUAGE, sLanguage).apply();
        }
    }

    /**
     * The getter is called twice; both calls hold the same lock because the method is
     * synchronized.
     */
    public static synchronized PromoFilter getChosenFilter() {
        return getTemporaryChosenFilter() != null ? getTemporaryChosenFilter() : PromoFilter.ALL;
    }

    /**
     * With MIN 2 and MAX 2 the hint first shows on the third recorded start and stops once the
     * drawer has been opened twice.
     */
    public static synchronized boolean showDrawerHint() {
        return (sNumberOfAppStarts > MIN_NBR_STARTS_DRAWER)
                && sNumberOfDrawerOpen < MAX_NBR_DRAWER_OPEN;
    }

    /**
     * The counter stops at the maximum: from 0 it goes to 1, then 2, and further calls do nothing.
     */
    public static synchronized void registerDrawerOpened() {
        if (sNumberOfDrawerOpen < MAX_NBR_DRAWER_OPEN) {
            // The pre-increment already updates the field; setDrawerHint assigns the same value
            // again and persists it.
            setDrawerHint(++sNumberOfDrawerOpen);
        }
    }

    private static void setDrawerHint(int nbrDrawerHint) {
        sNumberOfDrawerOpen = nbrDrawerHint;
        getSharedPreferences().edit().putInt(NUMBER_OF_DRAWER_OPEN, sNumberOfDrawerOpen).apply();
    }

    /**
     * Jumps straight to the maximum, so showDrawerHint returns false from now on regardless of the
     * start count.
     */
    public static synchronized void preventDrawerHint() {
        setDrawerHint(MAX_NBR_DRAWER_OPEN);
    }

    /**
     * Shows from the fifth start until "more" has been clicked twice.
     */
    public static boolean showMoreHint() {
        return (sNumberOfAppStarts > MIN_NBR_STARTS_MORE)
                && sNumberOfMoreClicked < MAX_NBR_MORE_CLICKED;
    }

    public static synchronized void registerMoreClicked() {
        if (sNumberOfMoreClicked < MAX_NBR_MORE_CLICKED) {
            setMoreHint(++sNumberOfMoreClicked);
        }
    }

    private static void setMoreHint(int nbrMoreHint) {
        sNumberOfMoreClicked = nbrMoreHint;
        getSharedPreferences().edit().putInt(NUMBER_OF_MORE_CLICKED, sNumberOfMoreClicked).apply();
    }

    public static synchronized void preventMoreHint() {
        setMoreHint(MAX_NBR_MORE_CLICKED);
    }

    /**
     * Shows from the seventh start; a single recorded dismissal stops it.
     */
    public static boolean showDismissHint() {
        return sNumberOfAppStarts > MIN_NBR_STARTS_DISMISS
                && sNumberOfCardsDismissed < MAX_NBR_DISMISS_CLICKED;
    }

    /**
     * At most one dismissal is recorded because the maximum is 1.
     */
    public static synchronized void registerDismissClicked() {
        if (sNumberOfCardsDismissed < MAX_NBR_DISMISS_CLICKED) {
            setDismissHint(++sNumberOfCardsDismissed);
        }
    }

    private static void setDismissHint(int nbrDismissHint) {
        sNumberOfCardsDismissed = nbrDismissHint;
        getSharedPreferences().edit().putInt(NUMBER_OF_CARDS_DISMISSED, sNumberOfCardsDismissed)
                .apply();
    }

    public static synchronized void preventDismissHint() {
        setDismissHint(MAX_NBR_DISMISS_CLICKED);
    }

    /**
     * Shows from the ninth start until one search has been recorded.
     */
    public static synchronized boolean showSearchHint() {
        return sNumberOfAppStarts > MIN_NBR_STARTS_SEARCH && sNumberOfSearches < MAX_NBR_SEARCH;
    }

    public static synchronized void registerSearch() {
        if (sNumberOfSearches < MAX_NBR_SEARCH) {
            setSearchHint(++sNumberOfSearches);
        }
    }

    private static void setSearchHint(int nbrSearchHint) {
        sNumberOfSearches = nbrSearchHint;
        getSharedPreferences().edit().putInt(NUMBER_OF_SEARCHES, sNumberOfSearches).apply();
    }

    public static synchronized void preventSearchHint() {
        setSearchHint(MAX_NBR_SEARCH);
    }

    /**
     * Requires personal data to be off by the usePersonalData check, more than five starts, fewer
     * than five dismissals and enough time since the last dismissal.
     */
    public static boolean showPersonalDataHint() {
        return !usePersonalData()
                && sNumberOfAppStarts > MIN_NBR_STARTS_PERSONAL_DATA
                && sNumberOfPersonalDataHintDismissed < MAX_NBR_PERSONAL_DATA_HINT_DISMISSED
                && checkTimeInterval();
    }

    /**
     * Each accepted dismissal also stamps the current time, which starts the wait checked by
     * checkTimeInterval. Calls after the fifth dismissal change nothing.
     */
    public static synchronized void registerPersonalDataDismissed() {
        if (sNumberOfPersonalDataHintDismissed < MAX_NBR_PERSONAL_DATA_HINT_DISMISSED) {
            setPersonalDataHintDismissed(++sNumberOfPersonalDataHintDismissed);
            sLastDismissOfPersonalDataHint = Calendar.getInstance().getTimeInMillis();
            getSharedPreferences().edit().putLong(LAST_DISMISS_OF_PERSONAL_DATA_HINT, sLastDismissOfPersonalDataHint).apply();
        }
    }

    /**
     * Before any dismissal the stored timestamp is 0 and is ignored. After one, the hint needs
     * more than 30 days, as counted by EntranceUtils.calculateDays, since the stored time.
     */
    private static boolean checkTimeInterval() {
        return sNumberOfPersonalDataHintDismissed == 0 || EntranceUtils.calculateDays(sLastDismissOfPersonalDataHint) > DAYS_BETWEEN_DISMISS;
    }

    private static void setPersonalDataHintDismissed(int nbrPersonalDataHintDismissed) {
        sNumberOfPersonalDataHintDismissed = nbrPersonalDataHintDismissed;
        getSharedPreferences().edit().putInt(NUMBER_OF_PERSONAL_DATA_HINT_DISMISSED, sNumberOfPersonalDataHintDismissed).apply();
    }

    /**
     * Sets the count to the maximum without touching the timestamp; that alone makes
     * showPersonalDataHint false.
     */
    public static synchronized void preventPersonalDataHint() {
        setPersonalDataHintDismissed(MAX_NBR_PERSONAL_DATA_HINT_DISMISSED);
    }

    public static synchronized int getNumberOfAppStarts() {
        return sNumberOfAppStarts;
    }

    /**
     * Called once per start; the count grows from 0 or from the last reset done by
     * setHasLoadedData.
     */
    public static synchronized void registerAppStart() {
        sNumberOfAppStarts++;
        getSharedPreferences().edit().putInt(NUMBER_OF_APP_STARTS, sNumberOfAppStarts).apply();
    }

    private static void resetAppStarts() {
        sNumberOfAppStarts = 0;
        getSharedPreferences().edit().putInt(NUMBER_OF_APP_STARTS, sNumberOfAppStarts).apply();
    }

    public static synchronized long getUserAgeInMillis() {
        return sUserAge;
    }

    /**
     * Stores whatever value is given, including DEFAULT_AGE, which makes the age count as unset
     * again.
     */
    public static synchronized void setUserAgeInMillis(long millis) {
        sUserAge = millis;
        getSharedPreferences().edit().putLong(USER_AGE, sUserAge).apply();
    }

    /**
     * Only the exact value -1 means unset; any other number, including 0, counts as set.
     */
    public static synchronized boolean isUserAgeSet() {
        return sUserAge != DEFAULT_AGE;
    }

    public static synchronized void resetUserAge() {
        setUserAgeInMillis(DEFAULT_AGE);
    }

    /**
     * No age set means explicit content is allowed.
     */
    public static synchronized boolean showExplicitContent() {
        if(!isUserAgeSet()) {
            return true;
        } else if(EntranceUtils.calculateYears(getUserAgeInMillis()) >= EXPLICIT_CONTENT_AGE_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * Sets every hint counter to zero, and so clears the personal-data dismissal count as well.
     * The app-start count and the last-dismissal timestamp are left as they are.
     */
    public static synchronized void resetHints() {
        setDrawerHint(0);
        setMoreHint(0);
        setDismissHint(0);
        setSearchHint(0);
        setPersonalDataHintDismissed(0);
    }

    /**
     * Logs values through the public getters, so HAS_ACCEPTED_DATA and PERSONAL_DATA show the
     * combined checks rather than the raw stored flags.
     */
    public static synchronized void printPreferences() {
        Logx.Short.i("Preferences:");
        Logx.Short.i("  " + USER_RANDOM + " = " + getUserRandom());
        Logx.Short.i("  HAS_ACCEPTED_DATA = " + hasAcceptedData());
        Logx.Short.i("  HAS_LOADED_DATA = " + hasLoadedData());
        Logx.Short.i("  HAS_ACCEPTED_CTA = " + hasAcceptedChinaTypeApproval());
        Logx.Short.i("  " + ADS_ALLOWED + " = " + isAdsAllowed());
        Logx.Short.i("  " + LAST_LANGUAGE + " = " + getLanguage());
        Logx.Short.i("  " + NUMBER_OF_APP_STARTS + " = " + sNumberOfAppStarts);
        Logx.Short.i("");
        Logx.Short.i("Settings:");
        Logx.Short.i("  WIFI_ONLY = " + isWifiOnly());
        Logx.Short.i("  PERSONAL_DATA = " + EntrancePreferences.usePersonalData());
        Logx.Short.i("  EXPLICIT_CONTENT = " + EntrancePreferences.showExplicitContent());
        // Logs the age in years from calculateYears, applied to the stored value even when it is
        // DEFAULT_AGE.
        Logx.Short.i("  " + USER_AGE + " = " + EntranceUtils.calculateYears(getUserAgeInMillis()));
        Logx.Short.i("");
        Logx.Short.i("Number of...");
        Logx.Short.i("  " + NUMBER_OF_DRAWER_OPEN + " = " + sNumberOfDrawerOpen);
        Logx.Short.i("  " + NUMBER_OF_MORE_CLICKED + " = " + sNumberOfMoreClicked);
        Logx.Short.i("  " + NUMBER_OF_CARDS_DISMISSED + " = " + sNumberOfCardsDismissed);
        Logx.Short.i("  " + NUMBER_OF_SEARCHES + " = " + sNumberOfSearches);
        Logx.Short.i("  " + NUMBER_OF_PERSONAL_DATA_HINT_DISMISSED + " = " + sNumberOfPersonalDataHintDismissed);
        Logx.Short.i("  " + LAST_DISMISS_OF_PERSONAL_DATA_HINT + " = " + sLastDismissOfPersonalDataHint);
    }

    public static synchronized String getDeviceSet() {
        return sDeviceSet;
    }

    /**
     * Persists without a change check, so every call writes.
     */
    public static synchronized void setDeviceSet(String deviceSet) {
        sDeviceSet = deviceSet;
        getSharedPreferences().edit().putString(DEVICE_SET, deviceSet).apply();
    }

    /**
     * Only in memory, and it feeds hasAcceptedChinaTypeApproval. Changing it notifies no Listener.
     */
    public static synchronized void setHasTemporarilyAcceptedChinaTypeApproval(boolean accepted) {
        sHasTemporarilyAcceptedChinaTypeApproval = accepted;
    }

    public static synchronized boolean hasTemporarilyAcceptedChinaTypeApproval() {
        return sHasTemporarilyAcceptedChinaTypeApproval;
    }

    public static synchronized void setTemporaryChosenFilter(PromoFilter promoFilter) {
        sTemporaryChosenFilter = promoFilter;
    }

    public static synchronized PromoFilter getTemporaryChosenFilter() {
        return sTemporaryChosenFilter;
    }

    /**
     * Clears both in-memory choices: temporary type approval and the chosen filter. After this,
     * getChosenFilter returns PromoFilter.ALL.
     */
    public static synchronized void clearTemporaryState() {
        sHasTemporarilyAcceptedChinaTypeApproval = false;
        sTemporaryChosenFilter = null;
    }

    /**
     * Duplicates are allowed, so adding the same listener twice makes it notified twice.
     */
    public static void addPreferenceListener(Listener listener) {
        sPreferenceListeners.add(listener);
    }

    public static void removePreferenceListener(Listener listener) {
        sPreferenceListeners.remove(listener);
    }

    public static void clearPreferenceListeners() {
        sPreferenceListeners.clear();
    }

    /**
     * Without a stored server version this returns the default URL from resources as it is.
     * Otherwise it keeps the default's scheme and path and swaps the authority for the version
     * name plus a fixed suffix.
     */
    public static String getRootUrl() {
        String rootUrl;
        // Null and empty string both mean no server version.
        if (sServerVersion == null || sServerVersion.length() == 0) {
            rootUrl = sDefaultRootUrl;
        } else {
            String serverVersion = sServerVersion + "-dot-app-server.example";
            URI uri;
            try {
                // If the default URL cannot be parsed, the default string is returned unchanged.
                uri = new URI(sDefaultRootUrl);
            } catch (URISyntaxException e) {
                return sDefaultRootUrl;
            }

            // Only the scheme, the new authority and the path are copied. A port, user info, query
            // or fragment in the default URL are left out of the result.
            Uri.Builder ub = new Uri.Builder();
            ub.scheme(uri.getScheme());
            ub.authority(serverVersion);
            ub.path(uri.getPath());
            rootUrl = ub.build().toString();
        }
        return rootUrl;
    }

    /**
     * Storing an empty string or null makes getRootUrl return the default URL again.
     */
    public static void setServerVersion(String versionName) {
        sServerVersion = versionName;
        getSharedPreferences().edit().putString(SERVER_VERSION_NAME, versionName).apply();
    }

    public static String getServerVersion() {
        return sServerVersion;
    }
}
