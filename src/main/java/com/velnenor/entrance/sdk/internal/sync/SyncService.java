/*
 * Runs a sync on the IntentService worker thread. start packs the force flag, client context and
 * optional receiver into an Intent. onHandleIntent builds the server, local storage, UDL updater
 * and log dispatcher, then runs one SyncSession. If a receiver was given, it reports the result
 * and the earliest valid-until time of the stored lists through SyncResultSender.
 */
package com.velnenor.entrance.sdk.internal.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.velnenor.entrance.logging.dispatch.Dispatcher;
import com.velnenor.entrance.logging.dispatch.LoggDestination;
import com.velnenor.entrance.logging.dispatch.Network;
import com.velnenor.entrance.logging.util.SharedPreferencesUtil;
import com.velnenor.entrance.sdk.internal.DataSources;
import com.velnenor.entrance.sdk.internal.entranceserver.EntranceServer;
import com.velnenor.entrance.sdk.internal.entranceserver.EntranceServerFactory;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;
import com.velnenor.entrance.sdk.internal.storage.LocalStorageListProvider;
import com.velnenor.entrance.sdk.internal.udlserver.UdlUpdater;
import com.velnenor.flix.debug.Logx;

public class SyncService extends IntentService {

    private static final String EXTRA_FORCE_SYNC = "force-sync";
    private static final String EXTRA_RESULT_RECEIVER = "result-receiver";
    private static final String EXTRA_CLIENT_INFO = "client-info";
    /**
     * Chunk size handed to the Dispatcher as is.
     */
    private static final int CHUNK_SIZE = 10000;

    /**
     * clientInfo travels as a Serializable extra; resultReceiver may be null, and then no result
     * is sent back.
     */
    public static void start(Context context, boolean forceSync, EntranceSyncContext clientInfo,
            ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(EXTRA_FORCE_SYNC, forceSync);
        intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        context.startService(intent);
    }

    public SyncService() {
        super("Entrance SDK Sync Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
            EntranceSyncContext syncContext = (EntranceSyncContext) intent.getSerializableExtra(EXTRA_CLIENT_INFO);
            if (syncContext == null) {
                Logx.w("Not able to start sync without context!");
            } else {
                // A sync is forced when the caller asks, or when the stored timestamps fail the
                // check: no synced lists, last sync in the future, or a valid-until more than
                // seven days ahead.
                boolean forceSync = intent.getBooleanExtra(EXTRA_FORCE_SYNC, false)
                        || !SyncTimestampHelper.areSyncTimestampsValid(DataSources.localStorage(this));
                EntranceServer entranceServer = EntranceServerFactory.createEntranceServer(this, syncContext);
                LocalStorageListProvider localStorage = DataSources.localStorage(this);
                UdlUpdater udlUpdater = new UdlUpdater(syncContext);
                Dispatcher dispatcher = getDispatcher();
                SyncSession session = new SyncSession(forceSync, localStorage, entranceServer, udlUpdater, dispatcher);
                SyncResult result = session.sync();

                if (resultReceiver != null) {
                    // Read after the session, so it reflects lists just written; with no stored
                    // lists, now is used.
                    Long syncTime = SyncTimestampHelper.getEarliestValidUntilTimestampForLists(DataSources.localStorage(this));
                    if (syncTime == null) {
                        syncTime = System.currentTimeMillis();
                    }
                    SyncResultSender syncResultSender = new SyncResultSender(result, syncTime);
                    syncResultSender.sendResult(resultReceiver);
                }
            }
        }
    }

    /**
     * Builds the log dispatcher from the API key and root URL saved in shared preferences.
     */
    public Dispatcher getDispatcher() {
        String apiKey = SharedPreferencesUtil.getAPIKey(this);
        String rootUrl = SharedPreferencesUtil.getRootUrl(this);
        LoggDestination loggDestination = new Network(rootUrl, apiKey);
        return new Dispatcher(this, loggDestination, CHUNK_SIZE);
    }

}
