package com.velnenor.entrance.logging;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmLog;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;

/**
 * Sends events and screen views through GaGtmUtils. Every method is synchronized on this class, so
 * setup and sends do not interleave.
 */
public class GaTrackingUtilImpl {
    protected static final boolean DEBUG = GaTrackingUtil.DEBUG;

    /**
     * Stays null until setup runs; sends before that pass null to GaGtmUtils.getInstance.
     */
    private static Context sContext = null;

    /**
     * GTM is initialized and sets some site specific parent properties.
     * @param context used when initializing GTM.
     */
    static synchronized void setup(Context context) {
        sContext = context;

        // Set to "true" to make Google Tag Manager print out debug
        // logs to logcat when containers are loaded/refreshed.
        GaGtmLog.enable(DEBUG);
        TagManager tm = TagManager.getInstance(context);
        tm.setVerboseLoggingEnabled(DEBUG);

        GaGtmSystemSetting.readAndSetGaEnabled(context);
        GaGtmExceptionParser.enableExceptionParsing(context);
        // The container-loaded callback does nothing, so loading the container starts no further
        // work.
        GaGtmUtils.init("GTM-XXXXXX", R.raw.gtm_container_empty, 2,
                new GaGtmUtils.onContainerLoadedListener() {
            @Override
            public void onContainerLoaded(boolean fromDisk) {
            }
        });
    }

    /**
     * Pushes an event to GTM, unless the user is a monkey.
     * @param category the event category
     * @param action the event action
     * @param label the event label
     * @param value the event value
     */
    static synchronized void sendEvent(String category, String action, String label, long value) {
        // Events are dropped while ActivityManager.isUserAMonkey() reports the UI is driven by the
        // monkey test tool.
        if (!ActivityManager.isUserAMonkey()) {
            GaGtmUtils.getInstance(sContext).pushEvent(category, action, label, value);
        }
    }

    /**
     * Screen views are dropped under the monkey test tool, the same as events.
     */
    static synchronized void trackScreenView(String screenName) {
        if (!ActivityManager.isUserAMonkey()) {
            GaGtmUtils.getInstance(sContext).pushAppView(screenName);
        }
    }
}
