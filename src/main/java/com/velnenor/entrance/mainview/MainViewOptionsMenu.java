/*
 * Shows a popup options menu as a component. When the menu is added, it places a scene-wide
 * touch-blocking button behind a list view that is wrapped as a component. The list is sized to
 * fit its rows and then scales and fades in. Picking a row opens settings, passes the license
 * choice to the listener, or refreshes updates, and every pick then closes the menu. Closing
 * removes the blocking area at once and animates the list out. The listener's onClosed is called
 * only after that exit animation finishes.
 */
package com.velnenor.entrance.mainview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mock.EntranceMock;
import com.velnenor.entrance.settings.SetServerActivity;
import com.velnenor.entrance.settings.SettingsActivity;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;

public class MainViewOptionsMenu extends Component {

    /**
     * Width bounds passed to getDesiredWidth, which clamps the list's width into this range.
     */
    protected static final float MIN_WIDTH = EntranceUiUtils.xdpi(430.0f, 0.3f);
    protected static final float MAX_WIDTH = EntranceUiUtils.xdpi(760.0f, 0.3f);

    /**
     * Set only in onAddedTo, so the animation methods and onRemovedFromScene depend on onAddedTo
     * having run first.
     */
    private ViewWrapper mListWrapper;
    private final EntranceController mController;
    /**
     * Scene-wide button added before the list wrapper; any touch on it closes the menu.
     */
    private Button mTouchBlockingArea;
    private final OptionsMenuListener mListener;

    /**
     * Stores only its collaborators; children are built later in onAddedTo, once the component is
     * attached.
     */
    public MainViewOptionsMenu(Scene scene, EntranceController controller, OptionsMenuListener listener) {
        super(scene);
        mController = controller;
        mListener = listener;
    }

    @Override
    public void onAddedTo(Component parent) {
        Scene scene = getScene();

        // Add touch blocking area
        mTouchBlockingArea = createTouchBlockingArea(scene);
        addChild(mTouchBlockingArea);

        // Add Options menu

        mListWrapper = createListView(scene);
        addChild(mListWrapper);
        // Place the menu's center at the horizontal center of the top edge of this component.
        Layouter.place(mListWrapper, 0.5f, 0.5f, this, 0.5f, 0.0f);
        // Pivot at the top centre, so the 0.9→1.0 entry scaling and the 1.0→0.8 exit scaling grow
        // and shrink from the top edge, not from the middle.
        mListWrapper.setPivotPoint(0.5f, 0.0f);

        triggerSlideInAnimation();
    }

    /**
     * Removing the blocking area first stops it from catching further touches while the list
     * animates out; the menu itself remains until the listener reacts to onClosed.
     */
    public void close() {
        // Remove the touch blocking area
        removeChild(mTouchBlockingArea);
        triggerSlideOutAnimation();
    }

    private ViewWrapper createListView(Scene scene) {
        // Captured by the click listener, so row positions in onItemClick follow the order in
        // which entries are added here.
        final ArrayList<String> list = new ArrayList<String>();
        list.add(scene.getContext().getResources().getString(R.string.menu_item_settings));
        list.add(scene.getContext().getResources().getString(R.string.menu_item_license));
        // The refresh entry is added third and only when both controller checks pass, so position
        // 2 in onItemClick can occur only in that case.
        if (mController.isUpdatesFilter() && mController.canTriggerUpdateCenterSync()) {
            list.add(scene.getContext().getResources().getString(R.string.menu_item_refresh));
        }

        // simple_list_item_1 gives each row a single line of text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(scene.getContext(), android.R.layout.simple_list_item_1, list);

        final ListView listview = new ListView(scene.getContext());
        listview.setBackgroundResource(R.drawable.options_plate);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match insertion order: 0 is settings, 1 is license, 2 is refresh.
                switch (position) {
                    case 0:
                        startSettings(scene.getContext());
                        break;
                    case 1:
                        mListener.onLicenseClicked(MainViewOptionsMenu.this);
                        break;
                    case 2:
                        MainView main = MainView.getMainView(mScene);
                        main.refreshUpdates();
                        GaTrackingUtil.logRefreshUpdates();
                        break;
                    default:
                        break;
                }
                // Runs after every row click, including an unmatched position, so any pick
                // dismisses the menu.
                close();
            }

