package com.velnenor.entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.sdk.util.GsonUtil;
import com.velnenor.entrance.utils.DeepLinkUtility;

/**
 * Main activity for deep linking from other applications/the system.
 */
public class DeepLinkActivity extends Activity {

    public static final String ACTION_INSTALL_UC_APP = "com.velnenor.entrance.action.INSTALL_UC_APP";
    public static final String EXTRA_INSTALL_UC_APP_PACKAGE_NAME = "EXTRA_INSTALL_UC_APP_PACKAGE_NAME";
    public static final String EXTRA_INSTALL_UC_APP_FALLBACK_URI = "EXTRA_INSTALL_UC_APP_FALLBACK_URI";

    /**
     * This activity shows no UI. Every path starts at most one activity, then finishes without a
     * transition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent originalIntent = getIntent();
        // The constant is compared first because getAction() may return null.
        if (ACTION_INSTALL_UC_APP.equals(originalIntent.getAction())) {
            handleInstallUCAppAndFinish();
        } else {
            Intent intent = new Intent(this, EntranceActivity.class);
            // The corresponding activity will be created -> immediately
            // finish().
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clear the task so that the EntranceActivity will be brought on
            // top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Update Center deep link causes specific action
            if (DeepLinkUtility.isUpdateCenterDeepLink(originalIntent)) {
                intent.setData(DeepLinkUtility.createFilterDeepLinkUri("application_updates"));
                // The last path segment is looked up as the item. If nothing matches, the filter
                // link still opens, just without the item extra.
                String updateCenterItem = originalIntent.getData().getLastPathSegment();
                UpdateCenterItem item = new EntranceSdk(this).getUpdateCenterItem(updateCenterItem);
                if (item != null) {
                    String jsonItem = GsonUtil.getGson().toJson(item);
                    intent.putExtra("com.velnenor.entrance.extra.ITEM", jsonItem);
                }
            } else {
                // With flags 0, only fields still empty are copied from the caller, such as
                // action, data and extras. The explicit EntranceActivity target stays.
                intent.fillIn(originalIntent, 0);
            }

            startActivity(intent);
            finish();
            // Prevent transition
            overridePendingTransition(0, 0);
        }
    }

    private void handleInstallUCAppAndFinish() {
        Intent intent = getIntent();
        String packageName = intent.getStringExtra(EXTRA_INSTALL_UC_APP_PACKAGE_NAME);

        EntranceSdk entranceSdk = new EntranceSdk(this);
        UpdateCenterItem appItemToInstall = entranceSdk.getUpdateCenterItemByPackage(packageName);
        Intent startActivityIntent = null;
        if (appItemToInstall != null) {
            startActivityIntent = getShowUpdateCenterDetailIntent(appItemToInstall);
        } else {
            startActivityIntent = getShowFallbackInfoIntent(intent);
        }

        // With neither a matching item nor a fallback URI, nothing is launched and the activity
        // just finishes.
        if (startActivityIntent != null) {
            ItemLauncher.launchActivity(this, startActivityIntent);
        }

        finish();
        // Prevent transition
        overridePendingTransition(0, 0);
    }

    /**
     * This will open the update center and the specific app item.
     *
     * @param appItemToInstall The item to display.
     * @return The intent.
     */
    private Intent getShowUpdateCenterDetailIntent(UpdateCenterItem appItemToInstall) {
        Intent intent = new Intent(this, EntranceActivity.class);
        // Deep link to update center
        intent.setData(Uri.parse("entrance://app/application_updates"));
        // Add item including internal path
        String jsonItem = GsonUtil.getGson().toJson(appItemToInstall);
        // This uses the same extra key as onCreate, so EntranceActivity reads both paths alike.
        intent.putExtra("com.velnenor.entrance.extra.ITEM", jsonItem);
        return intent;
    }

    /**
     * In case the app item to install is not found in the update center this
     * method creates a launch intent to display the fallback URI (if available).
     * @param intentFromCaller The intent from the calling app.
     * @return The intent to launch.
     */
    private Intent getShowFallbackInfoIntent(Intent intentFromCaller) {
        Intent intent = null;
        String fallbackUri = intentFromCaller.getStringExtra(EXTRA_INSTALL_UC_APP_FALLBACK_URI);
        if (fallbackUri != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            // Only activities that accept browsable links can resolve the fallback URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(fallbackUri));
        }
        return intent;
    }

}
