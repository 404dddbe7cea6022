/*
 * Builds Android Intents from the SDK's Action and IntentInfo data and lets through only those
 * that match a fixed whitelist. getResolvableIntent tries each IntentInfo of an action in order
 * and keeps the first one that some installed activity can handle. Otherwise it falls back to the
 * action's main IntentInfo, and it drops the result if no whitelist entry matches. createIntent
 * turns one IntentInfo into an Intent, and addIntentExtra adds its typed extras. The package
 * manager and the whitelist are static and are set up once when the class loads, so the
 * application context must be available by then.
 */
package com.velnenor.entrance.sdk.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.sdk.data.Extra;
import com.velnenor.entrance.sdk.data.IntentInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class IntentUtil {

    /**
     * Used only to check whether an intent resolves to an activity.
     */
    private static PackageManager sPackageManager;

    private static final ArrayList<WhiteIntent> sWhiteIntents;

    static {
        sPackageManager = EntranceApplication.getAppContext().getPackageManager();
        sWhiteIntents = new ArrayList<>();
        // An entry with action "*" accepts any action, but only when the intent names this exact
        // package.
        sWhiteIntents.add(new WhiteIntent(EntranceApplication.getAppContext().getPackageName(),
                "*"));
        // A "*" package entry matches on action alone, so view intents pass whatever package they
        // name, including none.
        sWhiteIntents.add(new WhiteIntent("*", Intent.ACTION_VIEW));
        sWhiteIntents.add(new WhiteIntent("com.sonyericsson.video",
                "com.sonyericsson.video.action.START_PLAYBACK"));
        sWhiteIntents.add(new WhiteIntent("com.draratro.snei.vu",
                "com.draratro.snei.vu.action.SHOW_DETAIL"));
        sWhiteIntents.add(new WhiteIntent("com.velnenor.entrance",
                "com.velnenor.entrance.action.INSTALL_UC_APP"));
    }

    public static Intent getResolvableIntent(Action action) {
        Intent resolvableIntent = null;
        for (IntentInfo intentInfo : action.getIntentInfos()) {
            Intent intent = createIntent(intentInfo);
            // An IntentInfo that fails to build is skipped; the first one that resolves to an
            // activity wins, and the rest are not tried.
            if (intent == null) {
                continue;
            }
            ComponentName componentName = intent.resolveActivity(sPackageManager);
            if (componentName != null) {
                resolvableIntent = intent;
                break;
            }
        }
        if (resolvableIntent == null) {
            // The fallback is used even if nothing can handle it, so the caller may still get an
            // unresolvable intent, subject to the whitelist.
            resolvableIntent = createIntent(action.getIntentInfo());
        }
        return assertWhitelisted(resolvableIntent);
    }

    private static Intent assertWhitelisted(Intent intent) {
        if (intent != null && !intentIsWhitelisted(intent)) {
            intent = null;
        }
        return intent;
    }

    private static boolean intentIsWhitelisted(Intent intent) {
        Iterator<WhiteIntent> intents = sWhiteIntents.iterator();
        while (intents.hasNext()) {
            if (intents.next().match(intent)) {
                return true;
            }
        }
        return false;
    }

    public static Intent createIntent(IntentInfo intentInfo) {
        Intent intent = null;
        // An intent needs at least an action or data
        boolean okCreate = intentInfo.getAction() != null || intentInfo.getData() != null;
        if (okCreate) {
            intent = new Intent();
            if (!TextUtils.isEmpty(intentInfo.getTargetClass())) {
                try {
                    // An unknown class name makes the whole intent null rather than dropping just
                    // the explicit target.
                    Class<?> dest = Class.forName(intentInfo.getTargetClass());
                    intent.setClass(EntranceApplication.getAppContext(), dest);
                    intent.setPackage(EntranceApplication.getAppContext().getPackageName());
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            if (!TextUtils.isEmpty(intentInfo.getAction())) {
                intent.setAction(intentInfo.getAction());
            }
            if (!TextUtils.isEmpty(intentInfo.getData())) {
                if (!TextUtils.isEmpty(intentInfo.getMimeType())) {
                    intent.setDataAndType(Uri.parse(intentInfo.getData()), intentInfo.getMimeType());
                } else {
                    intent.setData(Uri.parse(intentInfo.getData()));
                }
            }
            if (intentInfo.getCategories() != null) {
                for (String cat : intentInfo.getCategories()) {
                    if (!TextUtils.isEmpty(cat)) {
                        intent.addCategory(cat);
                    }
                }
            }
            if (intentInfo.getExtras() != null) {
                for (Extra extra : intentInfo.getExtras()) {
                    addIntentExtra(intent, extra);
                }
            }

            // This runs last, so a target package replaces the app package that was set along with
            // the target class.
            if (!TextUtils.isEmpty(intentInfo.getTarget())) {
                intent.setPackage(intentInfo.getTarget());
            }
        }
        return intent;
    }

    private static void addIntentExtra(Intent intent, Extra extra) {
        if (extra != null) {
            try {
                // Types other than these five names are ignored without notice. A value that fails
                // to parse is logged and skipped, while extras already added stay.
                if ("String".equals(extra.getType())) {
                    intent.putExtra(extra.getName(), extra.getValue());
                } else if ("Integer".equals(extra.getType())) {
                    intent.putExtra(extra.getName(), Integer.parseInt(extra.getValue()));
                } else if ("Long".equals(extra.getType())) {
                    intent.putExtra(extra.getName(), Long.parseLong(extra.getValue()));
                } else if ("Float".equals(extra.getType())) {
                    intent.putExtra(extra.getName(), Float.parseFloat(extra.getValue()));
                } else if ("Double".equals(extra.getType())) {
                    intent.putExtra(extra.getName(), Double.parseDouble(extra.getValue()));
                }
            } catch (NumberFormatException e) {
                Log.w("Entrance SDK",
                        "Problem adding extra data to intent: " + extra.getName() + ":" + extra
                                .getType() + " = " + extra.getValue());
            }
        }
    }

    private static class WhiteIntent {

        private final String mPackageName;

        private final String mAction;

        public WhiteIntent(String packageName, String action) {
            mPackageName = packageName;
            mAction = action;
        }

        /**
         * Example: an intent with no package and a custom action matches no entry, since the first
         * clause needs an equal package and the second needs a listed action.
         */
        public boolean match(Intent intent) {
            return (mPackageName.equals(intent.getPackage()) && (mAction.equals(intent.getAction())
                    || mAction.equals("*"))) || (mPackageName
                    .equals("*") && mAction.equals(intent.getAction()));
        }

    }
}
