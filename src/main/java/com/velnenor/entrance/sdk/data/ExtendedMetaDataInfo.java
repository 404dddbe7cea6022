package com.velnenor.entrance.sdk.data;

import java.util.List;

/**
 * Extended meta data for the item.
 */
public class ExtendedMetaDataInfo {

    String id = "";

    String appType = "";

    /**
     * Unlike the other string fields, this has no default and is null when absent.
     */
    String listName;

    String releaseNotesUrl = "";

    String publisher = "";

    List<Icon> icons;

    /**
     * @return The id of the application.
     */
    String getId() {
        return id;
    }

    /**
     * @return The package type of the application.
     */
    String getAppType() {
        return appType;
    }

    /**
     * @return The list for the application.
     */
    public String getListName() {
        return listName;
    }

    /**
     * @return A release notes link for the application.
     */
    public Link getReleaseNotesLink() {
        // A new Link is built on every call. With no URL given it wraps the empty string, never
        // null.
        return new Link(releaseNotesUrl);
    }

    /**
     * @return The publisher (vendor) of the application.
     */
    String getPublisher() {
        return publisher;
    }

    /**
     * Returns the URL for the best matching icon, prefers higher icon resolution. If no valid icon
     * is defined, null will be returned.
     *
     * @return Icon URL, or null if not found.
     */
    public String getIconUrl() {
        String url = null;

        if (icons != null && icons.size() > 0) {
            // Starting at 0 means any icon with a positive parsable resolution beats the first
            // icon. For "48", "x", "96" the "96" URL wins. If none parse, the first icon's URL is
            // kept.
            Long bestMatch = Long.valueOf(0L);
            url = icons.get(0).getUrl();
            for (Icon i : icons) {
                try {
                    // Long.parseLong(null) also throws NumberFormatException, so a missing
                    // resolution is skipped like a malformed one.
                    Long res = Long.parseLong(i.getResolution());
                    if (res > bestMatch) {
                        // The comparison is strict, so with equal resolutions the earlier icon
                        // wins.
                        bestMatch = res;
                        url = i.getUrl();
                    }
                } catch (NumberFormatException nfe) {
                    // Ignore, some icons doesn't provide a valid resolution
                }
            }
        }

        return url;
    }

    private static class Icon {

        String url;

        String resolution;

        /**
         * Get the icon URL.
         *
         * @return URL to the image.
         */
        public String getUrl() {
            return url;
        }

        /**
         * Get the icon image resolution.
         *
         * @return icon resolution.
         */
        public String getResolution() {
            return resolution;
        }
    }

}
