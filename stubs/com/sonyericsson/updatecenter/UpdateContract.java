// Stand-in for the update-centre app's UpdateContract: the content URIs of its provider (served
// here by UpdateCenterProvider).
package com.sonyericsson.updatecenter;

import android.net.Uri;

public final class UpdateContract {

    public static final String AUTHORITY = "com.sonyericsson.updatecenter.provider";

    private UpdateContract() {
    }

    public static final class ApplicationUpdate {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/applications");
    }

    public static final class Settings {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");
    }
}
