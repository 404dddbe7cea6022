package com.velnenor.entrance.sdk.internal.sync;

/**
 * Different values describing the result of an Entrance SDK sync.
 */
public enum SyncResult {

    /**
     * Everything in the local storage is up to date, i.e. sync was not needed and nothing more was done.
     */
    NO_CHANGE,

    /**
     * Sync has been successfully completed,
     * i.e. everything up to date on local storage side after sync.
     */
    SUCCESS,

    /**
     * Sync failed, everything may not be up to date.
     * Definition of FAILURE is that no update of local storage has been allowed.
     */
    FAILURE,

    /**
     * Sync completed and partially updated local storage.
     * Some part of sync failed but some was successful.
     */
    PARTIAL_FAILURE
}
