package com.velnenor.entrance.landingpage.cards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Responsible for storing if a web view should be visible or not.
 */
public class WebViewVisibility {
    private final WebViewAppCache mWebViewAppCache;
    private final String PREF_NAME = "webview.visibility";
    private final String PREF_KEY = "webview.visibility";
    private final Context mContext;

    /**
     * Constructs a web view visibility object.
     *
     * @param context Activity context.
     */
    public WebViewVisibility(Context context) {
        mContext = context;
        mWebViewAppCache = new WebViewAppCache(mContext);
    }

    /**
     * Check if the web view should be loaded, i.e. it has not been hidden.
     *
     * @param url URL for the web view card.
     *
     * @return True if the web view has not been hidden, otherwise false.
     */
    public boolean shouldBeLoaded(String url) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        Set<String> hiddenWebviewUrls = sharedPref.getStringSet(PREF_KEY, new HashSet<String>());

        return !hiddenWebviewUrls.contains(url);
    }

    /**
     * Check if the web view should be loaded and has its app cache loaded.
     *
     * @param url URL for the web view card.
     *
     * @return True if the web view should be loaded and is cached, otherwise false.
     */
    public boolean shouldBeVisible(String url) {
        return shouldBeLoaded(url) && mWebViewAppCache.urlIsCached(url);
    }

    /**
     * Set the web view as hidden, so that it will never be allowed to be shown again.
     *
     * @param url URL for the web view card.
     */
    public void setUrlAsHidden(String url) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // Copy, the set returned by SharedPreferences must not be modified
        Set<String> hiddenWebviewUrls = new HashSet<String>(
                sharedPref.getStringSet(PREF_KEY, new HashSet<String>()));
        if (!hiddenWebviewUrls.contains(url)) {
            hiddenWebviewUrls.add(url);
            sharedPref.edit().putStringSet(PREF_KEY, hiddenWebviewUrls).commit();
        }
    }
}
