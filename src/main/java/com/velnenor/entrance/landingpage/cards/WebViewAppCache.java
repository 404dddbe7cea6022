package com.velnenor.entrance.landingpage.cards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Responsible for storing web view urls that have had their application cache loaded.
 */
public class WebViewAppCache {
    private static final String PREF_NAME = "webview.appcache";
    private static final String PREF_KEY = "webview.appcache";

    private final Context mContext;

    /**
     * Constructs a web view app cache object for the given context.
     *
     * @param context Activity context.
     */
    public WebViewAppCache(Context context) {
        mContext = context;
    }

    /**
     * Checks if the given url has been marked as loaded.
     *
     * @param url URL for the web view card.
     * @return True if has been marked loaded, else false.
     */
    public boolean urlIsCached(String url) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Set<String> cachedUrls = sharedPref.getStringSet(PREF_KEY, new HashSet<String>());
        return cachedUrls.contains(url);
    }

    /**
     * Marks the given url as loaded.
     *
     * @param url URL for the web view card.
     */
    public void setUrlAsCached(String url) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Copy, the set returned by SharedPreferences must not be modified
        Set<String> cachedUrls = new HashSet<String>(
                sharedPref.getStringSet(PREF_KEY, new HashSet<String>()));
        if (!cachedUrls.contains(url)) {
            cachedUrls.add(url);
            sharedPref.edit().putStringSet(PREF_KEY, cachedUrls).commit();
        }
    }

    /**
     * Marks the given url as unloaded.
     *
     * @param url URL for the web view card.
     */
    public void setUrlAsUncached(String url) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Copy, the set returned by SharedPreferences must not be modified
        Set<String> cachedUrls = new HashSet<String>(
                sharedPref.getStringSet(PREF_KEY, new HashSet<String>()));
        if (cachedUrls.contains(url)) {
            cachedUrls.remove(url);
            sharedPref.edit().putStringSet(PREF_KEY, cachedUrls).commit();
        }
    }
}
