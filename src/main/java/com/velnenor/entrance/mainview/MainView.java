/*
 * Acts as the root component of the entrance scene. The constructor builds the fixed frame: a
 * screenshot container holding the view stack, plus status bar, navigation bar and action bar.
 * onSceneCreated then adds the drawer and a foreground fade fill, and pushes the landing page, any
 * deep-linked pages and the welcome view. Pages, dialogs and detail views are opened by pushing
 * onto the one EntranceViewStack, which is stored as a scene property so other components can
 * reach it. Activity callbacks drive the preloader and worker, and onActivityCreated must run
 * before the resume, pause and destroy callbacks because it creates them. The setupDeepLinked
 * methods only take effect if they are called before onSceneCreated, which reads the state they
 * leave.
 */
package com.velnenor.entrance.mainview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.EntranceActivity;
import com.velnenor.entrance.categorypage.CategoryPage;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.dialogs.AgeVerificationDialog;
import com.velnenor.entrance.dialogs.LicenseDialog;
import com.velnenor.entrance.dialogs.PersonalDataDialog;
import com.velnenor.entrance.dialogs.WelcomeView;
import com.velnenor.entrance.landingpage.DeepLinkLandingPage;
import com.velnenor.entrance.landingpage.FilterPage;
import com.velnenor.entrance.landingpage.LandingPage;
import com.velnenor.entrance.landingpage.cards.HintCardHolder;
import com.velnenor.entrance.landingpage.cards.MediaGridItem;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.search.SearchView;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceScreenshotCreator;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.view.ActionBar;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.entrance.view.Drawer;
import com.velnenor.entrance.view.EntranceActionBar;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.entrance.view.hints.DrawerHintAnimationArea;
import com.velnenor.entrance.widget.SonyEntranceItemAnimationInfo;
import com.velnenor.entrance.widget.WidgetDataDownloader;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Fill;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.debug.FlixDebug;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SharedFloat;
import com.velnenor.flix.util.Utils;
import com.velnenor.flix.util.Worker;

import java.util.List;

/**
 * Listens to three sources: the data model (loading indicator), the scene life cycle (building and
 * resizing the layout) and the activity life cycle (preloader, worker and preference checks).
 */
