package com.velnenor.entrance.view.errors;

import com.velnenor.advancedwidget.entrance.R;

/**
 * Data class for items holding resources related to errors and messages
 */
public class ErrorData {
    /**
     * There are no setters, so the shared constants below keep the values they were built with.
     */
    private int mTitleId;
    private int mDescriptionId;
    private int mIconResId;

    /**
     * All three are resource ids: title string, description string and icon drawable. They are
     * stored unchecked. Several constants share the msg_connection icon.
     */
    public ErrorData(int title, int description, int icon) {
        mTitleId = title;
        mDescriptionId = description;
        mIconResId = icon;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public int getDescriptionId() {
        return mDescriptionId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Error: There are no updates for the apps.
     */
    public static final ErrorData NO_UPDATES = new ErrorData(
            R.string.drawer_filter_updates,
            R.string.apps_up_to_date,
            R.drawable.msg_updates);

    /**
     * Error: No data connection.
     */
    public static final ErrorData NO_NETWORK = new ErrorData(
            R.string.no_network_title2,
            R.string.no_network_text_main_view,
            R.drawable.msg_connection);

    /**
     * Error: No WiFi connection.
     */
    public static final ErrorData NO_WIFI_NETWORK = new ErrorData(
            R.string.no_wifi_network_title,
            R.string.no_wifi_network_text_main_view,
            R.drawable.msg_connection);

    /**
     * Error: No content.
     */
    public static final ErrorData NO_CONTENT = new ErrorData(
            R.string.no_content_hint_text,
            R.string.no_content_hint_summary,
            R.drawable.msg_connection);
}
