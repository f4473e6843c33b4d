/*
 * Serves the podcasts and news tables of a local SQLite database through the ContentProvider
 * interface. Each operation first sorts the URI, using the static sUriMatcher that PodcastApp
 * assigns, into either a whole-table case or a single-row case. In a single-row case the numeric
 * id becomes part of the WHERE clause. Reads return cursors registered for change notification,
 * and each write notifies a URI so those cursors can refresh. DatabaseHelper creates both tables
 * with the same four-column schema on first use.
 */
package com.renmezo.podcast;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renmezo.podcast.configuration.PodcastConfig;

import java.util.HashMap;

public class PodcastProvider extends ContentProvider {

    /**
     * Table names, also used by PodcastApp as the last path segment of its table URIs.
     */
    public static final String PODCAST_TABLE_NAME = "podcasts";
    public static final String NEWS_TABLE_NAME = "news";

    private static final String LogTag = "PodcastProvider";

    /**
     * Raising this makes onUpgrade drop and recreate both tables, losing all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "podcast.db";

    /**
     * Match codes returned by sUriMatcher; PodcastApp registers its URI patterns under these
     * values.
     */
    public static final int PODCASTS = 1;
    public static final int PODCAST_ID = 2;
    public static final int NEWS = 3;
    public static final int NEWS_ID = 4;

    private PodcastApp podcastApp;


    /**
     * Both stay null until PodcastApp.onCreate assigns them.
     */
    public static HashMap<String, String> sProjectionMap;
    public static UriMatcher sUriMatcher;


    protected DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database file and tables are created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Each case picks the table; the ID cases also restrict the query to one row.
        switch (sUriMatcher.match(uri)) {
            case PODCASTS:
                qb.setTables(PODCAST_TABLE_NAME);
                qb.setProjectionMap(sProjectionMap);
                break;

            case PODCAST_ID:
                qb.setTables(PODCAST_TABLE_NAME);
                qb.setProjectionMap(sProjectionMap);
                // Segment 1 is the number after the table name, and the '#' pattern ensures it is
                // digits. Example: podcasts/5 adds _id=5.
                qb.appendWhere(Podcast._ID + "=" + uri.getPathSegments().get(1));
                break;

            case NEWS:
                qb.setTables(NEWS_TABLE_NAME);
                qb.setProjectionMap(sProjectionMap);
                break;

            case NEWS_ID:
                qb.setTables(NEWS_TABLE_NAME);
                qb.setProjectionMap(sProjectionMap);
                qb.appendWhere(Podcast._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // TextUtils.isEmpty treats both null and the empty string as no sort order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = Podcast.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;


    }

    @Override
    public String getType(Uri uri) {
        String s;
        switch (sUriMatcher.match(uri)) {
            case PODCASTS:
            case NEWS:
                s = Podcast.CONTENT_TYPE;
                break;
            case PODCAST_ID:
            case NEWS_ID:
                s = Podcast.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        podcastApp = PodcastConfig.getInstance().podcastApp;



        // Validate the requested uri
        String tableName;
        Uri tableUri;
        switch (sUriMatcher.match(uri)) {

            case PODCASTS:
                tableName = PODCAST_TABLE_NAME;
                tableUri = PodcastApp.PODCASTS_URI;
                break;
            case NEWS:
                tableName = NEWS_TABLE_NAME;
                tableUri = PodcastApp.NEWS_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Working on a copy keeps the defaults added below out of the caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Make sure that the fields are all set
        if (values.containsKey("title") == false) {
            Resources r = Resources.getSystem();
            values.put("title", r.getString(android.R.string.untitled));
        }

        if (values.containsKey("url") == false) {
            values.put("url", "");
        }

        if (values.containsKey("description") == false) {
            values.put("description", "");
        }



        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName, null, values);

        // If the insert succeeded, the rowId exists
        if (rowId > 0) {

            Log.i(LogTag, "inserted record at "+rowId);
            Uri rowUri = ContentUris.withAppendedId(tableUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;

        }

        throw new SQLException("Failed to insert row into " + uri);

    }

    @Override
    public int bulkInsert(Uri table,ContentValues[] values){

        Log.i(LogTag,"table uri is "+table);
        String tableName;
        Uri tableUri;
        switch (sUriMatcher.match(table)) {
            case PODCASTS:
                tableName = PODCAST_TABLE_NAME;
                tableUri = PodcastApp.PODCASTS_URI;
                break;
            case NEWS:
                tableName = NEWS_TABLE_NAME;
                tableUri = PodcastApp.NEWS_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + table);
        }

        int n=0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues val : values) {
                long _id = db.insert(tableName, null, val);
                // SQLiteDatabase.insert returns -1 for a failed row, so n counts only rows
                // actually written.
                if (_id > 0) {
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // If an exception leaves the loop before setTransactionSuccessful, endTransaction
            // rolls back every row of this batch.
            db.endTransaction();
        }

        Log.i(LogTag,"inserted "+n+" records");
        getContext().getContentResolver().notifyChange(tableUri, null);
        return n;

    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Log.i(LogTag,"trying to delete");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case PODCASTS:
                count = db.delete(PODCAST_TABLE_NAME, where, whereArgs);
                break;

            case PODCAST_ID:
                String podcastId = uri.getPathSegments().get(1);
                count = db.delete(
                        PODCAST_TABLE_NAME,
                        Podcast._ID
                                + "="
                                + podcastId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        whereArgs);
                break;

            case NEWS:
                count = db.delete(NEWS_TABLE_NAME, where, whereArgs);
                break;

            case NEWS_ID:
                String newsId = uri.getPathSegments().get(1);
                count = db.delete(NEWS_TABLE_NAME, Podcast._ID + "=" + newsId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where,String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case PODCASTS:
                count = db.update(PODCAST_TABLE_NAME, values, where, whereArgs);
                break;

            case PODCAST_ID:
                String podcastId = uri.getPathSegments().get(1);
                count = db.update(
                        PODCAST_TABLE_NAME,
                        values,
                        Podcast._ID
                                + "="
                                + podcastId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;

            case NEWS:
                count = db.update(NEWS_TABLE_NAME, values, where, whereArgs);
                break;

            case NEWS_ID:
                String newsId = uri.getPathSegments().get(1);
                count = db.update(
                        NEWS_TABLE_NAME,
                        values,
                        Podcast._ID
                                + "="
                                + newsId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    // database helper
    protected class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Both tables share one schema. _id as INTEGER PRIMARY KEY is the SQLite rowid, so inserts
         * that give no id get one assigned.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PODCAST_TABLE_NAME + " ("
                    + Podcast._ID + " INTEGER PRIMARY KEY,"
                    + Podcast.TITLE
                    + " TEXT,"
                    + Podcast.DESCRIPTION
                    + " TEXT,"
                    + Podcast.URL
                    + " TEXT" + ");");
            db.execSQL("CREATE TABLE " + NEWS_TABLE_NAME + " ("
                    + Podcast._ID + " INTEGER PRIMARY KEY,"
                    + Podcast.TITLE
                    + " TEXT,"
                    + Podcast.DESCRIPTION
                    + " TEXT,"
                    + Podcast.URL
                    + " TEXT" + ");");
        }

        /**
         * Discards all rows instead of migrating them, then rebuilds the schema through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(LogTag, "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS "+PODCAST_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+NEWS_TABLE_NAME);

            onCreate(db);
        }
    }

}
