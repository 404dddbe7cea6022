/*
 * Owns the ad units an activity uses, keyed by ad unit id. Constructing it checks whether ads are
 * allowed. initAdsConfigData then creates one AdUnit per distinct ad-card unit id, and loadAds
 * initiates and loads every unit once. Callers fetch ads by unit id and turn them into
 * AdvertisementItems; each ad View is held by at most one item until clearAdvertisementItem
 * releases it. The order constructor, initAdsConfigData, loadAds is required, because each step is
 * gated on a flag the previous one sets.
 */
package com.velnenor.entrance.ads;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velnenor.entrance.data.AdvertisementItem;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.data.ImageReference;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoPubHelper {

    private static final boolean DEBUG = false;
    private static final String TAG = "#ADS# ";

    /**
     * Per-unit cap on ads loaded, and the initial capacity of the used-view list.
     */
    public static final int MAX_NUM_ADS = 10;

    private final Activity mActivityContext;
    private boolean mIsAdsActivated = false;

    private HashMap<String, AdUnit> mAdUnits;

    /**
     * One-shot flags: card configuration is read once, and loading is started once per helper.
     */
    private boolean mAdsConfigInitiated;
    private boolean mAdsLoaded;
    /**
     * Views currently attached to an AdvertisementItem.
     */
    private ArrayList<View> mUsedAdViews;

    public MoPubHelper(Activity activityContext) {
        super();
        mUsedAdViews = new ArrayList<View>(MAX_NUM_ADS);
        mAdUnits = new HashMap<String, AdUnit>();
        mActivityContext = activityContext;
        checkAndSetAllowed();
    }

    public void loadAds() {
        // Units are initiated here rather than when created, so every card has already raised its
        // unit's size before the ad cap is computed.
        if (mIsAdsActivated && mAdsConfigInitiated && !mAdsLoaded && mAdUnits.size() > 0) {
            for (AdUnit ad :mAdUnits.values()) {
                ad.initiate();
                ad.loadAds();
            }
            mAdsLoaded = true;
        }
    }

    public void destroy() {
        GaTrackingUtil.logAdEvents();
        for (AdUnit ad :mAdUnits.values()) {
            ad.destroy();
        }
    }

    public boolean checkAndSetAllowed() {
        boolean usePersonalData = EntrancePreferences.usePersonalData();
        boolean hasGoogleAccount = checkGoogleAccount(mActivityContext);
        boolean isOnline = EntranceUtils.isOnline(mActivityContext);
        boolean adsAllowed = EntrancePreferences.isAdsAllowed();
        boolean wifiOnly = EntrancePreferences.isWifiOnly();

        // Reset first, so a repeated check can also switch ads off.
        mIsAdsActivated = false;

        // All four conditions must hold; wifi-only mode additionally requires a wifi connection.
        if (usePersonalData && hasGoogleAccount && isOnline && adsAllowed) {
            mIsAdsActivated = true;
            if (wifiOnly) {
                if (!EntranceUtils.isWifiConnected(mActivityContext)) {
                    mIsAdsActivated = false;
                }
            }
        }

        // The Facebook account check is only logged and does not affect the result.
        boolean hasFacebookAccount = checkFacebookAccount(mActivityContext);
        GaTrackingUtil.logAdsActivated(mIsAdsActivated, usePersonalData, hasGoogleAccount,
                isOnline, adsAllowed, wifiOnly, hasFacebookAccount);
        return mIsAdsActivated;
    }

    private static boolean checkFacebookAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.facebook.auth.login");
        return accounts != null && accounts.length > 0;
    }

    private static boolean checkGoogleAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);

        Account[] gAccounts = accountManager.getAccountsByType("com.google");
        return gAccounts != null && gAccounts.length > 0;
    }

    public boolean isAdsActivated() {
        return mIsAdsActivated;
    }

    /**
     * Returns the next ad or null. If no ad is available - the supplied listener will be notified
     * when it can fetch an ad.
     *
     * @param adsLoadedListener A listener that will be notified when an ad is loaded.
     *
     * @return The next available ad.
     */
    public AdItem getNextAd(AdsLoadedListener adsLoadedListener, String adUnitId) {
        AdUnit adUnit = mAdUnits.get(adUnitId);
        AdItem ad;
        // An unknown unit id gives null rather than the placeholder. Callers therefore see three
        // outcomes: null, AdItem.ADITEM_LOADING, or a real ad.
        if (adUnit == null) {
            ad = null;
        } else {
            ad = adUnit.getNextAd(adsLoadedListener);
        }
        return ad;
    }

    public void initAdsConfigData(EntranceSdk entranceSdk) {
        if (mIsAdsActivated && !mAdsConfigInitiated) {

            // we handle multiple adunits, loop over active cards of type Ads
            List<EntranceCard> cards = entranceSdk.getCards();
            for (EntranceCard card : cards) {
                // Example: three ad cards, two with unit "A" and one with "B", give unit A size 2
                // and unit B size 1. Ad cards with an empty unit id are skipped.
                if ("ad".equals(card.type)) {
                    if (!TextUtils.isEmpty(card.adUnit)) {
                        AdUnit au = mAdUnits.get(card.adUnit);
                        if (au == null) {
                            mAdUnits.put(card.adUnit,
                                    new AdUnit(mActivityContext, card.adUnit, 1));
                        } else {
                            au.setSize(au.getSize() + 1);
                        }
                    }
                }
            }

            mAdsConfigInitiated = true;
        }
    }

    public AdvertisementItem getAdvertisementItem(AdItem item) {

        AdvertisementItem adsItem = null;

        View adView = item.getAdView();
        // Returns null for a view already in use, or for the loading placeholder, whose view is
        // null.
        if (adView != null && !mUsedAdViews.contains(adView)) {
            Action action = null;
            adsItem = AdvertisementItem.create(
                    item.getName(),
                    item.getReason(),
                    item.getCallActionString(),
                    new ImageReference(item.getMainImageUrl(), ImageSize.MEDIUM),
                    new ImageReference(item.getIconImageUrl(), ImageSize.SMALL),
                    item.getStarRating() == null ? 0.f : item.getStarRating().floatValue(),
                    action,
                    adView);
            // Marks the view as used, so a repeated round-robin ad with the same view yields null
            // until the view is cleared.
            mUsedAdViews.add(adView);
        }

        return adsItem;
    }

    public void clearAdvertisementItem(AdvertisementItem adItem) {
        // Frees the view so getAdvertisementItem can wrap it again.
        if (adItem != null && adItem.getAdsView() != null) {
            mUsedAdViews.remove(adItem.getAdsView());
        }
    }
}
