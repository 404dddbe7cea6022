// Stand-in for the maker's Google Analytics / Tag Manager helper library: no-op (nothing is logged
// or sent).
package com.velnenor.gagtmhelper;

public class GaGtmLog {

    public static void enable(boolean enabled) {
    }
}
