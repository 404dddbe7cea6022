package com.velnenor.entrance.sdk.internal.entranceserver;

import com.velnenor.entrance.sdk.internal.model.ServerList;

/**
 * Callbacks for getList. Under MultiThreadedEntranceServer they run on an executor thread; failed
 * responses arrive as IOException.
 */
@SuppressWarnings("javadoc")
public interface ListDownloadHandler {

    /**
     * Handles a list
     *
     * @param list List with Items.
     */
    void handleList(ServerList list);

    /**
     * Handles an error (if the list download failed)
     *
     * @param e The exception causing the download failure.
     */
    void handleError(Exception e);
}
