/*
 * Hosts the app's main screen and sets it up from the launching intent. onCreate builds a
 * SceneView whose Scene carries a keyboard focus manager, event dispatcher and bitmap cache. It
 * then creates the data handler and controller, takes shared handlers from EntranceApplication and
 * adds a MainView. Deep-link data is parsed before the MainView exists and applied after it is
 * added: a filter from the URI path, a JSON item extra and the intent's source bounds. A flag
 * written in onSaveInstanceState marks a recreated activity, which skips clearing temporary state
 * and logging the start. onDestroy tears everything down and returns the shared handlers.
 */
package com.velnenor.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.gson.JsonSyntaxException;
import com.velnenor.entrance.ads.MoPubHelper;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.InstalledPackageHelper;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.util.GsonUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.DeepLinkUtility;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.widget.SonyEntranceItemAnimationInfo;
import com.velnenor.entrance.widget.WidgetDataDownloader;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.util.ActivityEventDispatcher;
import com.velnenor.flix.components.util.ScreenLog;
import com.velnenor.flix.debug.FlixDebug;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

import java.util.List;

public class EntranceActivity extends Activity {

    private static final boolean DEBUG = EntranceConfig.DEBUG;
    public static final boolean DEBUG_TASK_ORIGINS = false;
    public static final boolean DEBUG_AUTO_INVALIDATION = false;
    public static final boolean DEBUG_FPS_COUNTER = false;
    public static final boolean DEBUG_FIND_MEMORY_LEAKS = true;
    public static final boolean DEBUG_FIND_COMPONENT_LEAKS = false;
    public static final boolean DEBUG_STATS_TASKS = false;
    public static final boolean DEBUG_STATS_CPU = false;
    public static final boolean DEBUG_DRAWING_WATCHDOG = false;
    public static final boolean DEBUG_AUTO_SCROLL = false;
    public static final boolean DEBUG_FORCE_OUT_OF_THE_BOX = false;

    /**
     * Carries an Item serialized as JSON; getPromoItemFromIntent parses it back with Gson.
     */
    public static final String ITEM_EXTRA = "com.velnenor.entrance.extra.ITEM";
    public static final String ANIMATION_INFO_EXTRA = "com.velnenor.entrance.extra."
            + "ANIMATION_INFO";
    public static final String ANIMATION_INFO_WIDGET_THUMB_SIZE_EXTRA = "com.velnenor.entrance"
            + ".extra.ANIMATION_INFO_WIDGET_THUMB_SIZE";
    public static final String ANIMATION_INFO_USE_POS_FROM_INTENT_EXTRA = "com.velnenor.entrance"
            + ".extra.ANIMATION_INFO_USE_INTENT_SOURCE";
    public static final String ANIMATION_INFO_INTENT_POS_DISPLACEMENT_EXTRA = null;

    private static final String KEYBOARD_FOCUS_GROUP_NONE = "focus.group.none";
    public static final String PROPERTY_KEYBOARD_FOCUS_GROUP = "property.focus.group";

    /** Bundle flag to indicate that we orientation has changed */
    public static final String ORIENTATION_CHANGE = "OrientationChange";
    /**
     * True only when onCreate got a saved Bundle holding ORIENTATION_CHANGE; it keeps temporary
     * state and suppresses all start logging in logAppStart(String).
     */
    private boolean mOrientationChanged;

    /**
     * Static, so it outlives activity instances in the process; it must be set before onCreate to
     * take effect.
     */
    private static boolean sTestMode;

    protected MainView mMainView;
    protected SceneView mSceneView;
    protected EntranceController mController;
    protected EntranceImageHandler mImageHandler;
    /**
     * Written by setFilterFromIntent and read then cleared by setupDeepLinkedViews, so each parsed
     * filter is applied at most once.
     */
    private FilterInfo mFilterInfo;
    private WidgetDataDownloader mWidgetDataDownloader;

    protected KeyboardFocusManager mKeyboardFocusManager;
    
    /**
     * Immutable result of parsing a filter deep link; mCard is null unless the path had exactly
     * two segments, and mReloadData is true when it came from onNewIntent.
     */
    public static class FilterInfo {
        public final PromoFilter mFilter;
        public final boolean mReloadData;
        public final String mCard;
        
