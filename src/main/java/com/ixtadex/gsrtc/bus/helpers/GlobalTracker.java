/*
 * Wraps FirebaseAnalytics in one object that the Application supplies through the Provider
 * interface. Callers get it with from, then use typed helpers that pack bus stops, routes,
 * stations, places and button names into a Bundle. Most helpers send the standard select_content
 * event, with a CONTENT_TYPE that tells the cases apart; the history-list helpers send
 * view_item_list instead. The model-based helpers catch any exception and only log it, so a null
 * model or a missing field does not break the calling screen.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.SearchBusHistory;
import com.ixtadex.gsrtc.bus.models.SearchBusStopHistory;
import com.ixtadex.gsrtc.bus.models.Station;

import java.util.Date;
import java.util.List;

public class GlobalTracker {

    private static final String TAG = "GlobalTracker";

    /**
     * Must be implemented by the Application class, because from casts the application context to
     * it.
     */
    public interface Provider {
        GlobalTracker getTracker();
    }

    /**
     * Bundle keys and CONTENT_TYPE values shared by the helpers below.
     */
    public static final String BUS_STOP_SELECTED = "BUS_STOP_SELECTED";
    public static final String BUS_STOP_NAME = "BUS_STOP_NAME";
    public static final String JOURNEY_DATE = "JOURNEY_DATE";
    public static final String ROUTE_DETAIL = "ROUTE_DETAIL";
    public static final String LIST_ITEM = "LIST_ITEM";
    public static final String BUS_TRIP_CODE_NO = "BUS_TRIP_CODE_NO";
    public static final String BUS_ROUTE_NAME = "BUS_ROUTE_NAME";
    public static final String BUS_STOP_FROM = "BUS_STOP_FROM";
    public static final String BUS_STOP_TO = "BUS_STOP_TO";
    public static final String BUS_TIME = "BUS_TIME";
    public static final String BUS_ROUTE = "BUS_ROUTE";

    public static final String BUTTON = "BUTTON";

    /**
     * ITEM_NAME values for sendSelectButtonEvent, one per tracked button.
     */
    public static final String BUTTON_SHARE_APP = "SHARE_APP";
    public static final String BUTTON_RATE_APP = "RATE_APP";
    public static final String BUTTON_AMAZON_AD = "AMAZON_AD";
    public static final String BUTTON_MORE_APPS = "MORE_APPS";
    public static final String BUTTON_BOOK_TICKET = "BOOK_TICKET";
    public static final String BUTTON_TOUR_PACKAGE = "TOUR_PACKAGE";
    public static final String BUTTON_RATE_APP_YES = "RATE_APP_YES";
    public static final String BUTTON_RATE_APP_NO = "RATE_APP_NO";

    private FirebaseAnalytics mAnalytics;

    /**
     * Throws ClassCastException if the Application does not implement Provider.
     */
    public static GlobalTracker from(Context context) {
        return ((Provider) context.getApplicationContext()).getTracker();
    }

    /**
     * The fragment must be attached, since its activity supplies the context.
     */
    public static GlobalTracker from(Fragment fragment) {
        return from(fragment.getActivity());
    }

    public GlobalTracker(FirebaseAnalytics analytics) {
        mAnalytics = analytics;
        Log.d(TAG, "Initialized analytics facade.");
    }

    /**
     * Every select_content helper goes through here, which also writes the event name to Logcat at
     * info level.
     */
    public void sendSelectContentEvent(Bundle params) {
        String eventName = FirebaseAnalytics.Event.SELECT_CONTENT;
        Log.i(TAG, eventName);
        mAnalytics.logEvent(eventName, params);
    }

    /**
     * Sent with CONTENT_TYPE BUTTON and no try/catch, unlike the model helpers below.
     */
    public void sendSelectButtonEvent(String buttonName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, buttonName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, BUTTON);
        sendSelectContentEvent(params);
    }

    /**
     * The stop name goes under BUS_STOP_NAME with CONTENT_TYPE BUS_STOP_SELECTED; exceptions are
     * caught and logged under TAG.
     */
    public void logBusStopSelectedEvent(String stopName) {
        try {
            Bundle params = new Bundle();
            params.putString(BUS_STOP_NAME, stopName);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, BUS_STOP_SELECTED);
            sendSelectContentEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    public void logBusHistoryListLoadedEvent(List<SearchBusHistory> data) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Bus search histories loaded");
            // A null list is reported as "0" items, and a list of 3 histories sends "3".
            params.putString(FirebaseAnalytics.Param.ITEMS, data == null ? "0" : String.valueOf(data.size()));
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, BUTTON);
            sendViewItemListEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    /**
     * Same as the bus history helper, but under a different ITEM_NAME.
     */
    public void logBusStopHistoryListLoadedEvent(List<SearchBusStopHistory> data) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Bus stop search histories loaded");
            params.putString(FirebaseAnalytics.Param.ITEMS, data == null ? "0" : String.valueOf(data.size()));
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, BUTTON);
            sendViewItemListEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    /**
     * Both stops must be non-null; otherwise the NullPointerException is caught and only logged,
     * and no event is sent.
     */
    public void logSearchBusBetweenStations(BusStop fromStop, BusStop tillStop, String journeyDate) {
        try {
            Bundle params = new Bundle();
            params.putString(BUS_STOP_FROM, fromStop.getBusStopTitle());
            params.putString(BUS_STOP_TO, tillStop.getBusStopTitle());
            params.putString(JOURNEY_DATE, journeyDate);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ROUTE_DETAIL);
            sendSelectContentEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    /**
     * busDetail, both stops and journeyDate must be non-null, as must the two stop names joined
     * into the route; otherwise the catch logs the error and the event is dropped.
     */
    public void logCheckRouteDetailEvent(BusDetail busDetail, BusStop fromStop, BusStop tillStop, Date journeyDate) {
        try {
            Bundle params = new Bundle();
            params.putString(BUS_TRIP_CODE_NO, busDetail.getTripCodeNo());
            // The route name is "from - till", so stops A and B give "A - B".
            params.putString(BUS_ROUTE_NAME, busDetail.getFromStopName().concat(" - ").concat(busDetail.getTillStopName()));
            params.putString(BUS_STOP_FROM, fromStop.getBusStopTitle());
            params.putString(BUS_STOP_TO, tillStop.getBusStopTitle());
            // The date is sent as the text from Date.toString in its default format, not a
            // formatted date string.
            params.putString(JOURNEY_DATE, journeyDate.toString());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ROUTE_DETAIL);
            sendSelectContentEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    public void logHelplineEnquiryEvent(String stationName, String phoneNumber) {
        try {
            Bundle params = new Bundle();
            params.putString("STATION_NAME", stationName);
            params.putString("HELPLINE_NO", phoneNumber);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HELPLINE_ENQUIRY");
            sendSelectContentEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    /**
     * The station title and id go under STATION_NAME and STATION_ID with CONTENT_TYPE
     * VIEW_STATION.
     */
    public void logViewStationEvent(Station station) {
        try {
            Bundle params = new Bundle();
            params.putString("STATION_NAME", station.getBusStopTitle());
            params.putString("STATION_ID", station.getBusStopId());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VIEW_STATION");
            sendSelectContentEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    public void logViewPlaceEvent(Place place) {
        try {
            Bundle params = new Bundle();
            params.putString("PLACE_NAME", place.getPlaceName());
            // The place id is turned into text with String.valueOf so it fits a string parameter.
            params.putString("PLACE_ID", String.valueOf(place.getPlaceId()));
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VIEW_PLACE");
            sendSelectContentEvent(params);
        } catch (Exception ex) {
            Log.e(TAG, "Error message: " + ex.getMessage());
        }
    }

    /**
     * The raw senders below pass the Bundle straight through without writing to Logcat, unlike
     * sendSelectContentEvent.
     */
    public void sendViewItemEvent(Bundle params) {
        String eventName = FirebaseAnalytics.Event.VIEW_ITEM;
        mAnalytics.logEvent(eventName, params);
    }

    public void sendViewItemListEvent(Bundle params) {
        String eventName = FirebaseAnalytics.Event.VIEW_ITEM_LIST;
        mAnalytics.logEvent(eventName, params);
    }

    /**
     * Passes any caller-chosen event name straight to FirebaseAnalytics.
     */
    public void sendCustomEvent(String event, Bundle params) {
        mAnalytics.logEvent(event, params);
    }

    /**
     * Exposes the wrapped instance for calls the helpers do not cover.
     */
    public FirebaseAnalytics getAnalytics() {
        return mAnalytics;
    }
}
