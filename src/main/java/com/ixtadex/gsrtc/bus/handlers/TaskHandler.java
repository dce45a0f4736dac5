/*
 * Builds backend request URLs and parameter maps for the bus app's features and hands each one to
 * a RequestLoader. Every public call follows the same path: resolve the URL, pick optional dialog
 * text, wrap the caller's typed ResponseHandler in a feature-specific handler, then go through
 * requestUrl. requestUrl optionally shows a blocking progress dialog, creates a RequestLoader that
 * holds the dialog and this instance, and starts the request. Results return through the
 * JsonResponseHandler wrapper, which forwards them to the caller's typed callback.
 * cancelProgressDialog and encodeString are public helpers for callers outside this class.
 */
package com.ixtadex.gsrtc.bus.handlers;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.request.RequestLoader;
import com.ixtadex.gsrtc.bus.handlers.response.CustomerAuthResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.CustomerDetailResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.CustomerFollowersResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.CustomerProfileActionResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.HelplineNumbersResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.InBetweenBusListResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.ObjectViewLogResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.PlaceRatingAndReviewsResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.RecentlyViewedHistoriesResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.RouteDetailListResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.ShoppingOfferLogResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.StationRatingAndReviewsResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.StationResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.TabbedCategoryProductsResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.TabbedProductsResponseHandler;
import com.ixtadex.gsrtc.bus.handlers.response.TopStationAndPlaceListResponseHandler;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.CustomerFollowers;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;
import com.ixtadex.gsrtc.bus.models.RecentViewHistories;
import com.ixtadex.gsrtc.bus.models.RouteDetailList;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationHelplineList;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.models.TabbedCategoryProductsResponse;
import com.ixtadex.gsrtc.bus.models.TabbedProductsResponse;
import com.ixtadex.gsrtc.bus.models.TopStationAndPlaceList;
import com.ixtadex.gsrtc.bus.utils.GlobalContext;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-request state; each call builds its own dialog, parameter map and loader, so
 * concurrent requests do not share data here.
 */
public class TaskHandler {
    /**
     * Lazily created shared instance, set on the first newInstance call and kept for the life of
     * the process.
     */
    private static TaskHandler mInstance = null;

    /**
     * Returns the same object on every call after the first; there is no constructor guard, so new
     * TaskHandler() elsewhere would still create separate instances.
     */
    public static TaskHandler newInstance() {
        if (mInstance == null)
            mInstance = new TaskHandler();
        return mInstance;
    }

