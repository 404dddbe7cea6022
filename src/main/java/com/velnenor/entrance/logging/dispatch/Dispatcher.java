package com.velnenor.entrance.logging.dispatch;

import android.content.Context;

import com.velnenor.entrance.logging.Queue;
import com.velnenor.entrance.logging.util.SharedPreferencesUtil;

import java.util.List;

/**
 * Uploads the queued usage log entries to a {@link LoggDestination}, in chunks of at most
 * chunkSize entries, oldest first.
 */
public class Dispatcher {

    private final Context mContext;
    private final LoggDestination mDestination;
    private final int mChunkSize;

    public Dispatcher(Context context, LoggDestination destination, int chunkSize) {
        mContext = context;
        mDestination = destination;
        mChunkSize = chunkSize;
    }

    /**
     * Sends chunk after chunk until the queue is empty or a chunk is refused. Delivered entries
     * leave the queue; refused and unsent ones stay for the next dispatch.
     */
    public void dispatch() {
        List<String> entries = Queue.getEntries(mContext);
        String clientName = SharedPreferencesUtil.getClientName(mContext);
        String clientVersion = SharedPreferencesUtil.getClientVersion(mContext);
        int sent = 0;
        while (sent < entries.size()) {
            int end = Math.min(sent + mChunkSize, entries.size());
            StringBuilder chunk = new StringBuilder();
            for (String entry : entries.subList(sent, end)) {
                chunk.append(entry).append('\n');
            }
            if (!mDestination.send(clientName, clientVersion, chunk.toString())) {
                break;
            }
            sent = end;
        }
        if (sent > 0) {
            Queue.removeFirst(mContext, sent);
        }
    }
}
