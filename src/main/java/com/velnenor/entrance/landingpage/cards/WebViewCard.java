/*
 * Shows a web page inside a list card. Whether the card shows depends on two shared preference
 * sets read through WebViewVisibility: the URL must not be marked hidden and must be marked as
 * having its app cache loaded. The first onLayout posts a scene task that builds the web view, and
 * each layout sizes it to full width by CARD_HEIGHT, or to zero when not visible. A JavaScript
 * bridge is told the current page URL by the web view client, and a wrapper decides at the first
 * move of each drag whether the drag goes to the web view or to the surrounding scroll.
 */
package com.velnenor.entrance.landingpage.cards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;

/**
 * The WebView Card displays a HTML website in a WebView.
 */
public class WebViewCard extends CardListCard {
    public static final String TAG = "webview";

    /**
     * Height given to the web view and to the card while the card is visible.
     */
    protected static final float CARD_HEIGHT = EntranceUiUtils.dpi(800f);

    private WebViewVisibility mWebViewVisibility;
    private String mUrlToLoad;

    private ViewWrapper mWebViewWrapper;

    /**
     * Create a new instance.
     *
     * @param scene The scene this component is added to.
     * @param title Title of card.
     * @param urlToLoad The url that should be loaded and shown in the card.
     * @param layoutChangeListener The layout change listener for the parent.
     */
    public WebViewCard(Scene scene, String title, String urlToLoad,
            LayoutChangeListener layoutChangeListener) {
        super(scene, layoutChangeListener);
        // Reads preferences on each call, so hidden or cached flags written by the bridge apply at
        // the next layout.
        mWebViewVisibility = new WebViewVisibility(scene.getContext());
        mUrlToLoad = urlToLoad;

        prepareForDrawing();
    }

    /**
     * Returns whether the card web view should be loaded.
     *
     * @return boolean.
     */
    public boolean shouldBeLoaded() {
        return mWebViewVisibility.shouldBeLoaded(mUrlToLoad);
    }

    /**
     * Returns whether the card should be visible.
     *
     * @return boolean.
     */
    public boolean shouldBeVisible() {
        return mWebViewVisibility.shouldBeVisible(mUrlToLoad);
    }

    /**
     * Builds and configures the web view, starts loading mUrlToLoad and adds the wrapper to the
     * card content; onLayout calls it from a posted task only while mWebViewWrapper is null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createWebView() {
        Scene scene = getScene();
        WebView webView = new WebView(scene.getActivity());
        // The same bridge serves the client, which feeds it each starting page URL, and the page
        // scripts, whose calls are checked against the scheme, host and port of mUrlToLoad.
        WebViewJsBridge jsBridge = new WebViewJsBridge(mScene.getContext(), mUrlToLoad);
        webView.setWebViewClient(new LinkWebViewClient(jsBridge));

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(mScene.getContext().getCacheDir().getPath());
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // An alpha of 1 out of 255 makes the background almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // Page scripts reach the bridge methods under this name.
        webView.addJavascriptInterface(jsBridge, "entranceBridge");

        Log.d(TAG, "Loading url: " + mUrlToLoad);
        webView.loadUrl(mUrlToLoad);

        mWebViewWrapper = new ScrollableViewWrapper(scene, webView);
        mWebViewWrapper.setAutoUpdateViewBounds(true);
        mWebViewWrapper.setPivotPoint(0.5f, 0f);
        getContent().addChild(mWebViewWrapper);
    }

    private static final class ScrollableViewWrapper extends ViewWrapper {

        /**
         * Set by the first ACTION_MOVE and cleared on ACTION_UP, so the direction is chosen once
         * per gesture.
         */
        private boolean mScrolling;

        public ScrollableViewWrapper(Scene scene, View view) {
            super(scene, view);
        }

        @Override
        public boolean onTouch(final int event, boolean uiClaimed, float x, float y,
                MotionEvent ev) {
            boolean handled = false;
            if (event == MotionEvent.ACTION_UP) {
                mScrolling = false;
            } else if (!mScrolling && event == MotionEvent.ACTION_MOVE) {
                mScrolling = true;
                // For example dx 30, dy 10 is horizontal and the web view keeps the touch; dx 5,
                // dy 20 is vertical.
                float dx = getTouchDistanceX();
                float dy = getTouchDistanceY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Horizontal drag, stop the surrounding ScrollView
                    ScrollView.abortScrolling(ev);
                } else {
                    // Vertical drag, stop passing this touch to the web view
                    getScene().cancelTouch(this);
                    // Returns false without passing the move to the web view.
                    return handled;
                }
            }
            handled = super.onTouch(event, uiClaimed, x, y, ev);
            return handled;
        }
    }

    /**
     * Sizes the wrapped web view.
     */
    public void layoutWebView(float width, float height) {
        // Requires createWebView to have run first, as a null wrapper throws a
        // NullPointerException.
        mWebViewWrapper.setSize(width, height);
    }

    @Override
    protected void onLayout(final float width, float height) {
        super.onLayout(width, height);

        boolean shouldBeVisible = shouldBeVisible();
        // A hidden or uncached card collapses the web view to 0 by 0.
        final float runWidth = shouldBeVisible ? width : 0;
        final float runHeight = shouldBeVisible ? CARD_HEIGHT : 0;

        // The task checks for null again because more layouts can post tasks before the first one
        // runs; each task keeps the sizes from the layout that posted it.
        if (mWebViewWrapper == null) {
            getScene().postTask(new Runnable() {
                @Override
                public void run() {
                    if (mWebViewWrapper == null) {
                        createWebView();
                    }
                    layoutWebView(runWidth, runHeight);
                }
            });
        } else {
            layoutWebView(runWidth, runHeight);
        }

        // When not visible, the card keeps the height set by super.onLayout.
        if (shouldBeVisible) {
            setHeight(runHeight);
        }
    }

    private static final class LinkWebViewClient extends WebViewClient {
        private final WebViewJsBridge mJsBridge;

        LinkWebViewClient(WebViewJsBridge jsBridge) {
            mJsBridge = jsBridge;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL before the page's scripts can call the bridge, so its origin check
            // sees the page now loading.
            mJsBridge.setCurrentUrl(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links are opened inside this web view
            view.loadUrl(url);
            return false;
        }
    }
}
