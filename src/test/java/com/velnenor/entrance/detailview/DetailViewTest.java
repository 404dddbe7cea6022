/*
 * Drives the running app under Robolectric into an item's detail view and back. Each test starts a
 * local CatalogueServer, launches EntranceActivity from its launcher intent with the welcome steps
 * already marked done, waits until an item is drawn and taps it by sending touch events to the
 * scene's view. All progress goes through runUntil, which in each round runs the services the app
 * started, idles the main looper for 50 ms and draws the window, so that taps land where
 * components were last drawn. Services addressed to another package are not run but collected in
 * mOtherServices, where a test can read what the app asked of them.
 */
package com.velnenor.entrance.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.EntranceActivity;
import com.velnenor.entrance.Pixels;
import com.velnenor.entrance.StartApp;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.detailview.cards.DetailViewCard;
import com.velnenor.entrance.detailview.cards.DetailViewErrorCard;
import com.velnenor.entrance.detailview.cards.screenshots.ScreenshotItem;
import com.velnenor.entrance.dialogs.DialogButton;
import com.velnenor.entrance.dialogs.PermissionDialog;
import com.velnenor.entrance.imageviewer.ImageViewer;
import com.velnenor.entrance.imageviewer.ImageViewerActivity;
import com.velnenor.entrance.logging.Queue;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * An item's detail view, opened by a tap on the item in the running app: its cards, its Get
 * button, the image viewer on a screenshot, release notes of update-centre items, and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DetailViewTest {
    /**
     * Robolectric's application for this test; its shadow queues the activities and services the
     * app starts, and the tests take them off in order.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private CatalogueServer mServer;
    /**
     * Set by launch(); before that mScene is null, which runUntil checks before it draws.
     */
    private EntranceActivity mActivity;
    private Scene mScene;
    /** Intents the app sent to other apps' services. */
    private final List<Intent> mOtherServices = new ArrayList<>();

    /**
     * The server is up before any launch, so the app's first sync can reach it.
     */
    @Before
    public void setUp() throws Exception {
        mServer = CatalogueServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        // The preferences live in static fields, which outlive this test's application: the next
        // test's application reads them again from its own storage.
        Field initialized = EntrancePreferences.class.getDeclaredField("isInitialized");
        // The field is read by reflection, and setAccessible lets the write through whatever
        // access modifier it has.
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /**
     * Opens Pocket Notes, checks its title and card order, taps Get, expects a VIEW intent with a
     * market URI and a get-application entry in the usage queue, then leaves the view with back.
     */
    @Test
    public void tapOnItemShowsItsDetailCardsAndGetStartsItsIntent() {
        DetailView detail = openDetail("Pocket Notes");
        assertEquals("Pocket Notes", ((Label) detail.findByName("TitleLabel")).getTextString());
        assertEquals(Arrays.asList("ABOUT", "HIGHLIGHTS", "SCREENSHOTS", "MORE LIKE THIS"),
                cardTitles(detail));
        // The cards are drawn below Get and See info, not only laid out there.
        assertTrue(Pixels.showsText(mScene.getView().getRootView(), (Label) detail
                .findByName("CardsContent").getChild(0).findByName("CardTitle")));

        tap(detail.findByClass(GetButton.class));
        // The wait ends once the shadow holds a started activity; peek leaves it in the queue, so
        // the get on the next line still receives it.
        runUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.notes", started.getDataString());
        // Searching the queue's string form keeps the check free of the entry's exact layout.
        assertTrue(Queue.getEntries(mApp).toString().contains("get-application"));

        mActivity.onBackPressed();
        // Waiting until findByClass returns null proves that the detail view has left the scene,
        // not merely been hidden.
        runUntil(() -> mScene.findByClass(DetailView.class) == null);
    }

    @Test
    public void screenshotTapOpensImageViewerOnThatScreenshot() {
        DetailView detail = openDetail("Pocket Notes");
        // The row of screenshots is the parent of the first ScreenshotItem found; this item has
        // three.
        Component shots = detail.findByClass(ScreenshotItem.class).getParent();
        assertEquals(3, shots.getNbrChildren());
        // A screenshot takes its width from its image once loaded.
        runUntil(() -> shots.getChild(1).getWidth() > 0);

        // The second screenshot (index 1) is tapped, so the viewer must open at index 1 of the
        // three URLs.
        tap(shots.getChild(1));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(ImageViewerActivity.EXTRA_IMAGE_INDEX, -1));
        List<String> urls = intent.getStringArrayListExtra(ImageViewerActivity.EXTRA_IMAGE_URLS);
        assertEquals(3, urls.size());
        assertTrue(urls.get(1), urls.get(1).endsWith("/app-notes-shot2.png"));

        // Robolectric only records the started activity, so the test builds the viewer itself from
        // the same intent, as Android would launch it.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent)
                .setup().get();
        SceneView view = (SceneView) ((ViewGroup) viewer.findViewById(android.R.id.content))
                .getChildAt(0);
        ImageViewer imageViewer = view.getScene().findByName("ImageViewer");
        // A condition that already holds gives exactly one round plus the final 500 ms idle.
        runUntil(() -> true);
        // runUntil draws only the entrance scene, so the viewer's window is drawn here to lay out
        // its scroll content before it is read.
        draw(viewer.getWindow().getDecorView());
        assertEquals(3, imageViewer.getScrollContent().getChild(0).getNbrChildren());
        assertEquals(1, imageViewer.getScrollHelper().getCurrent());

        // A swipe to the left pages on to the next screenshot.
        long start = SystemClock.uptimeMillis();
        // Eleven events, 16 ms apart: DOWN at x = 1000, nine MOVEs stepping 60 px to the left, and
        // UP at x = 400 after 160 ms, a 600 px swipe across the middle of the view's height.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 16, action, 1000 - i * 60,
                    view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // Idling 16 ms per event keeps looper time in step with the event times, so time-based
            // handling of the swipe sees the same pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        runUntil(() -> true);
        // The swipe moved the current page from 1 to 2.
        assertEquals(2, imageViewer.getScrollHelper().getCurrent());
    }

    @Test
    public void updateCentreItemShowsItsReleaseNotesOrTheErrorCard() {
        // Only launch here: the Updates filter page has to be open before the item is looked for.
        launch();
        // As the drawer's Updates filter does.
        MainView.getMainView(mScene).openFilterPage(PromoFilter.UPDATES);
        DetailView detail = open("Photo Album");
        assertEquals(Arrays.asList("WHAT'S NEW", "NEW FEATURES", "DESCRIPTION", "FEATURES",
                "SCREENSHOTS"), cardTitles(detail));
        // Its update button (left half) asks for the permissions; OK sends the install on.
        tap(detail.findByClass(UpdateCenterButton.class).getChild(0));
        // The dialog is looked for in the whole scene, as it is not inside the detail view.
        runUntil(() -> mScene.findByClass(PermissionDialog.class) != null);
        // Taps the first DialogButton that findByClass returns inside the dialog.
        tap(mScene.findByClass(PermissionDialog.class).findByClass(DialogButton.class));
        // The install intent names another package's service, so runService kept it in
        // mOtherServices instead of running it.
        assertEquals("com.sonyericsson.updatecenter.action.INSTALL",
                mOtherServices.get(0).getAction());
        assertEquals(1, mOtherServices.get(0).getLongExtra("id", -1));
        mActivity.onBackPressed();
        runUntil(() -> mScene.findByClass(DetailView.class) == null);

        // The update centre names release notes that the server doesn't have.
        DetailView noNotes = open("Music Player");
        // The error card is waited for, not asserted at once, because it may only show up after
        // further rounds.
        runUntil(() -> noNotes.findByClass(DetailViewErrorCard.class) != null);
    }

    /**
     * Parses Action JSON directly with Gson: getIntent gives null for an install action with a
     * target of another package, and an Intent for a VIEW action with market data.
     */
    @Test
    public void intentOutsideWhitelistIsNotGiven() {
        Gson gson = new Gson();
        assertNull(gson.fromJson("{\"type\":\"get\",\"intent\":{\"action\":"
                + "\"com.other.action.INSTALL\",\"target\":\"com.other\"}}", Action.class)
                .getIntent());
        assertNotNull(gson.fromJson("{\"type\":\"get\",\"intent\":{\"action\":"
                + "\"android.intent.action.VIEW\",\"data\":\"market://details?id=a\"}}",
                Action.class).getIntent());
    }

    /** Starts the app past the welcome view and taps the item in the landing page. */
    private DetailView openDetail(String item) {
        launch();
        return open(item);
    }

    /**
     * The preferences are set before the activity is built, so it starts past the welcome view.
     */
    private void launch() {
        // As WelcomeView's agree does.
        EntrancePreferences.setResurfaceLegalTextCompleted();
        EntrancePreferences.setHasAcceptedData(true);
        // Registers the update-centre provider under its authority, so the app's queries about
        // update-centre items reach it.
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(mApp, EntranceActivity.class));
        // setup() takes the activity through create, start, resume and into a visible window,
        // which is why it can be drawn and tapped.
        mActivity = Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
        mScene = mActivity.getScene();
    }

    /** Taps the item once it is drawn; returns its detail view once its cards are shown. */
    private DetailView open(String item) {
        // The item must be both found and drawn, since tap uses its drawn position.
        runUntil(() -> mScene.findByName(item) != null
                && mScene.findByName(item).isDrawn());
        tap(mScene.findByName(item));
        // The detail view counts as open only once it holds a DetailViewCard.
        runUntil(() -> {
            DetailView detail = mScene.findByClass(DetailView.class);
            return detail != null && detail.findByClass(DetailViewCard.class, true) != null;
        });
        return mScene.findByClass(DetailView.class);
    }

    /**
     * Collects, in child order, the CardTitle label text of each child of CardsContent.
     */
    private static List<String> cardTitles(DetailView detail) {
        List<String> titles = new ArrayList<>();
        Component cards = detail.findByName("CardsContent");
        for (int i = 0; i < cards.getNbrChildren(); i++) {
            titles.add(((Label) cards.getChild(i).findByName("CardTitle")).getTextString());
        }
        return titles;
    }

    /**
     * Runs the main looper and the app's services until done holds (at most 20 s), then draws
     * the window so that touches find the components where they are drawn.
     */
    private void runUntil(BooleanSupplier done) {
        // The limit is 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        // do-while runs at least one round even when done already holds, which makes runUntil(()
        // -> true) the tests' way to settle after an action.
        do {
            Intent service;
            // Drains every service the app started since the last round; a service may start
            // others, which the next round picks up.
            while ((service = shadowOf(mApp).getNextStartedService()) != null) {
                runService(service);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (mScene != null) {
                draw(mScene.getView().getRootView());
            }
            // Checked after each round, so a condition that never holds fails the test with "timed
            // out" after about 20 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (!done.getAsBoolean());
        // The extra 500 ms lets work posted when the condition became true run before the final
        // draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (mScene != null) {
            draw(mScene.getView().getRootView());
        }
    }

    private void runService(Intent intent) {
        // Only services in the app's own package are run; an install request for another app is
        // kept for the test to inspect.
        if (!mApp.getPackageName().equals(intent.getComponent().getPackageName())) {
            mOtherServices.add(intent);
            return;
        }
        StartApp.runService(intent);
    }

    /**
     * Draws into a throwaway bitmap of the view's size; only the side effect of recording drawn
     * positions is needed. The view must already have a non-zero size, because Bitmap.createBitmap
     * rejects zero dimensions.
     */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /** A user's tap at the centre of the component, where it was last drawn. */
    private void tap(Component component) {
        // Centre of the drawn bounds: drawn left 100 with transformed width 300 gives x = 250.
        float x = component.getDrawnLeft() + component.getTransformedWidth() / 2;
        float y = component.getDrawnTop() + component.getTransformedHeight() / 2;
        // DOWN and UP at the same point and time, so the scene sees a tap with no movement.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            mScene.getView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Settles what the tap started and redraws, so the next lookup or tap sees the new layout.
        runUntil(() -> true);
    }
}
