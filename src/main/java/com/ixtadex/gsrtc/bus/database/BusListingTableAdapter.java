/*
 * Caches raw bus-listing JSON in the BusListing table, keyed by source station, destination
 * station and trip date, through the shared IxtadexDatabaseHelper. Each save inserts a new row, so
 * repeated saves for one route and date accumulate, and reads take the newest by id. Each method
 * gets the writable database at its start and closes it before returning.
 */
package com.ixtadex.gsrtc.bus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.models.BusListingDatabaseModel;

public class BusListingTableAdapter {
    private IxtadexDatabaseHelper databaseHelper;

    public BusListingTableAdapter(Context context) {
        databaseHelper = IxtadexDatabaseHelper.getInstance(context);
    }

    public long saveBusListingDetails(String sourceBusStationId, String destinationBusStationId, long tripDate, String busListingJson) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("source_id", sourceBusStationId);
        values.put("dest_id", destinationBusStationId);
        // The trip date is written to both _current_date and trip_date; reads filter on trip_date
        // and hand back _current_date as a string.
        values.put("_current_date", tripDate);
        values.put("trip_date", tripDate);
        values.put("show_data", busListingJson);

        // Holds the new row id, or -1 when the insert fails, as SQLiteDatabase.insert reports.
        long slid = database.insert("BusListing", null, values);
        database.close();

        return slid;
    }

    /**
     * Returns an empty model rather than null when no row matches, so callers have to check its
     * fields.
     */
    public BusListingDatabaseModel readBusListingDetails(String sourceBusStationId, String destinationBusStationId, long tripDate) {
        BusListingDatabaseModel busListingDatabaseModel = new BusListingDatabaseModel();

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // ORDER BY id DESC LIMIT 1 picks the most recently inserted row, so the loop below runs at
        // most once.
        String selectQuery = "SELECT * FROM BusListing where source_id = ? AND " +
                "dest_id = ? AND " +
                "trip_date = ? ORDER BY id DESC LIMIT 1";

        // String.valueOf turns a null station id into the text "null" instead of a null argument;
        // the long trip date is bound as its decimal text.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(sourceBusStationId), String.valueOf(destinationBusStationId), String.valueOf(tripDate)});

        while (cursor.moveToNext()) {
            try {
                busListingDatabaseModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                busListingDatabaseModel.setCurrentDate(cursor.getString(cursor.getColumnIndex("_current_date")));
                busListingDatabaseModel.setData(cursor.getString(cursor.getColumnIndex("show_data")));
            } catch (Throwable throwable) {
                // A failed column read is reported to Crashlytics, and the model keeps whatever
                // fields were set before the failure.
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
            finally {
                database.close();
                cursor.close();
            }
        }

        database.close();
        cursor.close();

        return busListingDatabaseModel;
    }

    public void deleteHistoryById(String id) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete("BusListing", "id=?", new String[]{id});
        database.close();
    }

    public void deleteHistoryByArgs(String sourceBusStationId, String destinationBusStationId) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // Deletes every cached listing for the route, whatever its trip date.
        database.execSQL("DELETE FROM BusListing WHERE source_id = ? AND dest_id = ?", new Object[]{String.valueOf(sourceBusStationId), String.valueOf(destinationBusStationId)});
        database.close();
    }
}
