/*
 * String helpers: int and long parsing that falls back to a default, a null-or-empty test, and
 * joining with a delimiter.
 */
package com.velnenor.entrance.sdk.internal.util;

import java.util.List;

public abstract class StringUtils {
    public static String[] toArray(String... strings) {
        // Returns the varargs array exactly as passed in.
        return strings;
    }

    public static int parseInt(final String string, final int defaultValue) {
        int value = defaultValue;
        // isNotBlank rejects only null and "", so whitespace such as " " reaches the parser,
        // throws, and yields the default.
        if (isNotBlank(string)) {
            try {
                value = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                // Use default
            }
        }

        return value;
    }

    public static long parseLong(final String string, final long defaultValue) {
        long value = defaultValue;
        if (isNotBlank(string)) {
            try {
                value = Long.parseLong(string);
            } catch (NumberFormatException e) {
                // Use default
            }
        }

        return value;
    }

    public static boolean isNotBlank(final String string) {
        return string != null && !string.isEmpty();
    }

    public static String join(List<String> strings, String delimiter) {
        final StringBuilder joinBuilder = new StringBuilder();
        boolean isFirst = true;
        // Example: ["a","b","c"] with "," gives "a,b,c". The flag keeps the delimiter off the
        // front, and an empty list gives "".
        for (String string : strings) {
            if (isFirst) {
                isFirst = false;
            } else {
                joinBuilder.append(delimiter);
            }

            joinBuilder.append(string);
        }

        return joinBuilder.toString();
    }
}
