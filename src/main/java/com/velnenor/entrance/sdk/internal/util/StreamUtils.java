/*
 * Releases resources in finally blocks: each method does nothing on null, since opening may fail
 * before assignment, and close swallows IOException so cleanup does not replace the caller's
 * result.
 */
package com.velnenor.entrance.sdk.internal.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

public class StreamUtils {

    public static void closeSilently(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing to do
            }
        }
    }
}
