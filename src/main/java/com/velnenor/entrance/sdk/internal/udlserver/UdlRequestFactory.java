/*
 * Builds requests for the UDL server by reusing the base request factory and adding a fixed
 * Content-Type header on top of whatever headers the base class builds for a link.
 */
package com.velnenor.entrance.sdk.internal.udlserver;

import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.net.EntranceRequestFactory;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;

import java.io.IOException;
import java.util.Map;

/**
 * Factory for creating requests to the UDL server.
 */
public class UdlRequestFactory extends EntranceRequestFactory {

  // Content type sent with every UDL request.
  private static final String CONTENT_TYPE = "application/vnd.sonymobile.select+json";

  public UdlRequestFactory(EntranceSyncContext syncContext) {
    super(syncContext);
  }

  @Override
  protected Map<String, String> buildHeaders(Link link) throws IOException {
    Map<String, String> headers = super.buildHeaders(link);
    // Put after the base headers are built, so it replaces any Content-Type the base class may
    // have set.
    headers.put("Content-Type", CONTENT_TYPE);
    return headers;
  }

}
