/*
 * Sends the Dispatcher's chunks over HTTP. Each send opens a new connection to the configured root
 * URL and posts the entries as the request body, adding the key and client headers only when they
 * are set. It then turns the status code into the accepted or retry answer. Any exception becomes
 * false, so a failed upload leaves the entries queued instead of breaking the dispatch loop.
 */
package com.velnenor.entrance.logging.dispatch;

import android.util.Log;

import com.velnenor.entrance.sdk.data.Constants;
import com.velnenor.entrance.sdk.internal.util.StreamUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts log entries to the log server as JSON lines. Only a 2xx answer counts as accepted.
 */
public class Network implements LoggDestination {

    private static final String TAG = "UsageLogging";
    /**
     * Used for both connecting and reading, so a stalled server makes send return false after 30
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String mRootUrl;
    private final String mApiKey;

    public Network(String rootUrl, String apiKey) {
        mRootUrl = rootUrl;
        mApiKey = apiKey;
    }

    @Override
    public boolean send(String clientName, String clientVersion, String entries) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mRootUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-ndjson; charset=utf-8");
            // A null value sends no header at all, and an unset preference reads as null.
            if (mApiKey != null) {
                connection.setRequestProperty(Constants.Url.Header.API_KEY, mApiKey);
            }
            if (clientName != null) {
                connection.setRequestProperty(Constants.Url.Header.CLIENT_NAME, clientName);
            }
            if (clientVersion != null) {
                connection.setRequestProperty(Constants.Url.Header.CLIENT_VERSION, clientVersion);
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(entries.getBytes("UTF-8"));
            } finally {
                StreamUtils.closeSilently(out);
            }
            // getResponseCode blocks until the server answers; for example, 204 counts as
            // accepted, while 304 or 500 returns false and the chunk is kept.
            int statusCode = connection.getResponseCode();
            return statusCode >= 200 && statusCode < 300;
        } catch (Exception e) { // A null or malformed URL as well as IO errors.
            Log.w(TAG, "Could not upload log entries: " + e);
            return false;
        } finally {
            // Disconnects on success and failure alike, after the return value has been computed.
            StreamUtils.closeSilently(connection);
        }
    }
}
