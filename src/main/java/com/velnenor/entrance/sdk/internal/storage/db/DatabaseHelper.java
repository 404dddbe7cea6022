/*
 * SQLiteOpenHelper calls onCreate the first time the database is opened, and onUpgrade when the
 * stored version is lower than DATABASE_VERSION; both paths end in the same three CREATE
 * statements. Because onUpgrade only resets, raising the version erases every key value, search
 * service and list row instead of migrating them.
 */
package com.velnenor.entrance.sdk.internal.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables named in {@link DbContract}. Each table has a unique key (key, service id,
 * and service id with list id), so the provider's REPLACE inserts overwrite earlier rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "entrance.db";
    /**
     * Changing this value runs onUpgrade once on each existing database.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_KEY_VALUE_TABLE = "CREATE TABLE " + DbContract.KeyValueTable.NAME + " ("
            + DbContract.KeyValueTable.Column.KEY + " TEXT PRIMARY KEY, "
            + DbContract.KeyValueTable.Column.VALUE + " TEXT)";

    private static final String CREATE_SEARCH_SERVICE_TABLE = "CREATE TABLE " + DbContract.SearchServiceTable.NAME + " ("
            + DbContract.SearchServiceTable.Column.SERVICE_ID + " TEXT PRIMARY KEY, "
            + DbContract.SearchServiceTable.Column.JSON_SEARCH_LINK + " TEXT)";

    /**
     * Both id columns are NOT NULL and unique as a pair, matching ListId's equality, so a row with
     * a null id is rejected instead of being stored as a duplicate.
     */
    private static final String CREATE_LIST_TABLE = "CREATE TABLE " + DbContract.ListTable.NAME + " ("
            + DbContract.ListTable.Column.SERVICE_ID + " TEXT NOT NULL, "
            + DbContract.ListTable.Column.LIST_ID + " TEXT NOT NULL, "
            + DbContract.ListTable.Column.CREATED + " INTEGER, "
            + DbContract.ListTable.Column.VALID_UNTIL + " INTEGER, "
            + DbContract.ListTable.Column.URL + " TEXT, "
            + DbContract.ListTable.Column.TYPE + " TEXT, "
            + DbContract.ListTable.Column.JSON + " TEXT, "
            + "UNIQUE (" + DbContract.ListTable.Column.SERVICE_ID + ", " + DbContract.ListTable.Column.LIST_ID + "))";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_KEY_VALUE_TABLE);
        db.execSQL(CREATE_SEARCH_SERVICE_TABLE);
        db.execSQL(CREATE_LIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reset(db);
    }

    /**
     * Drops and recreates every table, so all stored data is gone.
     */
    public void reset(SQLiteDatabase db) {
        // IF EXISTS keeps reset from failing when a table is already gone.
        db.execSQL("DROP TABLE IF EXISTS " + DbContract.KeyValueTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DbContract.SearchServiceTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DbContract.ListTable.NAME);
        // Recreates the empty tables through onCreate, so the schema is defined in one place.
        onCreate(db);
    }
}
