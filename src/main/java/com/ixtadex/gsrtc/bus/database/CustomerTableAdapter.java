/*
 * Keeps the signed-in customer's profile in the Customer table, finding the row whose
 * session_token equals the token in PreferencesHelper. readCustomerDetails runs that query and
 * hands the cursor to getCustomerDetails, which maps columns onto a Customer and closes the
 * cursor. saveOrUpdateCustomerDetails compares that stored row with the incoming customer to
 * choose between insert, update and no write. createContentValues is the reverse mapping used by
 * both writes.
 */
package com.ixtadex.gsrtc.bus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

public class CustomerTableAdapter {
    private IxtadexDatabaseHelper databaseHelper;

    public CustomerTableAdapter(Context context) {
        databaseHelper = IxtadexDatabaseHelper.getInstance(context);
    }

    /**
     * Returns a Customer with default fields when the cursor is empty; on any column read failure
     * the error is logged and the partly filled customer is returned at once.
     */
    private Customer getCustomerDetails(Cursor cursor) {
        Customer customer = new Customer();
        while (cursor.moveToNext()) {
            try {
                customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("id")));
                customer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                customer.setCustomerName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                customer.setCustomerPic(cursor.getString(cursor.getColumnIndex("picture")));
                customer.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                customer.setBio(cursor.getString(cursor.getColumnIndex("bio")));
                // The count columns are read as text and parsed, so a null or non-numeric value
                // throws here and leaves every later field unset.
                customer.setFollowersCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("followers_count"))));
                customer.setFollowingsCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("followings_count"))));
                customer.setReviewsCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("reviews_count"))));
                customer.setSessionToken(cursor.getString(cursor.getColumnIndex("session_token")));
                customer.setCreatedAt(cursor.getInt(cursor.getColumnIndex("created_at")));
                customer.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
            } catch (Throwable exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                Log.i("CustomerTableAdapter", "Exception " + exception);
                return customer;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return customer;
    }

    /**
     * Keys mirror the columns read in getCustomerDetails, and the id is included so the row keeps
     * the customer's own id instead of a generated one.
     */
    private ContentValues createContentValues(Customer customer) {
        ContentValues values = new ContentValues();
        values.put("id", customer.getCustomerId());
        values.put("email", customer.getEmail());
        values.put("name", customer.getCustomerName());
        values.put("gender", customer.getGender());
        values.put("picture", customer.getCustomerPic());
        values.put("website", customer.getWebsite());
        values.put("bio", customer.getBio());
        values.put("followers_count", customer.getFollowersCount());
        values.put("followings_count", customer.getFollowingsCount());
        values.put("reviews_count", customer.getReviewsCount());
        values.put("session_token", customer.getSessionToken());
        values.put("created_at", customer.getCreatedAt());
        values.put("updated_at", customer.getUpdatedAt());

        return values;
    }

    /**
     * Returns -1 when nothing is written, the new row id after an insert, or the count of changed
     * rows after an update.
     */
    public long saveOrUpdateCustomerDetails(Customer customer) {
        long customerId = -1;

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // The lookup goes by the current session token, not by id. When no row matches,
        // readCustomer keeps its default id, so for example a stored default of 0 against an
        // incoming id of 42 leads to an insert.
        Customer readCustomer = readCustomerDetails();

        if (readCustomer.getCustomerId() != customer.getCustomerId()) {
            // customer doesnt exist, perform insert
            customerId = database.insert("Customer", null, createContentValues(customer));
            Log.i("CustomerTableAdapter", "Inserted row id " + customerId);
        } else if (readCustomer.getUpdatedAt() != customer.getUpdatedAt()) {
            // perform update
            String whereClause = "id = ?";
            String[] whereArgs = {String.valueOf(customer.getCustomerId())};

            // Reached only when the ids match but updatedAt differs; SQLiteDatabase.update returns
            // the number of rows changed, which is what gets logged and returned here.
            customerId = database.update("Customer", createContentValues(customer), whereClause, whereArgs);
            Log.i("CustomerTableAdapter", "Updated row id " + customerId);
        } else {
            // Same id and same updatedAt are treated as an unchanged profile, so no write happens.
            Log.i("CustomerTableAdapter", "No need for insert or update");
        }

        return customerId;
    }

    public Customer readCustomerDetails() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        String sessionToken = PreferencesHelper.getSessionToken();

        String whereClause = "session_token = ?";
        // With no stored token, "-1" is bound instead, so the query only matches a row whose token
        // is that exact text.
        String[] whereArgs = {Utils.isNullOrEmpty(sessionToken) ? "-1" : sessionToken};

        Cursor cursor = database.query("Customer", null, whereClause, whereArgs, null, null, null);
        Customer customer = getCustomerDetails(cursor);

        return customer;
    }

    public void deleteCustomers() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // Deletes every customer row, whichever session it belongs to.
        database.delete("Customer", null, null);
    }
}
