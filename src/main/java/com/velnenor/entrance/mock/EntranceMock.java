/*
 * Debug tooling held in static state. The app registers an EntranceController and a MoPubHelper
 * through setController and setAdsHandler; both are kept only as weak references, and the
 * controller-based actions read them back and do nothing when the reference is unset or cleared.
 * Public static flags such as sBigItemsOnlyLandingPage are changed by menu actions, and several of
 * those actions then call requestMainData so the new setting is fetched again. The mocked
 * operator's network codes come from the MCC_MNC table, indexed by enum ordinal, and are applied
 * to a ClientInfo while the mock network is enabled. MainViewOptionsDebugAdapter renders the menu
 * strings and styles the divider entries it finds by text.
 */
package com.velnenor.entrance.mock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.entrance.ads.MoPubHelper;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.dialogs.AgeVerificationDialog;
import com.velnenor.entrance.dialogs.PersonalDataDialog;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.operatorapps.OpAppService;
import com.velnenor.entrance.operatorapps.SimUtil;
import com.velnenor.entrance.sdk.ClientInfo;
import com.velnenor.entrance.sdk.internal.sync.SyncResult;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.flix.components.ComponentDebug;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ScreenLog;
import com.velnenor.flix.debug.FpsCounter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Global hack for tools that are debug tools.
 */
public class EntranceMock {
    /**
     * Will print scene tree to logcat in 5 seconds.
     */
    public final static String MOCK_WILL_PRINT_SCENE_TREE = "Will print scene tree in 5 seconds...";
    /**
     * Will remove any previous user age.
     */
    public final static String MOCK_RESET_AGE_TOAST = "User age reset...";
    /**
     * Will clear "seen hints" property.
     */
    public final static String MOCK_CLEARED_HINTS_TOAST = "Hints reset. Restart app to see them...";
    /**
     * Scene tree will be printed to logcat.
     */
    public final static String MOCK_PRINTED_SCENE_TREE = "Printed scene tree to log.";
    /**
     * Real location of the user will be used.
     */
    public final static String MOCK_LOCATION_DISABLED_TOAST = "Requesting sync using real location...";

    /**
     * Menu labels shown as list entries. Only the DEBUG_MENU_DIVIDER_* values are matched by text
     * in this class, by MainViewOptionsDebugAdapter, so they must equal the strings placed in the
     * option list.
     */
    public static final String DEBUG_MENU_TOGGLE_MOCK_LOCATION = "Toggle debug location";
    public static final String DEBUG_MENU_SCHEDULED_NOTIFICATION_ALARM = "Send sched. not. alarm";
    public static final String DEBUG_MENU_SIM_STATE_CHANGE = "Send Sim state changed";
    public static final String DEBUG_MENU_ALWAYS_SHOW_PERMISSIONS = "Always show permission dialog";
    public static final String DEBUG_MENU_ALWAYS_SHOW_LIST_LAYOUT = "Always show list layout";
    public static final String DEBUG_MENU_CLEAR_HINTS = "Reset hints";
    public static final String DEBUG_MENU_AGE_VERIFICATION_RESET = "Reset user age to default";
    public static final String DEBUG_MENU_PRELOADER = "Set preloader to always unload";
    public static final String DEBUG_MENU_PRINT_SCENE_TREE = "Print scene tree";
    public static final String DEBUG_MENU_TOGGLE_SHOW_FPS = "Toggle show FPS counter";
    public static final String DEBUG_MENU_TOGGLE_SHOW_SCHEDULER_TASKS = "Toggle show Scheduler tasks";
    public static final String DEBUG_MENU_SEARCH_SERVICES = "Change number of search services";
    public static final String DEBUG_MENU_AGE_VERIFICATION = "Date of birth";
    public static final String DEBUG_MENU_PERSONAL_DATA = "Personal data";
    public static final String DEBUG_MENU_SCENE_SCALING = "Zoom out/in scene";
    public static final String DEBUG_MENU_ADS_STATUS = "Show ad status";
    public static final String DEBUG_MENU_RESET_SIM = "Reset sim card";
    
    // ENABLE_MOCKED_DEBUG_MENU will add mocks for additional debug/test functionality
    // that is located in this class
    public static final boolean ENABLE_MOCKED_DEBUG_MENU = true;
    public static final boolean ENABLE_SYNC_TOAST = true;

