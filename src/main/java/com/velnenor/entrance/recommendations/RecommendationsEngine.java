/*
 * Sends fire-and-forget HTTP GET requests to a recommendations server on a lowest-priority
 * background worker. init stores the server URL and starts the worker once, sendCallback posts a
 * task for the server URL plus a callback path, and shutdown clears both.
 */
package com.velnenor.entrance.recommendations;

import android.os.Process;
import android.text.TextUtils;

import com.velnenor.flix.util.Worker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The class encapsulates all network communication with the recommendations server.
 */
public class RecommendationsEngine {

    private static String sRecommendationsServerUrl;

    private static Worker sWorker;

    public static void init(String recommendationsServerUrl) {
        // A null or empty URL is ignored, keeping any earlier URL and worker.
        if (!TextUtils.isEmpty(recommendationsServerUrl)) {
            sRecommendationsServerUrl = recommendationsServerUrl;

            // A repeated init only replaces the URL and reuses the running worker.
            if (sWorker == null) {
                // Start the worker
                sWorker = new Worker("RecommendationsEngine", Process.THREAD_PRIORITY_LOWEST);
            }
        }
    }

    public static void shutdown() {
        sRecommendationsServerUrl = null;

        // Close and clean up background thread
        if (sWorker != null) {
            sWorker.close();
            sWorker = null;
        }
    }

    /**
     * This method sends the callback to the recommendations server
     *
     * @param callbackUrl The callback URL.
     */
    public static void sendCallback(String callbackUrl) {
        if (!TextUtils.isEmpty(callbackUrl) && sWorker != null) {
            sWorker.post(new CallbackTask(sRecommendationsServerUrl + callbackUrl));
        }
    }

    private static class CallbackTask extends Worker.Task {
        private final String mUrl;

        public CallbackTask(String url) {
            mUrl = url;
        }

        @Override
        public void onExecute() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                // Reading the response code sends the request and waits for the reply; the body is
                // never read.
                connection.getResponseCode();
            } catch (IOException e) {
                // Ignore
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

}
