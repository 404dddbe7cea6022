package com.velnenor.entrance.utils;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class DeepLinkUtility {

    public static boolean isUpdateCenterDeepLink(Intent intent) {
        Uri data = intent.getData();

        if (data == null) {
            return false;
        }
        return "com.sonyericsson.updatecenter.provider".equals(data.getHost());
    }

    public static boolean isFilterDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }

        List<String> pathSegments = data.getPathSegments();

        return "entrance".equals(data.getScheme())
                && "app".equals(data.getHost())
                && (pathSegments.size() == 1 || pathSegments.size() == 2);
    }

    /**
     * A category without slashes gives one path segment, so the result passes isFilterDeepLink.
     */
    public static Uri createFilterDeepLinkUri(String category) {
        return Uri.parse("entrance://app/" + category);
    }
}