    // Show only big items in landing page?
    public static boolean sBigItemsOnlyLandingPage = false;
    /**
     * The flag above is public and non-final, so code outside this class can read or change it.
     * showBigItemsOnlyLandingPage flips it, and this is the matching menu label.
     */
    public static final String DEBUG_MENU_LAYOUT_ONLY_BIG_ITEMS = "Show only big items in landing page";

    // Client decides which layouts to use?
    public static boolean sClientDecidesLayouts = false;
    public static final String DEBUG_MENU_LAYOUT_DECIDED_BY_CLIENT = "Toggle server/client layouts";

    // Always show listLayout in "More"
    public static boolean sAlwaysShowListLayout = false;

    // Always show permission dialog
    public static boolean sAlwaysShowPermissions = false;

    /**
     * Divider labels. The adapter finds each one with indexOf, so only its first occurrence is
     * styled. A divider missing from the list gives -1, which never equals a row position, so no
     * row is styled for it.
     */
    public static final String DEBUG_MENU_DIVIDER_SYNC = "DEBUG SYNC AND TOGGLE";
    public static final String DEBUG_MENU_DIVIDER_LAYOUTS = "DEBUG LAYOUTS";
    public static final String DEBUG_MENU_DIVIDER_UI_TOOLS = "DEBUG UI TOOLS";
    public static final String DEBUG_MENU_DIVIDER_FEATURES = "DEBUG FEATURE TOOLS";
    public static final String DEBUG_MENU_FORCE_SYNC = "Force server and log sync";
    public static final String DEBUG_MENU_DIVIDER_MISC = "DEBUG MISC";
    public static final String DEBUG_MENU_SET_SERVER = "Set Server";

    /**
     * Weak references do not keep the controller or the ad helper alive. Once either is collected,
     * the matching lookups return null and the dependent actions become no-ops.
     */
    private static WeakReference<EntranceController> sControllerRef;
    private static WeakReference<MoPubHelper> sAdsHandlerRef;

    /**
     * Mobile country and network codes, indexed by {@link Operator} ordinal.
     */
    private static String[][] MCC_MNC = {
            {"310", "026"}, // US-Telecom
            {"234", "02"}, // UK-Telephonica Europe
            {"440", "01"}, // JP-Docomo
            {"263", "01"}, // DE-Telekom
            {"302", "220"}, // CA-Telus
            {"454", "03"}, // HK-Hutchinson
            {"238", "06"}, // DK-3
            {"208", "01"}, // FR-Orange
    };

    /**
     * Mock operators that provide mnc and mcc to visualize.
     */
    private enum Operator {

        /**
         * Declaration order matters because ordinal() selects the MCC_MNC row. Reordering
         * constants or rows pairs an operator with another's codes. Adding a constant without a
         * row makes getMcc and getMnc throw ArrayIndexOutOfBoundsException.
         */
        US_TMOBILE, UK_TELEFONICA,
        JP_DOCOMO, DE_TMOBILE,
        CA_TELUS, HK_HUTCH,
        DK_3, FR_ORANGE;

        String getMcc() {
            // Column 0 holds the country code and column 1 the network code. For example,
            // FR_ORANGE has ordinal 7, so it reads row {"208", "01"} and returns "208".
            return MCC_MNC[ordinal()][0];
        }

        String getMnc() {
            return MCC_MNC[ordinal()][1];
        }
    }

    /**
     * Starts true, so the mocked codes are applied until toogleMockLocation flips this flag. Both
     * setMockNetwork and getMockClientInfo read it.
     */
    private static boolean sMockNetworkEnabled = true;
    /**
     * Fixed at FR_ORANGE, so getMockMcc returns "208" and getMockMnc returns "01".
     */
    private static final EntranceMock.Operator MOCK_OPERATOR = Operator.FR_ORANGE;
    /**
     * Non-null exactly while a scheduler logger is attached. toggleShowSchedulerTasks uses this
     * nullness as its on/off state.
     */
    private static Scene.DrawListener.Adapter sSchedulerTasksLogger;

    public static String getMockMnc() {
        return MOCK_OPERATOR.getMnc();
    }

    public static String getMockMcc() {
        return MOCK_OPERATOR.getMcc();
    }

    /**
     * Sets the controller used by the debug tools.
     */
    public static void setController(EntranceController ent) {
        // Each call replaces the previous reference, so only the most recently registered
        // controller is used.
        sControllerRef = new WeakReference<>(ent);
    }

    public static void setAdsHandler(MoPubHelper mph){
        sAdsHandlerRef = new WeakReference<>(mph);
    }

