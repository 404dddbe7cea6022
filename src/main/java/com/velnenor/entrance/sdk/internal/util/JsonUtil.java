/*
 * Walks a Gson element tree along a sequence of object keys and returns the string found at the
 * end, or null when any step is missing.
 */
package com.velnenor.entrance.sdk.internal.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtil {

    public static String getAsString(final JsonElement object,
            final String... path) {
        String result = null;

        // With no path the element itself is never inspected, so the result is null even if it is
        // a string.
        if (path != null && path.length != 0) {
            result = getAsString(object, path, 0);
        }

        return result;
    }

    private static String getAsString(final JsonElement element,
            final String[] path, final int pathIndex) {
        if (element != null) {
            if (pathIndex == path.length) {
                // Only string primitives count, so a number at the end still gives null. Example:
                // {"a":{"b":"x"}} with path "a","b" returns "x".
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    return element.getAsJsonPrimitive().getAsString();
                }
            } else {
                final String next = path[pathIndex];
                if (element.isJsonObject() && next != null) {
                    final JsonObject object = element.getAsJsonObject();
                    final JsonElement nextElement = object.get(next);

                    return getAsString(nextElement, path, pathIndex + 1);
                }
            }
        }

        return null;
    }
}