        public FilterInfo(PromoFilter filter, String card, boolean reloadData) {
            mFilter = filter;
            mCard = card;
            mReloadData = reloadData;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        EntranceUiUtils.initRandomSeed();
        
        MoPubHelper adsHandler = new MoPubHelper(this);

        // A fresh launch has a null Bundle, so the flag is false and temporary state is cleared
        // below.
        mOrientationChanged = savedInstanceState != null
                && savedInstanceState.getBoolean(ORIENTATION_CHANGE);
        if (!mOrientationChanged) {
            // Clear any stored state if root activity has been killed
            EntrancePreferences.clearTemporaryState();
        }

        // The timers start before super.onCreate, so the measured intervals cover the whole setup.
        FlixDebug.setTimingStartMessages(false);
        FlixDebug.startTiming("Time until first draw");
        FlixDebug.startTiming("Time until scene is created");
        FlixDebug.startTiming("Time until data is requested");
        FlixDebug.startTiming("Time until data is loaded");
        super.onCreate(savedInstanceState);

        Context appContext = getApplicationContext();

        mSceneView = new SceneView(appContext);
        mSceneView.setupViewWrappers();
        mSceneView.setupAccessibility();

        Scene scene = mSceneView.getScene();
        scene.setActivity(this);
        // The same manager is stored as a Scene property keyed by its class and kept in a field
        // for subclasses.
        scene.setProperty(KeyboardFocusManager.class, mKeyboardFocusManager = new KeyboardFocusManager());
        new ActivityEventDispatcher(scene, this).register(true);
        scene.setAutoInvalidation(Scene.INVALIDATE_IF_RUNNING_TASKS);
        scene.setBitmapCache(new BitmapCache(0.010f));

        EntranceDataHandler dataHandler = new EntranceDataHandler(appContext, adsHandler);
        mController = new EntranceController(appContext, this, dataHandler, adsHandler);

        Intent startIntent = getIntent();
        // Must run before setupDeepLinkedViews, which consumes mFilterInfo; reloadData is false on
        // first creation.
        setFilterFromIntent(startIntent, false);

        // Shared and reference counted by the application; balanced by releaseImageHandler in
        // onDestroy.
        mImageHandler = EntranceApplication.obtainImageHandler(appContext);

        if (sTestMode) {
            // Guards against setting proxy testing up twice on the same view.
            if (!mSceneView.isProxyViewTestingSetup()) {
                mSceneView.setupProxyViewTesting();
            }
        }

        InstalledPackageHelper.reset();

        setupTransparentSystemUi();

        // Also reference counted; balanced by releaseWidgetDataDownloader in onDestroy.
        mWidgetDataDownloader = EntranceApplication.obtainWidgetDataDownloader(this);
        mMainView = new MainView(scene, mImageHandler, mController, mWidgetDataDownloader);
        scene.addChild(mMainView);

        // Needs mMainView, so it must follow its creation.
        setupDeepLinkedViews(scene);

        setContentView(mSceneView);

        // This prevents painting the window twice at startup.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces or clears mFilterInfo with reloadData true; getIntent keeps returning the
        // intent the activity was created with.
        setFilterFromIntent(intent, true);
    }

    /**
     * Takes the filter from the first path segment and the card from the second; for example
     * segments [f, c] give filter f and card c, while [f] or [f, c, x] give a null card.
     */
    private void setFilterFromIntent(Intent startIntent, boolean reloadData) {
        boolean startWithFilter = DeepLinkUtility.isFilterDeepLink(startIntent);
        if (startWithFilter) {
            List<String> pathSegments = startIntent.getData().getPathSegments();
            
            String filterStr = pathSegments.get(0);
            String card = pathSegments.size() == 2 ? pathSegments.get(1) : null;

            mFilterInfo = new FilterInfo(PromoFilter.fromServerFilter(filterStr), card,
                    reloadData);
            // This is to indicate that we have handled the filter data from the intent. We might
            // need to do this because some invocations of this might treat the intent as one that
            // has not started with a filter.
            startIntent.setData(null);
        } else {
            mFilterInfo = null;
        }
    }

    /**
     * Set if the app is tested.
     */
    public static void setTestMode() {
        sTestMode = true;
    }