    public static EntranceController getController() {
        // Returns null both before any setController call and after the referenced controller has
        // been garbage collected.
        return sControllerRef != null ? sControllerRef.get() : null;
    }

    /**
     * Toggle mock videoLocation.
     */
    public static void toogleMockLocation() {
        EntranceController controller = getController();
        if (controller != null) {
            // The flag changes only when a controller is registered. A call with no controller
            // leaves the mock setting as it was and requests nothing.
            sMockNetworkEnabled = !sMockNetworkEnabled;
            controller.requestMainData(true);
        }
    }

    private static String getMockLocationString() {
        // Concatenating the enum uses its name, so this yields "Requesting sync using mock video
        // location: FR_ORANGE".
        return "Requesting sync using mock video location: " + EntranceMock.MOCK_OPERATOR;
    }

    /**
     * Sets the network codes of the mocked {@link com.velnenor.entrance.mock.EntranceMock.Operator}
     * on the config, if the mock network is enabled.
     */
    public static void setMockNetwork(ClientInfo config, Context context) {
        // When the mock is disabled the config is left untouched. The context parameter is not
        // read here.
        if (sMockNetworkEnabled) {
            config.setNetwork(getMockMcc(), getMockMnc());
        }
    }

    public static void openAgeVerificationDialog(Scene scene) {
        AgeVerificationDialog dialog = new AgeVerificationDialog(scene);
        // The dialog is pushed on top of the scene's view stack. This needs only the scene, unlike
        // the personal data dialog, which also needs a registered controller for its activity
        // context.
        ViewStack viewStack = scene.getProperty(MainView.EntranceViewStack.class);
        viewStack.push(dialog);
    }

    public static void openPersonalDataDialog(Scene scene) {
        EntranceController controller = EntranceMock.getController();
        if(controller != null) {
            // Without a controller there is no activity context to pass, so no dialog is opened.
            PersonalDataDialog dialog = new PersonalDataDialog(scene, controller.getActivityContext());
            ViewStack viewStack = scene.getProperty(MainView.EntranceViewStack.class);
            viewStack.push(dialog);
        }
    }

    /**
     * Will remove any previous user age.
     */
    public static void resetUserAge() {
        EntranceController controller = EntranceMock.getController();
        if (controller != null) {
            // Preferences are reset before the toast. Both steps happen only when a controller is
            // present, because the toast uses its activity.
            EntrancePreferences.resetUserAge();
            Toast.makeText(controller.getActivity(), MOCK_RESET_AGE_TOAST, Toast.LENGTH_SHORT)
                 .show();
        }
    }

    /**
     * Will clear "seen hints" property in preferences.
     */
    public static void clearHints() {
        EntranceController controller = EntranceMock.getController();
        if (controller != null) {
            // As in resetUserAge, nothing is reset when no controller is registered.
            EntrancePreferences.resetHints();
            Toast.makeText(controller.getActivity(), MOCK_CLEARED_HINTS_TOAST, Toast.LENGTH_SHORT)
                 .show();
        }
    }

    /**
     * Toggle if the FPS counter is shown.
     */
    public static void toggleShowFps(Scene scene) {
        // A null counter means the FPS display is off. Turning it on always builds a new counter,
        // placed at (0, 60), and turning it off drops the counter entirely.
        if (scene.getFpsCounter() == null) {
            FpsCounter fpsCounter = new FpsCounter(scene.getView(), 2000L, false, true);
            fpsCounter.setPosition(0, 60);
            scene.setFpsCounter(fpsCounter);
        } else {
            scene.setFpsCounter(null);
        }
        // Invalidating makes the scene redraw, so the counter's addition or removal shows on the
        // next frame.
        scene.invalidate();
    }

    /**
     * Toggle if scheduler tasks should be logged.
     */
    public static void toggleShowSchedulerTasks(Scene scene) {
        if (sSchedulerTasksLogger == null) {
            sSchedulerTasksLogger = new Scene.DrawListener.Adapter() {
                @Override
                public void onScenePreDraw(Scene scene, Canvas canvas) {
                    // Runs before every scene draw and logs the scheduler's task list with the
                    // package prefix shortened, for example "com.velnenor.flix.Task" becomes
                    // "...flix.Task".
                    ScreenLog.log(scene.getScheduler().tasksToString().replace("com.velnenor.", "..."));
                }
            };
            scene.addDrawListener(sSchedulerTasksLogger);
        } else {
            scene.removeDrawListener(sSchedulerTasksLogger);
            // Clearing the field marks the logger as off, so the next call attaches a fresh
            // listener.
            sSchedulerTasksLogger = null;
        }
        scene.invalidate();
    }

