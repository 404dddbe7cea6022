package com.velnenor.entrance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way Android does, under Robolectric (not part of the test run: surefire's
 * default includes don't match this name). Run from the repository root:
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * It plays only the host's part: the catalogue stand-in server, the update-centre app's provider,
 * the launcher intent, the main looper and the services the app starts. It prints the scene's
 * component tree and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        CatalogueServer server = CatalogueServer.start();
        try {
            EntranceActivity activity = launch();
            printTree(activity.getScene(), "");
            writePng(activity, new File("target/start.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Launches EntranceActivity through its launcher intent and runs the looper until the first
     * sync has finished and the scene has drawn.
     */
    public static EntranceActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launch is a new process: each test has fresh preferences, but the app's static copy
        // of them would stay from an earlier test in this JVM.
        Field initialized = EntrancePreferences.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        EntrancePreferences.init(app);
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        // The device plays any video it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, EntranceActivity.class));
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class, intent)
                .setup().get();
        final boolean[] loaded = {false};
        activity.mController.addModelListener(new EntranceDataModel.EntranceDataListener() {
            @Override
            public void onDataRequested() {
            }

            @Override
            public void onDataUpdated(List<PromoCard> data, PromoFilter filter) {
                loaded[0] = true;
            }
        });
        runUntil(() -> loaded[0]);
        draw(activity);
        // Drawn once, the welcome video gets its surface and starts; its black cover fades out.
        showSurfaces(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(activity);
        return activity;
    }

    /**
     * Runs the main looper and the services the app starts (as Android would) until done holds,
     * for at most 20 s.
     */
    public static void runUntil(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                runService(service);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs a service of the app's from the intent it was started with, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create()
                        .handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the window, as the screen would; touches are hit-tested where components were drawn. */
    public static Bitmap draw(EntranceActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The window has no background (the activity removes it): the screen below is black.
        bitmap.eraseColor(Color.BLACK);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Hands each TextureView its surface, as the hardware renderer would once it is drawn
     * (the software drawing here never does).
     */
    private static void showSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                    textureView.getWidth(), textureView.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void writePng(EntranceActivity activity, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints the visible components as ComponentDebug.printTree lists them (its Logx output is
     * compiled out in this build).
     */
    public static void printTree(Component component, String indent) {
        System.out.println(indent + component);
        for (int i = 0; i < component.getNbrChildren(); i++) {
            Component child = component.getChild(i);
            if (child.isVisible() && !child.isCulled()) {
                printTree(child, indent + "  ");
            }
        }
    }

    /** A user's tap at the centre of the component, where it was last drawn. */
    public static void tap(SceneView view, Component component) {
        float x = component.getDrawnLeft() + component.getTransformedWidth() / 2;
        float y = component.getDrawnTop() + component.getTransformedHeight() / 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
