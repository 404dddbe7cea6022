/*
 * Reads typed column values from an Android Cursor by column name, returning a caller-supplied
 * default when the column is absent, and handles null or closed cursors when checking emptiness or
 * closing.
 */
package com.velnenor.entrance.sdk.internal.util;

import android.database.Cursor;

public class CursorUtil {

    public static String getString(Cursor cursor, String columnName, String default_) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column, so only that case takes the default.
        if (columnIndex >= 0) {
            return cursor.getString(columnIndex);
        } else {
            return default_;
        }
    }

    public static long getLong(Cursor cursor, String columnName, long default_) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return cursor.getLong(columnIndex);
        } else {
            return default_;
        }
    }

    public static void closeSilently(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || cursor.isClosed() || cursor.getCount() == 0;
    }

}
