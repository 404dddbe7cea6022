/*
 * Robolectric tests that open deep links by resolving each intent to its manifest activity,
 * running DeepLinkActivity, and then starting EntranceActivity from the intent it hands on. Each
 * test has its own catalogue server, started in setUp and stopped in tearDown, plus the update
 * centre provider and preferences set as if the user had agreed to data use. The tests then wait
 * on the data model or the scene's view stack to check which page or detail view the link opened.
 */
package com.velnenor.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.landingpage.DeepLinkLandingPage;
import com.velnenor.entrance.landingpage.LandingPage;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.util.GsonUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Deep links: DeepLinkActivity hands the link on to EntranceActivity, which opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DeepLinkTest {

    private Application mApp;
    private CatalogueServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // A new server per test, stopped in tearDown, so tests do not share catalogue state.
        mServer = CatalogueServer.start();
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        // As WelcomeView's agree does.
        EntrancePreferences.setResurfaceLegalTextCompleted();
        EntrancePreferences.setHasAcceptedData(true);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // The preferences are static: later tests in this process start as a first start again.
        EntrancePreferences.setHasAcceptedData(false);
    }

    @Test
    public void filterLinkShowsFilterPageWithCardFirst() {
        // CATEGORY_BROWSABLE is added as a browser would add it, so resolution has to match that
        // category too.
        EntranceActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("entrance://app/music/music-mix")).addCategory(Intent.CATEGORY_BROWSABLE));
        // The filter link must put the linked card first among the music filter's media cards.
        assertEquals("music-mix", firstMediaCard(activity, PromoFilter.MUSIC));
        // Waits until the filter page's content is shown before checking what kind of page sits on
        // top.
        StartApp.runUntil(() -> top(activity).findByName("Music") != null);

        assertTrue(top(activity) instanceof DeepLinkLandingPage);
    }

    @Test
    public void landingPageLinkMovesCardToTop() {
        EntranceActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("entrance://app/landingpage/new-movies")));
        // Without a filter segment the link acts on the ALL filter and places the card first
        // there.
        assertEquals("new-movies", firstMediaCard(activity, PromoFilter.ALL));
        assertTrue(top(activity) instanceof LandingPage);
    }

    @Test
    public void widgetItemOpensDetailView() {
        // As the widget's list item sends it (CardListWidgetService), with the launcher's bounds.
        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("entrance://app/landingpage"))
                .putExtra(EntranceActivity.ITEM_EXTRA, "{\"id\": \"app-notes\", \"name\": \"Pocket Notes\","
                        + " \"type\": {\"service\": \"apps\", \"id\": \"app\", \"name\": \"App\"}}")
                .putExtra(EntranceActivity.ANIMATION_INFO_USE_POS_FROM_INTENT_EXTRA, true);
        // The source bounds a launcher gives for a tapped item, passed on together with the extra
        // that asks for position from the intent.
        click.setSourceBounds(new Rect(100, 600, 300, 800));
        EntranceActivity activity = open(click);
        StartApp.runUntil(() -> true);

        Component detail = top(activity);
        assertTrue(detail instanceof DetailView);
        // The title comes from the item JSON in the intent extra.
        assertEquals("Pocket Notes", ((Label) detail.findByName("TitleLabel")).getText().toString());
    }

    /** Update-centre links, with and without a matching update-centre item. */
    @Test
    public void updateCentreLinks() {
        // A row URI under the update centre's content URI; the detail shows the name held in that
        // row.
        assertUpdateDetail(handOn(new Intent(Intent.ACTION_VIEW,
                Uri.parse(UpdateContract.ApplicationUpdate.CONTENT_URI + "/1"))), "Photo Album");
        Intent install = new Intent(DeepLinkActivity.ACTION_INSTALL_UC_APP)
                .putExtra(DeepLinkActivity.EXTRA_INSTALL_UC_APP_PACKAGE_NAME, "com.example.music");
        assertUpdateDetail(handOn(install), "Music Player");

        // A package the update centre does not list, with a fallback: the fallback URI is opened
        // for viewing instead.
        install.putExtra(DeepLinkActivity.EXTRA_INSTALL_UC_APP_PACKAGE_NAME, "com.example.absent")
                .putExtra(DeepLinkActivity.EXTRA_INSTALL_UC_APP_FALLBACK_URI, "http://127.0.0.1/info");
        Intent fallback = handOn(install);
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/info"), fallback.getData());
        install.removeExtra(DeepLinkActivity.EXTRA_INSTALL_UC_APP_FALLBACK_URI);
        // With neither a match nor a fallback, nothing is started and handOn returns null.
        assertNull(handOn(install));
    }

    /** Runs the app until the filter's cards are loaded, and returns the first media card's id. */
    private static String firstMediaCard(EntranceActivity activity, final PromoFilter filter) {
        // A one-element array, so the listener can set the result and the wait condition can read
        // it.
        final String[] first = {null};
        activity.mController.addModelListener(new EntranceDataModel.EntranceDataListener() {
            @Override
            public void onDataRequested() {
            }

            @Override
            public void onDataUpdated(List<PromoCard> data, PromoFilter updated) {
                // Updates for other filters are ignored, and once an id is found later updates
                // leave it unchanged.
                for (int i = 0; updated == filter && first[0] == null && i < data.size(); i++) {
                    if (data.get(i).getType() == PromoCard.Type.MEDIA_ITEMS) {
                        first[0] = data.get(i).getProperty("id", "");
                    }
                }
            }
        });
        StartApp.runUntil(() -> first[0] != null);
        return first[0];
    }

    private static void assertUpdateDetail(Intent next, String name) {
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse("entrance://app/application_updates"), next.getData());
        // The item travels as JSON in the extra and is read back with the app's Gson.
        Item item = GsonUtil.getGson().fromJson(next.getStringExtra(EntranceActivity.ITEM_EXTRA),
                Item.class);
        assertEquals(name, item.getName());
    }

    /**
     * Resolves the intent as Android does, runs DeepLinkActivity and returns the intent it starts.
     */
    private Intent handOn(Intent intent) {
        // Setting the resolved class makes the intent explicit; if nothing resolves,
        // resolveActivity returns null and the test fails here.
        intent.setClassName(mApp,
                mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, intent)
                .setup().get();
        // DeepLinkActivity must finish as soon as it has handed the link on.
        assertTrue(deepLink.isFinishing());
        // Null when DeepLinkActivity started no activity.
        return shadowOf(deepLink).getNextStartedActivity();
    }

    private EntranceActivity open(Intent intent) {
        Intent next = handOn(intent);
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the handed-on intent.
        return Robolectric.buildActivity(EntranceActivity.class, next).setup().get();
    }

    private static Component top(EntranceActivity activity) {
        // The top of the view stack kept as a scene property is the page currently shown.
        return activity.getScene().getProperty(MainView.EntranceViewStack.class).peekFromStack();
    }
}
