/*
 * Builds a UepServer on a base request factory over a new UepSyncContext, with Gson from GsonUtil,
 * so each call gets its own context.
 */
package com.velnenor.entrance.sdk.internal.uepserver;

import android.content.Context;

import com.velnenor.entrance.sdk.internal.net.EntranceRequestFactory;
import com.velnenor.entrance.sdk.util.GsonUtil;

public class UepServerFactory {

  public static UepServer createUepServer(Context context) {
    UepSyncContext syncContext = new UepSyncContext();
    return new UepServer(new EntranceRequestFactory(syncContext),
        GsonUtil.getGson());
  }
}
