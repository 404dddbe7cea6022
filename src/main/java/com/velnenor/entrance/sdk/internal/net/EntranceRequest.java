package com.velnenor.entrance.sdk.internal.net;

import android.os.SystemClock;

import com.velnenor.entrance.sdk.internal.util.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Represents an Entrance request.
 */
public class EntranceRequest {
    /** If the total waiting time for a pending request exceeds this, we fail. */
    private static final int RETRY_TIMEOUT_MILLIS = 60000;
    private static final int CONNECTION_TIMEOUT_MILLIS = 30000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final boolean mUseCache;

    EntranceRequest(final String url, final Map<String, String> headers, final boolean useCache) {
        mUrl = url;
        mHeaders = headers;
        mUseCache = useCache;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Sends the given postdata as a POST request to the server.
     * @param postdata The data to use for POST request to the server.
     * @return Returns the {@link EntranceResponse} received as a result.
     * @throws IOException Thrown on IO error.
     */
    public EntranceResponse post(final String postdata) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = connectToServer("POST");
            connection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null body sends a POST with no output stream opened.
            if (postdata != null) {
                writeData(connection, postdata);
            }
            // getResponseCode sends the request and blocks for the status line.
            final int statusCode = connection.getResponseCode();
            final String content = getContentBody(connection);
            return new EntranceResponse(statusCode, content, connection.getHeaderFields());
        } catch (final Exception e) { // Catch nullpointer exception etc in case of error.
            // Every failure, runtime ones included, reaches callers as an IOException.
            throw new IOException("Got exception in POST request to server.", e);
        } finally {
            // Runs on every path. The connection is still null if connectToServer threw.
            StreamUtils.closeSilently(connection);
        }
    }

    /**
     * With waitForPending, repeats the GET while the server answers 202, sleeping the Retry-After
     * seconds each time until the summed wait exceeds RETRY_TIMEOUT_MILLIS.
     */
    public EntranceResponse get(final boolean waitForPending) throws IOException {
        EntranceResponse response;
        if (waitForPending) {
            int totalWaitingTime = 0;
            while (true) {
                response = get();
                if (response.hasPendingStatusCode() && totalWaitingTime <= RETRY_TIMEOUT_MILLIS) {
                    // With no Retry-After header, getRetryAfterHeader gives -1, so this is
                    // negative; a wait of one second is used then, so the summed wait still
                    // reaches the limit.
                    int waitTimeInMs = response.getRetryAfterHeader() * 1000;
                    if (waitTimeInMs <= 0) {
                        waitTimeInMs = 1000;
                    }

                    // + 100 for the requirement to make sure that totalWaitingTime is over
                    // RETRY_TIMEOUT_MILLIS.
                    waitTimeInMs =
                            Math.min(waitTimeInMs, RETRY_TIMEOUT_MILLIS - totalWaitingTime + 100);
                    // The cap makes the last wait cross the limit. For example, after 55000 ms, a
                    // Retry-After of 10 s gives min(10000, 5100) = 5100, so the total is 60100 and
                    // the next 202 ends the loop.
                    waitMs(waitTimeInMs);
                    totalWaitingTime += waitTimeInMs;
                } else {
                    break;
                }
            }
            // Only a reply still pending past the limit is an error. Any other status, including
            // 4xx and 5xx, goes back to the caller.
            if (response.hasPendingStatusCode() && totalWaitingTime > RETRY_TIMEOUT_MILLIS) {
                throw new IOException("Too long retry time");
            }
            return response;
        }
        response = get();
        return response;
    }

    /**
     * Non-positive waits are skipped. SystemClock.sleep does not throw InterruptedException.
     */
    private void waitMs(final int waitTimeInMs) {
        if (waitTimeInMs > 0) {
            SystemClock.sleep(waitTimeInMs);
        }
    }

    /**
     * Sends the request as an HTTP GET to the server and returns the result.
     * @return Returns the {@link EntranceResponse} the server replied with.
     * @throws IOException Thrown on connection error.
     */
    public EntranceResponse get() throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = connectToServer("GET");
            final int statusCode = connection.getResponseCode();
            final String content = getContentBody(connection);
            return new EntranceResponse(statusCode, content, connection.getHeaderFields());
        } catch (final Exception e) { // Catch nullpointer exception etc in case of error.
            throw new IOException("Got exception in GET request to server.", e);
        } finally {
            StreamUtils.closeSilently(connection);
        }
    }

    private HttpURLConnection connectToServer(final String method) throws IOException {
        final URL serverUrl = new URL(mUrl);
        final HttpURLConnection connection = (HttpURLConnection)serverUrl.openConnection();
        // Applies the useCache flag chosen in EntranceRequestFactory to this connection.
        connection.setUseCaches(mUseCache);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        connection.setReadTimeout(READ_TIMEOUT_MILLIS);
        // Headers may be null. Then only the connection's default properties are sent.
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * Writes the given data to the server connection.
     * @param connection The connection to write the data on.
     * @param data The data to write to the server.
     * @throws IOException If there is an exception when writing the data.
     */
    private void writeData(final HttpURLConnection connection, final String data)
            throws IOException {
        OutputStreamWriter out = null;
        // setDoOutput must come before getOutputStream. UTF-8 matches the charset in the
        // Content-Type header.
        connection.setDoOutput(true);
        try {
            out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            out.append(data);
            out.flush();
        } finally {
            StreamUtils.closeSilently(out);
        }
    }

    private String getContentBody(final HttpURLConnection connection) throws IOException {
        BufferedReader reader = null;
        try {
            final StringBuilder builder = new StringBuilder();
            final int statusCode = connection.getResponseCode(); // May throw if no connection.
            if (!hasSuccessStatusCode(statusCode)) {
                // getInputStream throws on unsuccessful status code (401, 404 etc).
                reader =
                        new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
            } else {
                reader =
                        new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            }

            String line;
            // readLine drops line breaks, so lines are joined with no separator. For JSON that
            // only removes whitespace.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            StreamUtils.closeSilently(reader);
        }
    }

    /**
     * Same 2xx range as EntranceResponse.hasSuccessStatusCode. It decides which stream
     * getContentBody reads.
     */
    private boolean hasSuccessStatusCode(final int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
