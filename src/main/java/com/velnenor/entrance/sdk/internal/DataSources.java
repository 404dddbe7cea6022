/*
 * Lazily creates and caches one process-wide local storage and one update-center provider, each
 * built from the application context on the first call and returned unchanged afterward.
 */
package com.velnenor.entrance.sdk.internal;

import android.content.Context;

import com.velnenor.entrance.sdk.internal.storage.ContentProviderStorage;
import com.velnenor.entrance.sdk.internal.updatecenter.UpdateCenterListProvider;

@SuppressWarnings("javadoc")
public abstract class DataSources {

    private static ContentProviderStorage sLocalStorageInstance;
    private static UpdateCenterListProvider sUpdateCenterInstance;

    /**
     * Synchronized so two threads calling at once cannot build two instances; the context passed
     * on any later call is ignored.
     */
    public static synchronized ContentProviderStorage localStorage(Context context) {
        if (sLocalStorageInstance == null) {
            sLocalStorageInstance = new ContentProviderStorage(context.getApplicationContext());

        }
        return sLocalStorageInstance;
    }

    public static synchronized UpdateCenterListProvider updateCenter(Context context) {
        if (sUpdateCenterInstance == null) {
            sUpdateCenterInstance = new UpdateCenterListProvider(context.getApplicationContext());
        }
        return sUpdateCenterInstance;
    }

}
