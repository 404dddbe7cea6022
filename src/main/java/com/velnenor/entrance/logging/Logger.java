package com.velnenor.entrance.logging;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.entrance.logging.util.SharedPreferencesUtil;

/**
 * Class for creating a loggable {@link LogEntry}.
 *
 * Each call to {@link #log(String)} will return you a
 * {@link LogEntry.Builder} for the given type. An empty type gives a builder
 * that logs to logcat, any other type a builder that logs to the server.
 *
 * {@link #init(Context, String, String, String, String, String, boolean)} needs
 * to be called prior to this logger implementation is usable.
 */
public class Logger {

    /**
     * TextUtils.isEmpty treats null as empty, so null or "" gives a logcat builder with a null
     * type. Any other type gives a server builder tagged with that type.
     */
    public LogEntry.Builder log(String type) {
        return TextUtils.isEmpty(type) ? new LogEntry.LogToLogCatBuilder().with("type", null)
                : new LogEntry.LogToServerBuilder().with("type", type);
    }

    /**
     * Changes only the stored root URL; the other settings from init stay as they were.
     */
    public void updateLoggingUrl(Context context, String loggingUrl) {
        SharedPreferencesUtil.setRootUrl(context, loggingUrl);
    }

    /**
     * All settings are written before Queue.init, so they are already stored when the queue
     * starts.
     */
    public void init(Context context, String rootUrl, String api, String clientName,
            String clientVersion, String deviceId, boolean hasSenAccount) {
        SharedPreferencesUtil.setAPIKey(context, api);
        SharedPreferencesUtil.setRootUrl(context, rootUrl);
        SharedPreferencesUtil.setClientName(context, clientName);
        SharedPreferencesUtil.setClientVersion(context, clientVersion);
        SharedPreferencesUtil.setDeviceId(context, deviceId);
        SharedPreferencesUtil.setHasSenAccount(context, hasSenAccount);
        Queue.init(context);
    }
}
