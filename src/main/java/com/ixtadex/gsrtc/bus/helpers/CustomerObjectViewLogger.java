/*
 * Sends the station or place a signed-in customer viewed to the backend through TaskHandler. Each
 * method sends only when the network is up, the model is non-null and Utils reports a logged-in
 * customer. It then fires a request carrying the item id and the stored session token as objectId.
 * Responses and errors are ignored, and exceptions thrown while building or sending go to
 * Crashlytics instead of reaching the caller.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class CustomerObjectViewLogger {

    public static void logStationToCustomerAccount(Activity context, Station station) {

        // If any condition fails, the method returns quietly without a request.
        if (Utils.isNetworkConnected(context) && station != null && Utils.isCustomerLoggedIn(null)) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("stationId", station.getBusStopId());
                params.put("objectId", PreferencesHelper.getSessionToken());
                // Both callbacks are empty: nothing is retried or shown, so a failed upload is
                // dropped silently.
                TaskHandler.newInstance().pushStationViewByCustomer(context, params, new TaskHandler.ResponseHandler<Object>() {
                    @Override
                    public void onResponse(Object response) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static void logPlaceToCustomerAccount(Activity context, Place place) {

        if (Utils.isNetworkConnected(context) && place != null && Utils.isCustomerLoggedIn(null)) {
            try {
                Map<String, Object> params = new HashMap<>();
                // Same flow as the station method, keyed by placeId instead of stationId.
                params.put("placeId", place.getPlaceId());
                params.put("objectId", PreferencesHelper.getSessionToken());
                TaskHandler.newInstance().pushPlaceViewByCustomer(context, params, new TaskHandler.ResponseHandler<Object>() {
                    @Override
                    public void onResponse(Object response) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
