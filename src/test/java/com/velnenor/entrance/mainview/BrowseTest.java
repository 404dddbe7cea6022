package com.velnenor.entrance.mainview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.EntranceActivity;
import com.velnenor.entrance.landingpage.FilterPage;
import com.velnenor.entrance.landingpage.LandingPage;
import com.velnenor.entrance.landingpage.cards.MediaGridCard;
import com.velnenor.entrance.landingpage.cards.dialog.ErrorDialogCard;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.view.DrawerArrowDrawable;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DrawableImage;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Browsing the catalogue in the main view, from the app's start, with taps on the SceneView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BrowseTest {
    private CatalogueServer mServer;
    private ActivityController<EntranceActivity> mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = CatalogueServer.start();
        // A new test is a new install: reload the preferences the app keeps in static fields.
        ReflectionHelpers.setStaticField(EntrancePreferences.class, "isInitialized", false);
        EntrancePreferences.init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        mServer.stop();
        ReflectionHelpers.setStaticField(EntrancePreferences.class, "isInitialized", false);
    }

    @Test
    public void notNowThenDrawerFilterOpensFilterPageWithItsCards() throws Exception {
        EntranceActivity activity = launch();
        tap(activity, activity.getScene().findByName("RejectButton"));
        Component landing = waitFor(activity, c -> c instanceof LandingPage);
        waitFor(activity, c -> c instanceof MediaGridCard && landing.isAncestorOf(c));
        assertTrue(EntrancePreferences.hasAcceptedData());
        assertFalse(EntrancePreferences.usePersonalData());

        tap(activity, find(activity.getScene(), c -> c instanceof DrawableImage
                && ((DrawableImage) c).getDrawable() instanceof DrawerArrowDrawable));
        Component drawer = activity.getScene().findByName("Drawer");
        // Only filters with content are listed; nothing is an update here.
        assertNotNull(drawer.findByName("Movies"));
        assertNull(drawer.findByName("Updates"));
        tap(activity, drawer.findByName("Movies"));
        Component page = waitFor(activity, c -> c instanceof FilterPage);
        waitFor(activity, c -> "Star Harbour".equals(c.getName()) && page.isAncestorOf(c));
        assertNull(find(page, c -> "Pocket Notes".equals(c.getName())));
        png(activity, "browse-filter.png");
    }

    @Test
    public void errorCardWhileServerIsDownThenCardsOnNextStart() throws Exception {
        EntrancePreferences.setResurfaceLegalTextCompleted();
        EntrancePreferences.setHasAcceptedData(true);
        mServer.stop();
        EntranceActivity activity = launch();
        Component error = waitFor(activity, c -> c instanceof ErrorDialogCard);
        assertNotNull(find(error, c -> c.toString().contains("No connection")));
        png(activity, "browse-error.png");

        mActivity.pause().stop().destroy();
        mServer = CatalogueServer.start();
        activity = launch();
        waitFor(activity, c -> c instanceof MediaGridCard);
        assertNull(find(activity.getScene(), c -> c instanceof ErrorDialogCard));
    }

    private EntranceActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, EntranceActivity.class));
        mActivity = Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        run(() -> false, 1000);
        return mActivity.get();
    }

    /** Runs the main looper and the services the app starts until done holds (at most 20 s). */
    @SuppressWarnings("unchecked")
    private static void run(BooleanSupplier done, long atMost) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + atMost;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (atMost < 20000) {
                    return;
                }
                throw new AssertionError("timed out");
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<?> cls = Class.forName(service.getComponent().getClassName());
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(20);
        }
    }

    /** Waits until a visible component matches, then lets its animations settle and draws. */
    private static Component waitFor(EntranceActivity activity, Predicate<Component> match) {
        Component[] found = new Component[1];
        run(() -> (found[0] = find(activity.getScene(), match)) != null, 20000);
        run(() -> false, 1000);
        draw(activity);
        return found[0];
    }

    private static Component find(Component root, Predicate<Component> match) {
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

    private static Bitmap draw(EntranceActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void png(EntranceActivity activity, String name) throws Exception {
        try (OutputStream out = new FileOutputStream(new File("target", name))) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A user's tap at the centre of the component, where it was last drawn. */
    private static void tap(EntranceActivity activity, Component component) {
        draw(activity);
        SceneView view = sceneView(activity.getWindow().getDecorView());
        float x = component.getDrawnLeft() + component.getTransformedWidth() / 2;
        float y = component.getDrawnTop() + component.getTransformedHeight() / 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        run(() -> false, 1000);
    }

    private static SceneView sceneView(View view) {
        if (view instanceof SceneView) {
            return (SceneView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SceneView found = sceneView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