    /**
     * Print scene tree in 5 sec.
     */
    public static void printSceneTree(final Scene scene) {
        final EntranceController controller = EntranceMock.getController();
        if (controller != null) {
            Toast.makeText(controller.getActivity(), MOCK_WILL_PRINT_SCENE_TREE, Toast.LENGTH_SHORT)
                 .show();
            // The 5000 ms delay matches the five seconds announced by the first toast. The
            // runnable keeps the captured scene and controller until it runs.
            scene.postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    ComponentDebug.printTree(scene, true);
                    Toast.makeText(controller.getActivity(), MOCK_PRINTED_SCENE_TREE, Toast.LENGTH_SHORT)
                         .show();
                }
            }, 5000L);
        }
    }

    /**
     * Steps the limit of search services and requests main data again.
     */
    public static void toggleRandomNumberOfSearchLinks() {
        EntranceController controller = getController();
        if (controller != null) {
            EntranceDataHandler dataHandler = controller.getDataHandler();
            // The data handler steps its own search-service limit. Main data is then requested
            // again with false, unlike the true passed by the toggles elsewhere in this class.
            dataHandler.stepLimitSearchServices();
            controller.requestMainData(false);
        }
    }

    /**
     * Zoom out scene a bit.
     */
    public static void zoomOutScene(Scene scene) {
        // Any scaling other than exactly 1.0f is reset to 1.0f. Repeated calls therefore alternate
        // 1.0 → 0.8 → 1.0.
        if (scene.getScaling() == 1.0f) {
            scene.setScaling(.8f);
        } else {
            scene.setScaling(1.0f);
        }
    }

    /**
     * Force a sync.
     */
    public static void forceSync(){
        EntranceController ent = getController();
        if (ent != null) {
            ent.startSync();
        }
    }

    /**
     * Creates a {@link com.velnenor.entrance.sdk.ClientInfo} with the mocked network
     * and toasts which location and server are used.
     */
    public static ClientInfo getMockClientInfo(Context context, String baseUrl, String apiKey, boolean personalize, boolean isAdultContentAllowed, String clientName, String clientVersion) {
        // Builds the config first, then applies the mock codes through setMockNetwork. This method
        // also reads sMockNetworkEnabled to pick which location toast to show.
        ClientInfo config = new ClientInfo(context, baseUrl, apiKey, personalize, isAdultContentAllowed, clientName, clientVersion);
        setMockNetwork(config, context);
        if (sMockNetworkEnabled) {
            Toast.makeText(context, getMockLocationString(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, MOCK_LOCATION_DISABLED_TOAST, Toast.LENGTH_SHORT).show();
        }
        Toast.makeText(context, "Syncing with " + baseUrl, Toast.LENGTH_SHORT).show();
        return config;
    }

    public static void toastSyncStatus(final SyncResult result, final Context context) {
        // Posting to the main looper lets this be called from a background sync thread, since the
        // toast is then created and shown on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Performed sync. Result: " + result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Send a sim state changed intent to the OpAppService.
     */
    public static void sendSimStateChanged(Context context) {
        // setClass makes the intent explicit, so only OpAppService receives this SIM state action.
        Intent sim = new Intent("android.intent.action.SIM_STATE_CHANGED").setClass(context, OpAppService.class);
        context.startService(sim);
    }

    /**
     * Send a scheduled notification alarm intent to the OpAppService.
     */
    public static void sendAlarmScheduledNotification(Context context) {
        // Same explicit-intent pattern as sendSimStateChanged, with the scheduled notification
        // action.
        Intent intent = new Intent("ACTION_SCHEDULED_NOTIFICATION").setClass(context, OpAppService.class);
        context.startService(intent);
    }

    /**
     * Debug tool for only showing big items in the landing page.
     */
    public static void showBigItemsOnlyLandingPage(Context context) {
        // The flag is flipped before the message is chosen, so the toast describes the new state.
        // Main data is re-requested only if a controller is registered.
        EntranceMock.sBigItemsOnlyLandingPage = !EntranceMock.sBigItemsOnlyLandingPage;
        String s = "Show landing page as usual";
        if (EntranceMock.sBigItemsOnlyLandingPage) {
            s = "Show only big items in landing page";
        }
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        EntranceController controller = getController();
        if (controller != null) {
            controller.requestMainData(true);
        }
    }

    /**
     * Debug tool for toggling between client default layouts and server layouts.
     */
    public static void letClientDecideLayouts(Context context) {
        EntranceMock.sClientDecidesLayouts = !EntranceMock.sClientDecidesLayouts;
        String s = "Client uses ";
        // After flipping, true gives "Client uses default layouts" and false gives "Client uses
        // server layouts".
        s += EntranceMock.sClientDecidesLayouts ? "default" : "server";
        s += " layouts";
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        EntranceController controller = getController();
        if (controller != null) {
            controller.requestMainData(true);
        }
    }

    public static void alwaysShowListLayout(Context context) {
        // Sets the flag rather than toggling it. Nothing in this class sets it back to false.
        EntranceMock.sAlwaysShowListLayout = true;
        String s = "Always show list layout in more";
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public static void alwaysShowPermissionDialog(Context context) {
        // Like alwaysShowListLayout, this only ever sets the flag to true.
        EntranceMock.sAlwaysShowPermissions = true;
        String s = "Always show permission dialog";
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public static void setPreloaderAlwaysUnload(Scene scene) {
        final Preloader preloader = MainView.getPreloader(scene);
        // tell preloader to never keep any assets
        preloader.setMaxCacheSize(0L);
        // The update is requested after the limit changes, so the preloader re-evaluates its
        // assets against a cache size of zero.
        preloader.requestUpdate();
        Toast.makeText(scene.getContext(), "Preloader set to always re/unload", Toast.LENGTH_SHORT).show();
    }

    /**
     * Convenience class for styling dividers in debug menu.
     */
    public static class MainViewOptionsDebugAdapter extends ArrayAdapter<String> {
        /**
         * One slot per divider constant, in the order filled by the constructor. A slot holds -1
         * when that divider is absent.
         */
        private int[] mDividerIndexes = new int[5];

        public MainViewOptionsDebugAdapter(Context context, int resource, List<String> options) {
            super(context, resource, options);
            // Positions are looked up once, at construction. If the option list is changed
            // afterwards, the styled rows no longer follow the divider labels.
            mDividerIndexes[0] = options.indexOf(DEBUG_MENU_DIVIDER_SYNC);
            mDividerIndexes[1] = options.indexOf(DEBUG_MENU_DIVIDER_LAYOUTS);
            mDividerIndexes[2] = options.indexOf(DEBUG_MENU_DIVIDER_UI_TOOLS);
            mDividerIndexes[3] = options.indexOf(DEBUG_MENU_DIVIDER_FEATURES);
            mDividerIndexes[4] = options.indexOf(DEBUG_MENU_DIVIDER_MISC);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or recycles the row and sets its text. Divider rows then get
            // a blue background and bold text.
            View view = super.getView(position, convertView, parent);
            if (isDivider(position)) {
                TextView textView = (TextView) view;
                textView.setBackgroundColor(Color.BLUE);
                textView.setTypeface(null, Typeface.BOLD);
            }
            return view;
        }

        private boolean isDivider(int position) {
            boolean isDivider = false;
            // Linear scan over the five stored positions. Adapter positions are never negative, so
            // a -1 slot never matches.
            for (int i = 0; i < mDividerIndexes.length; i++) {
                if (position == mDividerIndexes[i]) {
                    isDivider = true;
                    break;
                }
            }
            return isDivider;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep divider rows and normal rows in separate recycle pools. A styled
            // divider view is therefore never reused for a normal row, which getView does not
            // restyle.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks a divider and type 0 a normal row. Values must stay below
            // getViewTypeCount.
            return isDivider(position) ? 1 : 0;
        }
    }

    /**
     * Show if ads are activated and if not why.
     */
    public static void showAdStatus(Context context) {
        // If no helper was registered or it has been collected, no toast appears.
        MoPubHelper adHandler = sAdsHandlerRef != null ? sAdsHandlerRef.get() : null;
        if(adHandler != null){
            String message = "Ads activated";
            if(!adHandler.isAdsActivated()){
                // The reason text comes from a static field on GaTrackingUtil and is appended as
                // is.
                message = "Ads not activated: "+ GaTrackingUtil.sAdsNotActivatedReason;
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the sim card state through {@link SimUtil}.
     */
    public static void resetSim(Context context){
        // A new SimUtil is created for each call with the given context.
        SimUtil simUtil = new SimUtil(context);
        simUtil.debugResetSim();
    }
}
