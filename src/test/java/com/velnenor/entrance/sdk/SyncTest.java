/*
 * Runs the SDK's sync against a local CatalogueServer, then reads back through the same
 * EntranceSdk what the sync stored. setUp registers EntranceProvider, sets ANDROID_ID to
 * "account-1" and builds the SDK. sync() asks the SDK for a sync, takes the SyncService intent it
 * started from the application's shadow and runs that service on the test thread, then returns the
 * code the ResultReceiver got. The tests check stored cards, item lists, search services and
 * details, and on the server side which usage logs and feedback calls arrived.
 */
package com.velnenor.entrance.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Pair;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.recommendations.RecommendationsEngine;
import com.velnenor.entrance.sdk.data.DetailedItem;
import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.data.SearchStatus;
import com.velnenor.entrance.sdk.internal.model.ListId;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The sync job fills the app's storage from the catalogue stand-in server, or reports failure;
 * it also uploads the usage log queued since the last sync. Search and details use what it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Application mApp;
    private EntranceSdk mSdk;
    private CatalogueServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Initialised before any sync, which reads the root URL through
        // EntrancePreferences.getRootUrl.
        EntrancePreferences.init(mApp);
        Robolectric.setupContentProvider(EntranceProvider.class, EntranceProvider.AUTHORITY);
        // This ID is the account the server sees; the first test checks the server recorded it as
        // allowing personal data.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "account-1");
        mSdk = new EntranceSdk(mApp);
        mServer = CatalogueServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Requests a sync the way EntranceDataHandler does and runs the started SyncService. */
    private int sync() {
        // -1 stays if no result arrives, which the callers' assertEquals would then report.
        final int[] resultCode = {-1};
        // With a null Handler, send() calls onReceiveResult directly on the sending thread, so the
        // code is set before sync() returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                resultCode[0] = code;
            }
        };
        ClientInfo clientInfo = new ClientInfo(mApp, EntrancePreferences.getRootUrl(),
                mApp.getString(R.string.entrance_api_key), true, false, "entrance", "1.0");
        mSdk.requestSync(clientInfo, true, receiver);
        // Robolectric only records the started service; the test takes its intent and runs it.
        Intent intent = shadowOf(mApp).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so the sync has finished by the
        // next line.
        Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
        return resultCode[0];
    }

    private List<String> names(String serviceId, String listId) {
        List<String> names = new ArrayList<>();
        // Names come back in the stored list's order, which the exact-list assertions rely on.
        for (Item item : mSdk.getItemList(new ListId(serviceId, listId)).getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void syncStoresCardsListsAndSearchServices() {
        assertEquals(EntranceSdk.SYNC_RESULT_SUCCESS, sync());

        List<String> cardIds = new ArrayList<>();
        for (EntranceCard card : mSdk.getCards("landingpage")) {
            cardIds.add(card.id);
        }
        // containsAll allows extra cards on the landing page; the message shows the ids found if
        // one is missing.
        assertTrue(cardIds.toString(), cardIds.containsAll(Arrays.asList("top-apps", "music-mix", "new-movies")));
        assertEquals(Arrays.asList("Pocket Notes", "Weather Now", "Snap Camera", "Trail Maps"), names("apps", "top_apps"));
        assertEquals(Arrays.asList("Summer Tapes", "Night Drive", "True North"), names("music", "new_releases"));
        List<String> searchIds = new ArrayList<>();
        for (SearchServiceInfo info : mSdk.getSearchServices()) {
            searchIds.add(info.getId());
        }
        assertTrue(searchIds.toString(), searchIds.containsAll(Arrays.asList("apps", "music", "videos")));
        assertTrue(mSdk.getFeatureConfig().getSearch().isEnabled());
        assertTrue(mServer.isPersonalDataAllowed("account-1"));
    }

    @Test
    public void syncWithServerStoppedFailsAndKeepsStoredData() {
        assertEquals(EntranceSdk.SYNC_RESULT_SUCCESS, sync());
        // Stopped after one successful sync, so the second sync has stored data it must not lose.
        mServer.stop();

        assertEquals(EntranceSdk.SYNC_RESULT_FAILURE, sync());
        // The counts come from the first sync: the failed one removed nothing.
        assertEquals(2, mSdk.getCards("applications").size());
        assertEquals(3, names("apps", "top_games").size());
    }

    /**
     * The calls a tap on a recommended item makes (WhatsNewItem, then DetailView): its feedback URL
     * goes out at once, the view-details event at the next sync; the events logged while the system
     * setting forbids logging (an app start, a detail download) are dropped.
     */
    @Test
    public void nextSyncUploadsTheEventsLoggedWhereTheSystemSettingAllowsIt() throws Exception {
        assertEquals(EntranceSdk.SYNC_RESULT_SUCCESS, sync());
        // The first item of top_apps, which the test below expects as item id app-notes.
        PromoItem item = new PromoItem(mSdk.getItemList(new ListId("apps", "top_apps")).getItems().get(0));
        // With the system setting at 0, the app start and the detail download logged next are
        // dropped.
        Settings.System.putInt(mApp.getContentResolver(), "somc.google_analytics_enabled", 0);
        UsageLogging.logAppStart(UsageLogging.START_APP_NORMAL);
        mSdk.getDetailedItem(mSdk.getItemList(new ListId("videos", "new_movies")).getItems().get(1));
        // Logging is allowed again before the feedback call and the view-details event.
        Settings.System.putInt(mApp.getContentResolver(), "somc.google_analytics_enabled", 1);

        RecommendationsEngine.sendCallback(item.getRecommendationCallbackUrl());
        UsageLogging.logViewDetails(item, UsageLogging.ACTION_ORIGIN_LANDING);
        // Nothing reaches the log server before the next sync.
        assertEquals(Collections.emptyList(), mServer.getLogs());
        assertEquals(EntranceSdk.SYNC_RESULT_SUCCESS, sync());

        List<String> logs = mServer.getLogs();
        // Exactly one uploaded entry, the view-details event; the dropped events are absent.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0), logs.get(0).startsWith("{\"type\":\"view-details\"")
                && logs.get(0).contains("\"item-id\":\"app-notes\"") && !logs.get(0).contains("app-start"));
        // The feedback call goes out off the test thread, so it is polled for up to 100 × 20 ms =
        // 2 s.
        for (int i = 0; i < 100 && mServer.getFeedback().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("feedback?item=app-notes"), mServer.getFeedback());
    }

    @Test
    public void searchAndDetailsFollowTheSyncedLinks() {
        assertEquals(EntranceSdk.SYNC_RESULT_SUCCESS, sync());
        List<String> found = new ArrayList<>();
        for (SearchServiceInfo service : mSdk.getSearchServices()) {
            // Each service is searched through the link the sync stored for it; the result pairs a
            // status with the lists found.
            Pair<SearchStatus, ArrayList<ItemList>> result = mSdk.search("harbour", service.getSearchLink(), service.getId());
            // Services whose status is not OK add nothing to the results.
            for (ItemList list : result.first.get() == SearchStatus.StatusCode.OK ? result.second : new ArrayList<ItemList>()) {
                found.add(service.getId() + "/" + list.getName() + ": " + list.getItems().get(0).getName());
            }
        }
        // Sorting makes the comparison independent of the order of the search services.
        Collections.sort(found);
        assertEquals(Arrays.asList("music/song: Blue Harbour", "videos/movie: Star Harbour"), found);

        // The second new_movies item, whose details are fetched through the link the sync stored
        // for it.
        Item item = mSdk.getItemList(new ListId("videos", "new_movies")).getItems().get(1);
        DetailedItem detail = mSdk.getDetailedItem(item);
        assertEquals("Star Harbour", detail.getName());
        assertEquals(2, detail.getCards().size()); // screenshots and related items
    }
}
