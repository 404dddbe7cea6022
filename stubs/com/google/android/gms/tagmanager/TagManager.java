// Stand-in for Google Play services' Tag Manager (served only as an Android library archive):
// no-op.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private static final TagManager INSTANCE = new TagManager();

    public static TagManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }
}
