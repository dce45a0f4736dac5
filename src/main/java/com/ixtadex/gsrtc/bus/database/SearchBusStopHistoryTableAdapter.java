/*
 * Reads and writes the stop-history table through the shared helper. An insert reads the current
 * highest search_order, deletes any row with the same title and code, and adds the stop one above
 * that maximum. The list query sorts by search_order descending, so the latest pick comes first. A
 * caller that will use the database again passes allowToClose false.
 */
package com.ixtadex.gsrtc.bus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.SearchBusStopHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Recently picked stops, newest first. A stop picked again (same title and code) moves to the
 * top. The allowToClose flags follow SearchBusHistoryTableAdapter: inner calls pass false.
 */
public class SearchBusStopHistoryTableAdapter {

    private static final String TABLE = "SearchBusStopHistory";

    private final IxtadexDatabaseHelper dbHelper;

    public SearchBusStopHistoryTableAdapter(Context context) {
        dbHelper = IxtadexDatabaseHelper.getInstance(context);
    }

    public List<SearchBusStopHistory> getSearchBusStopHistoryList(boolean allowToClose) {
        // The writable database serves reads as well; closing it closes the shared connection,
        // which the helper reopens on next use.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        List<SearchBusStopHistory> list = new ArrayList<>();
        try (Cursor cursor = database.query(TABLE, null, null, null, null, null, "search_order DESC")) {
            while (cursor.moveToNext()) {
                BusStop busStop = new BusStop();
                busStop.setId(cursor.getInt(cursor.getColumnIndexOrThrow("stop_id")));
                busStop.setBusStopTitle(cursor.getString(cursor.getColumnIndexOrThrow("stop_title")));
                busStop.setBusStopCode(cursor.getString(cursor.getColumnIndexOrThrow("stop_code")));
                // Status is stored as 0 or 1, and any positive value reads back as true.
                busStop.setBusStopStatus(cursor.getInt(cursor.getColumnIndexOrThrow("stop_status")) > 0);
                SearchBusStopHistory history = new SearchBusStopHistory();
                history.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                history.setBusStop(busStop);
                history.setSearchedOn(cursor.getString(cursor.getColumnIndexOrThrow("searched_on")));
                list.add(history);
            }
        }
        if (allowToClose) database.close();
        return list;
    }

    public void insertSearchBusStopHistory(SearchBusStopHistory history, boolean allowToClose) {
        // Nothing is stored without a stop.
        if (history == null || history.getBusStop() == null) return;
        BusStop busStop = history.getBusStop();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // On an empty table the cursor yields 0 here, so the first stop gets order 1.
        int lastOrder = 0;
        try (Cursor cursor = database.rawQuery("SELECT MAX(search_order) FROM " + TABLE, null)) {
            if (cursor.moveToFirst()) lastOrder = cursor.getInt(0);
        }
        // The maximum is read before this delete, so a stop picked again still lands above every
        // other row. Example: orders 1 to 5 with the stop at 3 leave 1, 2, 4, 5, and the stop
        // returns at 6.
        database.delete(TABLE, "stop_title = ? AND stop_code = ?",
                new String[]{String.valueOf(busStop.getBusStopTitle()), String.valueOf(busStop.getBusStopCode())});
        ContentValues values = new ContentValues();
        values.put("stop_id", busStop.getId());
        values.put("stop_title", busStop.getBusStopTitle());
        values.put("stop_code", busStop.getBusStopCode());
        // The boolean is stored as 1 or 0.
        values.put("stop_status", busStop.isBusStopStatus());
        values.put("searched_on", history.getSearchedOn());
        values.put("search_order", lastOrder + 1);
        database.insert(TABLE, null, values);
        if (allowToClose) database.close();
    }
}
