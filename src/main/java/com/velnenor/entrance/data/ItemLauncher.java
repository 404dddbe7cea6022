/*
 * Starts activities, services and web pages for promo and intent items, and logs usage only when a
 * start succeeds. The public trigger methods take an intent from the item and pass it to
 * launchActivity, launchService or launchWebPage. Each of these returns whether the start went
 * through, turning a null intent or a thrown exception into false. triggerGetIntent tries fallback
 * launches in order when the first attempt fails. getLaunchIntent resolves a package's launcher
 * activity for launchPackage and isPackageLaunchable.
 */
package com.velnenor.entrance.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.PackageInstallationService;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.recommendations.RecommendationsEngine;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.debug.Logx;

public class ItemLauncher {

    private static final String SOMC_VIDEO_PLAYER_PACKAGE = "com.sonyericsson.video";

    /**
     * Logs the open under a fixed "MUSIC" category and sends the recommendation callback, but only
     * when the activity actually started.
     */
    public static void triggerIntent(Context context, DetailIntentItemListCard.IntentItem item) {
        Intent intent = item.getIntent();
        if (intent != null) {
            boolean wasLaunched = launchActivity(context, intent);
            if (wasLaunched) {
                UsageLogging.logOpenCardItem(item, "MUSIC");
                GaTrackingUtil.logOpenCardItem("MUSIC");
                RecommendationsEngine.sendCallback(item
                        .getRecommendationCallbackUrl());
            }
        }
    }

    public static void triggerGetIntent(Scene scene, PromoItem item) {
        if (item != null) {
            Context context = scene.getContext();
            Intent intent = item.getGetIntent();
            // App and game items are registered for install monitoring before the launch is tried,
            // so they are registered even if the launch then fails.
            if (item.isAppOrGameItem()) {
                PackageInstallationService.startForAddMonitoredPackage(context, item);
            }
            boolean wasLaunched;
            // Items whose isUpdateCenterApp is true deliver their get intent to a service rather
            // than an activity.
            if (item.isUpdateCenterApp()) {
                wasLaunched = launchService(context, intent);
            } else {
                wasLaunched = launchActivity(context, intent);
            }
            // Fallback: a movie or TV show item whose get intent is null or throws opens a video
            // player instead. An item whose isXperienceItem is true retries the same intent as a
            // plain web view, which only works for an http or https VIEW intent.
            if (!wasLaunched) {
                if (item.isMovieItem() || item.isTvShowItem()) {
                    wasLaunched = launchActivity(context, getLauchVideoIntent(item, context));
                } else if (item.isXperienceItem()) {
                    wasLaunched = launchWebPage(context, intent);
                }
            }
            // Whichever launch succeeded counts, so a fallback launch is also logged as a get. The
            // origin is read from the scene's "action origin" property.
            if (wasLaunched) {
                UsageLogging.logGet(item,
                        (String)scene.getProperty("action origin"));
                GaTrackingUtil.logGet(item);
            }
        }
    }

    /**
     * Uses the play intent's package, or the fixed fallback package when there is no play intent.
     * It yields null if that package has no launcher activity, which launchActivity treats as not
     * launched.
     */
    private static Intent getLauchVideoIntent(PromoItem item, Context context) {
        String packageName;
        if (item.getPlayIntent() != null) {
            packageName = item.getPlayIntent().getPackage();
        } else {
            packageName = SOMC_VIDEO_PLAYER_PACKAGE;
        }

        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * The launch result is ignored and nothing is logged for a cancel.
     */
    public static void triggerUCCancelIntent(Context context, PromoItem item) {
        if (item != null) {
            launchService(context, item.getCancelIntent());
        }
    }

    public static void triggerPlayIntent(Scene scene, PromoItem item) {
        if (item != null) {
            Intent intent = item.getPlayIntent();
            boolean wasLaunched = launchActivity(scene.getContext(), intent);
            if (wasLaunched) {
                UsageLogging.logPlay(item,
                        (String)scene.getProperty("action origin"));
                GaTrackingUtil.logPlay(item);
            }
        }
    }

    /**
     * Changes the flags of the intent passed in, so a caller reusing the intent keeps these flags.
     */
    public static boolean launchActivity(Context context, Intent intent) {
        boolean wasLaunched;
        if (intent == null) {
            wasLaunched = false;
        } else {
            // NEW_TASK lets the start work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An intent with no explicit package never equals this app's package name, so it is
            // treated as foreign and also gets CLEAR_TASK.
            if (!isIntentForOurPackage(intent, context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            try {
                context.startActivity(intent);
                wasLaunched = true;
            } catch (Exception e) {
                wasLaunched = false;
                Logx.w("Exception when starting activity: " + e);
            }
        }
        return wasLaunched;
    }

    private static boolean isIntentForOurPackage(Intent intent, Context context) {
        return context.getApplicationContext().getPackageName().equals(intent.getPackage());
    }

    private static boolean launchService(Context context, Intent intent) {
        boolean wasLaunched;
        if (intent == null) {
            wasLaunched = false;
        } else {
            try {
                context.startService(intent);
                wasLaunched = true;
            } catch (Exception e) {
                wasLaunched = false;
                Logx.w("Exception when starting service: " + e);
            }
        }
        return wasLaunched;
    }

    /**
     * Builds a new VIEW intent carrying only the data URI, so the original's component, extras and
     * flags are dropped.
     */
    private static boolean launchWebPage(Context context, Intent intent) {
        boolean wasLaunched = false;
        if (intent == null) {
            wasLaunched = false;
        } else if (isViewWebIntent(intent)) {
            Intent i = new Intent(Intent.ACTION_VIEW, intent.getData());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(i);
                wasLaunched = true;
            } catch (Exception e) {
                wasLaunched = false;
                Logx.w("Exception when starting activity: " + e);
            }
        }
        return wasLaunched;
    }

    private static boolean isViewWebIntent(Intent intent) {
        // The scheme is lowercased and prefix-matched, so "HTTPS" becomes "https", starts with
        // "http" and passes.
        return Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getData() != null
                && intent.getData().getScheme() != null
                && intent.getData().getScheme().toLowerCase().startsWith("http");
    }

    /**
     * Usage is logged only after the launcher activity actually started.
     */
    public static void launchPackage(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (launchActivity(context, intent)) {
            UsageLogging.logOpenUpdate(packageName);
            GaTrackingUtil.logOpenUpdate();
        }
    }

    public static boolean isPackageLaunchable(Context context, String pkg) {
        return getLaunchIntent(context, pkg) != null;
    }

    /**
     * Returns null when the package or context is null, when there is no launcher intent, or when
     * the intent resolves to no activity. isPackageLaunchable depends on exactly this null.
     */
    public static Intent getLaunchIntent(Context context, String pkg) {
        Intent intent;

        if (pkg != null && context != null) {
            PackageManager pm = context.getPackageManager();
            intent = pm.getLaunchIntentForPackage(pkg);
            if (intent == null || intent.resolveActivity(pm) == null) {
                intent = null;
            }
        } else {
            intent = null;
        }
        return intent;
    }
}
