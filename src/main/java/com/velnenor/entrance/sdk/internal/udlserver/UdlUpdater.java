/*
 * Syncs the personal-data setting on the UDL server. It fetches the current UdlConfig and compares
 * its flag with whether the sync context holds an account id. It posts to the allow or disallow
 * link only when the two differ.
 */
package com.velnenor.entrance.sdk.internal.udlserver;

import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.model.UdlConfig;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;
import com.velnenor.entrance.sdk.util.GsonUtil;

/**
 * Encapsulate the functionality for updating the UDL settings on the UDL server.
 */
public class UdlUpdater {

  private final EntranceSyncContext mSyncContext;
  private final UdlServer mUdlServer;

  public UdlUpdater(EntranceSyncContext syncContext) {
    mSyncContext = syncContext;
    mUdlServer = new UdlServer(syncContext, GsonUtil.getGson());
  }

  public boolean update(Link udlConfigLink) {
    boolean syncSuccess = false;
    UdlConfig udlConfig = mUdlServer.getUdlConfig(udlConfigLink);
    if (udlConfig != null) {
      // Personal data counts as allowed exactly when the context holds the "account_id" key.
      boolean isPersonalDataAllowed = (mSyncContext.containsKey("account_id"));
      // For example, if the server reports allowed but the key is absent, the disallow link is
      // posted. A null config leaves the result false.
      if (isPersonalDataAllowed != udlConfig.isPersonalDataAllowed()) {
        Link link = isPersonalDataAllowed ? udlConfig.getAllowLink() : udlConfig.getDisallowLink();
        syncSuccess = mUdlServer.updateUdlConfig(link);
      } else {
        syncSuccess = true;
      }
    }
    return syncSuccess;
  }
}
