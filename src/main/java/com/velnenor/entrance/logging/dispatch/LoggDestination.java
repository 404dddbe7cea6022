package com.velnenor.entrance.logging.dispatch;

/**
 * Where the {@link Dispatcher} delivers queued usage log entries.
 */
public interface LoggDestination {

    /**
     * Delivers one chunk of entries, one JSON object per line. Must not throw.
     *
     * @return true if the destination accepted the chunk, false to keep it for a later try.
     */
    boolean send(String clientName, String clientVersion, String entries);
}
