/*
 * Talks to the UDL server in JSON. It reads a UdlConfig from a link and posts the sync context's
 * account id to a link. Both calls go through a UdlRequestFactory built on the same sync context.
 * Parse and I/O failures become a null or false result instead of an exception.
 */
package com.velnenor.entrance.sdk.internal.udlserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.model.UdlConfig;
import com.velnenor.entrance.sdk.internal.net.AbstractJsonServer;
import com.velnenor.entrance.sdk.internal.net.EntranceRequest;
import com.velnenor.entrance.sdk.internal.net.EntranceResponse;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;

import java.io.IOException;

public class UdlServer extends AbstractJsonServer {

  private final EntranceSyncContext mSyncContext;

  public UdlServer(EntranceSyncContext syncContext, Gson gson) {
    super(new UdlRequestFactory(syncContext), gson);
    mSyncContext = syncContext;
  }

  public UdlConfig getUdlConfig(Link link) {
    try {
      // Any JsonParseException or IOException yields null, so callers must read null as a failed
      // fetch.
      return getLinkAs(link, UdlConfig.class, false);
    } catch (JsonParseException | IOException e) {
      return null;
    }
  }

  public boolean updateUdlConfig(Link link) {
    try {
      EntranceRequest request = getRequestFactory().createRequest(link);
      // The request body is the Gson form of this object, carrying the value stored under the
      // context key "accountId".
      UdlAccountIdData data = new UdlAccountIdData(mSyncContext.get("accountId"));
      EntranceResponse response = request.post(getGson().toJson(data));
      // An error status is turned into an IOException so the catch below maps it to false, the
      // same as a network failure.
      if (response.hasAnyErrorStatusCode()) {
        throw new IOException("Unexpected response code: "  + response.getStatusCode() + "\n" +
            response.getContent());
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static final class UdlAccountIdData {
    private String accountId;

    public UdlAccountIdData(String accountId) {
      this.accountId = accountId;
    }
  }
}
