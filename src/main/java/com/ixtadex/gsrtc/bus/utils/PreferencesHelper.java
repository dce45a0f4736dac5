/*
 * Stores the session, auth state, locale, cached API responses with their fetch times, and
 * rating-dialog counters in one private SharedPreferences file. Every accessor goes through
 * prefs(), which reaches the file through GlobalContext, so GlobalContext.initialize must have run
 * before any call. Objects are stored as Gson JSON strings. Each cached response has a separate
 * timestamp key that callers set alongside it. Writes use apply, so they land in memory at once
 * and reach disk in the background.
 */
package com.ixtadex.gsrtc.bus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.models.StationHelplineList;
import com.ixtadex.gsrtc.bus.models.TabbedProductsResponse;
import com.ixtadex.gsrtc.bus.models.TopStationAndPlaceList;

/**
 * The app's settings and caches in one SharedPreferences file, reached through GlobalContext.
 * Objects are kept as Gson JSON.
 */
public class PreferencesHelper {

    private static final String PREFS_NAME = "ixtadex_preferences";

    /**
     * Looks the file up on each call instead of holding it; before GlobalContext.initialize there
     * is no instance to ask.
     */
    private static SharedPreferences prefs() {
        return GlobalContext.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // A missing key reads as null.
        return prefs().getString(key, null);
    }

    private static void putString(String key, String value) {
        // apply queues the disk write, but a read right after sees the new value because the
        // in-memory copy is updated first.
        prefs().edit().putString(key, value).apply();
    }

    private static <T> T getObject(String key, Class<T> type) {
        String json = getString(key);
        // A missing key gives null rather than an empty object. Gson fills the model only from
        // fields present in the stored JSON, so a field renamed in the model stays unset when
        // older stored data is read.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    private static void putObject(String key, Object value) {
        // Null is passed to putString, which SharedPreferences treats as removing the key, so the
        // next getObject returns null.
        putString(key, value == null ? null : new Gson().toJson(value));
    }

    private static long getLong(String key) {
        // A missing number reads as 0, so a fetch time that was never set is 0 and is older than
        // any real time.
        return prefs().getLong(key, 0);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getSessionToken() {
        return getString("session_token");
    }

    public static void setSessionToken(String sessionToken) {
        putString("session_token", sessionToken);
    }

    public static void setAuthToken(String authToken) {
        putString("auth_token", authToken);
    }

    /**
     * False until setAuthSuccessful(true) has been stored.
     */
    public static boolean isAuthSuccessful() {
        return prefs().getBoolean("auth_successful", false);
    }

    public static void setAuthSuccessful(boolean authSuccessful) {
        prefs().edit().putBoolean("auth_successful", authSuccessful).apply();
    }

    public static void setPreLoginKey(String preLoginKey) {
        putString("pre_login_key", preLoginKey);
    }

    public static String getKeyToken() {
        return getString("key_token");
    }

    public static void setKeyToken(String keyToken) {
        putString("key_token", keyToken);
    }

    public static String getSelectedLocale() {
        return getString("selected_locale");
    }

    public static void setSelectedLocale(String locale) {
        putString("selected_locale", locale);
    }

    public static String getSelectedLanguageName() {
        return getString("selected_language_name");
    }

    public static void setSelectedLanguageName(String languageName) {
        putString("selected_language_name", languageName);
    }

    /**
     * Paired with the cached list below; write both together so that the time describes the stored
     * copy.
     */
    public static long getTopStationAndPlaceListLastFetchTime() {
        return getLong("top_station_place_list_time");
    }

    public static void setTopStationAndPlaceListLastFetchTime(long time) {
        putLong("top_station_place_list_time", time);
    }

    public static TopStationAndPlaceList getTopStationAndPlaceListResponse() {
        return getObject("top_station_place_list", TopStationAndPlaceList.class);
    }

    public static void setTopStationAndPlaceListResponse(TopStationAndPlaceList response) {
        putObject("top_station_place_list", response);
    }

    public static long getTabbedProductsResponseLastFetchTime() {
        return getLong("tabbed_products_time");
    }

    public static void setTabbedProductsResponseLastFetchTime(long time) {
        putLong("tabbed_products_time", time);
    }

    public static TabbedProductsResponse getTabbedProductsResponse() {
        return getObject("tabbed_products", TabbedProductsResponse.class);
    }

    public static void setTabbedProductsResponse(TabbedProductsResponse response) {
        putObject("tabbed_products", response);
    }

    public static long getHelplineListLastFetchTime() {
        return getLong("helpline_list_time");
    }

    public static void setHelplineListLastFetchTime(long time) {
        putLong("helpline_list_time", time);
    }

    public static StationHelplineList getHelplineListResponse() {
        return getObject("helpline_list", StationHelplineList.class);
    }

    public static void setHelplineListResponse(StationHelplineList response) {
        putObject("helpline_list", response);
    }

    /**
     * Counts start at 0 on a fresh install because getInt defaults to 0.
     */
    public static int getExitHomePageRatingDialogCount() {
        return getInt("exit_home_rating_dialog_count");
    }

    public static void setExitHomePageRatingDialogCount(int count) {
        putInt("exit_home_rating_dialog_count", count);
    }

    public static int getBusDetailRatingDialogCount() {
        return getInt("bus_detail_rating_dialog_count");
    }

    public static void setBusDetailRatingDialogCount(int count) {
        putInt("bus_detail_rating_dialog_count", count);
    }

    /**
     * Null until setUserAgent has stored one.
     */
    public static String getUserAgent() {
        return getString("user_agent");
    }

    public static void setUserAgent(String userAgent) {
        putString("user_agent", userAgent);
    }
}
