/*
 * Stores recent bus searches in the SearchBusesHistory table, one row per from/to stop pair,
 * ranked by a growing search_order. insertSearchBusHistory looks up an existing row for the pair,
 * then either inserts the search with the next order number or raises the existing row's order. A
 * repeated search therefore moves to the top of getSearchBusHistoryList instead of adding a
 * duplicate. Every method shares one database field, reopening it through open when it is null or
 * closed. The allowToClose flag lets a caller chain calls and close only at the end, as
 * insertSearchBusHistory does with its inner lookups.
 */
package com.ixtadex.gsrtc.bus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.SearchBusHistory;

import java.util.ArrayList;

public class SearchBusHistoryTableAdapter {
    private Context context;
    private IxtadexDatabaseHelper dbHelper;
    /**
     * Shared by every method; it can be null if open failed, and each method checks it before use.
     */
    private SQLiteDatabase database;

    private static final String TABLE_SEARCH_BUSES_HISTORY = "SearchBusesHistory";
    private static final String QUERY_SELECT_HISTORY = "SELECT * FROM " + TABLE_SEARCH_BUSES_HISTORY + " ORDER BY search_order DESC";
    private static final String QUERY_SELECT_HISTORY_By_NAME = "SELECT * FROM " + TABLE_SEARCH_BUSES_HISTORY + " WHERE stop_from_title = ? AND stop_from_code = ? AND stop_to_title = ? AND stop_to_code = ?";
    private static final String QUERY_SELECT_HISTORY_BY_ID = "SELECT * FROM " + TABLE_SEARCH_BUSES_HISTORY + " WHERE _id = ?";

