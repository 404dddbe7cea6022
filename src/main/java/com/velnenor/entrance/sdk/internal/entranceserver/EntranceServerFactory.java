/*
 * Builds the EntranceServer used by the SDK: a DefaultEntranceServer with the shared Gson, wrapped
 * in MultiThreadedEntranceServer so service and list downloads run on an executor. The
 * one-argument form seeds the sync context from values saved in local storage. Each call also
 * tries to install an HTTP response cache, but only the first call in the process does so.
 */
package com.velnenor.entrance.sdk.internal.entranceserver;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import com.velnenor.entrance.sdk.internal.DataSources;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;
import com.velnenor.entrance.sdk.internal.storage.ContentProviderStorage;
import com.velnenor.entrance.sdk.util.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EntranceServerFactory {

    /**
     * Maximum cache size in bytes passed to HttpResponseCache.install.
     */
    private static final int HTTP_CACHE_SIZE = 100000;
    private static final AtomicBoolean sHttpResponseCacheInstalled = new AtomicBoolean(false);

    public static EntranceServer createEntranceServer(Context context) {
        ContentProviderStorage storage = DataSources.localStorage(context);
        Map<String, String> values = storage.getSyncContextValues();
        EntranceSyncContext syncContext = new StoredEntranceSyncContext(values);
        return createEntranceServer(context, syncContext);
    }

    public static EntranceServer createEntranceServer(Context context, EntranceSyncContext syncContext) {
        EntranceServer server = new DefaultEntranceServer(syncContext, GsonUtil.getGson());
        installHttpResponseCache(context);
        return new MultiThreadedEntranceServer(server);
    }

    private static void installHttpResponseCache(Context context) {
        // compareAndSet lets only the first caller proceed, even across threads; the flag stays
        // set if install throws, so a failed install is not retried.
        if (!sHttpResponseCacheInstalled.compareAndSet(false, true)) {
            return;
        }
        try {
            File cacheDir = new File(context.getCacheDir(), "httpcache");
            HttpResponseCache.install(cacheDir, HTTP_CACHE_SIZE);
        } catch (IOException e) {
            Log.w("Http Cache", "Unable to install http cache", e);
        }
    }

    private static class StoredEntranceSyncContext extends EntranceSyncContext {
        public StoredEntranceSyncContext(Map<String, String> values) {
            super(values);
        }

        @Override
        public String getRootUrl() {
            return "";
        }
    }
}
