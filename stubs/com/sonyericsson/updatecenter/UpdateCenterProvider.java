// Stand-in for the update-centre app's content provider (authority UpdateContract.AUTHORITY):
// answers the application and settings queries, and the auto-update setting update, from
// stubs/updatecenter/applications.json (read from the working directory, the repository root).
// Registered by the start and by tests (Robolectric.setupContentProvider), not in the manifest.
package com.sonyericsson.updatecenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateCenterProvider extends ContentProvider {

    public static final String DATA_FILE = "stubs/updatecenter/applications.json";

    private static final String AUTO_UPDATE = "auto_update_setting_for_applications";
    private static final String[] COLUMNS = {
            "_id", "name", "package", "state", "sum_current_size", "sum_size", "update_type",
            "version", "extended_meta_data", "total_permissions"
    };

    private JSONArray mApplications;
    private int mAutoUpdateSetting;

    @Override
    public boolean onCreate() {
        try {
            JSONObject data = new JSONObject(new String(
                    Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            mApplications = data.getJSONArray("applications");
            mAutoUpdateSetting = data.getInt(AUTO_UPDATE);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
        return true;
    }

    /**
     * .../applications gives every row, .../applications/<id> and .../applications/<package> the
     * matching row; .../settings gives one row with the auto-update setting.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().isEmpty()) {
            return null;
        }
        if (UpdateContract.Settings.CONTENT_URI.equals(uri)) {
            MatrixCursor settings = new MatrixCursor(new String[] {AUTO_UPDATE});
            settings.addRow(new Object[] {mAutoUpdateSetting});
            return settings;
        }
        if (!"applications".equals(uri.getPathSegments().get(0))) {
            return null;
        }
        String key = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < mApplications.length(); i++) {
            JSONObject app = mApplications.optJSONObject(i);
            if (key == null || key.equals(app.optString("_id")) || key.equals(app.optString("package"))) {
                Object[] row = new Object[COLUMNS.length];
                for (int c = 0; c < COLUMNS.length; c++) {
                    Object value = app.opt(COLUMNS[c]);
                    row[c] = value instanceof JSONObject ? value.toString() : value;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (!UpdateContract.Settings.CONTENT_URI.equals(uri) || !values.containsKey(AUTO_UPDATE)) {
            return 0;
        }
        mAutoUpdateSetting = values.getAsInteger(AUTO_UPDATE);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
