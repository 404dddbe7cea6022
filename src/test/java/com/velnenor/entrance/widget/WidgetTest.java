/*
 * Runs the home-screen widget through its life against a local CatalogueServer. An update
 * broadcast renders the widget before any data exists. A sync then fills EntranceProvider, the
 * widget data downloader caches images, and after that CardListWidgetService's factory yields
 * rows. The test plays the host's part by wrapping the factory in a ListView adapter and laying
 * out the widget. It then reads each row's texts and clicks an item to check the intent that it
 * starts. setUp binds a single widget id, which the broadcast, the service intent and the view
 * lookups all share.
 */
package com.velnenor.entrance.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.DeepLinkActivity;
import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.sdk.ClientInfo;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.internal.storage.provider.EntranceProvider;
import com.velnenor.entrance.sdk.internal.sync.SyncService;
import com.velnenor.entrance.settings.EntrancePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The home-screen widget: out-of-box view until WidgetDataDownloader has cached item images for
 * the synced catalogue, then rows of cached items that open their item through DeepLinkActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    /**
     * Bound in setUp and used by the broadcast, the service intent and getViewFor.
     */
    private static final int WIDGET_ID = 7;
    private Application mApp;
    private CatalogueServer mServer;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Registered before the sync runs, so the synced data and the factory's queries use this
        // one provider.
        Robolectric.setupContentProvider(EntranceProvider.class, EntranceProvider.AUTHORITY);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "account-1");
        mServer = CatalogueServer.start();
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // Binding the id to WhatsNewAppWidgetProvider lets the shadow manager keep the views the
        // provider pushes for it.
        mWidgets.bindAppWidgetId(WIDGET_ID, new ComponentName(mApp, WhatsNewAppWidgetProvider.class));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void syncedCatalogueShowsAsRowsOfCachedItemsThatOpenTheirItem() throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(mApp, WhatsNewAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID});
        // The broadcast names the provider by component and lists only WIDGET_ID. Idling the main
        // looper delivers it.
        mApp.sendBroadcast(update);
        ShadowLooper.idleMainLooper();
        View widget = mWidgets.getViewFor(WIDGET_ID);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.out_of_box).getVisibility());
        // Before any data exists, child 2 of the empty_view flipper is shown; after the partial
        // load it is child 1.
        assertEquals(2, ((ViewFlipper) widget.findViewById(R.id.empty_view)).getDisplayedChild());

        // The header opens the landing page.
        widget.findViewById(R.id.header_clickable_area).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later check sees only
        // the intent from the item click.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("entrance://app/landingpage", started.getDataString());

        sync();
        // Rows appear only after this has cached the items' images, which is what the polling loop
        // below waits for.
        EntranceApplication.obtainWidgetDataDownloader(mApp).preloadWidgetResources();

        Intent service = new Intent(mApp, CardListWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        // The service is built and created by Robolectric, and the factory is taken from
        // onGetViewFactory with the same intent.
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric
                .buildService(CardListWidgetService.class, service).create().get()
                .onGetViewFactory(service);
        factory.onCreate();
        // Three media cards and the bottom card, once their items' images are cached.
        for (int i = 0; i < 200 && factory.getCount() < 4; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            factory.onDataSetChanged();
        }
        assertEquals(4, factory.getCount());
        // The partial load left the out-of-box view for the loading view (shown while the list is empty).
        assertEquals(View.GONE, widget.findViewById(R.id.out_of_box).getVisibility());
        assertEquals(1, ((ViewFlipper) widget.findViewById(R.id.empty_view)).getDisplayedChild());
        assertEquals("Tap to open Entrance", ((TextView) widget.findViewById(R.id.no_content)).getText().toString());

        // The widget's list as the host fills it from the factory through RemoteViewsService,
        // which marks rows as collection children so that their fill-in intents take effect.
        ListView list = widget.findViewById(R.id.list_view);
        // getView rebuilds each row from the factory and applies it into the list, marking it as a
        // collection child first.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return factory.getItemId(i); }
            public View getView(int i, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(i);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(mApp, parent);
            }
        });
        // Measuring and laying out at exactly 1080x2000 makes the list create child views;
        // getChildAt sees only rows that have been laid out.
        widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1080, 2000);

        // Item order within a card is shuffled per run, so rows are checked against the lists.
        List<String> apps = Arrays.asList("Pocket Notes App", "Weather Now App", "Snap Camera App", "Trail Maps App");
        List<String> music = Arrays.asList("Summer Tapes Album", "Night Drive Album", "True North Album",
                "Morning Light Song", "Blue Harbour Song", "Echoes Song");
        List<String> movies = Arrays.asList("Quiet Hours Movie", "Star Harbour Movie", "The Long Road Movie");
        // Row 0 holds three app items, row 1 holds two music items, row 2 holds exactly the three
        // movies in any order, and row 3, the bottom card, holds no item texts.
        List<String> threeItems = texts(list.getChildAt(0));
        assertEquals(3, threeItems.size());
        assertTrue(threeItems.toString(), apps.containsAll(threeItems));
        List<String> twoItems = texts(list.getChildAt(1));
        assertEquals(2, twoItems.size());
        assertTrue(twoItems.toString(), music.containsAll(twoItems));
        assertEquals(new HashSet<>(movies), new HashSet<>(texts(list.getChildAt(2))));
        assertEquals(Collections.emptyList(), texts(list.getChildAt(3)));

        // A tap on an item sends the list's template with the item's fill-in intent.
        View movie = list.getChildAt(2).findViewById(R.id.widget_item_2);
        movie.performClick();
        started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("entrance://app/landingpage", started.getDataString());
        // The item extra must contain the shown name inside double quotes.
        String name = ((TextView) movie.findViewById(R.id.text1_2)).getText().toString();
        String item = started.getStringExtra("com.velnenor.entrance.extra.ITEM");
        assertTrue(item, item.contains("\"" + name + "\""));

        // The factory is destroyed and the downloader released, and the idle then runs any work
        // they posted before the next test.
        factory.onDestroy();
        EntranceApplication.releaseWidgetDataDownloader();
        ShadowLooper.idleMainLooper();
    }

    /** Requests a sync the way EntranceDataHandler does and runs the started SyncService. */
    private void sync() {
        // ClientInfo takes its root URL from the preferences and its API key from resources.
        ClientInfo clientInfo = new ClientInfo(mApp, EntrancePreferences.getRootUrl(),
                mApp.getString(R.string.entrance_api_key), true, false, "entrance", "1.0");
        new EntranceSdk(mApp).requestSync(clientInfo, true, new ResultReceiver(null));
        // requestSync starts SyncService, and handleIntent runs the sync on this thread, so the
        // data is in the provider by the time sync returns.
        Intent intent = shadowOf(mApp).getNextStartedService();
        Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
    }

    /** The name and subtitle of each item in a row. */
    private static List<String> texts(View row) {
        // Each pair holds the name and subtitle views of one of three item slots. Slots whose name
        // view is missing from the row are skipped, and each entry is the name, a space and the
        // subtitle.
        int[][] ids = {{R.id.text1_1, R.id.text2_1}, {R.id.text1_2, R.id.text2_2}, {R.id.text1_3, R.id.text2_3}};
        List<String> texts = new ArrayList<>();
        for (int[] item : ids) {
            TextView name = row.findViewById(item[0]);
            if (name != null) {
                texts.add(name.getText() + " " + ((TextView) row.findViewById(item[1])).getText());
            }
        }
        return texts;
    }
}