    /**
     * Setup the views that is opend by a deep link. Base on the content in the intent.
     *
     * @param scene where the views is situated.
     */
    protected void setupDeepLinkedViews(Scene scene) {
        // The filter landing page is set up first and the field cleared right after, so a later
        // call does not reapply it.
        boolean hasFilter = mFilterInfo != null;
        if (hasFilter) {
            mMainView.setupDeepLinkedLandingPage(mFilterInfo);
            mFilterInfo = null;
        }

        // Reads the intent the activity was created with, not one delivered to onNewIntent.
        Intent startIntent = getIntent();
        PromoItem item = getPromoItemFromIntent(startIntent);
        SonyEntranceItemAnimationInfo animationInfo = getItemAnimInfoFromIntent(startIntent);
        boolean hasValidData = item != null;
        // Any source bounds on the intent are taken as a launch from the widget.
        boolean openDetailFromWidget = animationInfo != null;
        logAppStart(hasValidData, openDetailFromWidget);

        if (hasValidData) {
            mMainView.setupDeepLinkedDetailView(scene, item, animationInfo);
            if (openDetailFromWidget) {
                // Only a widget launch that opens a detail view stops the next widget preload.
                mWidgetDataDownloader.preventNextPreload();
            }
        }
    }
    
    /**
     * Returns null when the extra is absent, when Gson throws JsonSyntaxException or when parsing
     * yields null, as for the JSON text null.
     */
    private PromoItem getPromoItemFromIntent(Intent intent) {
        String itemStr = intent.getStringExtra(ITEM_EXTRA);
        Item item = null;
        if (itemStr != null) {
            try {
                item = GsonUtil.getGson().fromJson(itemStr, Item.class);
            } catch (JsonSyntaxException e) {
                // We failed to load the item, handle the exception in the rest of the function.
            }

            if (item != null) {
                return new PromoItem(item);
            }
        }
        return null;
    }

