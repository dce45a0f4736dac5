/*
 * Keeps remote-config values in static fields that the rest of the app reads directly, and builds
 * API URLs by joining the base URL with relative node constants. updateConfig copies every key at
 * once and then fires the single registered Callback, so code that needs the values should
 * register through setCallback before the config is applied. The two dialog methods read the
 * private update and migration fields that updateConfig fills, so they act on nothing configured
 * until it has run. The update JSON is parsed only when its dialog is requested.
 */
package com.ixtadex.gsrtc.bus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtadex.gsrtc.bus.helpers.AppUpdateNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values remote config gives the app (the API base URL, the bus operator's search form,
 * switches and dialogs) and the API's nodes, relative to the base URL.
 */
public class GlobalReferenceEngine {

    private static final String TAG = "GlobalReferenceEngine";

    /**
     * Nodes are relative paths; pass them through prependAPIBaseUrl to get a full URL. Those
     * ending in a slash or "?q=" expect a value appended after them.
     */
    public static final String TOP_STATION_PLACE_LIST_NODE = "storefront";
    public static final String PUSH_STATION_VIEW_BY_CUSTOMER_NODE = "stations/views";
    public static final String PUSH_PLACE_VIEW_BY_CUSTOMER_NODE = "places/views";
    public static final String STATION_RATING_REVIEWS_NODE = "stations/reviews";
    public static final String PLACE_RATING_REVIEWS_NODE = "places/reviews";
    public static final String ADD_STATION_RATING_REVIEWS_NODE = "stations/reviews/save";
    public static final String ADD_PLACE_RATING_REVIEWS_NODE = "places/reviews/save";
    public static final String HELPLINE_NUMBERS_NODE = "helplines";
    /** The session token is appended. */
    public static final String RECENT_VIEWED_HISTORIES_NODE = "customers/recent/";
    public static final String ROUTE_LIST_NODE = "routes";
    /** The stop's name is appended. */
    public static final String BUS_STOP_DETAILS_BY_NAME_NODE = "stations/by-name/";
    public static final String BUSES_IN_BETWEEN_NODE = "buses";
    public static final String AUTHORIZE_NODE = "authorize";
    /** The customer's token is appended. */
    public static final String CUSTOMER_NODE = "customers/";
    /** The customer's token is appended. */
    public static final String CUSTOMER_FOLLOWERS_NODE = "customers/followers/";
    public static final String CUSTOMER_PROFILE_ACTION_NODE = "customers/action";
    /** The search text is appended. */
    public static final String SEARCH_CITY_NODE = "stops/search?q=";

    /**
     * Public mutable statics: each is overwritten on every updateConfig call, and readers see
     * whatever the last call copied.
     */
    public static String apiBaseUrl = "";
    public static String contactEmail = "";
    public static String dataAccessPoint = "";
    public static String dataAccessUrl = "";
    public static String dataAccessUrlHost = "";
    public static String dataAccessUrlOrigin = "";
    public static String dataAccessUrlReferer = "";
    public static String menuPromotionLink = "";
    public static boolean amazonOpenOutside;
    public static boolean serverUnderMaintenance;
    public static boolean showRatingDialog;
    public static boolean showTicketBookingOption;
    /**
     * Private because only the dialog methods below read them.
     */
    private static String appUpdateJson = "";
    private static boolean appMigrate;
    private static String appMigrateTitle = "";
    private static String appMigrateMessage = "";
    private static String appMigrateLink = "";

    /**
     * Only one listener is held; a second setCallback replaces the first.
     */
    private static Callback callback;

    public interface Callback {
        void onConfigLoaded();
    }

    /**
     * Plain concatenation with no separator added: a base ending in "/" plus "routes" gives base +
     * "routes", so the base must carry its own trailing slash.
     */
    public static String prependAPIBaseUrl(String node) {
        return apiBaseUrl + node;
    }

    public static void setCallback(Callback configCallback) {
        callback = configCallback;
    }

    /**
     * Copies every value from remote config, then tells the callback, if one is set.
     */
    public static void updateConfig(FirebaseRemoteConfig config) {
        apiBaseUrl = config.getString("api_base_url");
        contactEmail = config.getString("contact_email");
        dataAccessPoint = config.getString("data_access_point");
        dataAccessUrl = config.getString("data_access_url");
        dataAccessUrlHost = config.getString("data_access_url_host");
        dataAccessUrlOrigin = config.getString("data_access_url_origin");
        dataAccessUrlReferer = config.getString("data_access_url_referer");
        menuPromotionLink = config.getString("menu_promotion_link");
        amazonOpenOutside = config.getBoolean("amazon_open_outside");
        serverUnderMaintenance = config.getBoolean("server_under_maintenance");
        showRatingDialog = config.getBoolean("show_rating_dialog");
        showTicketBookingOption = config.getBoolean("show_ticket_booking_option");
        appUpdateJson = config.getString("app_update");
        appMigrate = config.getBoolean("app_migrate");
        appMigrateTitle = config.getString("app_migrate_title");
        appMigrateMessage = config.getString("app_migrate_message");
        appMigrateLink = config.getString("app_migrate_link");
        // Runs synchronously after all fields are set, so the listener always sees a complete set
        // of values.
        if (callback != null) {
            callback.onConfigLoaded();
        }
    }

    /**
     * The update dialog that the app_update JSON asks for, if any (AppUpdateNotifier decides).
     */
    public static void showAppUpdateDialog(Activity activity) {
        // No update JSON means no dialog; malformed JSON is logged and swallowed so the calling
        // activity carries on.
        if (Utils.isNullOrEmpty(appUpdateJson)) return;
        try {
            new AppUpdateNotifier().setJson(new JSONObject(appUpdateJson)).showDialog(activity);
        } catch (JSONException e) {
            Log.e(TAG, "app_update is not JSON: " + e.getMessage());
        }
    }

    /**
     * Tells the user that the app has moved, with a button that opens its new page.
     */
    public static void showAppMigrateDialog(Activity activity) {
        // Skips when migration is off, no link is set, or the activity is finishing, since a
        // dialog can't be shown on a finishing activity.
        if (!appMigrate || Utils.isNullOrEmpty(appMigrateLink) || activity.isFinishing()) return;
        // Not cancelable, so back and outside taps don't close it; the only button opens
        // appMigrateLink through Utils.openWebPage.
        new AlertDialog.Builder(activity)
                .setTitle(appMigrateTitle)
                .setMessage(appMigrateMessage)
                .setCancelable(false)
                .setPositiveButton("Install", (dialog, which) -> Utils.openWebPage(activity, appMigrateLink))
                .show();
    }
}
