/*
 * Works out how many seconds a backend response may be cached from its header map. getCacheTime
 * tries the Cache-Control max-age directive first. It falls back to the span between the Expires
 * and Date headers only when that gives a negative number, and any result still negative becomes
 * 0. Every header lookup reads the last value listed under the exact header name.
 */
package com.velnenor.entrance.sdk.internal.util;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Utilities related to HTTP header fields.
 */
public class HttpHeaderUtil {

    /**
     * Look for cache time information in a header map.
     * If found that information is returned (in seconds).
     * If no cache time information could be found 0 is returned.
     * @param headers A header map from the backend service.
     * @return Number of seconds for which the data may be cached. 0 if no information
     * regarding caching time could be determined.
     */
    public static int getCacheTime(final Map<String, List<String>> headers) {
        int cacheTime = getHttp11CacheTime(headers);
        // -1 is the "not found" signal from getHttp11CacheTime, and an explicit negative max-age
        // is treated the same way.
        if (cacheTime < 0) {
            cacheTime = getHttp10CacheTime(headers);
        }

        // An Expires earlier than Date gives a negative span, clamped here so callers never see a
        // negative time.
        if (cacheTime < 0) {
            cacheTime = 0;
        }

        return cacheTime;
    }

    private static int getHttp11CacheTime(final Map<String, List<String>> headers) {
        int cacheTime = -1;

        final String cacheControl = getLastHeader(headers, "Cache-Control");
        if (cacheControl != null) {
            cacheTime = getMaxAgeValue(cacheControl);
        }

        return cacheTime;
    }

    private static int getMaxAgeValue(String cacheControl) {
        int maxAgeValue = -1;
        if (cacheControl != null) {
            final String cacheControlAgeItem = getMaxAgeItem(cacheControl);
            if (cacheControlAgeItem != null) {
                maxAgeValue = getValueFromMaxAgeItem(cacheControlAgeItem);
            }
        }
        return maxAgeValue;
    }

    private static String getMaxAgeItem(String cacheControl) {
        final String sep = ",";
        String maxAgeKey = null;
        // Example: "no-cache, max-age=300" splits into "no-cache" and " max-age=300"; the second
        // matches after trimming, and if several items match, the last one wins.
        for (final String item : cacheControl.split(sep)) {
            final String maxAgeToken = "max-age";
            if (item.trim().startsWith(maxAgeToken)) {
                maxAgeKey = item;
            }
        }

        return maxAgeKey;
    }

    private static int getValueFromMaxAgeItem(String cacheControlAgeItem) {
        final String sep = "=";
        final String[] split = cacheControlAgeItem.split(sep);
        // An item without "=" has no value part and yields -1, as does a non-numeric value through
        // parseInt's default. Example: " max-age=300" gives "300", hence 300.
        final String maxAgeValueString = (split.length >= 2) ? split[1].trim() : null;
        return StringUtils.parseInt(maxAgeValueString, -1);
    }

    private static int getHttp10CacheTime(final Map<String, List<String>> headers) {
        final long expiration = getExpiration(headers);
        long date = getServerDate(headers);

        // 0 is the "missing or unparseable" marker from getTimeInfoHeader, so both headers must be
        // present. Example: an Expires one hour after Date gives 3600000 ms, hence 3600 seconds.
        if (expiration != 0 && date != 0) {
            return (int) ((expiration - date) / 1000);
        } else {
            return -1;
        }
    }

    private static long getExpiration(final Map<String, List<String>> headers) {
        return getTimeInfoHeader(headers, "Expires");
    }

    private static long getServerDate(final Map<String, List<String>> headers) {
        return getTimeInfoHeader(headers, "Date");
    }

    private static long getTimeInfoHeader(Map<String, List<String>> headers, String header) {
        long value = 0;
        final String valueString = getLastHeader(headers, header);
        if (valueString != null) {
            try {
                final Date valueDate = DateUtils.parseDate(valueString);
                value = valueDate.getTime();
            } catch (DateParseException e) {
                // return 0
            }
        }

        return value;
    }

    private static String getLastHeader(final Map<String, List<String>> headers,
            final String name) {
        String lastValue = null;
        // Lookup is by exact key, and a null or empty value list counts as absent.
        if (headers.containsKey(name)) {
            final List<String> values = headers.get(name);
            final int nVals = values == null ? 0 : values.size();
            if (nVals > 0) {
                lastValue = values.get(nVals - 1);
            }
        }

        return lastValue;
    }
}
