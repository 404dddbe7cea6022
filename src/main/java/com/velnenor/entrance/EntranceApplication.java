/*
 * Sets up process-wide services when the app starts: preferences, usage logging, tracking, the
 * recommendations engine, display scaling and a debug server. It keeps the application context and
 * version name in static fields for callers without a Context. It also shares one image handler
 * and one widget data downloader across activities through synchronized reference counts: the
 * first obtain creates the object, and the last release destroys or drops it. onTerminate stops
 * the debug server and shuts the engine down.
 */
package com.velnenor.entrance;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.recommendations.RecommendationsEngine;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.DebugServer;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.widget.WidgetDataDownloader;
import com.velnenor.flix.debug.FlixConfiguration;

public class EntranceApplication extends Application {

    /**
     * Null until onCreate assigns it, which happens after logging and tracking are set up.
     */
    private static Context sContext;
    /**
     * Stays null if the package lookup throws.
     */
    private static String sApplicationVersion;

    private static EntranceImageHandler sImageHandler;
    private static int sImageHandlerRefs;
    private static WidgetDataDownloader sWidgetDataDownloader;
    private static int sWidgetDataDownloaderRefs;
    private static DebugServer sDebugServer;

    @Override
    public void onCreate() {
        super.onCreate();

        EntrancePreferences.init(this);

        FlixConfiguration.setDebugEnabled(false);

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            sApplicationVersion = pi.versionName;
        } catch (Exception ignored) {}

        UsageLogging.initLogging(this);

        GaTrackingUtil.setup(this);

        sContext = this;

        RecommendationsEngine.init(getString(R.string.recommendations_server));

        EntranceUiUtils.setDisplayScaling(this);

        sDebugServer = new DebugServer();
        sDebugServer.start();
    }

    /**
     * @return the global application context
     */
    public static Context getAppContext() {
        return sContext;
    }

    public static String getApplicationVersionName() {
        return sApplicationVersion;
    }

    /**
     * Example: A obtains (refs 1, handler created), B obtains (refs 2, same handler), A releases
     * (1), B releases (0, destroyed). Later callers get the existing handler whatever context they
     * pass.
     */
    public static synchronized EntranceImageHandler obtainImageHandler(Context context) {
        if (sImageHandlerRefs == 0) {
            sImageHandler = new EntranceImageHandler(context, context.getFilesDir(), false, true);
        }
        sImageHandlerRefs++;
        return sImageHandler;
    }

    public static synchronized void releaseImageHandler() {
        // Releases beyond the number of obtains are ignored, so the count never goes below zero.
        if (sImageHandlerRefs > 0) {
            sImageHandlerRefs--;
            if (sImageHandlerRefs == 0) {
                // Destroy if no one takes care of it
                sImageHandler.destroy();
                sImageHandler = null;
            }
        }
    }

    public static synchronized WidgetDataDownloader obtainWidgetDataDownloader(Context context) {
        if (sWidgetDataDownloaderRefs == 0) {
            // Built on the application context, so the shared instance holds no reference to the
            // activity passed in.
            sWidgetDataDownloader = new WidgetDataDownloader(context.getApplicationContext());
        }
        sWidgetDataDownloaderRefs++;
        return sWidgetDataDownloader;
    }

    public static synchronized void releaseWidgetDataDownloader() {
        if (sWidgetDataDownloaderRefs > 0) {
            sWidgetDataDownloaderRefs--;
            if (sWidgetDataDownloaderRefs == 0) {
                // Destroy if no one takes care of it
                sWidgetDataDownloader = null;
            }
        }
    }

    @Override
    public void onTerminate() {
        if (sDebugServer != null) {
            sDebugServer.stop();
            sDebugServer = null;
        }
        RecommendationsEngine.shutdown();
        super.onTerminate();
    }
}