    private SonyEntranceItemAnimationInfo getItemAnimInfoFromIntent(Intent intent) {
        SonyEntranceItemAnimationInfo animationInfo = null;
        // An activity relaunched from recents gets the original intent back, so its source bounds
        // no longer match a tap and are ignored.
        boolean ignoreIntentSource = (intent.getFlags()
                & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (!ignoreIntentSource) {
            Rect rect = intent.getSourceBounds();
            if (rect != null) {
                // Arguments go width, height, left, top; a Rect of left 10, top 20, right 110,
                // bottom 70 gives 100, 50, 10, 20.
                animationInfo = new SonyEntranceItemAnimationInfo(rect.width(),
                        rect.height(),
                        rect.left, rect.top);
            }
        }
        return animationInfo;
    }

    /**
     * Until data use is accepted every start is logged as the welcome screen plus the extra-based
     * origin, e.g. "welcome screen widget OOB"; afterwards detail launches are split by widget
     * bounds and other launches by the start extra.
     */
    private void logAppStart(boolean openDetailView, boolean openDetailFromWidget) {
        if (!EntrancePreferences.hasAcceptedData()) {
            String appStartOrigin = getAppStartOrigin();
            logAppStart("welcome screen " + appStartOrigin);
        } else {
            if (openDetailView) {
                if (openDetailFromWidget) {
                    logAppStart("widget to detail");
                } else {
                    // Any item without source bounds is counted as a notification launch.
                    logAppStart("UC notification to detail");
                }
            } else {
                String origin;
                String extra = getIntent().getStringExtra(
                        "com.velnenor.entrance.launch.start.EXTRA");
                // Extras are checked before the filter, so a start that carries both is logged by
                // its extra.
                if (extra != null && extra.equals(
                        "com.velnenor.entrance.launch.start.extra.WIDGET")) {
                    origin = "widget to main";
                } else if (extra != null && extra.equals(
                        "com.velnenor.entrance.launch.start.extra.widget.OUTOFBOX")) {
                    origin = "widget out of box";
                } else if (extra != null && extra.equals(
                        "launch-from-inactive-user-notification")) {
                    origin = "inactive user notification";
                } else if (mFilterInfo != null) {
                    origin = "start with filter: " + mFilterInfo.mFilter;
                } else {
                    origin = "normal start";
                }
                logAppStart(origin);
            }
        }
    }

    /**
     * Maps the same start extras as logAppStart but to the labels used on the welcome screen; an
     * absent or unknown extra gives "normal start".
     */
    private String getAppStartOrigin() {
        Intent startIntent = getIntent();
        String extra = startIntent.getStringExtra(
                "com.velnenor.entrance.launch.start.EXTRA");

        String appStartOrigin = "normal start";
        if (extra != null && extra.equals(
                "com.velnenor.entrance.launch.start.extra.WIDGET")) {
            appStartOrigin = "widget header";
        } else if (extra != null && extra.equals(
                "com.velnenor.entrance.launch.start.extra.widget.OUTOFBOX")) {
            appStartOrigin = "widget OOB";
        } else if (extra != null && extra.equals(
                "launch-from-inactive-user-notification")) {
            appStartOrigin = "inactive user notification";
        }

        return appStartOrigin;
    }

    /**
     * Skipped on recreation so a rotation is not counted as a new start.
     */
    private void logAppStart(String appStartOrigin) {
        if (!mOrientationChanged) {
            UsageLogging.logAppStart(appStartOrigin);
            GaTrackingUtil.logWhatsNewStarts(appStartOrigin);
            EntrancePreferences.registerAppStart();

            // The number of starts is read after registerAppStart has run and is sent only once
            // data has been loaded.
            if (EntrancePreferences.hasLoadedData()) {
                GaTrackingUtil.logNumberOfAppStarts(
                        EntrancePreferences.getNumberOfAppStarts());
            }
        }
    }

    /**
     * Sets up a translucent status bar and navigation bar.
     */
    protected void setupTransparentSystemUi() {
        SystemUiVisibilityWrapper sysUiWrapper = SystemUiVisibilityWrapper.newInstance(mSceneView);
        // Rounded corners are set whenever supported, on every API level.
        if (sysUiWrapper.supportsRoundedCorners()) {
            sysUiWrapper.setRoundedCorners(true);
        }
        // Below KITKAT the look is set through the wrapper's visibility flags, and the translucent
        // background only when both the feature and that opacity value are supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sysUiWrapper.setVisibilityFlag(1024, true)
                    .setVisibilityFlag(512, true);
            if (sysUiWrapper.supportsTranslucentBackground()
                    && sysUiWrapper.supportsTranslucentBackgroundOpacity(-2)) {
                sysUiWrapper.setTranslucentBackground(true);
                sysUiWrapper.setTranslucentBackgroundOpacity(-2);
            }
            sysUiWrapper.apply();
        } else { // >= KITKAT
            sysUiWrapper.setTranslucentBackgroundOpacity(-2);
            sysUiWrapper.apply();
            // From KITKAT the window's translucent status and navigation flags are ORed into the
            // current attributes, keeping other flags, and written back so they take effect.
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Scene follows the activity's resume and pause, so its work stops while the activity
        // is in the background.
        mSceneView.getScene().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSceneView.getScene().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EntrancePreferences.clearPreferenceListeners();
        // The ads handler is reached through the controller, so it must be destroyed before the
        // controller is released.
        mController.getAdsHandler().destroy();
        mController.destroy();
        mController = null;
        mMainView.destroy();
        mMainView = null;
        mSceneView.destroy();
        mSceneView = null;

        // Requests from the default client are cancelled before the reference is released, because
        // the handler lives on while other holders keep it.
        mImageHandler.cancelOngoingRequests(
                "EntranceImageHandler#DefaultClient");
        EntranceApplication.releaseImageHandler();

        EntranceApplication.releaseWidgetDataDownloader();

        ScreenLog.destroy();
        Logx.clearExceptionHandlers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every state save, so any recreation from a saved Bundle is treated as an
        // orientation change in onCreate.
        outState.putBoolean(ORIENTATION_CHANGE, true);
    }

    @Override
    public void onBackPressed() {
        // mMainView is null after onDestroy; super.onBackPressed is never called, so the main view
        // alone decides what Back does.
        if (mMainView != null) {
            mMainView.onBackPressed();
        }
    }

    /**
     * @return Get the UI Scene of this activity.
     */
    public Scene getScene() {
        // Usable only between onCreate and onDestroy, since onDestroy sets mSceneView to null.
        return mSceneView.getScene();
    }

}
