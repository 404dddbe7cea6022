/*
 * Holds the release notes that the parser fills in: a title and several ordered string lists, with
 * separate lists for the description and the "what's new" part. The getters return the live lists,
 * so callers that change them change this object.
 */
package com.velnenor.entrance.sdk.internal.uepserver;

import java.util.ArrayList;
import java.util.List;

public class AppReleaseNotes {
  /**
   * Starts empty rather than null, so a document without a name element still yields a non-null
   * title.
   */
  private String mTitle = "";
  private List<String> mScreenShots = new ArrayList<String>();
  private List<String> mFeatures = new ArrayList<String>();
  private List<String> mSections = new ArrayList<String>();
  private List<String> mWhatsNewSections = new ArrayList<String>();
  private List<String> mWhatsNewFeatures = new ArrayList<String>();

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  public List<String> getScreenShots() {
    return mScreenShots;
  }

  public List<String> getFeatures() {
    return mFeatures;
  }

  public List<String> getSections() {
    return mSections;
  }

  /**
   * Returns the "what's new" feature list, which is a different list from the one getFeatures
   * returns.
   */
  public List<String> getNewFeatures() {
    return mWhatsNewFeatures;
  }

  public List<String> getWhatsNew() {
    return mWhatsNewSections;
  }

  void addFeature(String feature) {
    mFeatures.add(feature);
  }

  void addSection(String section) {
    mSections.add(section);
  }

  void addScreenShot(String url) {
    mScreenShots.add(url);
  }

  public void addWhatsNewSection(String section) {
    mWhatsNewSections.add(section);
  }

  public void addWhatsNewFeature(String feature) {
    mWhatsNewFeatures.add(feature);
  }

}
