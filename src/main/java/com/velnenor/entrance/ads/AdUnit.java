/*
 * Manages one MoPub ad unit. initiate sets up a stream ad placer with fixed slots, and loadAds
 * asks it to fill them. Each onAdLoaded callback checks the ad, drops duplicates and stores the
 * response with its view. getNextAd hands stored ads out round-robin, or returns the loading
 * placeholder and queues the caller's listener. The next accepted ad goes to the oldest queued
 * listener; otherwise a main-looper watchdog calls onAdLoadTimedOut after ten seconds. initiate
 * must run before loadAds, and destroy releases the placer and cancels pending watchdogs.
 */
package com.velnenor.entrance.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.ViewBinder;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.flix.debug.Logx;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class AdUnit {

    private static final boolean DEBUG = false;
    private static final String TAG = "#ADS# ";

    /**
     * How long a queued listener waits for an ad before its watchdog reports a timeout.
     */
    private static final long AD_LOAD_LISTENER_TIMEOUT_MILLIS = 10000;

    private final Context mContext;
    private final String mId;

    /**
     * Number of ad cards sharing this unit id; MoPubHelper raises it once per extra card, before
     * initiate reads it.
     */
    private int mSize; // num ads
    /**
     * Cap on ads requested from the placer; it is computed in initiate.
     */
    private int mMaxAds;
    /**
     * Counts every onAdLoaded callback, including null or rejected ads, so isMoreAdsLoading turns
     * false once mMaxAds callbacks have arrived.
     */
    private int mNumAdsLoaded = 0;

    private MoPubStreamAdPlacer mMoPubStreamAdPlacer;
    /**
     * Round-robin cursor into mStoredAds.
     */
    private int mNextAdIndex;

    /**
     * Accepted responses paired with their rendered views, in the order they arrived.
     */
    private ArrayList<Pair<NativeResponse, View>> mStoredAds = new ArrayList<>();
    private ArrayList<AdsLoadedListener> mAdsLoadedListeners = new ArrayList<>(10);

    private Handler mWatchDogHandler;
    /**
     * Maps each queued listener to its pending watchdog, so the timeout can be cancelled when the
     * listener is served.
     */
    private HashMap<AdsLoadedListener, ListenerWatchDog> mListenerWatchDogs;

    public AdUnit(Activity context, String id, int size) {
        super();
        mWatchDogHandler = new Handler(Looper.getMainLooper());
        mListenerWatchDogs = new HashMap<AdsLoadedListener, ListenerWatchDog>();

        mContext = context;
        mSize = size;
        mId = id;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public String getId() {
        return mId;
    }

    public void initiate() {
        MoPubNativeAdPositioning.MoPubClientPositioning mopubPositioning =
                MoPubNativeAdPositioning.clientPositioning();

        // Worked examples: size 1 gives (int)(1.5*2) = 3, size 3 gives 6, and size 9 gives 15,
        // which the next line caps to MAX_NUM_ADS (10).
        mMaxAds = (int) (1.5f * (mSize+1));

        mMaxAds = Math.min(mMaxAds, MoPubHelper.MAX_NUM_ADS); // do not load more than limit..
        mStoredAds.ensureCapacity(mMaxAds);

        // Fixed ad positions 0 to mMaxAds-1, one for each ad wanted.
        for (int i = 0; i < mMaxAds; i++) {
            mopubPositioning.addFixedPosition(i);
        }

        mMoPubStreamAdPlacer = new MoPubStreamAdPlacer(mContext, mopubPositioning);
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ads_main_view_item)
                .build();
        mMoPubStreamAdPlacer.registerAdRenderer(new MoPubNativeAdRenderer(viewBinder));

        // Placer callbacks go to MoPubAdListener, which fills mStoredAds and serves queued
        // listeners.
        MoPubNativeAdLoadedListener adLoadedListener = new MoPubAdListener(mMoPubStreamAdPlacer);
        mMoPubStreamAdPlacer.setAdLoadedListener(adLoadedListener);
    }

    public void loadAds() {
        // Resets the cursor and the stored ads so a reload starts from an empty list.
        mNextAdIndex = 0;
        mStoredAds.clear();
        mMoPubStreamAdPlacer.setItemCount(mMaxAds * 2);
        mMoPubStreamAdPlacer.loadAds(mId);
    }

    /**
     * returns number of ads in AdUnit.
     *
     * @return number of ads in AdUnit
     */
    public int getAdCount() {
        return mStoredAds.size();
    }

    /**
     * Returns the next ad is available. If not, the supplied listener will be notified when a new
     * ad is loaded, which will later on be possible to get.
     *
     * @return The next available ad.
     */
    public AdItem getNextAd(AdsLoadedListener adListener) {
        AdItem ad;
        // && binds tighter than ||. The placeholder is returned when nothing is stored, or when
        // every stored ad has been shown and more callbacks are still expected. If all ads have
        // been shown and loading is finished, the code falls through and getNextAd() starts again
        // at index 0.
        if (mStoredAds.isEmpty() || isAllAdsShown() && isMoreAdsLoading()) {
            if (adListener != null) {
                addAdsLoadedListener(adListener);
            }
            ad = AdItem.ADITEM_LOADING;

        } else {
            ad = getNextAd();
        }
        return ad;
    }

    private AdItem getNextAd() {
        // Example: with 2 ads stored and the cursor at 2, the cursor goes back to 0, so ads
        // repeat.
        if (isAllAdsShown()) {
            // new round of ads, start at 0
            mNextAdIndex = 0;
        }

        Pair<NativeResponse, View> data = mStoredAds.get(mNextAdIndex++);
        AdItem item = null;
        if (data.first != null) {
            // Each call builds a new AdItem, so a repeated ad yields distinct items that share one
            // view.
            item = new AdItem(data.first, data.second);
        }
        return item;
    }

    private boolean isMoreAdsLoading() {
        // not a thread safe function, but will not matter!
        // we will request more ads then actually fetched in some cases.
        return mMaxAds > mNumAdsLoaded;
    }

    private boolean isAllAdsShown() {
        return mNextAdIndex >= mStoredAds.size();
    }

    private void addAdsLoadedListener(AdsLoadedListener adsLoadedListener) {
        // The watchdog is keyed by listener. Adding the same listener again replaces the map
        // entry and cancels the earlier runnable, while the list holds it twice.
        ListenerWatchDog watchDog = new ListenerWatchDog(adsLoadedListener);
        mWatchDogHandler.removeCallbacks(mListenerWatchDogs.put(adsLoadedListener, watchDog));
        // The ten-second timeout counts from this call.
        mWatchDogHandler.postDelayed(watchDog, AD_LOAD_LISTENER_TIMEOUT_MILLIS);
        mAdsLoadedListeners.add(adsLoadedListener);
    }

    private boolean isAdDataOk(NativeResponse nativeAd) {
        // all nativeAd usage requires certain fields, check them here
        return nativeAd.getTitle() != null && nativeAd.getMainImageUrl() != null;
    }

    public void destroy() {
        GaTrackingUtil.logAdEvents();
        if (mMoPubStreamAdPlacer != null) {
            mMoPubStreamAdPlacer.destroy();
        }

        // Cancels pending watchdogs so no timeout callback reaches a listener after destroy.
        for (ListenerWatchDog watchDog : mListenerWatchDogs.values()) {
            mWatchDogHandler.removeCallbacks(watchDog);
        }
        mListenerWatchDogs.clear();
        mAdsLoadedListeners.clear();
    }

    /**
     * Links placer callbacks to this unit's stored ads and its listener queue.
     */
    private class MoPubAdListener implements MoPubNativeAdLoadedListener {
        private final MoPubStreamAdPlacer mStreamAdPlacer;

        public MoPubAdListener(MoPubStreamAdPlacer adPlacer) {
            mStreamAdPlacer = adPlacer;
        }

        @Override
        public void onAdRemoved(int position) {
            Logx.d(TAG + "Removed pos: " + position);

            // I assume old removed first
            if (mStoredAds.size() > 0) {
                // Removes the oldest stored entry, whatever position was reported.
                mStoredAds.remove(0);
            }
        }

        @Override
        public void onAdLoaded(final int position) {
            // Counted before any checks, so null and rejected ads also use up the mMaxAds budget.
            mNumAdsLoaded++;

            Object adData = mStreamAdPlacer.getAdData(position);
            if (adData == null) {
                Logx.d(TAG + "Add NULL ad at pos: " + position);
            } else {
                // the ad data does not expose the NativeResponse, fetch it by reflection
                NativeResponse nativeAd = getNativeResponse(adData);
                if (nativeAd != null && isAdDataOk(nativeAd) && !isAdDuplicate(nativeAd)) {
                    UsageLogging.logAdLoaded(nativeAd);

                    // Renders the ad through the registered renderer with the ads_main_view_item
                    // layout, passing no view to reuse and no parent.
                    View view = mStreamAdPlacer.getAdView(position, null, null);

                    mStoredAds.add(new Pair<>(nativeAd, view));

                    if (!mAdsLoadedListeners.isEmpty()) {
                        // First in, first out: the oldest listener is served and its watchdog
                        // cancelled. It receives getNextAd(), the ad at the cursor, which is not
                        // necessarily the one just stored.
                        AdsLoadedListener adListener = mAdsLoadedListeners.remove(0);
                        mWatchDogHandler.removeCallbacks(mListenerWatchDogs.remove(adListener));
                        adListener.onAdLoaded(getNextAd());
                    }
                } else {
                    if (nativeAd != null) {
                        // Rejected responses are destroyed rather than kept.
                        nativeAd.destroy();
                    }
                }
            }
        }

        private boolean isAdDuplicate(NativeResponse nativeAd) {
            String title = nativeAd.getTitle().trim();
            // Titles longer than 10 characters are matched by their last 80%. For example, a
            // 20-character trimmed title gives PART_SIZE 16, and any stored title ending with
            // those 16 characters counts as a duplicate. Shorter titles must match as a whole
            // suffix.
            int PART_SIZE = (int) (0.8 * title.length());
            final String PART_ONE = title.length() <= 10 ? title : title
                    .substring(title.length() - PART_SIZE);

            for (Pair<NativeResponse, View> nativeData : mStoredAds) {
                if (nativeData.first == null) continue;
                NativeResponse ad = nativeData.first;
                if (ad.getTitle().trim().endsWith(PART_ONE)) {
                    return true;
                }
            }
            return false;
        }

        private NativeResponse getNativeResponse(Object adData) {
            Method getAdMethod = null;
            NativeResponse item = null;
            if (adData != null) {
                try {
                    // getDeclaredMethod finds only methods declared on the runtime class itself,
                    // and setAccessible allows calling a non-public one. Any reflection failure is
                    // printed and returns null, which onAdLoaded treats as unusable.
                    getAdMethod = adData.getClass().getDeclaredMethod("getAd");
                    getAdMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                if (getAdMethod != null) {
                    try {
                        item = (NativeResponse) getAdMethod.invoke(adData);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            return item;
        }
    }

    /**
     * Holds its listener weakly, so a pending timeout does not keep the listener alive; if the
     * listener is collected first, run does nothing.
     */
    private class ListenerWatchDog implements Runnable {

        WeakReference<AdsLoadedListener> mListener;

        public ListenerWatchDog(AdsLoadedListener listener) {
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            AdsLoadedListener callbackListener = mListener.get();
            if (callbackListener != null) {
                // List.remove(Object) drops only the first occurrence of a listener queued twice;
                // the map entry goes too, before the listener is notified.
                mAdsLoadedListeners.remove(callbackListener);
                mListenerWatchDogs.remove(callbackListener);
                callbackListener.onAdLoadTimedOut();
            }
        }
    }
}
