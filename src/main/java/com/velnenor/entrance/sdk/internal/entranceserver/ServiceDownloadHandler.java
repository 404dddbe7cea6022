package com.velnenor.entrance.sdk.internal.entranceserver;

import com.velnenor.entrance.sdk.internal.model.Service;

/**
 * Callbacks for getService. handleError receives null when no service was loaded but no exception
 * was thrown.
 */
@SuppressWarnings("javadoc")
public interface ServiceDownloadHandler {
    /**
     * Handles a Service with its DisplaySets.
     *
     * @param service Service.
     */
    void handleService(Service service);

    /**
     * Handles an error (if the download failed)
     *
     * @param e The exception causing the download failure.
     */
    void handleError(Exception e);
}