    public void fetchStoreFrontData(
            Context context,
            boolean loader,
            ResponseHandler<TopStationAndPlaceList> mResponseHandler) {
        // Uses the default API base from GlobalReferenceEngine, unlike the shopping-offer calls
        // below, which take their base URL as a parameter.
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.TOP_STATION_PLACE_LIST_NODE);
        // A null text makes requestUrl skip the progress dialog, so loader=false gives a silent
        // background request.
        String text = loader ? context.getString(R.string.loading) : null;
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_store_front_data",
                text,
                new TopStationAndPlaceListResponseHandler(mResponseHandler));
    }

    public void fetchDTashionOffers(
            Context context,
            boolean loader,
            String baseUrl,
            ResponseHandler<TabbedProductsResponse> mResponseHandler) {
        if (!baseUrl.contains("https://"))
            baseUrl = baseUrl.replaceFirst("http://", "https://");
        // The fixed path is appended after the scheme rewrite, so a trailing slash on baseUrl
        // produces a double slash before mobileapi.
        baseUrl = baseUrl + "/mobileapi/v1/tabbedProducts";
        String text = loader ? context.getString(R.string.loading) : null;
        beforeRequestUrl(
                context,
                0,
                baseUrl,
                "tag_dtashion_offers",
                text,
                new TabbedProductsResponseHandler(mResponseHandler));

    }

    /**
     * Overload for paged category offers: unlike the overload above, baseUrl is used as given
     * (after the https rewrite) with no path appended, and paging goes through the parameter map
     * instead of the URL.
     */
    public void fetchDTashionOffers(Context context, boolean loader, String baseUrl, int offset, int limit,
                                    ResponseHandler<TabbedCategoryProductsResponse> mResponseHandler) {
        if (!baseUrl.contains("https://"))
            baseUrl = baseUrl.replaceFirst("http://", "https://");
        String text = loader ? context.getString(R.string.loading) : null;
        // Goes straight to requestUrl because it needs a non-empty parameter map, which the
        // beforeRequestUrl overloads never supply.
        requestUrl(
                context,
                0,
                baseUrl,
                "tag_dtashion_category_wise_offers",
                getOffsetParams(offset, limit),
                text,
                new TabbedCategoryProductsResponseHandler(mResponseHandler));
    }


    public void pushShoppingOfferLog(
            Context context,
            String baseUrl,
            Map<String, Object> requestData,
            ResponseHandler<Object> mResponseHandler) {
        if (!baseUrl.contains("https://"))
            baseUrl = baseUrl.replaceFirst("http://", "https://");
        // The log path is appended after the https rewrite, so the scheme check only ever sees the
        // caller's base.
        baseUrl = baseUrl + "/api/v1.0/logs/web-view-urls";
        // Empty text means no progress dialog; logging runs without blocking the UI.
        String text = "";
        requestUrl(
                context,
                1,
                baseUrl,
                "tag_push_shopping_offer_log",
                requestData,
                text,
                new ShoppingOfferLogResponseHandler(mResponseHandler));
    }

    public void pushStationViewByCustomer(
            Context context,
            Map<String, Object> requestData,
            ResponseHandler<Object> mResponseHandler) {
        // Station and place view logging share ObjectViewLogResponseHandler and differ only in
        // endpoint node and tag.
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.PUSH_STATION_VIEW_BY_CUSTOMER_NODE);
        String text = "";
        requestUrl(context,
                1,
                url,
                "tag_push_station_view",
                requestData,
                text,
                new ObjectViewLogResponseHandler(mResponseHandler));
    }

    public void pushPlaceViewByCustomer(
            Context context,
            Map<String, Object> requestData,
            ResponseHandler<Object> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.PUSH_PLACE_VIEW_BY_CUSTOMER_NODE);
        String text = "";
        requestUrl(context,
                1,
                url,
                "tag_push_place_view",
                requestData,
                text,
                new ObjectViewLogResponseHandler(mResponseHandler));
    }

    public void fetchStationRatingAndReviews(
            Context context,
            String stationId,
            String customerToken,
            int pageNo,
            ResponseHandler<StationRatingAndReviews> mResponseHandler) {
        // Blank tokens become null, and Java string concatenation then puts the literal text null
        // into that path segment, so the URL always has four segments, for example node/42/null/1
        // for station 42, page 1, no token.
        if (Utils.isNullOrEmpty(customerToken))
            customerToken = null;
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.STATION_RATING_REVIEWS_NODE)
                + "/" + stationId + "/" + customerToken + "/" + pageNo;
        // Uses the overload without text, which passes an empty string, so rating pages never show
        // a progress dialog.
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_fetch_station_rating",
                new StationRatingAndReviewsResponseHandler(mResponseHandler));
    }

    public void fetchPlaceRatingAndReviews(
            Context context,
            String placeId,
            String customerToken,
            int pageNo,
            ResponseHandler<PlaceRatingAndReviews> mResponseHandler) {
        // Same normalisation as the station variant: an empty or null token becomes the path
        // segment null.
        if (Utils.isNullOrEmpty(customerToken))
            customerToken = null;
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.PLACE_RATING_REVIEWS_NODE)
                + "/" + placeId + "/" + customerToken + "/" + pageNo;
        // Like the station ratings fetch, this always runs without a dialog because no text
        // overload is chosen.
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_fetch_place_rating",
                new PlaceRatingAndReviewsResponseHandler(mResponseHandler));
    }

    public void fetchHelplineNumbers(
            Context context,
            boolean loader,
            ResponseHandler<StationHelplineList> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.HELPLINE_NUMBERS_NODE);
        String text = loader ? context.getString(R.string.loading) : null;
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_helpline_numbers",
                text,
                new HelplineNumbersResponseHandler(mResponseHandler));

    }

    public void fetchRecentlyViewedHistories(
            Context context,
            String uri,
            boolean loader,
            ResponseHandler<RecentViewHistories> mResponseHandler) {
        // The caller's uri is appended directly to the node without a separator or encoding, so it
        // must already carry any leading slash and escaped query text.
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.RECENT_VIEWED_HISTORIES_NODE) + uri;
        String text = loader ? context.getString(R.string.loading) : null;
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_recent_view_histories",
                text,
                new RecentlyViewedHistoriesResponseHandler(mResponseHandler));
    }

    public void fetchRouteDetails(
            Context context,
            Map<String, Object> requestData,
            boolean loader,
            ResponseHandler<RouteDetailList> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.ROUTE_LIST_NODE);
        String text = loader ? context.getString(R.string.loading) : null;
        // Route filters travel in requestData while the request type stays 0, the same type the
        // plain fetches use.
        requestUrl(
                context,
                0,
                url,
                "tag_route_details",
                requestData,
                text,
                new RouteDetailListResponseHandler(mResponseHandler));
    }

    public void fetchBusStopDetailsByName(Context context, String param, boolean loader,
                                          ResponseHandler<Station> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.BUS_STOP_DETAILS_BY_NAME_NODE);
        String text = loader ? context.getString(R.string.loading) : null;
        // param is concatenated after the dialog text is chosen and without encoding; callers can
        // run values through encodeString first.
        url = url + param;
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_bus_stop_details_by_name",
                text,
                new StationResponseHandler(mResponseHandler));

    }

    public void fetchBusesInBetween(Context context,
                                    BusStop fromStop,
                                    BusStop toStop,
                                    Date date,
                                    boolean loader,
                                    ResponseHandler<JSONObject> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.BUSES_IN_BETWEEN_NODE);
        String text = loader ? context.getString(R.string.loading) : null;
        // Builds the search body from both stops: code, title and id for each side, under From and
        // To key prefixes.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("busStopFromCode", fromStop.getBusStopCode());
        requestData.put("busStopFromTitle", fromStop.getBusStopTitle());
        requestData.put("busStopFromId", fromStop.getId());
        requestData.put("busStopToCode", toStop.getBusStopCode());
        requestData.put("busStopToTitle", toStop.getBusStopTitle());
        requestData.put("busStopToId", toStop.getId());
        // The journey date is sent as a day-first, slash-separated string in the dd/MM/yyyy
        // pattern, not as a timestamp.
        requestData.put("journeyDate", Utils.formatDateByPatternAsString("dd/MM/yyyy", date));
        // Type 1 here, as in the push, save, auth and follow calls, while the other fetches pass
        // 0.
        requestUrl(
                context,
                1,
                url,
                "tag_recent_view_histories",
                requestData,
                text,
                new InBetweenBusListResponseHandler(mResponseHandler));
    }

    public void saveOrUpdateStationRatingReviews(
            Context context,
            Map<String, Object> requestData,
            ResponseHandler<StationRatingAndReviews> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.ADD_STATION_RATING_REVIEWS_NODE);
        // Saving always shows the loading dialog, because text is never null here, so the user
        // cannot interact while the review is submitted.
        String text = context.getString(R.string.loading);
        requestUrl(context,
                1,
                url,
                "tag_add_station_rating",
                requestData,
                text,
                new StationRatingAndReviewsResponseHandler(mResponseHandler));
    }

    public void saveOrUpdatePlaceRatingReviews(
            Context context,
            Map<String, Object> requestData,
            ResponseHandler<PlaceRatingAndReviews> mResponseHandler) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.ADD_PLACE_RATING_REVIEWS_NODE);
        // Same always-on dialog as the station review save; both save methods reuse the handlers
        // that parse fetched reviews.
        String text = context.getString(R.string.loading);
        requestUrl(context,
                1,
                url,
                "tag_add_place_rating",
                requestData,
                text,
                new PlaceRatingAndReviewsResponseHandler(mResponseHandler));
    }

    public void authenticateUser(
            Context context,
            String type,
            String token,
            ResponseHandler<Customer> mResponseHandler
    ) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.AUTHORIZE_NODE);
        // Login uses its own dialog text instead of the generic loading string.
        String text = context.getString(R.string.auth_dialog_text);
        Map<String, Object> requestData = new HashMap<>();
        // via carries the caller's type argument and token the matching credential; both are sent
        // as given.
        requestData.put("via", type);
        requestData.put("token", token);
        requestUrl(context,
                1,
                url,
                "tag_auth",
                requestData,
                text,
                new CustomerAuthResponseHandler(mResponseHandler));
    }

    public void fetchCustomerDetails(
            Context context,
            String customerToken,
            boolean isLoader,
            ResponseHandler<Customer> mResponseHandler
    ) {
        // The token follows the node with no separator, and the query fixes the first page of 10
        // activities and followings; only the token varies per call.
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.CUSTOMER_NODE)
                + customerToken + "?include=activities,followings&page=1&limit=10";
        String text = isLoader ? context.getString(R.string.loading) : null;
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_customer",
                text,
                new CustomerDetailResponseHandler(mResponseHandler));
    }

    public void fetchCustomerFollowers(
            Context context,
            String customerToken,
            int pageNo,
            boolean isLoader,
            ResponseHandler<CustomerFollowers> mResponseHandler
    ) {
        // pageNo is the only variable in the query, so page 3 gives ?page=3&limit=10; the page
        // size is fixed at 10.
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.CUSTOMER_FOLLOWERS_NODE)
                + customerToken + "?page=" + pageNo + "&limit=10";
        String text = isLoader ? context.getString(R.string.loading) : null;
        beforeRequestUrl(
                context,
                0,
                url,
                "tag_customer_followers",
                text,
                new CustomerFollowersResponseHandler(mResponseHandler));
    }

    public void customerFollowUnfollowAction(
            Context context,
            String action,
            String targetCustomerToken,
            ResponseHandler<String> mResponseHandler
    ) {
        String url = GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.CUSTOMER_PROFILE_ACTION_NODE);
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("action", action);
        // The acting customer's token comes from the stored session, not from the caller, so this
        // needs an active session; only the target token is supplied per call.
        requestData.put("customerToken", PreferencesHelper.getSessionToken());
        requestData.put("targetCustomerToken", targetCustomerToken);
        // Passes "" as text, so follow and unfollow actions never show a progress dialog.
        requestUrl(context,
                1,
                url,
                "tag_customer_profile_action",
                requestData,
                "",
                new CustomerProfileActionResponseHandler(mResponseHandler));
    }

    /**
     * Shorthand for requests with no body parameters and no dialog: it passes a new empty map and
     * empty text.
     */
    private void beforeRequestUrl(
            Context context,
            int type,
            String url,
            String tag,
            JsonResponseHandler mResponseHandler) {
        // A fresh HashMap is created on every call, so RequestLoader never receives a null or
        // shared map.
        requestUrl(context, type, url, tag, new HashMap<String, Object>(), "", mResponseHandler);
    }

    /**
     * Same as the overload above, but forwards the caller's text so the fetch can show a dialog
     * when text is non-empty.
     */
    private void beforeRequestUrl(
            Context context,
            int type,
            String url,
            String tag,
            String text,
            JsonResponseHandler mResponseHandler) {
        requestUrl(context, type, url, tag, new HashMap<String, Object>(), text, mResponseHandler);
    }

    /**
     * Single exit point for every request: each public method reaches RequestLoader only through
     * here.
     */
    private void requestUrl(
            Context context,
            int type,
            String url,
            String tag,
            Map<String, Object> requestData,
            String text,
            JsonResponseHandler mResponseHandler) {
        boolean isProgressDialog;
        ProgressDialog mProgressDialog = null;
        // The dialog is only built when text is non-empty and Utils.isActivityAlive returns
        // true. Passing null or "" always skips the dialog and sends isProgressDialog false with a
        // null dialog.
        if (!Utils.isNullOrEmpty(text) && Utils.isActivityAlive(context)) {
            isProgressDialog = true;
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else {
            isProgressDialog = false;
        }
        // The loader receives both the dialog and the isProgressDialog flag, together with this
        // TaskHandler, which lets it close the dialog it was given.
        RequestLoader mRequestLoader = new RequestLoader(
                this,
                type,
                requestData,
                url,
                isProgressDialog,
                context == null ? GlobalContext.getInstance().getContext() : context,
                mProgressDialog,
                mResponseHandler,
                tag);
        // request() is called right after construction; this method keeps no reference to the
        // loader.
        mRequestLoader.request();
    }

    /**
     * Converts paging numbers to strings under the keys the category endpoint reads, so offset 2
     * and limit 20 become page "2" and perPage "20"; offset is passed through unchanged as the
     * page value.
     */
    private Map<String, Object> getOffsetParams(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", String.valueOf(offset));
        params.put("perPage", String.valueOf(limit));
        return params;
    }

    /**
     * Returns the URL-encoded form of value, for example "a b" becomes "a+b". A null input returns
     * an empty string rather than throwing.
     */
    public String encodeString(String value) {
        String result = "";
        try {
            result = value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run; if it did, the error is recorded and the empty default is returned.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Public helper for closing a dialog created in requestUrl: it does nothing for null or
     * already hidden dialogs.
     */
    public void cancelProgressDialog(ProgressDialog mProgressDialog) {
        try {
            if (mProgressDialog == null)
                return;
            if (mProgressDialog.isShowing()) {
                // cancel runs before dismiss, so any cancel listener on the dialog still fires
                // before it is removed.
                mProgressDialog.cancel();
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Typed callback supplied by feature code. Each public method wraps it in a handler that
     * parses the JSON into T, and onError receives a message string instead of an exception.
     */
    public interface ResponseHandler<T> {
        void onResponse(T response);

        void onError(String message);
    }

    /**
     * Raw JSON callback that RequestLoader calls. The wrapper classes implement it and forward the
     * results to the typed ResponseHandler.
     */
    public interface JsonResponseHandler {
        void onResponse(JSONObject response);

        void onError(String message);
    }
}
