// Stand-in for the maker's Google Analytics / Tag Manager helper library: no-op (there is no
// system analytics setting to read).
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmSystemSetting {

    public static void readAndSetGaEnabled(Context context) {
    }
}
