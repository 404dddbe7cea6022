/*
 * Drives the search feature end to end under Robolectric, with native graphics and a fixed screen
 * size. setUp resets the static preferences, reports a connected Wi-Fi network and starts the app
 * once so that its sync stores search services. It then starts the app a second time, and this
 * second start is what offers search. Tests tap the search button through the scene's own touch
 * dispatch, type into SearchEditText and read results from the pages of HidingViewPager. runUntil
 * pumps the main looper and runs any SyncService the app has started, because results and images
 * arrive on background threads.
 */
package com.velnenor.entrance.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.EntranceActivity;
import com.velnenor.entrance.Pixels;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.internal.sync.SyncService;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The action bar's search, from the app's start, against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SearchTest {

    /**
     * Started for each test and stopped in tearDown; the app's catalogue requests in a test go to
     * it.
     */
    private CatalogueServer mServer;
    /**
     * The second activity started, which is the one the tests drive; the first is destroyed in
     * setUp.
     */
    private EntranceActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = CatalogueServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A new process: each test has fresh preferences, but the app's static copy of them
        // would stay from an earlier test in this JVM.
        Field initialized = EntrancePreferences.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // init runs only after the flag has been cleared through reflection. The two setters that
        // follow then write into the values init has just loaded.
        EntrancePreferences.init(app);
        // The user agreed on the welcome view before.
        EntrancePreferences.setResurfaceLegalTextCompleted();
        EntrancePreferences.setHasAcceptedData(true);
        // The phone is on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Registered before either activity starts, so any query the app makes under
        // UpdateContract.AUTHORITY reaches this provider.
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, EntranceActivity.class));
        // The first start syncs; the search services it stores give the next start its search.
        ActivityController<EntranceActivity> first =
                Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        // Each check builds a new EntranceSdk, so it reads whatever the sync has stored up to that
        // point.
        runUntil(() -> !new EntranceSdk(app).getSearchServices().isEmpty());
        // The first activity is fully torn down before the second is built, so only one
        // EntranceActivity is alive when tests look up views.
        first.pause().stop().destroy();
        mActivity = Robolectric.buildActivity(EntranceActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        // Waiting for the "Top apps" component ensures the main view has content before any test
        // taps it.
        runUntil(() -> scene().findByName("Top apps") != null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchListsMatchesInTheirServiceTab() throws Exception {
        SearchEditText field = openSearch();
        field.setText("night");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The ListView is fetched once here, and the lambda then polls its row count.
        ListView apps = page(0).getListView();
        runUntil(() -> apps.getCount() > 1);
        // The first tab's title is read from the adapter of the pager that holds page(0).
        assertEquals("Apps & games", ((HidingViewPager) page(0).getParent()).getAdapter()
                .getPageTitle(0).toString());
        // The tab titles are drawn, not only laid out.
        assertTrue(Pixels.showsText(mActivity.getWindow().getDecorView(),
                scene().findByClass(SearchTabs.class).mLabels.get(0)));
        // titles reads only the rows currently attached to the list, so this compares the visible
        // rows in their displayed order.
        assertEquals(Arrays.asList("Night Puzzle", "Night Theme"), titles(apps));

        // A second search in the same field replaces the results. A query with no matches fills
        // the page's R.id.empty view with the formatted not-found message.
        field.setText("xylophone");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView empty = (TextView) page(0).findViewById(R.id.empty);
        // The wait is needed because the empty view has no text until the search finishes.
        runUntil(() -> empty.getText().length() > 0);
        assertEquals(mActivity.getString(R.string.search_could_not_find, "xylophone"),
                empty.getText().toString());
    }

    @Test
    public void latestSearchesAreOfferedInTheEmptyField() throws Exception {
        SearchEditText field = openSearch();
        field.setText("night");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runUntil(() -> page(0).getListView().getCount() > 1);

        // Back closes the search. The wait ensures SearchView has left the scene, so that
        // openSearch finds the new field and not the old one.
        mActivity.onBackPressed();
        runUntil(() -> scene().findByClass(SearchView.class) == null);
        SearchEditText newField = openSearch();
        // The popup opens with the field still empty, so suggestions are offered without typing;
        // the adapter's first item is the previous query.
        runUntil(newField::isPopupShowing);
        assertEquals("", newField.getText().toString());
        assertEquals("night", newField.getAdapter().getItem(0));
    }

    /** Taps the action bar's search button and returns the search field it shows. */
    private SearchEditText openSearch() throws Exception {
        // The lookup is repeated until the field exists, because the search view is added after
        // the tap has been handled.
        tap(scene().findByName(MainView.SEARCH_BUTTON));
        View decor = mActivity.getWindow().getDecorView();
        runUntil(() -> find(decor, SearchEditText.class) != null);
        return find(decor, SearchEditText.class);
    }

    private Scene scene() {
        return mActivity.getScene();
    }

    private SearchResultView page(int index) {
        // The pager is looked up again on every call, so page keeps working after the search view
        // has been recreated.
        HidingViewPager pager = find(mActivity.getWindow().getDecorView(), HidingViewPager.class);
        return (SearchResultView) pager.getChildAt(index);
    }

    /** The titles of the rows the list shows. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Rows without an R.id.title view are skipped, so they add no entries.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Walks the tree depth-first with the root checked first, returns the first match in child
        // order, and returns null when nothing matches.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user's tap at the centre of the component, where it was last drawn. */
    private void tap(Component component) {
        // The decor is drawn into a throwaway bitmap of its own size first, so the component's
        // drawn position is current when it is read below.
        View decor = mActivity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // The tap goes to the centre: for example, a drawn left edge of 100 and a transformed
        // width of 60 give x = 130.
        float x = component.getDrawnLeft() + component.getTransformedWidth() / 2;
        float y = component.getDrawnTop() + component.getTransformedHeight() / 2;
        // A down event followed by an up event at the same point, each with a fresh timestamp,
        // makes a tap. Each event is recycled after it is dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // The events go to the scene's view, not to the decor.
            scene().getView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Runs the main looper, and the sync service when the app starts it, until done holds (for
     * some 20 s at most; searches and images load on background threads).
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Each round checks the condition and fails after 1000 rounds. Each round runs 50 ms of
        // looper time plus 20 ms of real sleep.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            // getNextStartedService removes the intent from the queue, so a started service that
            // is not SyncService is dropped without running.
            Intent sync = shadowOf(app).getNextStartedService();
            if (sync != null
                    && sync.getComponent().getClassName().equals(SyncService.class.getName())) {
                // handleIntent runs the sync on this thread, so its data is stored by the time the
                // call returns.
                Robolectric.buildIntentService(SyncService.class, sync).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // After the condition holds, another 500 ms of looper time lets work posted in response
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
