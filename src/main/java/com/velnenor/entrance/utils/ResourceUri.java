package com.velnenor.entrance.utils;

import android.net.Uri;

/**
 * Creates and parses uris that refer to resource ids.
 */
public class ResourceUri {

    /**
     * The resource id does not exist or was not parsable.
     */
    public static final int INVALID_RESOURCE_ID = -1;

    /**
     * Creates a resource id uri with an id.
     * The last path segment contains the id of the resource in String-format.
     * To reverse it, use {@link com.velnenor.entrance.utils.ResourceUri#getId(String)}.
     *
     * @param id The id for the resource
     * @return String representation of the resource id uri
     */
    public static String create(int id) {
        return "resource-id:///" + id;
    }

    /**
     * Checks whether the uri is a resource id uri.
     *
     * @param uri Resource uri
     * @return <code>true</code> if the uri is a resource id uri, <code>false</code> otherwise
     */
    public static boolean isResourceUri(String uri) {
        return uri != null && uri.startsWith("resource-id:///");
    }

    /**
     * Gets resource id from the uri.
     * The last path segment is assumed to contain the resource id.
     *
     * @param uri The uri containing the resource id
     * @return The resource id found in last path segment or {@code INVALID_RESOURCE_ID} on error
     */
    public static int getId(String uri) {
        int id = INVALID_RESOURCE_ID;
        try {
            // A null uri, missing path or non-numeric segment all give INVALID_RESOURCE_ID. A uri
            // holding -1 cannot be told apart from failure.
            id = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
        } catch (Exception e) {
            // Returns -1 on Exception in the line above
        }
        return id;
    }
}
