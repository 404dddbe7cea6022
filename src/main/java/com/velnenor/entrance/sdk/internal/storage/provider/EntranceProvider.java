/*
 * Exposes the SDK's SQLite database as a ContentProvider, mapping each of the three URIs to one
 * table. Insert replaces rows on conflict, query and delete pass the caller's projection and
 * selection through unchanged, and call with the clear method resets the whole database. SQLite
 * errors are caught, so delete returns -1 and query returns null instead of throwing; update and
 * getType are unsupported.
 */
package com.velnenor.entrance.sdk.internal.storage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import com.velnenor.entrance.sdk.internal.storage.db.DatabaseHelper;
import com.velnenor.entrance.sdk.internal.storage.db.DbContract;

public class EntranceProvider extends ContentProvider {

    public static final String AUTHORITY = "com.velnenor.entrance.sdk.provider";

    /**
     * Used only as the target of call; table operations use the three URIs below.
     */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri LISTS_URI = Uri.parse("content://" + AUTHORITY + "/lists");

    public static final Uri KEY_VALUE_URI = Uri.parse("content://" + AUTHORITY + "/keyvalue");

    public static final Uri SEARCH_SERVICES_URI = Uri.parse("content://" + AUTHORITY + "/searchservices");

    /**
     * The database is opened once in onCreate and shared by every later call for the provider's
     * lifetime.
     */
    private DatabaseHelper mHelper;
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        mDb = mHelper.getWritableDatabase();

        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any method name other than clear is ignored, and the result is always null.
        if (ProviderContract.CallMethod.CLEAR.equals(method)) {
            mHelper.reset(mDb);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // URIs are matched by exact equality, so a URI with an appended path or query falls
            // through; the key-value URI has no delete branch and also ends at -1.
            if (LISTS_URI.equals(uri)) {
                return mDb.delete(DbContract.ListTable.NAME, selection, selectionArgs);
            } else if (SEARCH_SERVICES_URI.equals(uri)) {
                return mDb.delete(DbContract.SearchServiceTable.NAME, selection, selectionArgs);
            }
        } catch (SQLiteException e) {
        }

        // Returned both for an unmatched URI and for a caught SQLiteException.
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            if (LISTS_URI.equals(uri)) {
                // CONFLICT_REPLACE lets storeLists and store overwrite existing rows instead of
                // failing on a unique-key conflict.
                mDb.insertWithOnConflict(DbContract.ListTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else if (KEY_VALUE_URI.equals(uri)) {
                mDb.insertWithOnConflict(DbContract.KeyValueTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else if (SEARCH_SERVICES_URI.equals(uri)) {
                mDb.insertWithOnConflict(DbContract.SearchServiceTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (SQLiteException e) {
        }

        // No row URI is ever returned, so callers cannot tell whether the insert happened.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // sortOrder is ignored, and grouping, having and ordering are passed as null, so rows
            // come back in SQLite's default order.
            if (LISTS_URI.equals(uri)) {
                //noinspection ConstantConditions
                return mDb.query(DbContract.ListTable.NAME, projection, selection, selectionArgs, null, null, null);
            } else if (KEY_VALUE_URI.equals(uri)) {
                //noinspection ConstantConditions
                return mDb.query(DbContract.KeyValueTable.NAME, projection, selection, selectionArgs, null, null, null);
            } else if (SEARCH_SERVICES_URI.equals(uri)) {
                //noinspection ConstantConditions
                return mDb.query(DbContract.SearchServiceTable.NAME, projection, selection, selectionArgs, null, null, null);
            }
        } catch (SQLException e) {
        }

        // The helper treats a null cursor as no rows.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
