package com.velnenor.entrance.sdk.internal.uepserver;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnenor.entrance.sdk.data.ExtendedMetaDataInfo;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.internal.net.AbstractJsonServer;
import com.velnenor.entrance.sdk.internal.net.EntranceRequestFactory;
import com.velnenor.entrance.sdk.internal.net.EntranceResponse;

import java.io.IOException;

/**
 * Class for interacting with the UEP server.
 */
public class UepServer extends AbstractJsonServer {

  private static final String LOG_TAG = UepServer.class.getSimpleName();

  UepServer(EntranceRequestFactory requestFactory, Gson gson) {
    super(requestFactory, gson);
  }

  /**
   * Returns null, without logging, when the fetch fails or the JSON does not map to
   * ExtendedMetaDataInfo.
   */
  public ExtendedMetaDataInfo getExtendedMetaDataInfo(Link link) {
    ExtendedMetaDataInfo info = null;
    try {
      info = getLinkAs(link, ExtendedMetaDataInfo.class, true);
    } catch(JsonParseException | IOException e) {
    }
    return info;
  }

  /**
   * Fetches the release notes for a app
   * @param link - link to the XML with release notes
   * @return String with (XML) release notes
   */
  public String getReleaseNotes(Link link) {
    // Stays null after a logged I/O failure; otherwise holds the raw body, which
    // UepReleaseNotesParser can read.
    String releaseNotes = null;
    try {
      EntranceResponse releaseNotesResponse = getLink(link, true);
      releaseNotes = releaseNotesResponse.getContent();
    } catch (IOException e) {
      Log.e(LOG_TAG, "Problem getting release notes", e);
    }
    return releaseNotes;
  }
}
