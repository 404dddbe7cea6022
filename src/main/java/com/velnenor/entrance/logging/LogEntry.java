package com.velnenor.entrance.logging;

import android.util.Log;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A usage log entry: string keys and values, collected by a {@link Builder} and submitted either
 * to logcat or to the {@link Queue} that the sync service later uploads.
 */
public class LogEntry {

    private static final String TAG = "UsageLogging";

    public abstract static class Builder {
        /**
         * Kept in the order the values were added; a later value replaces one with the same key.
         */
        protected final Map<String, String> mValues = new LinkedHashMap<String, String>();

        public Builder with(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public abstract void submit();
    }

    public static class LogToLogCatBuilder extends Builder {
        @Override
        public void submit() {
            Log.d(TAG, mValues.toString());
        }
    }

    public static class LogToServerBuilder extends Builder {
        /**
         * Queues the values as one JSON object on one line. Gson leaves out null values.
         */
        @Override
        public void submit() {
            Queue.add(new Gson().toJson(mValues));
        }
    }
}
