/*
 * Turns release-notes XML into an AppReleaseNotes by matching the current element path against
 * fixed suffixes. Screenshot URLs come from the url attribute when an image tag opens. The title,
 * sections and features come from text events, and their parent path decides whether they go to
 * the description lists or the "what's new" lists.
 */
package com.velnenor.entrance.sdk.internal.uepserver;

import org.xmlpull.v1.XmlPullParserException;

public class UepReleaseNotesParser extends AbstractXmlParser<AppReleaseNotes>{
  private static final String LOG_TAG = UepReleaseNotesParser.class.getSimpleName();

  private static final String PATH_NAME = "component-release-notes/name";
  private static final String PATH_SCREENSHOT_IMAGE = "component-release-notes/screenshots/image";
  private static final String PATH_WHATSNEW_SECTION = "component-release-notes/whatsnew/sections/section";
  private static final String PATH_WHATSNEW_FEATURE = "component-release-notes/whatsnew/feature-list/feature";

  private static final String PATH_SECTION = "component-release-notes/description/sections/section";
  private static final String PATH_FEATURE = "component-release-notes/description/feature-list/feature";

  private static final String ATTR_URL = "url";

  public UepReleaseNotesParser(String xmlDoc) throws XmlPullParserException {
    super(xmlDoc);
  }
  
  public AppReleaseNotes getAppReleaseNotes() {
    return parse();
  }

  @Override
  AppReleaseNotes createContext() {
    return new AppReleaseNotes();
  }

  @Override
  void processTag(AppReleaseNotes appReleaseNotes) {
    // Runs on start tags after the tag is pushed, so an image element matches here. An image
    // without a url attribute adds null.
    if (isInPath(PATH_SCREENSHOT_IMAGE)) {
      appReleaseNotes.addScreenShot(getAttribute(ATTR_URL));
    }
  }

  @Override
  void processText(AppReleaseNotes appReleaseNotes) {
    // Text matches only while its element is the last path segment. Whitespace between child
    // elements sits at the parent path and matches none of these. A repeated name text overwrites
    // the title, while repeated section or feature text adds more entries.
    if (isInPath(PATH_NAME)) {
      appReleaseNotes.setTitle(xpp.getText());
    } else if (isInPath(PATH_SECTION)) {
      appReleaseNotes.addSection(xpp.getText());
    } else if (isInPath(PATH_FEATURE)) {
      appReleaseNotes.addFeature(xpp.getText());
    } else if (isInPath(PATH_WHATSNEW_SECTION)) {
      appReleaseNotes.addWhatsNewSection(xpp.getText());
    } else if (isInPath(PATH_WHATSNEW_FEATURE)) {
      appReleaseNotes.addWhatsNewFeature(xpp.getText());
    }
  }

}