            public void clickDebugItem(int position) {
                String item = list.get(position);
                switch (item) {
                    case "Force server and log sync":
                        EntranceMock.forceSync();
                        break;
                    case "Toggle show FPS counter":
                        EntranceMock.toggleShowFps(getScene());
                        break;
                    case "Toggle show Scheduler tasks":
                        EntranceMock.toggleShowSchedulerTasks(getScene());
                        break;
                    case "Zoom out/in scene":
                        EntranceMock.zoomOutScene(getScene());
                        break;
                    case "Print scene tree":
                        EntranceMock.printSceneTree(getScene());
                        break;
                    case "Change number of search services":
                        EntranceMock.toggleRandomNumberOfSearchLinks();
                        break;
                    case "Toggle debug location":
                        EntranceMock.toogleMockLocation();
                        break;
                    case "Reset hints":
                        EntranceMock.clearHints();
                        break;
                    case "Reset user age to default":
                        EntranceMock.resetUserAge();
                        break;
                    case "Set Server":
                        Intent intent = new Intent(getScene().getActivity(), SetServerActivity.class);
                        getScene().getActivity().startActivity(intent);
                        break;
                    case "Reset sim card":
                        EntranceMock.resetSim(scene.getContext());
                        break;
                    case "Send Sim state changed":
                        EntranceMock.sendSimStateChanged(scene.getContext());
                        break;
                    case "Send sched. not. alarm":
                        EntranceMock.sendAlarmScheduledNotification(scene.getContext());
                        break;
                    case "Show only big items in landing page":
                        EntranceMock.showBigItemsOnlyLandingPage(scene.getContext());
                        break;
                    case "Toggle server/client layouts":
                        EntranceMock.letClientDecideLayouts(scene.getContext());
                        break;
                    case "Always show permission dialog":
                        EntranceMock.alwaysShowPermissionDialog(scene.getContext());
                        break;
                    case "Always show list layout":
                        EntranceMock.alwaysShowListLayout(scene.getContext());
                        break;
                    case "Set preloader to always unload":
                        EntranceMock.setPreloaderAlwaysUnload(scene);
                        break;
                    case "Show ad status":
                        EntranceMock.showAdStatus(scene.getContext());
                        break;
                    case "Date of birth":
                        EntranceMock.openAgeVerificationDialog(getScene());
                        break;
                    case "Personal data":
                        EntranceMock.openPersonalDataDialog(getScene());
                        break;
                    default:
                        break;
                }
            }
        });

        ViewWrapper listWrapper = new ViewWrapper(scene, listview, 0, 0);
        // Copies the wrapper's size onto this component, so this menu's bounds track the list
        // whenever the list is resized.
        listWrapper.getListeners().addListener(new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                setSize(component.getWidth(), component.getHeight());
            }
        });

        // Row height comes from measuring a freshly built first row; index 0 always exists because
        // the list always holds at least two entries.
        float listItemHeight = 0;
        View v = listview.getAdapter().getView(0, null, listview);
        if (v != null) {
           Utils.measureView(v);
           listItemHeight = v.getMeasuredHeight();
        }

        Utils.measureView(listview);
        // Measuring the whole list and subtracting one row height gives the extra height beyond
        // the rows, such as background padding. Example: rows of 60 and a measured list of 80 give
        // a padding of 20.
        float padding = listview.getMeasuredHeight() - listItemHeight;
        int itemCount = list.size();
        int totalDividerHeight = listview.getDividerHeight() * (itemCount - 1);
        // Example: with 3 rows of 60, a divider height of 2 and a padding of 20, the height is 180
        // + 4 + 20 = 204.
        float height = listItemHeight * itemCount + totalDividerHeight + padding;
        float maxHeight = scene.getHeight() * 0.75f;
        // Capped at 75% of the scene height, where the list must scroll. When the full height
        // fits, the scrollbar is turned off because all rows are visible.
        if (height > maxHeight) {
            height = maxHeight;
        } else {
            listview.setVerticalScrollBarEnabled(false);
        }

        float width = getDesiredWidth(listview, MIN_WIDTH, MAX_WIDTH);

        listWrapper.setSize(width, height);

        return listWrapper;
    }

    /**
     * Measures every row, each built fresh with a null convertView, and adds the list's left and
     * right padding. It keeps the widest result and clamps it to the given bounds. Example: rows
     * of 300 and 520 with 20 padding on each side give 560, which is then raised to minWidth or
     * lowered to maxWidth if it falls outside them.
     */
    private static float getDesiredWidth(ListView listview, float minWidth, float maxWidth) {
        float desiredWidth = 0;

        for (int i = 0; i < listview.getAdapter().getCount(); i++) {
            View v = listview.getAdapter().getView(i, null, listview);
            if (v != null) {
                Utils.measureView(v);
                float actualWidth = v.getMeasuredWidth() + listview.getPaddingLeft() + listview.getPaddingRight();
                desiredWidth = Math.max(desiredWidth, actualWidth);
            }
        }

        if (desiredWidth > maxWidth) {
            desiredWidth = maxWidth;
        } else if (desiredWidth < minWidth) {
            desiredWidth = minWidth;
        }

        return desiredWidth;
    }

    /**
     * The infinite area catches touches anywhere in the scene. onTouch closes the menu on any
     * touch action and returns true to consume it, and a click also closes.
     */
    private Button createTouchBlockingArea(Scene scene) {
        Button touchBlockingArea = new Button(scene);
        touchBlockingArea.setInfiniteArea(true);
        touchBlockingArea.addTouchAreaListener(new TouchArea.Listener.Adapter() {
            @Override
            public boolean onTouch(TouchArea touchArea, int action, boolean inside,
                                   float x, float y, MotionEvent event) {
                close();
                return true;
            }
        });
        touchBlockingArea.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                close();
            }
        });
        return touchBlockingArea;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that may not be an
     * Activity.
     */
    private static void startSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ComponentName compName = new ComponentName(context, SettingsActivity.class);
        intent.setComponent(compName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The list is hidden first, and the animation makes it visible when it starts, so the menu
     * never shows at full size before its 200 ms decelerating scale from 0.9 and fade from 0.
     */
    private void triggerSlideInAnimation() {
        mListWrapper.setVisible(false);

        ComponentAnimation slideInAnim = new ComponentAnimation(mListWrapper, 200L);
        slideInAnim.setInterpolator(new DecelerateInterpolator());
        slideInAnim.setScaling(0.9f, 1.0f);
        slideInAnim.setAlpha(0.0f, 1.0f);
        slideInAnim.setVisibleOnStart(true);
        getScene().addTask(slideInAnim);
    }

    /**
     * A 150 ms accelerating shrink to 0.8 and fade to 0, after which the list is made invisible.
     * onClosed fires only from onFinish, so the listener hears about closing after the exit is
     * complete.
     */
    private void triggerSlideOutAnimation() {
        ComponentAnimation slideOutAnim = new ComponentAnimation(mListWrapper, 150L);
        slideOutAnim.setInterpolator(new AccelerateInterpolator());
        slideOutAnim.setScaling(1.0f, 0.8f);
        slideOutAnim.setAlpha(1.0f, 0.0f);
        slideOutAnim.setInvisibleOnEnd(true);
        slideOutAnim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                mListener.onClosed(MainViewOptionsMenu.this);
            }
        });
        getScene().addTask(slideOutAnim);
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        // Clears the list's click listener when leaving the scene, so rows can no longer trigger
        // menu actions afterwards.
        ListView lv = (ListView)mListWrapper.getView();
        lv.setOnItemClickListener(null);
    }

    /**
     * Callbacks to the owner: onClosed after the exit animation, and onLicenseClicked for the
     * license row.
     */
    public interface OptionsMenuListener {
        void onClosed(MainViewOptionsMenu menu);
        void onLicenseClicked(MainViewOptionsMenu menu);
    }
}
