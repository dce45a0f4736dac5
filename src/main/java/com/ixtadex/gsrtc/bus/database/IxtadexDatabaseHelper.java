/*
 * Defines the SQLite schema of four tables and hands out one shared open helper built on the
 * application context. getInstance creates it lazily under a lock, and the table adapters get
 * their databases from it. onCreate runs only when the database file is first made. onUpgrade does
 * nothing, so the schema is created once and never altered.
 */
package com.ixtadex.gsrtc.bus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: cached bus listings, the signed-in customer, and the histories of searched
 * routes and picked stops. One instance per process; getWritableDatabase reopens it after a close.
 */
public class IxtadexDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ixtadex.db";
    private static final int DATABASE_VERSION = 1;

    private static IxtadexDatabaseHelper mInstance;

    private IxtadexDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized IxtadexDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept so the shared helper does not hold on to an
            // activity.
            mInstance = new IxtadexDatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One cached listing per source, destination and trip date, with its payload in show_data.
        db.execSQL("CREATE TABLE BusListing (id INTEGER PRIMARY KEY AUTOINCREMENT, source_id TEXT, dest_id TEXT,"
                + " _current_date INTEGER, trip_date INTEGER, show_data TEXT)");
        // The Customer table has no primary key, so whether it holds one row per customer depends
        // on the code that writes it.
        db.execSQL("CREATE TABLE Customer (id INTEGER, email TEXT, name TEXT, gender TEXT, picture TEXT, website TEXT,"
                + " bio TEXT, followers_count INTEGER, followings_count INTEGER, reviews_count INTEGER, session_token TEXT,"
                + " created_at INTEGER, updated_at INTEGER)");
        db.execSQL("CREATE TABLE SearchBusesHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_from_id INTEGER,"
                + " stop_from_title TEXT, stop_from_code TEXT, stop_from_status INTEGER, stop_to_id INTEGER, stop_to_title TEXT,"
                + " stop_to_code TEXT, stop_to_status INTEGER, journey_date TEXT, search_order INTEGER)");
        // search_order is a rising counter; the stop-history adapter sorts on it descending to
        // list the newest stop first.
        db.execSQL("CREATE TABLE SearchBusStopHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_id INTEGER,"
                + " stop_title TEXT, stop_code TEXT, stop_status INTEGER, searched_on TEXT, search_order INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