    /**
     * Opening and then closing leaves dbHelper set, so close works at any time, while database
     * ends up closed and the first query reopens it.
     */
    public SearchBusHistoryTableAdapter(Context context) {
        this.context = context;
        open();
        close();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Exceptions are logged and reported instead of thrown, so after a failure database keeps its
     * previous value and callers test it for null.
     */
    public void open() throws SQLException, NullPointerException {
        try {
            dbHelper = IxtadexDatabaseHelper.getInstance(context);
            database = dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns null when no row has this _id; passing false for allowToClose keeps the handle open
     * for a following call.
     */
    public SearchBusHistory getSearchBusHistoryById(String id, boolean allowToClose) {
        if (database == null || !database.isOpen()) {
            open();
        }
        SearchBusHistory searchesHistory = null;
        if (database != null) {
            Cursor cursor = database.rawQuery(QUERY_SELECT_HISTORY_BY_ID, new String[]{id});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                searchesHistory = convertCursorToObject(cursor);
            }
            if (cursor != null) cursor.close();
            if (allowToClose) {
                database.close();
            }
        }
        return searchesHistory;
    }

    public SearchBusHistory getSearchBusHistoryByDetails(BusStop fromStop, BusStop destStop, boolean allowToClose) {
        if (database == null || !database.isOpen()) {
            open();
        }
        SearchBusHistory searchesHistory = null;
        if (fromStop != null && destStop != null && database != null) {
            // A match needs the title and code of both stops to be equal; the journey date is not
            // part of the key, so searches for one pair on different dates share a row.
            Cursor cursor = database.rawQuery(QUERY_SELECT_HISTORY_By_NAME, new String[]{fromStop.getBusStopTitle(), fromStop.getBusStopCode(), destStop.getBusStopTitle(), destStop.getBusStopCode()});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                searchesHistory = convertCursorToObject(cursor);
            }
            if (cursor != null) cursor.close();
            if (allowToClose) {
                database.close();
            }
        }
        return searchesHistory;
    }

    /**
     * Returns an empty list, never null, when the table is empty or the database could not be
     * opened.
     */
    public ArrayList<SearchBusHistory> getSearchBusHistoryList(boolean allowToClose) {
        if (database == null || !database.isOpen()) {
            open();
        }
        ArrayList<SearchBusHistory> searchesHistoryList = new ArrayList<>();
        if (database != null) {
            // search_order DESC lists the most recent search first.
            Cursor cursor = database.rawQuery(QUERY_SELECT_HISTORY, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    SearchBusHistory searchBusesHistory = convertCursorToObject(cursor);
                    if (searchBusesHistory != null) {
                        searchesHistoryList.add(searchBusesHistory);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            if (allowToClose) {
                database.close();
            }
        }
        return searchesHistoryList;
    }

    /**
     * The first row of the descending query holds the highest order; an empty table gives 0, so
     * the first insert gets order 1.
     */
    private int getLastSearchOrder(boolean allowToClose) {
        if (database == null || !database.isOpen()) {
            open();
        }
        int lastOrder = 0;
        // The instanceof test also fails when database is null, so it works as the null check
        // here.
        if (database instanceof SQLiteDatabase) {
            Cursor cursor = database.rawQuery(QUERY_SELECT_HISTORY, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastOrder = cursor.getInt(cursor.getColumnIndex("search_order"));
            }
            if (cursor != null) cursor.close();
            if (allowToClose) {
                database.close();
            }
        }

        return lastOrder;
    }

    public void insertSearchBusHistory(SearchBusHistory searchesHistory, boolean allowToClose) {
        if (searchesHistory == null) {
            return;
        }

        if (database == null || !database.isOpen()) {
            open();
        }

        // Both lookups pass false so the shared handle stays open for the write that follows.
        SearchBusHistory searchBusesHistoryFromTable = getSearchBusHistoryByDetails(searchesHistory.getBusStopFrom(), searchesHistory.getBusStopTo(), false);
        int lastSearchOrder = getLastSearchOrder(false);
        // Example: with orders 1 to 3 stored, lastSearchOrder becomes 4; a new pair is inserted
        // with 4, or the existing pair's row is updated to 4 and listed first.
        lastSearchOrder++;
        if (searchBusesHistoryFromTable == null) {
            searchesHistory.setSearchOrder(lastSearchOrder);
            ContentValues contentValues = createContentValues(searchesHistory);
            if (database instanceof SQLiteDatabase && contentValues != null) {
                database.insert(TABLE_SEARCH_BUSES_HISTORY, null, contentValues);
            }
        } else {
            // Only the order of the stored row changes; its other values, including the journey
            // date, are written back as they were read.
            searchBusesHistoryFromTable.setSearchOrder(lastSearchOrder);
            ContentValues contentValues = createContentValues(searchBusesHistoryFromTable);
            if (database instanceof SQLiteDatabase && contentValues != null) {
                database.update(TABLE_SEARCH_BUSES_HISTORY, contentValues, "_id = ?", new String[]{String.valueOf(searchBusesHistoryFromTable.getId())});
            }
        }

        if (allowToClose) {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    public void deleteHistoryById(String id, boolean allowToClose) {
        if (database == null || !database.isOpen()) {
            open();
        }
        if (database instanceof SQLiteDatabase) {
            database.delete(TABLE_SEARCH_BUSES_HISTORY, "_id=?", new String[]{id});
            if (allowToClose) {
                database.close();
            }
        }
    }

    /**
     * Removes every search history row.
     */
    public void deleteAllHistory(boolean allowToClose) {
        if (database == null || !database.isOpen()) {
            open();
        }
        if (database instanceof SQLiteDatabase) {
            database.delete(TABLE_SEARCH_BUSES_HISTORY, null, null);
            if (allowToClose) {
                database.close();
            }
        }
    }

    /**
     * Expects the cursor already on a row; it is the inverse of createContentValues.
     */
    private SearchBusHistory convertCursorToObject(Cursor cursor) {
        SearchBusHistory searchesHistory = new SearchBusHistory();
        searchesHistory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        BusStop busStopFrom = new BusStop();
        busStopFrom.setId(cursor.getInt(cursor.getColumnIndex("stop_from_id")));
        busStopFrom.setBusStopTitle(cursor.getString(cursor.getColumnIndex("stop_from_title")));
        busStopFrom.setBusStopCode(cursor.getString(cursor.getColumnIndex("stop_from_code")));
        // The status column holds an integer, and any positive value maps to true.
        if (cursor.getInt(cursor.getColumnIndex("stop_from_status")) > 0) busStopFrom.setBusStopStatus(true);
        else busStopFrom.setBusStopStatus(false);

        searchesHistory.setBusStopFrom(busStopFrom);

        BusStop busStopTo = new BusStop();
        busStopTo.setId(cursor.getInt(cursor.getColumnIndex("stop_to_id")));
        busStopTo.setBusStopTitle(cursor.getString(cursor.getColumnIndex("stop_to_title")));
        busStopTo.setBusStopCode(cursor.getString(cursor.getColumnIndex("stop_to_code")));
        if (cursor.getInt(cursor.getColumnIndex("stop_to_status")) > 0) busStopTo.setBusStopStatus(true);
        else busStopTo.setBusStopStatus(false);

        searchesHistory.setBusStopTo(busStopTo);
        searchesHistory.setJourneyDate(cursor.getString(cursor.getColumnIndex("journey_date")));
        searchesHistory.setSearchOrder(cursor.getInt(cursor.getColumnIndex("search_order")));

        return searchesHistory;
    }

    private ContentValues createContentValues(SearchBusHistory searchesHistory) {
        // Returns null when either stop is missing, and both write paths skip the insert or update
        // in that case.
        if (searchesHistory == null || searchesHistory.getBusStopFrom() == null || searchesHistory.getBusStopTo() == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("stop_from_id", searchesHistory.getBusStopFrom().getId());
        values.put("stop_from_title", searchesHistory.getBusStopFrom().getBusStopTitle());
        values.put("stop_from_code", searchesHistory.getBusStopFrom().getBusStopCode());
        // A boolean put is stored by SQLite as 1 or 0, which the greater-than-zero test in
        // convertCursorToObject reads back.
        values.put("stop_from_status", searchesHistory.getBusStopFrom().isBusStopStatus());
        values.put("stop_to_id", searchesHistory.getBusStopTo().getId());
        values.put("stop_to_title", searchesHistory.getBusStopTo().getBusStopTitle());
        values.put("stop_to_code", searchesHistory.getBusStopTo().getBusStopCode());
        values.put("stop_to_status", searchesHistory.getBusStopTo().isBusStopStatus());
        values.put("journey_date", searchesHistory.getJourneyDate());
        values.put("search_order", searchesHistory.getSearchOrder());

        return values;
    }
}
