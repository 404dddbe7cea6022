// Stand-in for the maker's Google Analytics / Tag Manager helper library: no-op (no exception
// reports are parsed or sent).
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmExceptionParser {

    public static void enableExceptionParsing(Context context) {
    }
}
