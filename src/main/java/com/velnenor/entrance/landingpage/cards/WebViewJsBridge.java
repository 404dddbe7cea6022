package com.velnenor.entrance.landingpage.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.velnenor.entrance.data.ItemLauncher;

public class WebViewJsBridge {
    private Context mContext;
    private WebViewAppCache mWebViewAppCache;
    private WebViewVisibility mWebViewVisibility;
    private String mWebviewUrl;
    private volatile String mCurrentUrl;

    /**
     * Constructs a javascript interface object with necesarry information.
     *
     * @param context Activity context the webview is running in.
     * @param webviewUrl Url of the web page loading this javascript interface.
     */
    public WebViewJsBridge(Context context, String webviewUrl) {
        mContext = context;
        mWebViewAppCache = new WebViewAppCache(context);
        mWebViewVisibility = new WebViewVisibility(context);
        mWebviewUrl = webviewUrl;
    }

    /**
     * Registers the url of the page currently shown in the web view.
     *
     * @param url Url of the current page.
     */
    void setCurrentUrl(String url) {
        mCurrentUrl = url;
    }

    private boolean isCurrentPageFromWebviewOrigin() {
        String current = mCurrentUrl;
        if (current == null || mWebviewUrl == null) {
            return false;
        }
        Uri expected = Uri.parse(mWebviewUrl);
        Uri actual = Uri.parse(current);
        return expected.getScheme() != null
                && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && TextUtils.equals(expected.getHost(), actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    /**
     * Launches an activity with an intent that will view the URI if the other side has an intent
     * filter for it.
     *
     * @param uri URI to view.
     * @return True if ItemLauncher was able to launch an activity that can view the given URI,
     *         otherwise false.
     */
    @JavascriptInterface
    public boolean launchViewIntent(String uri) {
        if (!isCurrentPageFromWebviewOrigin()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return ItemLauncher.launchActivity(mContext, intent);
    }

    /**
     * Get Android ID to uniquely identify the device.
     *
     * @return Device ID.
     */
    @JavascriptInterface
    public String getAndroidId() {
        if (!isCurrentPageFromWebviewOrigin()) {
            return null;
        }
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Registers whether the appcache for this url was loaded.
     *
     * @param hasLoaded True if appcache was loaded.
     */
    @JavascriptInterface
    public void setAppCacheLoaded(final boolean hasLoaded) {
        if (!isCurrentPageFromWebviewOrigin()) {
            return;
        }
        Log.d(WebViewCard.TAG, "App cache loaded: " + hasLoaded + ", url: " + mWebviewUrl);
        if (hasLoaded) {
            mWebViewAppCache.setUrlAsCached(mWebviewUrl);
        } else {
            mWebViewAppCache.setUrlAsUncached(mWebviewUrl);
        }
    }

    /**
     * Mark the app as hidden, so that it won't be shown again and doesn't keep loading each time.
     */
    @JavascriptInterface
    public void hideApp() {
        if (!isCurrentPageFromWebviewOrigin()) {
            return;
        }
        Log.d(WebViewCard.TAG, "Setting url as hidden, url: " + mWebviewUrl);
        mWebViewVisibility.setUrlAsHidden(mWebviewUrl);
    }
}
