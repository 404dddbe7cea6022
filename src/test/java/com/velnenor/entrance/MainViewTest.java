/*
 * Drives the real EntranceActivity under Robolectric against a local CatalogueServer, acting as a
 * user with touch events on its SceneView and asserting on the scene's component tree, the stored
 * preferences and the intents the activity sends. setUp starts a server and rereads the static
 * preferences; start then builds the activity and stores it in sActivity, which the static run
 * draws. run is where every wait happens: it idles the main looper, creates the services the app
 * starts, records intents meant for other apps in sOtherServices, and redraws so animations
 * progress. waitFor, tap, swipe and drag all end in run, so each step's effects settle before the
 * next one.
 */
package com.velnenor.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.categorypage.CategoryPage;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.dialogs.AgeVerificationDialog;
import com.velnenor.entrance.dialogs.LicenseDialog;
import com.velnenor.entrance.dialogs.PersonalDataDialog;
import com.velnenor.entrance.dialogs.PersonalDataInfoDialog;
import com.velnenor.entrance.landingpage.FilterPage;
import com.velnenor.entrance.landingpage.LandingPage;
import com.velnenor.entrance.landingpage.cards.AdFullSizeCard;
import com.velnenor.entrance.landingpage.cards.MediaGridCard;
import com.velnenor.entrance.landingpage.cards.dialog.ErrorDialogCard;
import com.velnenor.entrance.mainview.CardList;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.settings.SettingsActivity;
import com.velnenor.entrance.view.ActionBar;
import com.velnenor.entrance.view.DrawerArrowDrawable;
import com.velnenor.entrance.view.buttons.ActionButton;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DrawableImage;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The main view at start: the welcome view of a first start, then the landing page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainViewTest {
    /**
     * New for each test; while it is stopped, the app's catalogue requests fail.
     */
    private CatalogueServer mServer;
    /**
     * Controller of the latest started activity; pause, stop and destroy on it before a new start
     * act as an app restart while the preferences stay stored.
     */
    private ActivityController<EntranceActivity> mActivity;
    /**
     * Static so the static run and gesture helpers reach the current activity; each start
     * overwrites it.
     */
    private static EntranceActivity sActivity;
    /**
     * Reused across draws and only recreated when the decor width changes; the height is not
     * compared.
     */
    private static Bitmap sBitmap;
    /** Intents the app sent to other apps' services. */
    private static final List<Intent> sOtherServices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before any activity, so the app's first requests find it.
        mServer = CatalogueServer.start();
        // A new test is a new install: the app's static copy of the preferences is read again.
        ReflectionHelpers.setStaticField(EntrancePreferences.class, "isInitialized", false);
        EntrancePreferences.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // After a test that restarted the server, mServer points to the new one, so this stops
        // that one.
        mServer.stop();
        // The next test's app reads its own preferences.
        ReflectionHelpers.setStaticField(EntrancePreferences.class, "isInitialized", false);
    }

    @Test
    public void agreeOnWelcomeViewLeadsToLandingPageCards() throws Exception {
        // This test uses StartApp's launch, tap and runUntil rather than the helpers below.
        EntranceActivity activity = StartApp.launch();
        Scene scene = activity.getScene();
        Component agree = scene.findByName("AcceptButton");
        assertNotNull(agree);

        StartApp.tap(activity.mSceneView, agree);
        // Waits until four items of the Top apps card each show an icon bitmap and the title that
        // matches the item's name.
        StartApp.runUntil(() -> shownItems(scene.findByName("Top apps")).size() == 4);

        assertTrue(EntrancePreferences.hasAcceptedData());
        assertTrue(EntrancePreferences.usePersonalData());
        // findByName returns null here because the welcome view's button has left the scene.
        assertNull(scene.findByName("AcceptButton"));
        assertEquals(new TreeSet<>(Arrays.asList("Pocket Notes", "Weather Now", "Snap Camera",
                "Trail Maps")), shownItems(scene.findByName("Top apps")));
    }

    /** Titles of the card's items that show their title and an image. */
    private static Set<String> shownItems(Component card) {
        // The TreeSet sorts titles and drops duplicates, so the result equals any set with the
        // same titles.
        Set<String> titles = new TreeSet<>();
        // A null card, or one with no Items child yet, gives an empty set, so callers can poll
        // before the card exists.
        Component items = card == null ? null : card.findByName("Items");
        for (int i = 0; items != null && i < items.getNbrChildren(); i++) {
            Component item = items.getChild(i);
            // The casts and getChild(0) expect every item to have the icon and info parts; an item
            // without them throws instead of being skipped.
            Image icon = (Image) item.findByName("WhatsNewItem.Icon").getChild(0);
            Label title = (Label) item.findByName("WhatsNewItem.InfoContent").getChild(0);
            // An item counts only when its image has arrived and its label's text equals the
            // item's name.
            if (icon.getBitmap() != null && item.getName().equals(title.getTextString())) {
                titles.add(title.getTextString());
            }
        }
        return titles;
    }

    // Browsing the catalogue from the start, with taps and swipes on the SceneView.

    @Test
    public void welcomeNotNowThenDrawerFilterOpensFilterPageWithItsCards() throws Exception {
        EntranceActivity activity = start();
        // The personal-data link in the welcome text opens its info dialog; back closes it.
        ViewWrapper disclaimer = (ViewWrapper) activity.getScene().findByName("PersonalDataDisclaimer");
        TextView text = disclaimer.getView();
        // The tap point comes from the text layout: x is the link's first character plus 10 px
        // into the word, and y is the middle of its line, both offset by where the wrapper was
        // drawn and by the TextView's padding. A line spanning 100 to 160 gives y = drawnTop +
        // paddingTop + 130.
        int link = text.getText().toString().indexOf("personal data");
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(link);
        tapAt(activity, disclaimer.getDrawnLeft() + text.getTotalPaddingLeft()
                        + layout.getPrimaryHorizontal(link) + 10,
                disclaimer.getDrawnTop() + text.getTotalPaddingTop()
                        + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
        waitFor(activity, c -> c instanceof PersonalDataInfoDialog);
        activity.onBackPressed();
        // At 20000 ms, run throws on timeout rather than returning, so the dialog must really
        // close.
        run(() -> find(activity.getScene(), c -> c instanceof PersonalDataInfoDialog) == null, 20000);

        // Reject leaves data stored as answered but personal data unused, as the two assertions
        // after the landing page show.
        tap(activity, activity.getScene().findByName("RejectButton"));
        Component landing = waitFor(activity, c -> c instanceof LandingPage);
        // The grid must lie inside the landing page found just before, not anywhere in the scene.
        waitFor(activity, c -> c instanceof MediaGridCard && landing.isAncestorOf(c));
        assertTrue(EntrancePreferences.hasAcceptedData());
        assertFalse(EntrancePreferences.usePersonalData());

        // The drawer toggle is the image whose drawable is a DrawerArrowDrawable.
        tap(activity, find(activity.getScene(), c -> c instanceof DrawableImage
                && ((DrawableImage) c).getDrawable() instanceof DrawerArrowDrawable));
        Component drawer = activity.getScene().findByName("Drawer");
        tap(activity, drawer.findByName("Movies"));
        Component page = waitFor(activity, c -> c instanceof FilterPage);
        Component item = waitFor(activity,
                c -> "Star Harbour".equals(c.getName()) && page.isAncestorOf(c));
        // find matches on each component's toString, so this looks for the vote count anywhere in
        // the item's visible subtree.
        assertNotNull(find(item, c -> c.toString().contains("980 votes")));
        // Pocket Notes is a Top apps item on the landing page, so its absence here shows the page
        // holds only the Movies filter's items.
        assertNull(find(page, c -> "Pocket Notes".equals(c.getName())));
    }

    @Test
    public void errorCardWhileServerIsDownThenCardsOnNextStart() throws Exception {
        skipWelcome();
        // The server is stopped after the welcome is skipped and before the activity starts, so
        // the first load fails.
        mServer.stop();
        EntranceActivity activity = start();
        Component error = waitFor(activity, c -> c instanceof ErrorDialogCard);
        assertNotNull(find(error, c -> c.toString().contains("No connection")));

        // Ends the first activity; the preferences stay, and the new server serves the next start.
        mActivity.pause().stop().destroy();
        mServer = CatalogueServer.start();
        activity = start();
        waitFor(activity, c -> c instanceof MediaGridCard);
        assertNull(find(activity.getScene(), c -> c instanceof ErrorDialogCard));
    }

    @Test
    public void dismissedCardsStayDismissedAfterRestart() throws Exception {
        skipWelcome();
        // The drawer hint shows from the third start on.
        EntrancePreferences.registerAppStart();
        EntrancePreferences.registerAppStart();
        EntranceActivity activity = start();
        String hint = activity.getString(R.string.drawer_hint);
        // The match is the hint's text; its parent is the whole card that is swiped away.
        Component card = waitFor(activity, c -> c.toString().contains(hint)).getParent();
        // A 600 px swipe to the right, made in ten move steps of 60 px.
        swipe(activity, card, 600);
        run(() -> find(activity.getScene(), c -> c.toString().contains(hint)) == null, 20000);
        // The action dialog's choice opens its intent, which ends the card.
        Component list = find(activity.getScene(), c -> c instanceof CardList);
        for (int i = 0; i < 4; i++) {
            // Each drag starts at the list's centre and moves up half its height, which scrolls
            // later cards into view.
            drag(activity, list, 0, -list.getHeight() / 2);
        }
        tap(activity, waitFor(activity, c -> c.toString().contains(": RATE NOW")));
        // getNextStartedActivity returns the activity that the tapped choice started.
        assertEquals("market://details?id=com.velnenor.advancedwidget.entrance",
                shadowOf(activity).getNextStartedActivity().getDataString());

        mActivity.pause().stop().destroy();
        EntranceActivity again = start();
        waitFor(again, c -> c instanceof MediaGridCard);
        // After the restart, neither the hint nor the rating card comes back.
        assertNull(find(again.getScene(), c -> c.toString().contains(hint)));
        assertNull(find(again.getScene(), c -> c.toString().contains("Enjoying the catalogue?")));
    }

    @Test
    public void optionsMenuOpensSettingsAndLicense() throws Exception {
        skipWelcome();
        EntranceActivity activity = start();
        waitFor(activity, c -> c instanceof MediaGridCard);
        // Rows: Settings, License (no Refresh outside the updates filter).
        tapMenuRow(activity, 0.25f);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        tapMenuRow(activity, 0.75f);
        waitFor(activity, c -> c instanceof LicenseDialog);
    }

    @Test
    public void updatesPageShowsDownloadStateAndRefreshSyncsUpdateCentre() throws Exception {
        skipWelcome();
        Application app = RuntimeEnvironment.getApplication();
        // The update centre is installed with its sync service.
        ComponentName centre = new ComponentName("com.sonyericsson.updatecenter",
                "com.sonyericsson.updatecenter.content.core.ExternalActionService");
        // The service and its SYNC filter are registered so the app's sync intent resolves to the
        // update centre.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(centre);
        shadowOf(app.getPackageManager()).addIntentFilterForService(centre,
                new IntentFilter("com.sonyericsson.updatecenter.action.SYNC"));
        // The drawer never lists the updates filter; the update centre's link opens it.
        EntranceActivity activity = start(Uri.parse("entrance://app/application_updates"));
        String downloading = activity.getString(R.string.info_downloading);
        // The update centre reports a change: an update being downloaded shows that state.
        waitFor(activity, c -> "Music Player".equals(c.getName()));
        // The provider set up in start serves this URI; the change notice makes the app read the
        // update state again.
        app.getContentResolver().notifyChange(UpdateContract.ApplicationUpdate.CONTENT_URI, null);
        waitFor(activity, c -> "Music Player".equals(c.getName())
                && find(c, label -> label.toString().contains(downloading)) != null);
        // A one-element array lets the anonymous listener raise a count that the lambda in run
        // reads.
        int[] requests = {0};
        activity.mController.addModelListener(new EntranceDataModel.EntranceDataListener() {
            @Override
            public void onDataRequested() {
                requests[0]++;
            }

            @Override
            public void onDataUpdated(List<PromoCard> data, PromoFilter filter) {
            }
        });
        // Rows: Settings, License, Refresh.
        tapMenuRow(activity, 5 / 6f);
        // run fills sOtherServices with started intents whose package is not the app's.
        assertEquals(centre, sOtherServices.get(0).getComponent());
        assertEquals("com.sonyericsson.updatecenter.action.SYNC", sOtherServices.get(0).getAction());
        // run() answers the SYNC as the update centre does; its SYNC_SUCCESS reloads the cards.
        run(() -> requests[0] == 1, 20000);
    }

    /**
     * Opens the options menu by tapping the action-bar button whose parent's first child is an
     * Image, then taps the menu list at a fraction of its height; for equal rows, (i + 0.5) / rows
     * is row i's centre.
     */
    private static void tapMenuRow(EntranceActivity activity, float fraction) {
        Component bar = activity.getScene().findByName("ActionBar");
        tap(activity, find(bar, c -> c instanceof ActionBar.ActionBarButton
                && c.getParent().getChild(0) instanceof Image));
        // Child 1 of the OptionsMenu component is taken as the row list.
        Component list = activity.getScene().findByName("OptionsMenu").getChild(1);
        tapAt(activity, list.getDrawnLeft() + list.getTransformedWidth() / 2,
                list.getDrawnTop() + list.getTransformedHeight() * fraction);
    }

    @Test
    public void personalDataHintOpensDialogWhoseOkUsesPersonalData() throws Exception {
        skipWelcome();
        // The personal-data hint shows from the sixth start on while personal data is not used.
        for (int i = 0; i < 5; i++) {
            EntrancePreferences.registerAppStart();
        }
        EntranceActivity activity = start();
        String hint = activity.getString(R.string.personal_data_hint);
        Component list = waitFor(activity, c -> c instanceof CardList);
        waitFor(activity, c -> c instanceof MediaGridCard);
        for (int i = 0; i < 4; i++) {
            drag(activity, list, 0, -list.getHeight() / 2);
        }
        Component card = waitFor(activity, c -> c.toString().contains(hint)).getParent();
        // The card's ActionButton opens the personal-data dialog.
        tap(activity, find(card, c -> c instanceof ActionButton));
        Component dialog = waitFor(activity, c -> c instanceof PersonalDataDialog);
        // The parent of the matched OK label is the button that gets the tap.
        tap(activity, find(dialog, c -> c.toString().contains(": OK")).getParent());
        // run's condition here is the preference itself, so the wait ends as soon as the OK choice
        // is stored.
        run(EntrancePreferences::usePersonalData, 20000);
        run(() -> find(activity.getScene(), c -> c.toString().contains(hint)) == null, 20000);
    }

    @Test
    public void ageLimitedItemAsksForAgeAndAnAdultDateOpensIt() throws Exception {
        EntranceActivity activity = startOnThemesPage();
        Component page = waitFor(activity, c -> c instanceof FilterPage);
        // Cold Storm must be found inside the filter page, not elsewhere in the scene.
        tap(activity, waitFor(activity, c -> "Cold Storm".equals(c.getName()) && page.isAncestorOf(c)));
        Component dialog = waitFor(activity, c -> c instanceof AgeVerificationDialog);
        ViewWrapper picker = (ViewWrapper) find(dialog,
                c -> c instanceof ViewWrapper && ((ViewWrapper) c).getView() instanceof DatePicker);
        ((DatePicker) picker.getView()).updateDate(1990, 0, 1);
        tap(activity, find(dialog, c -> c.toString().contains(": OK")).getParent());
        Component detail = waitFor(activity, c -> c instanceof DetailView);
        assertEquals("Cold Storm", ((Label) detail.findByName("TitleLabel")).getTextString());
        // Answering the dialog also stores the user's age.
        assertTrue(EntrancePreferences.isUserAgeSet());
    }

    /** Starts past the welcome view and opens the Themes filter page from the drawer. */
    private EntranceActivity startOnThemesPage() {
        skipWelcome();
        EntranceActivity activity = start();
        waitFor(activity, c -> c instanceof MediaGridCard);
        // The drawer toggle is found by its DrawerArrowDrawable, as on the landing page.
        tap(activity, find(activity.getScene(), c -> c instanceof DrawableImage
                && ((DrawableImage) c).getDrawable() instanceof DrawerArrowDrawable));
        tap(activity, activity.getScene().findByName("Drawer").findByName("Themes"));
        return activity;
    }

    @Test
    public void cardTitleWithoutTargetFilterOpensCategoryPageWithAllItems() throws Exception {
        EntranceActivity activity = startOnThemesPage();
        Component page = waitFor(activity, c -> c instanceof FilterPage);
        // The page shows three of the four themes; the card's title opens them all.
        MediaGridCard card = (MediaGridCard) waitFor(activity,
                c -> c instanceof MediaGridCard && "Themes".equals(c.getName()) && page.isAncestorOf(c));
        tap(activity, card.getCardTitle());
        Component category = waitFor(activity, c -> c instanceof CategoryPage);
        Component grid = find(category, c -> c instanceof MediaGridCard);
        // Waits until all four items of the category page's grid have loaded.
        run(() -> shownItems(grid).size() == 4, 20000);
        // The catalogue's full layout asks for two columns.
        Set<Float> columns = new TreeSet<>();
        for (int i = 0; i < 4; i++) {
            columns.add(grid.findByName("Items").getChild(i).getDrawnLeft());
        }
        assertEquals(2, columns.size());
    }

    @Test
    public void adCardWithAGoogleAccountEndsWhenNoAdLoadsInTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account is added before any start, so the app sees it when it checks accounts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        skipWelcome();
        EntrancePreferences.setUsePersonalData(true);
        // The first start stores the feature config's ads setting; the next start reads it.
        waitFor(start(), c -> c instanceof MediaGridCard);
        mActivity.pause().stop().destroy();
        EntranceActivity activity = start();
        Component list = waitFor(activity, c -> c instanceof CardList);
        Component ad = waitFor(activity, c -> c instanceof AdFullSizeCard && list.isAncestorOf(c));
        // No ad comes from the ads stand-in: the 10 s timeout ends the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The card counts as ended once it is no longer under the list.
        run(() -> !list.isAncestorOf(ad), 20000);
    }

    /** Leaves the welcome view answered, as its not-now button does. */
    private static void skipWelcome() {
        // Together the two calls leave the welcome view answered, so start opens on the landing
        // page.
        EntrancePreferences.setResurfaceLegalTextCompleted();
        EntrancePreferences.setHasAcceptedData(true);
    }

    private EntranceActivity start() {
        return start(null);
    }

    private EntranceActivity start(Uri data) {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher intent for EntranceActivity; a null data Uri leaves it without data.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, EntranceActivity.class)).setData(data);
        // Registers the update centre's content provider before each activity, so the app's
        // queries and notifications resolve.
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        // Gives every data source default media info, which ShadowMediaPlayer needs before it can
        // prepare media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup takes the activity through create, start and resume and makes it visible.
        mActivity = Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        sActivity = mActivity.get();
        // The condition never holds and 1000 ms is under 20 s, so this is a fixed one-second
        // settle that returns rather than throws.
        run(() -> false, 1000);
        return sActivity;
    }

    /**
     * Runs the main looper, the services the app starts and the drawing until done holds; after
     * atMost ms it fails, or only returns for a wait shorter than 20 s.
     */
    @SuppressWarnings("unchecked")
    private static void run(BooleanSupplier done, long atMost) {
        Application app = RuntimeEnvironment.getApplication();
        // The deadline is wall-clock time, which the 20 ms sleep at the end of each pass moves
        // forward.
        long end = System.currentTimeMillis() + atMost;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Waits shorter than 20 s end quietly: run(() -> false, 1000) returns after about
                // a second, and run(cond, 20000) throws.
                if (atMost < 20000) {
                    return;
                }
                throw new AssertionError("timed out");
            }
            Intent service;
            // Drains every service started since the last pass before idling the looper.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (!app.getPackageName().equals(service.getComponent().getPackageName())) {
                    sOtherServices.add(service);
                    // A SYNC intent is answered at once with the SYNC_SUCCESS broadcast.
                    if ("com.sonyericsson.updatecenter.action.SYNC".equals(service.getAction())) {
                        app.sendBroadcast(new Intent("com.sonyericsson.updatecenter.action.SYNC_SUCCESS"));
                    }
                    continue;
                }
                try {
                    Class<?> cls = Class.forName(service.getComponent().getClassName());
                    // An IntentService is created, handles its one intent and is destroyed; any
                    // other service is created, given one start command with startId 1 and left
                    // running.
                    if (IntentService.class.isAssignableFrom(cls)) {
                        Robolectric.buildIntentService((Class<IntentService>) cls, service)
                                .create().handleIntent().destroy();
                    } else {
                        Robolectric.buildService((Class<Service>) cls, service).create()
                                .startCommand(0, 1);
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // Runs the looper's tasks due within the next 50 ms of its clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The scene steps its animations as it draws, as on the screen.
            draw(sActivity);
            // Moves the wall clock toward the deadline between passes.
            SystemClock.sleep(20);
        }
    }

    /** Waits until a visible component matches, then lets its animations settle and draws. */
    private static Component waitFor(EntranceActivity activity, Predicate<Component> match) {
        // An array so the lambda can store the match for the caller.
        Component[] found = new Component[1];
        run(() -> (found[0] = find(activity.getScene(), match)) != null, 20000);
        // After the match appears, a one-second settle and a draw leave drawn positions current
        // for the next gesture.
        run(() -> false, 1000);
        draw(activity);
        return found[0];
    }

    private static Component find(Component root, Predicate<Component> match) {
        // The root is tested before any visibility check, so an invisible root can still match;
        // below it, invisible children are skipped along with their subtrees. The search is
        // depth-first and returns the first match in child order.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; i < root.getNbrChildren(); i++) {
            Component child = root.getChild(i);
            Component found = child.isVisible() ? find(child, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void draw(EntranceActivity activity) {
        View decor = activity.getWindow().getDecorView();
        if (sBitmap == null || sBitmap.getWidth() != decor.getWidth()) {
            sBitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        // Erased to opaque black each time, so nothing from the previous frame stays.
        sBitmap.eraseColor(0xFF000000);
        decor.draw(new Canvas(sBitmap));
    }

    /** A user's tap at the centre of the component, where it was last drawn. */
    private static void tap(EntranceActivity activity, Component component) {
        // A tap is a swipe of zero length, which sends only DOWN and UP.
        swipe(activity, component, 0);
    }

    private static void tapAt(EntranceActivity activity, float x, float y) {
        gesture(activity, x, y, 0, 0);
    }

    /** A finger put down at the component's centre, moved dx to the right in steps, lifted. */
    private static void swipe(EntranceActivity activity, Component component, float dx) {
        drag(activity, component, dx, 0);
    }

    private static void drag(EntranceActivity activity, Component component, float dx, float dy) {
        // Drawing first makes the drawn position used for the centre current.
        draw(activity);
        gesture(activity, component.getDrawnLeft() + component.getTransformedWidth() / 2,
                component.getDrawnTop() + component.getTransformedHeight() / 2, dx, dy);
    }

    private static void gesture(EntranceActivity activity, float x, float y, float dx, float dy) {
        SceneView view = activity.mSceneView;
        // All events of one gesture share this down time.
        long down = SystemClock.uptimeMillis();
        // Twelve steps: step 0 is DOWN, steps 1 to 10 are MOVE, step 11 is UP, with event times 16
        // ms apart.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // With no movement the MOVE steps are skipped, so a tap is a DOWN and an UP at the
            // same point.
            if (dx == 0 && dy == 0 && action == MotionEvent.ACTION_MOVE) {
                continue;
            }
            // Each step moves a tenth of the way: with dx 600, step 3 is at x + 180, and the UP at
            // step 11 lands at x + 600.
            MotionEvent event = MotionEvent.obtain(down, down + step * 16, action,
                    x + dx * Math.min(step, 10) / 10, y + dy * Math.min(step, 10) / 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second for the gesture's effects to settle before the caller checks them.
        run(() -> false, 1000);
    }
}
