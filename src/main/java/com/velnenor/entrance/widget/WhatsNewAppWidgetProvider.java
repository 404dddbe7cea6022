package com.velnenor.entrance.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.DeepLinkActivity;
import com.velnenor.entrance.settings.EntrancePreferences;

/**
 * AppWidgetProvider implementation for the widget.
 */

public class WhatsNewAppWidgetProvider extends AppWidgetProvider {
    public static final String LAUNCH_START_EXTRA_WIDGET_OUTOFBOX =
            "com.velnenor.entrance.launch.start.extra.widget.OUTOFBOX";
    public static final String LAUNCH_START_EXTRA_WIDGET =
            "com.velnenor.entrance.launch.start.extra.WIDGET";
    /**
     * Key of the launch-source extra; every click intent built here puts LAUNCH_START_EXTRA_WIDGET
     * under it.
     */
    public static final String LAUNCH_START_EXTRA = "com.velnenor.entrance.launch.start.EXTRA";

    /**{@inheritDoc}**/
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Performs updates of the widgets
     *
     * @param context The context.
     * @param manager The app widget manager.
     * @param widgetsIds The ids of the app widgets that should be updated.
     */
    private static void updateWidgets(Context context, AppWidgetManager manager, int[] widgetsIds) {
        for (int i = 0; i < widgetsIds.length; i++) {
            Intent intent = new Intent(context, CardListWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetsIds[i]);
            // Turning the intent into its own data URI makes intents for different widget ids
            // differ under Intent.filterEquals, which ignores extras. Without it, every widget
            // would be bound to the same adapter service intent.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            rv.setRemoteAdapter(R.id.list_view, intent);
            rv.setEmptyView(R.id.list_view, R.id.empty_view);

            setPendingIntentTemplate(context, rv);

            // Decide if the out of box or loading screen should be displayed
            if (showWelcomeView()) {
                // First start. Show out of box screen.
                rv.setViewVisibility(R.id.out_of_box, View.VISIBLE);
                // The blue background is set to invisible so that it does not overlap the out of box screen
                rv.setViewVisibility(R.id.header_background, View.INVISIBLE);
                setShowMeClickIntent(context, rv);
                // Child indexes 2 here and 1 below pick children of empty_view by position, so
                // they must follow the child order in widget_layout.
                rv.setDisplayedChild(R.id.empty_view, 2);
            } else {
                // Clean up layout
                rv.removeAllViews(R.id.out_of_box);
                rv.setViewVisibility(R.id.out_of_box, View.GONE);
                rv.setViewVisibility(R.id.header_background, View.VISIBLE);

                // Display loading screen if EmptyView is in view
                rv.setDisplayedChild(R.id.empty_view, 1);
                setMainClickIntent(context, rv, R.id.no_content);
                // This is a plain string replace, not a format call, so every literal "%s" in the
                // text becomes the app name.
                rv.setTextViewText(R.id.no_content,
                        context.getString(R.string.tap_open_app).replace("%s", context.getString(R.string.app_name)));
            }
            // The header opens the landing page in both states. The main and show-me intents are
            // equal under filterEquals and use request code 0, so they resolve to one shared
            // PendingIntent.
            setMainClickIntent(context, rv, R.id.header_clickable_area);

            // The host reapplies this onto the widget's current views, so each branch above has
            // to set every state it relies on.
            manager.updateAppWidget(widgetsIds[i], rv);
        }
    }

    /** Sets the main activity as click intent to a view in a widget. */
    private static void setMainClickIntent(Context context, RemoteViews rv, int viewId) {
        Intent clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("entrance://app/landingpage"));
        clickIntent.setClass(context, DeepLinkActivity.class);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        clickIntent.putExtra(LAUNCH_START_EXTRA, LAUNCH_START_EXTRA_WIDGET);

        PendingIntent intent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(viewId, intent);
    }

    /**
     * Sets the intent for the "show me" button in the outofbox card.
     * <p/>
     * In case the button is clicked the landing page is opened.
     *
     * @param context The context.
     * @param rv The views that holds the widget content.
     */
    private static void setShowMeClickIntent(Context context, RemoteViews rv) {
        Intent clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("entrance://app/landingpage"));
        clickIntent.setClass(context, DeepLinkActivity.class);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        clickIntent.putExtra(LAUNCH_START_EXTRA, LAUNCH_START_EXTRA_WIDGET);

        PendingIntent intent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_show_me_button, intent);
    }

    /*
     * Checks the preferences to see if the widget has ever loaded data.
     * If not, the widget should display the welcome widget to get some focus
     * from the user.
     */
    private static boolean showWelcomeView() {
        // Stays true until onWidgetDataPartiallyLoaded stores that data has loaded.
        return !EntrancePreferences.getWidgetHasLoadedData();
    }

    /**
     * Sets the pending intent template for the widget.
     * @param context The context.
     * @param rv The views that holds the widget content.
     */
    private static void setPendingIntentTemplate(Context context, RemoteViews rv) {
        // This intent has no action or data, so it does not match the click intents and gets its
        // own PendingIntent despite request code 0. FLAG_UPDATE_CURRENT keeps one PendingIntent
        // per matching intent and refreshes its extras.
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.list_view, pendingIntent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Called when all widget data has finished being downloaded.
     * @param context The context.
     */
    public static void onWidgetDataLoaded(Context context) {
        // Update widgets
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(
                new ComponentName(context, WhatsNewAppWidgetProvider.class));

        // Only asks the list adapter to reload. The rest of the RemoteViews, including the
        // out-of-box state, is left as is.
        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.list_view);
    }

    /**{@inheritDoc}**/
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * Call when leaving the outofbox state; updates all widgets.
     */
    public static void leaveOutOfBox(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(
                new ComponentName(context, WhatsNewAppWidgetProvider.class));

        // Rebuilds every widget, so showWelcomeView() is read again.
        updateWidgets(context, widgetManager, widgetIds);
    }

    /**
     * Called when a decent amount of widget data has finished downloading.
     * Display whatever data supplied to the widget.
     * @param context The Context.
     */
    public static void onWidgetDataPartiallyLoaded(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(
                new ComponentName(context, WhatsNewAppWidgetProvider.class));

        // The flag is read before the setter below, so only the first call leaves out-of-box. It
        // must be stored before leaveOutOfBox, since updateWidgets reads it to choose the view.
        boolean firstLoadData = !EntrancePreferences.getWidgetHasLoadedData();
        EntrancePreferences.setWidgetHasLoadedData();

        if (firstLoadData) {
            leaveOutOfBox(context);
        }

        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.list_view);
    }
}
