package com.velnenor.entrance.logging;

import android.content.Context;
import android.util.Log;

import com.velnenor.entrance.sdk.internal.util.StreamUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device-side store of usage log entries waiting for upload: a private file holding one JSON
 * entry per line, oldest first. Entries are appended on submit and removed from the front once
 * the Dispatcher has delivered them, so they survive restarts until then.
 */
public class Queue {

    private static final String TAG = "UsageLogging";
    private static final String FILE_NAME = "usage-log-queue";
    private static final Object LOCK = new Object();

    private static Context sContext;

    /**
     * Entries submitted before this call are dropped, since there is no file to write them to.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static void add(String entry) {
        Context context = sContext;
        if (context == null) {
            Log.w(TAG, "Queue not initialized, log entry dropped");
            return;
        }
        synchronized (LOCK) {
            write(context, Context.MODE_APPEND, Collections.singletonList(entry));
        }
    }

    /**
     * @return Every queued entry, oldest first; empty if none or the file cannot be read.
     */
    public static List<String> getEntries(Context context) {
        List<String> entries = new ArrayList<String>();
        synchronized (LOCK) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    entries.add(line);
                }
            } catch (FileNotFoundException e) {
                // Nothing queued yet
            } catch (IOException e) {
                Log.w(TAG, "Could not read log queue", e);
            } finally {
                StreamUtils.closeSilently(reader);
            }
        }
        return entries;
    }

    /**
     * Removes the given number of oldest entries; entries added since they were read stay.
     */
    public static void removeFirst(Context context, int count) {
        synchronized (LOCK) {
            List<String> entries = getEntries(context);
            write(context, Context.MODE_PRIVATE,
                    entries.subList(Math.min(count, entries.size()), entries.size()));
        }
    }

    /**
     * Appends the entries to the queue file (MODE_APPEND) or replaces it with them (MODE_PRIVATE).
     */
    private static void write(Context context, int mode, List<String> entries) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(context.openFileOutput(FILE_NAME, mode), "UTF-8");
            for (String entry : entries) {
                writer.write(entry);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not write log queue", e);
        } finally {
            StreamUtils.closeSilently(writer);
        }
    }
}