public class MainView extends Component
        implements EntranceDataModel.EntranceDataListener, Scene.LifeCycleListener, ActivityLifeCycleListener {

    /**
     * Only read when the preloader is configured, where it turns on continuous updating.
     */
    protected static final boolean DEBUG = false;

    /**
     * The name constants are the keys findByName uses to locate children, so the instance and
     * static getters below depend on each child being named with them.
     */
    public static final String NAVIGATION_BAR = "NavigationBar";
    public static final String STATUS_BAR = "StatusBar";
    public static final String ACTION_BAR = "ActionBar";
    /**
     * Marks the grid item whose detail view is open, so closeDetailView can find that item again
     * with findByProperty and animate back to its bounds.
     */
    public static final String PROPERTY_OPENED_ITEM = "MainView.OpenedItem";
    protected static final String DRAWER = "Drawer";
    protected static final String OPTIONS_MENU = "OptionsMenu";
    public static final String SEARCH_BUTTON = "SearchButton";
    protected static final String SCREENSHOT_CONTAINER = "ScreenshotContainer";
    protected static final String LICENSE_DIALOG = "LicenseDialog";
    /**
     * Delay before the loading indicator appears; if onDataUpdated sets mDataLoaded first, the
     * indicator is never shown.
     */
    protected static final long LOADING_INDICATOR_DELAY = 500;
    protected static final Object TASK_LOAD_CATEGORY = "TaskLoadCategory";
    protected static final String LOCK_CATEGORY_CONTENT_LOADED = "LockCategoryContentLoaded";
    protected static final String LOCK_CATEGORY_RESOURCES_LOADED = "LockCategoryResourcesLoaded";
    protected static final String TASK_NO_DATA_CONNECTION = "TaskNoDataConnection";
    protected static final String NO_DATA_CONNECTION_TEXT = "NoDataConnection";
    protected static final String NO_DATA_CONNECTION_HINT = "NoDataConnectionHint";

    /**
     * Applied as the dialog animation delay only when a deep-linked detail view has source bounds
     * to animate from.
     */
    protected static final long FROM_WIDGET_ANIM_DELAY = 100;

    /**
     * Created in onSceneCreated before createDrawer, because the drawer constructor takes it.
     */
    protected EntranceScreenshotCreator mScreenshotCreator;
    protected float mRefreshFade;
    protected boolean mShowingExplicitContent;

    protected final EntranceImageHandler mImageHandler;
    protected final EntranceController mController;
    /**
     * Set false in requestData and true in onDataUpdated; the delayed task posted by
     * onDataRequested reads it to decide whether to show the indicator.
     */
    protected boolean mDataLoaded;
    protected boolean mAnimatingLayoutChange;
    protected int mLayoutIndex;
    protected CategoryLayout[] mLayouts;
    protected boolean mIsBidi;
    protected LockedRun mRunShowInBack;
    protected boolean mAborted;
    /**
     * Combines brightness requests from several clients; setBrightness turns the combined value
     * into the fade fill's alpha.
     */
    protected SharedFloat mForegroundBrightness;
    protected Fill mForegroundFadeFill;
    protected ButtonListener mItemListener;
    /**
     * Non-null only while an update-center refresh is running. refreshUpdates uses it as a guard
     * against starting a second one, and stopUpdatesRefresh clears it.
     */
    protected EntranceController.UpdateCenterSyncListener mUpdatesRefreshListener;
    protected KeyboardFocusManager.FocusHandler mMainViewFocusHandler;
    /**
     * This and mShowingExplicitContent are preference snapshots; onActivityResumed compares them
     * with current preferences to decide whether to reload.
     */
    protected boolean mUsePersonalData;
    protected boolean mNoDataConnection;
    private final WidgetDataDownloader mWidgetDataDownloader;
    /**
     * Also stored as a scene property under EntranceViewStack.class, and most openers fetch it
     * from there.
     */
    protected ViewStack mViewStack;
    /**
     * Built by setupDeepLinkedDetailView and pushed on top of the pages in onSceneCreated; stays
     * null without a deep link.
     */
    protected ViewStackView mDeepLinkedDetailView;
    /**
     * Set by setupDeepLinkedLandingPage; onSceneCreated reads it to choose the card and any extra
     * landing page.
     */
    private EntranceActivity.FilterInfo mFilterInfo;
    private boolean mDebugDrawn;
    /**
     * The preloader and worker are created in onActivityCreated and closed in onActivityDestroyed,
     * so the static getters return null before creation.
     */
    protected Preloader mPreloader;
    protected Worker mWorker;

    /**
    * A custom implementation of ViewStack that blocks touch while views are pushed and popped and unblocks it when
    * the view change has finished.
    */
    public class EntranceViewStack extends ViewStack {

        /**
         * The same key is used to disable and enable touch, so onViewChangeFinished undoes exactly
         * what onPush or onPop turned off.
         */
        protected static final String CLIENT_VIEW_STACK = "EntranceViewStack";
        private final Scene mScene;

        public EntranceViewStack(Scene scene, Component viewContainer) {
            super(viewContainer);
            mScene = scene;
        }

        @Override
        public void onPush() {
            mScene.disableTouch(CLIENT_VIEW_STACK);
        }

        @Override
        public void onPop() {
            mScene.disableTouch(CLIENT_VIEW_STACK);
        }

        @Override
        public void onViewChangeFinished() {
            mScene.enableTouch(CLIENT_VIEW_STACK);
        }

        @Override
        public void onExit() {
            // Leaving the stack finishes the hosting activity through the controller.
            mController.getActivity().finish();
        }
    }

    /**
     * Builds the permanent frame. Child order decides drawing order: the screenshot container
     * comes first, the bar gradients follow, and the action bar goes directly after the container.
     * The drawer and fade fill are inserted later in onSceneCreated.
     */
    public MainView(Scene scene, EntranceImageHandler imageHandler, EntranceController controller,
            WidgetDataDownloader widgetDataDownloader) {
        super(scene);

        mImageHandler = imageHandler;
        mWidgetDataDownloader = widgetDataDownloader;

        mController = controller;
        // Read when placing the options menu, which is mirrored to the left edge for bidirectional
        // layouts.
        mIsBidi = EntranceUtils.isBidi(scene.getContext());

        // Listen to data events from Entrance MODEL
        controller.addModelListener(this);

        // Snapshots taken at construction; onActivityResumed and verifyAge compare against them.
        mShowingExplicitContent = EntrancePreferences.showExplicitContent();
        mUsePersonalData = EntrancePreferences.usePersonalData();

        // The bars and action bar are children of this view, not of the screenshot container, so
        // screenshots of the container capture only the stacked pages.
        Component screenshotContainer = new Component(scene);
        addChild(screenshotContainer);
        screenshotContainer.setName(SCREENSHOT_CONTAINER);

        Component viewContainer = new Component(scene);
        screenshotContainer.addChild(viewContainer);
        mViewStack = new EntranceViewStack(scene, viewContainer);
        mViewStack.setBackgroundColor(EntranceUiUtils.COLOR_BACKGROUND);
        mViewStack.setBackgroundMaxPageCount(1);
        // Published under its class as key, so dialogs, search and other openers get the same
        // stack without a reference to this view.
        scene.setProperty(EntranceViewStack.class, mViewStack);

        // Add status bar
        final ColorGradient statusBar = new ColorGradient(scene).setToTopGradient(1.5f);
        statusBar.setName(STATUS_BAR);
        addChild(statusBar);
        statusBar.setAlpha(EntranceUiUtils.STATUS_BAR_ALPHA);
        statusBar.setScaling(1.0f, 1.4f);

        // Add navigation bar
        ColorGradient navigationBar = new ColorGradient(scene).setToBottomGradient(1.5f);
        navigationBar.setName(NAVIGATION_BAR);
        addChild(navigationBar);
        navigationBar.setAlpha(EntranceUiUtils.NAVIGATION_BAR_ALPHA);

        EntranceActionBar actionBar = new EntranceActionBar(scene, mController);
        actionBar.setName(ACTION_BAR);
        mController.addModelListener(actionBar);
        // Dims the status bar gradient as the action bar's visibility changes, passing visibility
        // to Utils.linear with 1.0 and 0.3 as the end values.
        actionBar.addListener(new ActionBar.Listener() {
            @Override
            public void onActionBarVisibility(ActionBar actionBar, float visibility) {
                statusBar.setAlpha(Utils.linear(1.0f, 0.3f, visibility));
            }
        });
        // Inserted right after the screenshot container, so it is drawn above the pages but in
        // sibling order with the bar gradients.
        addChildAfter(screenshotContainer, actionBar);

        // Must follow adding the action bar, because setupActionBar finds it by ACTION_BAR name.
        setupActionBar();
        prepareForDrawing();
    }

    /**
     * The order matters: sizes are set first, then the screenshot creator, which the drawer needs,
     * then the fill, which is placed relative to the drawer. Pages are pushed bottom to top, and
     * the stack is shown only after every push.
     */
    @Override
    public void onSceneCreated(Scene scene, int maxSceneWidth, int maxSceneHeight) {
        // Records the timing label for scene creation.
        FlixDebug.stopTiming("Time until scene is created");
        resizeScene(scene, maxSceneWidth, maxSceneHeight);
        prepareBlurredScreenshot();

        // Create drawer
        createDrawer();

        // Foreground fade fill, dimmed through the shared brightness value
        mForegroundBrightness = new SharedFloat(4, 1.0f);
        mForegroundFadeFill = new Fill(scene, 0xFF000000);
        mForegroundFadeFill.setAlpha(1.0f - mForegroundBrightness.get());
        // Inserted before the drawer so the fill dims the content beneath it but not the drawer.
        addChildBefore(getDrawer(), mForegroundFadeFill);

        final MainViewDrawer drawer = getDrawer();
        // Passes each change of the combined brightness on to the drawer's background.
        mForegroundBrightness.addListener(new SharedFloat.Listener() {
            @Override
            public void onValueChanged(SharedFloat sharedFloat, float value) {
                drawer.updateBackgroundBrightness(value);
            }
        });

        // Add landing page
        LandingPage page = new LandingPage(scene, mController, mImageHandler, mWidgetDataDownloader);
        // The landing page is always the bottom of the stack.
        mViewStack.push(page, false);
        page.layoutToParent();
        // A landing page link's card is moved to the top of the landing page itself.
        if (mFilterInfo != null && mFilterInfo.mFilter == PromoFilter.ALL) {
            mController.setFilter(PromoFilter.ALL, mFilterInfo.mCard, false);
        }

        requestData();

        // Any other filter gets its own DeepLinkLandingPage on top. The filter is set with the
        // link's reload flag, and data is requested a second time for it.
        if (mFilterInfo != null && mFilterInfo.mFilter != PromoFilter.ALL) {
            page = new DeepLinkLandingPage(scene, mController, mImageHandler, mWidgetDataDownloader, mFilterInfo.mFilter);
            mViewStack.push(page, false);
            page.layoutToParent();
            mController.setFilter(mFilterInfo.mFilter, mFilterInfo.mCard, mFilterInfo.mReloadData);
            requestData();
        }

        // The detail view goes above whichever page was pushed last. That page is dimmed to 0.7
        // screenshot brightness, prepared to sit behind it, and the action bar is hidden.
        if (mDeepLinkedDetailView != null) {
            mViewStack.push(mDeepLinkedDetailView, false);
            page.setBlurredScreenshotBrightness(0.7f);
            page.prepareToShowInBack();
            getActionBar().setToHidden();
        }

        // Add the welcome a.k.a splash screen
        boolean hasAccepted = EntrancePreferences.hasAcceptedData();
        // The welcome view is pushed last, so it covers everything, including a deep-linked detail
        // view, until data use is accepted.
        if (!hasAccepted) {
            WelcomeView welcomeView = new WelcomeView(scene, mController);
            mViewStack.push(welcomeView, false);
            getActionBar().setToHidden();
        }

        mViewStack.show();
    }

    /**
     * Clears mDataLoaded before asking the controller, so a delayed loading indicator task sees
     * the pending state. Whether the language changed is passed along as the request flag.
     */
    public void requestData() {
        mDataLoaded = false;
        mController.requestMainData(EntranceUtils.isLanguageChanged(mController.getContext()));

        FlixDebug.stopTiming("Time until data is requested");
    }

    @Override
    public void onSceneSizeChanged(Scene scene, int oldMaxSceneWidth, int oldMaxSceneHeight,
            int maxSceneWidth, int maxSceneHeight) {
        resizeScene(scene, maxSceneWidth, maxSceneHeight);
    }

    /**
     * Sizes the view container between the bars. Example: a 1080x1920 scene with a 60 px status
     * bar and a 120 px navigation bar gives a 1080x1740 container when the bar is at the bottom.
     * When it is not at the bottom, the container is 960x1860, the gradient is hidden, and the
     * width gives up the bar's size instead.
     */
    protected void resizeScene(Scene scene, float maxSceneWidth, int maxSceneHeight) {
        setSizeTo(scene);
        findByName(SCREENSHOT_CONTAINER).setSizeTo(scene);
        EntranceUiUtils.setDisplayScaling(scene.getContext());

        int statusBarHeight = Utils.getStatusBarHeight();
        int navigationBarHeight = Utils.getNavigationBarHeight();

        Component statusBar = getStatusBar();
        statusBar.setSize(maxSceneWidth, statusBarHeight);
        Layouter.place(statusBar, 0.5f, 0, scene, 0.5f, 0);
        Layouter.snapToPixel(statusBar);

        Component navigationBar = getNavigationBar();
        navigationBar.setSize(maxSceneWidth, navigationBarHeight);
        Layouter.place(navigationBar, 0.5f, 1, scene, 0.5f, 1);
        Layouter.snapToPixel(navigationBar);

        Component viewContainer = mViewStack.getViewContainer();
        if (EntranceUtils.hasBottomNavigationBar(scene.getContext())) {
            viewContainer.setSize(maxSceneWidth, maxSceneHeight - statusBarHeight - navigationBarHeight);
            navigationBar.setVisible(true);
        } else {
            viewContainer.setSize(maxSceneWidth - navigationBarHeight, maxSceneHeight - statusBarHeight);
            navigationBar.setVisible(false);
        }
        // The container is placed at the origin, then shifted down by the status bar height so it
        // starts just below it.
        Layouter.place(viewContainer, 0, 0, scene, 0, 0);
        viewContainer.moveY(statusBarHeight);
        Layouter.snapToPixel(viewContainer);

        EntranceActionBar actionBar = getActionBar();
        // The action bar is laid out to the container's width, then positioned relative to the
        // status bar and snapped to whole pixels.
        actionBar.layout(viewContainer.getWidth(), 0);
        Layouter.place(actionBar, 0, 0, statusBar, 0, 1);
        Layouter.snapToPixel(actionBar);
    }

    @Override
    public void onActivityCreated() {
        // The preloader gets 1024 * 1024 * 48 = 50,331,648 as its size argument. Its callbacks run
        // through a Handler bound to the thread that calls this method, and this view is
        // registered as a resource under the preloader's root.
        mWorker = new Worker("MainView Worker", 0);
        mPreloader = new Preloader(1024 * 1024 * 48);
        mPreloader.setHandlerForCallbacks(new Handler());
        mPreloader.getWorker().setName("MainView Preloader");
        mPreloader.setContinuousUpdating(DEBUG);
        new ComponentResource(this, mPreloader.getRoot(), 0);
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {
        // Started and stopped with the same tag in onActivityResumed and onActivityPaused.
        mPreloader.start("ActivityLifeCycle");

        boolean requestData = false;
        boolean showingExplicit = EntrancePreferences.showExplicitContent();
        boolean usePersonalData = EntrancePreferences.usePersonalData();
        // Catches preference changes made while the activity was in the background, for example
        // explicit content switched off in settings. The ads permission is rechecked, the
        // snapshots are updated, and a forced reload is requested.
        if (showingExplicit != mShowingExplicitContent || usePersonalData != mUsePersonalData) {
            mController.getAdsHandler().checkAndSetAllowed();
            mShowingExplicitContent = showingExplicit;
            mUsePersonalData = usePersonalData;
            requestData = true;
        }

        if (requestData) {
            mController.requestMainData(true);
        }

    }

    @Override
    public void onActivityPaused() {
        mPreloader.stop("ActivityLifeCycle");
    }

    @Override
    public void onActivityStopped() {
        // Ends any update-center refresh, so its listener is not left registered while the
        // activity is stopped.
        stopUpdatesRefresh();
    }

    @Override
    public void onActivityDestroyed() {
        // Both objects are created in onActivityCreated and must not be used after this call.
        mWorker.close();
        mPreloader.close();
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    private void prepareBlurredScreenshot() {
        // Capturing only the screenshot container keeps the bars and action bar out of blurred
        // screenshots.
        mScreenshotCreator = new EntranceScreenshotCreator(findByName(SCREENSHOT_CONTAINER));
        mScreenshotCreator.prepareScreenshot();
    }

    /**
     * Gives the back action button the drawer button id. A search button is added only when the
     * controller reports that search is available. The options button creates its menu lazily.
     */
    private void setupActionBar() {
        final Scene scene = getScene();
        EntranceActionBar actionBar = getActionBar();
        actionBar.getBackActionButton().setId(R.id.actionbar_drawer_button);
        actionBar.hideOptionsContainers(false);

        Component searchContainer = actionBar.getSearchContainer();
        if (mController.isSearchAvailable()) {
            Image searchIcon = new Image(scene, R.drawable.actionbar_search);
            searchContainer.addChild(searchIcon);

            ActionBar.ActionBarButton searchButton = new ActionBar.ActionBarButton(scene);
            searchContainer.addChild(searchButton);
            searchButton.setSizeTo(searchContainer);
            searchButton.setName(SEARCH_BUTTON);
            searchButton.addButtonListener(new ButtonListener.Adapter() {

                @Override
                public void onClick(Button button, float localX, float localY) {
                    super.onClick(button, localX, localY);
                    SearchView searchPage = new SearchView(
                            scene, mImageHandler, mController);
                    // Fetches the stack from the scene property; it is the same object as
                    // mViewStack.
                    ViewStack viewStack = scene.getProperty(EntranceViewStack.class);
                    viewStack.push(searchPage);
                }
            });
        }

        Component optionsContainer = actionBar.getFirstOptionContainer();

        Image optionsIcon = new Image(scene, R.drawable.actionbar_options);
        optionsContainer.addChild(optionsIcon);

        ActionBar.ActionBarButton optionsButton = new ActionBar.ActionBarButton(scene);
        optionsContainer.addChild(optionsButton);
        // The options button is sized to the search container, the same one the search button
        // uses.
        optionsButton.setSizeTo(searchContainer);
        optionsButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float localX, float localY) {
                MainViewOptionsMenu optionsMenu = getOptionsMenu();
                // While a menu exists under OPTIONS_MENU, tapping does nothing. onClosed removes
                // the menu from the scene, so the next tap builds a new one.
                if (optionsMenu == null) {
                    optionsMenu = new MainViewOptionsMenu(scene, mController, new MainViewOptionsMenu.OptionsMenuListener() {

                        @Override
                        public void onLicenseClicked(MainViewOptionsMenu optionsMenu) {
                            openLicenseDialog();
                        }

                        @Override
                        public void onClosed(MainViewOptionsMenu optionsMenu) {
                            optionsMenu.removeFromScene();
                        }
                    });
                    optionsMenu.setName(OPTIONS_MENU);
                    getActionBar().addChild(optionsMenu);

                    // Places the menu at the action bar's left edge with a +12 dp offset for
                    // bidirectional layouts, and at the right edge with a -12 dp offset otherwise;
                    // both move it 5 dp down.
                    if(mIsBidi){
                        Layouter.place(optionsMenu, 0f, 0f , getActionBar(), 0f, 1f );
                        optionsMenu.move(EntranceUiUtils.dpi(12), EntranceUiUtils.dpi(5)); 
                    } else{
                        Layouter.place(optionsMenu, 1f, 0f , getActionBar(), 1f, 1f);
                        optionsMenu.move(EntranceUiUtils.dpi(-12), EntranceUiUtils.dpi(5));
                    }

                    // Stops the action bar's timeout while the menu is open; onDrawerClosed is the
                    // only place shown that restarts it.
                    getActionBar().stopTimeout();
                }
            }
        });
    }


    /**
     * The drawer is inserted before the action bar, so the action bar draws above it. Its default
     * is disabled. Opening the drawer hides the action bar, and closing it shows the bar and
     * restarts the timeout. While the drawer moves, its background brightness is fed into the
     * shared brightness under the DRAWER client.
     */
    private void createDrawer() {

        Scene scene = getScene();

        MainViewDrawer mainViewDrawer = new MainViewDrawer(scene, mScreenshotCreator, mController);
        mainViewDrawer.setName(DRAWER);
        addChildBefore(getActionBar(), mainViewDrawer);
        mainViewDrawer.setDefaultEnabled(false);

        mainViewDrawer.addListener(new Drawer.Listener() {

            @Override
            public void onDrawerOpen(Drawer drawer) {
                getActionBar().hide();

            }

            @Override
            public void onDrawerMoved(Drawer drawer, float frac) {
                MainViewDrawer mainViewDrawer = (MainViewDrawer) drawer;
                setBrightness(DRAWER, mainViewDrawer.getBackgroundBrightness());
            }

            @Override
            public void onDrawerClosed(Drawer drawer) {
                getActionBar().show();
                getActionBar().startTimeout();
            }
        });
    }

    /**
     * Opens the license dialog.
     */
    protected void openLicenseDialog() {
        // Uses the activity context rather than the scene's, and pushes the dialog onto the shared
        // stack.
        LicenseDialog dialog = new LicenseDialog(getScene(), mController.getActivityContext());
        ViewStack viewStack = getScene().getProperty(EntranceViewStack.class);
        viewStack.push(dialog);
    }

    /**
     * Hooks the dialog's hide step and waits for the view change to finish. Only if the dialog was
     * accepted does it turn on personal data, log the confirmation, dismiss the hint card that
     * opened it, and force a reload.
     */
    public void openPersonalDataDialog(final HintCardHolder hintCardHolder) {
        GaTrackingUtil.logPersonalDataHint();
        PersonalDataDialog personalDataDialog = new PersonalDataDialog(getScene(), mController.getActivityContext()) {
            @Override
            public void onHideView(ViewStack viewStack, ViewStackView.ViewChange viewChange, ViewStackView newShown,
                    ViewStackView.ViewChangeCallback callback) {
                super.onHideView(viewStack, viewChange, newShown, callback);

                callback.addListener(new ViewStackView.ViewChangeFinishedListener() {
                    @Override
                    public void onViewChangeFinished() {
                        if (hasAcceptedDialog()) {
                            EntrancePreferences.setUsePersonalData(true);
                            GaTrackingUtil.logPersonalDataHintConfirmed();
                            hintCardHolder.getDismissPlate().performDismiss();
                            mController.requestMainData(true);
                        }
                    }
                });
            }
        };
        ViewStack viewStack = getScene().getProperty(EntranceViewStack.class);
        viewStack.push(personalDataDialog);
    }

    /**
     * After the hide transition finishes and the dialog was accepted, opens the item's detail
     * view. A reload is requested only if the explicit-content preference now differs from the
     * snapshot; the snapshot is updated first, so onActivityResumed will not reload again for the
     * same change.
     */
    public void verifyAge(final MediaGridItem item) {
        AgeVerificationDialog ageVerificationDialog = new AgeVerificationDialog(getScene()) {
            @Override
            public void onHideView(ViewStack viewStack, ViewStackView.ViewChange viewChange, ViewStackView newShown,
                    ViewStackView.ViewChangeCallback callback) {
                super.onHideView(viewStack, viewChange, newShown, callback);

                callback.addListener(new ViewStackView.ViewChangeFinishedListener() {
                    @Override
                    public void onViewChangeFinished() {
                        if (hasAcceptedDialog()) {
                            openDetailView(item);
                            boolean show = EntrancePreferences.showExplicitContent();
                            if (show != mShowingExplicitContent) {
                                mShowingExplicitContent = show;
                                mController.requestMainData(true);
                            }
                        }
                    }
                });
            }
        };
        ViewStack viewStack = getScene().getProperty(EntranceViewStack.class);
        viewStack.push(ageVerificationDialog);
    }

    /**
     * Each client sets its own value, and the combined result returned by set becomes the fill's
     * opacity through 1 minus brightness. Example: a combined 0.6 gives alpha 0.4.
     */
    public void setBrightness(Object client, float brightness) {
        mForegroundFadeFill.setAlpha(1.0f - mForegroundBrightness.set(client, brightness));
    }

    protected Component getStatusBar() {
        return findByName(STATUS_BAR);
    }

    protected Component getNavigationBar() {
        return findByName(NAVIGATION_BAR);
    }

    protected MainViewDrawer getDrawer() {
        return (MainViewDrawer) findByName(DRAWER);
    }

    protected EntranceActionBar getActionBar() {
        return (EntranceActionBar) findByName(ACTION_BAR);
    }

    /**
     * Looked up under the action bar, where the menu is added; callers treat null as the menu
     * being closed.
     */
    protected MainViewOptionsMenu getOptionsMenu() {
        return (MainViewOptionsMenu) getActionBar().findByName(OPTIONS_MENU);
    }

    protected Preloader getPreloader() {
        return mPreloader;
    }

    protected Worker getWorker() {
        return mWorker;
    }

    /**
     * The static getters find the MainView in the scene by class and return null when there is
     * none, so callers outside this view need no reference to it.
     */
    public static MainView getMainView(Scene scene) {
        return scene.findByClass(MainView.class);
    }

    public static Component getStatusBar(Scene scene) {
        MainView mainView = getMainView(scene);
        return mainView  != null ? mainView.getStatusBar() : null;
    }

    public static Component getNavigationBar(Scene scene) {
        MainView mainView = getMainView(scene);
        return mainView  != null ? mainView.getNavigationBar() : null;
    }

    public static EntranceActionBar getActionBar(Scene scene) {
        MainView mainView = getMainView(scene);
        return mainView  != null ? mainView.getActionBar() : null;
    }

    public static MainViewDrawer getDrawer(Scene scene) {
        MainView mainView = getMainView(scene);
        return mainView  != null ? mainView.getDrawer() : null;
    }

    public static Preloader getPreloader(Scene scene) {
        MainView mainView = getMainView(scene);
        return mainView  != null ? mainView.getPreloader() : null;
    }

    public static Worker getWorker(Scene scene) {
        MainView mainView = getMainView(scene);
        return mainView  != null ? mainView.getWorker() : null;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    /**
     * Returns false only when the component lies wholly past the scene's far edges or wholly above
     * or left of zero. Example: a scene at world y 0 with height 1000 and a component at y 1200
     * gives false; a component at y 500 gives true.
     */
    protected static boolean isInsideScene(Component component) {
        Scene scene = component.getScene();
        float x1 = component.getWorldX();
        float y1 = component.getWorldY();
        float x2 = scene.getWorldX();
        float y2 = scene.getWorldY();
        if ((y1 > y2 + scene.getHeight()) || (y1 + component.getHeight() < 0) ||
                (x1 > x2 + scene.getWidth()) || (x1 + component.getWidth() < 0)) {
            return false;
        }
        return true;
    }

    /**
     * Back is handled in priority order: an open drawer, then an open options menu, then the view
     * stack. The stack only goes back when isReady is true, so a back press during a transition
     * does nothing there.
     */
    public void onBackPressed() {
        Drawer drawer = getDrawer();
        MainViewOptionsMenu optionsMenu = getOptionsMenu();
        if (drawer != null && drawer.isOpen()) {
            // While the drawer hint animation is running, back also steps the view stack back
            // before the drawer closes.
            DrawerHintAnimationArea hint = (DrawerHintAnimationArea) getScene().findByName("DrawerHint");
            if (hint != null && hint.isAnimating()) {
                if(mViewStack.isReady()) {
                    mViewStack.back();
                }
            }
            drawer.close();
        } else if (optionsMenu != null) {
            optionsMenu.close();
        } else if (mViewStack.isReady()){
            mViewStack.back();
        }
    }

    public void destroy() {
    }

    /**
     * Only stores the info; it takes effect if this is called before onSceneCreated reads it.
     */
    public void setupDeepLinkedLandingPage(EntranceActivity.FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    /**
     * UPDATE_APP items are replaced by the data handler's matching item; if there is none, nothing
     * is set up and no detail view is pushed. The image is requested at medium size with top
     * priority, and its bitmap may be null.
     */
    public void setupDeepLinkedDetailView(final Scene scene, PromoItem itemData, SonyEntranceItemAnimationInfo itemInfo) {
        if (itemData.getType() == PromoItem.Type.UPDATE_APP) {
            itemData = mController.getDataHandler().getUCItem(itemData);
            if (itemData == null) {
                return;
            }
        }
        EntranceImage itemImage = mImageHandler.loadImage(itemData.getImageUrl(ImageSize.MEDIUM),
            ImageSize.MEDIUM,
            ImageSize.MEDIUM,
            EntranceUiUtils.PRIO_TOP);
        Bitmap itemImageBitmap = itemImage.getBitmap();

        // Apps that need scaling get a background added, and the result is stored back into the
        // image so later users see the scaled bitmap.
        if (itemData.needsAppScaling() && itemImageBitmap != null) {
            itemImageBitmap = EntranceUiUtils.addBackground(itemImageBitmap, EntranceUiUtils.APPS_SCALING,
                    0, EntranceUiUtils.getTempBitmap());
            itemImage.setBitmap(itemImageBitmap);
        }

        RectF sourceBounds = null;
        // Converts the widget's screen coordinates into scene coordinates, in place on itemInfo.
        // Example: an item at screen y 900 with the scene view's top at 60 gives y 840.
        if (itemInfo != null) {
            Rect sceneBounds = EntranceUtils.getScreenBounds(scene.getView());
            itemInfo.mY -= sceneBounds.top;
            itemInfo.mX -= sceneBounds.left;
            sourceBounds = new RectF(
                itemInfo.mX,
                itemInfo.mY,
                itemInfo.mX + itemInfo.mWidth,
                itemInfo.mY + itemInfo.mHeight);
        }
        // Sets the scene property that records where the detail view came from.
        scene.setProperty("action origin", "detail view from widget");
        DetailView detailView = new DetailView(scene, mImageHandler, mController, itemImageBitmap, sourceBounds, itemData);
        // The extra animation delay applies only when there are bounds to animate from.
        if (sourceBounds != null) {
            detailView.setDialogAnimDelay(FROM_WIDGET_ANIM_DELAY);
        }
        mDeepLinkedDetailView = detailView;
    }

    /**
     * Tags the item so closeDetailView can find it. A recycled bitmap is replaced by reloading the
     * medium image, which may leave it null.
     */
    public void openDetailView(final MediaGridItem mediaGridItem) {
        mediaGridItem.setProperty(PROPERTY_OPENED_ITEM);
        RectF sourceBounds = mediaGridItem.getSourceBounds();
        PromoItem itemData = mediaGridItem.getItemData();
        Bitmap itemImageBitmap = mediaGridItem.getBitmap();
        if (itemImageBitmap != null && itemImageBitmap.isRecycled()) {
            EntranceImage image = mImageHandler.loadImage(itemData.getImageUrl(ImageSize.MEDIUM),
                    ImageSize.MEDIUM, ImageSize.MEDIUM, EntranceUiUtils.PRIO_TOP);
            itemImageBitmap = image != null ? image.getBitmap() : null;
        }

        // App items are reloaded and given the scaling background whenever a bitmap is available,
        // overriding the bitmap chosen above.
        if (itemData.needsAppScaling()) {
            EntranceImage itemImage = mImageHandler.loadImage(itemData.getImageUrl(ImageSize.MEDIUM),
                    ImageSize.MEDIUM,
                    ImageSize.MEDIUM,
                    EntranceUiUtils.PRIO_TOP);
            if (itemImage != null && itemImage.getBitmap() != null) {
                itemImageBitmap = EntranceUiUtils.addBackground(itemImage.getBitmap(), EntranceUiUtils.APPS_SCALING,
                        0, EntranceUiUtils.getTempBitmap());
                itemImage.setBitmap(itemImageBitmap);
            }
        }

        DetailView detailView = new DetailView(getScene(), mImageHandler, mController,
            itemImageBitmap, sourceBounds, mediaGridItem.getItemData());

        ViewStack viewStack = getScene().getProperty(EntranceViewStack.class);
        viewStack.push(detailView);
    }

    /**
     * When the opened item is found, the callback is held not-ready until the dialog has animated
     * back to that item's bounds. The closing runnable then clears the item's tag and releases the
     * callback. Without a tagged item, the dialog closes without target bounds and releases the
     * callback when done.
     */
    public void closeDetailView(DetailView detailView, final ViewStackView.ViewChangeCallback viewChangeCallback) {
        final MediaGridItem activatedItem = (MediaGridItem) findByProperty(PROPERTY_OPENED_ITEM);
        if (activatedItem != null) {
            viewChangeCallback.notReady(); // will call ready once the view
                                           // closing's finished;
            final RectF sourceBounds = activatedItem.getSourceBounds();

            detailView.closeDialog(sourceBounds, new Runnable() {
                @Override
                public void run() {
                    activatedItem.removeProperty(PROPERTY_OPENED_ITEM);
                    viewChangeCallback.ready();
                }
            });

            viewChangeCallback.addListener(new ViewStackView.ViewChangeFinishedListener() {
                @Override
                public void onViewChangeFinished() {
                }
            });
        } else {
            detailView.closeDialog(new Runnable() {
                @Override
                public void run() {
                    viewChangeCallback.ready();
                }
            });
        }
    }

    /**
     * Depth 2 means one page sits above the landing page. It is popped first, and the new page is
     * pushed only after the pop finishes. Example: stack [landing, filter A] and filter B chosen
     * pops A and then pushes B; choosing ALL only pops. At any other depth ALL changes nothing.
     */
    public void openFilterPage(final PromoFilter filter) {
        ViewStack viewStack = getScene().getProperty(EntranceViewStack.class);
        final FilterPage filterPage = new FilterPage(getScene(), mController, mImageHandler, filter);
        if (viewStack.getStackDepth() == 2) {
            viewStack.pop(new ViewStackView.ViewChangeFinishedListener() {
                @Override
                public void onViewChangeFinished() {
                    if (!filter.equals(PromoFilter.ALL)) {
                        viewStack.push(filterPage);
                        filterPage.layoutToParent();
                    }
                }
            });
        } else {
            if (!filter.equals(PromoFilter.ALL)) {
                viewStack.push(filterPage);
                filterPage.layoutToParent();
            }
        }
    }

    /**
     * A card carrying a "target-filter" property opens that filter and logs the choice; any other
     * card opens a CategoryPage for itself.
     */
    public void openFilterOrCategoryPage(PromoCard data) {
        PromoFilter f = data.getProperty("target-filter", null);
        if (f != null) {
            GaTrackingUtil.logFilterChosen(f);
            openFilterPage(f);
        } else {
            CategoryPage categoryPage = new CategoryPage(getScene(), data, mController, mImageHandler);
            ViewStack viewStack = getScene().getProperty(EntranceViewStack.class);
            viewStack.push(categoryPage);
        }
    }

    /**
     * Shows the indicator only if data is still missing when the delayed task runs, which avoids a
     * flash for fast responses.
     */
    @Override
    public void onDataRequested() {
        getScene().postDelayedTask(new Runnable() {
            @Override
            public void run() {
                if (!mDataLoaded) {
                    getActionBar().showLoadingIndicator(true);
                }
            }
        }, LOADING_INDICATOR_DELAY);
    }

    /**
     * Marks data as loaded, so a pending indicator task does nothing. Hiding the indicator also
     * restores the options containers and unlocks the action bar states.
     */
    @Override
    public void onDataUpdated(List<PromoCard> categories, PromoFilter filter) {
        FlixDebug.stopTiming("Time until data is loaded");

        mDataLoaded = true;

        hideLoadingIndicator();
    }

    /**
     * Runs only when the controller allows a sync and no refresh is already running. A successful
     * sync requests main data without forcing and ends the refresh. A task scheduled 10000 after
     * the start ends it in any case. The listener is registered before the sync is triggered, so
     * it is in place when the sync starts.
     */
    public void refreshUpdates() {
        if (mController.canTriggerUpdateCenterSync() && mUpdatesRefreshListener == null) {
            mUpdatesRefreshListener = new EntranceController.UpdateCenterSyncListener() {
                @Override
                public void onSyncSuccessful() {
                    mController.requestMainData(false);
                    stopUpdatesRefresh();
                }
            };

            mScene.addDelayedTask(new Scheduler.Task() {
                @Override
                public boolean onUpdate(long elapsed) {
                    stopUpdatesRefresh();
                    return false;
                }
            }, 10000);

            mController.registerUpdateCenterSyncListener(mUpdatesRefreshListener);
            mController.triggerUpdateCenterSync();
            showLoadingIndicator();
        }
    }

    /**
     * Does nothing when no refresh is running, so repeated calls from success, timeout and
     * onActivityStopped are harmless. The indicator is hidden only when a refresh was actually
     * running.
     */
    public void stopUpdatesRefresh() {
        if (mUpdatesRefreshListener != null) {
            hideLoadingIndicator();
            mController.unregisterUpdateCenterSyncListener(mUpdatesRefreshListener);
            mUpdatesRefreshListener = null;
        }
    }

    /**
     * Hides the options containers while the indicator is shown; hideLoadingIndicator brings them
     * back.
     */
    private void showLoadingIndicator() {
        getActionBar().showLoadingIndicator(true);
        getActionBar().hideOptionsContainers(true);
    }

    /**
     * Besides hiding the indicator and showing the options containers again, this unlocks the
     * action bar's states.
     */
    private void hideLoadingIndicator() {
        EntranceActionBar entranceActionBar = getActionBar();
        entranceActionBar.hideLoadingIndicator(true);
        entranceActionBar.showOptionsContainers(true);
        entranceActionBar.unlockStates();
    }

}
