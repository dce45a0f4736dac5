/*
 * Searches for bus services between two stops on one date by posting a search form to a remote
 * page, scraping the returned HTML into BusDetail objects and reporting the result through
 * IResponseCallback. The constructor stores the stops, date and callback and may build a progress
 * dialog. AsyncTask then calls onPreExecute to show the dialog, doInBackground to run
 * parseDetailsUrl, and onPostExecute to dismiss it. parseDetailsUrl first reads the header spans
 * into BusHeader counts, then walks the result rows and tags each row with the bus type of the
 * header whose count it falls under.
 */
package com.ixtadex.gsrtc.bus.handlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusHeader;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.RouteDetail;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The String parameters passed to execute are not read; every search input comes from the
 * constructor.
 */
public class ScraperAsyncTask extends
        AsyncTask<String, Void, Void> {

    /**
     * Used both to build the dialog and to check, through Utils.isActivityAlive, whether showing
     * or dismissing it should still happen.
     */
    private Context context;
    private BusStop busStopFrom;
    private BusStop busStopTo;
    private Date journeyDate;
    /**
     * Null when no message was given or the context failed the liveness check, so each use checks
     * for null first.
     */
    private ProgressDialog dProgress;

    /**
     * Its methods are called from parseDetailsUrl inside doInBackground, so they run on the
     * background thread, not the UI thread.
     */
    private IResponseCallback callback;

    /**
     * The three outcomes a caller must handle: a list of buses, no direct buses, or an error
     * message.
     */
    public interface IResponseCallback {

        void onResponse(List<BusDetail> busDetailList);

        /**
         * Called when the response body is empty or contains the page's no-direct-buses text.
         */
        void onNotFound();

        /**
         * Every error path in this class passes the same fixed message, so the text does not tell
         * the causes apart.
         */
        void onError(String message);
    }

    /**
     * No network work happens here; the search starts only when execute is called.
     */
    public ScraperAsyncTask(Context context, BusStop busStopFrom,
                            BusStop busStopTo, Date journeyDate, String message, IResponseCallback callback) {

        this.context = context;
        this.callback = callback;
        this.busStopFrom = busStopFrom;
        this.busStopTo = busStopTo;
        this.journeyDate = journeyDate;

        // The dialog is built only when a message is given and Utils.isActivityAlive(context)
        // returns true. Otherwise the search runs with no dialog.
        if (!Utils.isNullOrEmpty(message) && Utils.isActivityAlive(context)) {
            dProgress = new ProgressDialog(context);
            dProgress.setMessage(message);
            // Both cancel flags are off so the user cannot close the dialog while the request
            // runs; it closes only in onPostExecute.
            dProgress.setCancelable(false);
            dProgress.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Runs on the UI thread before the background work; the isShowing check avoids showing the
     * dialog twice.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (Utils.isActivityAlive(context) && dProgress != null && !dProgress.isShowing()) {
            dProgress.show();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        parseDetailsUrl();
        return null;
    }

    /**
     * Runs on the UI thread after parseDetailsUrl returns, so the callback has already been called
     * by then. A failure while dismissing is recorded to Crashlytics instead of being thrown.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (Utils.isActivityAlive(context) && dProgress != null && dProgress.isShowing()) {
                dProgress.dismiss();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void parseDetailsUrl() {

        Connection connection = null;
        try {

            // The endpoint, Host, Origin and Referer values all come from GlobalReferenceEngine,
            // and the request may wait up to 120000 ms, which is two minutes.
            connection = Jsoup.connect(GlobalReferenceEngine.dataAccessUrl);
            connection.followRedirects(true);
            connection.timeout(120000);
            connection.method(Connection.Method.POST);
            connection.header("Content-Type", "application/x-www-form-urlencoded");
            connection.header("Host", GlobalReferenceEngine.dataAccessUrlHost);
            connection.header("Origin", GlobalReferenceEngine.dataAccessUrlOrigin);
            connection.header("Referer", GlobalReferenceEngine.dataAccessUrlReferer);
            connection.header("Accept", "application/xml, text/xml, */*; q=0.01");
            connection.header("Accept-Language", "en-US,en;q=0.5");
            connection.header("Accept-Encoding", "gzip, deflate, br");
            connection.userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.140 Safari/537.36");
            // The same stop title, code and id are repeated under several field names, and the
            // journey date formatted as dd/MM/yyyy fills four date fields. Return-trip, premium
            // and time-slab fields are sent empty, and the passenger count is fixed at one male.
            connection.data("matchStartPlace", busStopFrom.getBusStopTitle());
            connection.data("matchEndPlace", busStopTo.getBusStopTitle());
            connection.data("datepicker3", Utils.formatDateByPatternAsString("dd/MM/yyyy", journeyDate));
            connection.data("datepickerR", "");
            connection.data("selectSeats", "1");
            connection.data("selectStartPlace", busStopFrom.getBusStopCode());
            connection.data("selectEndPlace", busStopTo.getBusStopCode());
            connection.data("hiddenStartPlaceName", busStopFrom.getBusStopTitle());
            connection.data("hiddenEndPlaceName", busStopTo.getBusStopTitle());
            connection.data("hiddenStartPlaceID", String.valueOf(busStopFrom.getId()));
            connection.data("hiddenEndPlaceID", String.valueOf(busStopTo.getId()));
            connection.data("txtStartPlaceCode", busStopFrom.getBusStopCode());
            connection.data("txtEndPlaceCode", busStopTo.getBusStopCode());
            connection.data("txtJourneyDate", Utils.formatDateByPatternAsString("dd/MM/yyyy", journeyDate));
            connection.data("txtReturnDate", "");
            connection.data("hiddenOnwardJourneyDate", Utils.formatDateByPatternAsString("dd/MM/yyyy", journeyDate));
            connection.data("hiddenReturnJourneyDate", "");
            connection.data("hiddenCurrentDate", Utils.formatDateByPatternAsString("dd/MM/yyyy", journeyDate));
            connection.data("hiddenMaxValidReservDate", "");
            connection.data("hiddenMaxNoOfPassengers", "");
            connection.data("hiddenTotalMales", "1");
            connection.data("hiddenTotalFemales", "0");
            connection.data("txtOnwardFromTime", "");
            connection.data("txtOnwardToTime", "");
            connection.data("hiddenAction", "SearchServiceForHome");
            connection.data("hiddenNoOfPassengers", "");
            connection.data("selectNoOfPassengers", "1");
            connection.data("hiddenJourneyType", "O");
            connection.data("singleLady", "");
            connection.data("hiddenSeatError", "NOERROR");
            connection.data("selectClass", "0");
            connection.data("selectOnwardTimeSlab", "");
            connection.data("hiddenOnwardTimeSlab", "");
            connection.data("hiddenLanguage", "English");
            connection.data("premiumMatchStartPlace", "");
            connection.data("premiumMatchEndPlace", "");
            connection.data("premiumDatepickerO", "");
            connection.data("premiumDatepickerR", "");
            connection.data("premiumSelectNoOfPassengersO", "");
            // Redirects are followed as set above; only a final status of 200 goes on to parsing,
            // and any other status goes to onError.
            Connection.Response response = connection.execute();
            if (response.statusCode() == 200) {


                // Checked before parsing so that an empty result is reported as not found rather
                // than as an empty list.
                if (Utils.isNullOrEmpty(response.body()) || response.body().contains("Oops! No direct buses found...")) {
                    callback.onNotFound();
                    return;
                }

                Document htmlDoc = Jsoup.parse(response.body());
                List<BusHeader> busHeaderList = new ArrayList<BusHeader>();

                // busHeaderList is filled in page order, and the row loop below relies on that
                // order to match rows to headers.
                if (htmlDoc != null && htmlDoc.select("span.busServiceHeader") != null) {

                    Elements headerSpans = htmlDoc.select("span.busServiceHeader");
                    for (Element spanElement : headerSpans) {

                        if (Utils.isNullOrEmpty(spanElement.text())) {
                            continue;
                        }

                        // Part 0 is the bus type and part 1 is split on the colon to get the
                        // count; for example "Express, Seats: 3" gives a header with count 3 and
                        // type "Express".
                        String labelTitle[] = spanElement.text().split(",");

                        if (labelTitle.length > 0) {
                            String labelCount[] = labelTitle[1].split(":");
                            // If the count text is not a number, Integer.parseInt throws and the
                            // catch at the end reports onError.
                            BusHeader busHeader = new BusHeader(Integer.parseInt(labelCount[1].trim()), labelTitle[0]);
                            busHeaderList.add(busHeader);
                        }
                    }
                }

                if (htmlDoc == null || htmlDoc.select("div.bus-item-details > div") == null) {
                    callback.onError("Error in your request, please try again later");
                    return;
                }

                // Each direct child div of a div.bus-item-details element is one bus service row.
                Elements tableRow = htmlDoc.select("div.bus-item-details > div");
                List<BusDetail> busDetailList = new ArrayList<>();

                // index counts rows under the current header, and headerIndex points into
                // busHeaderList. With header A of count 2, header B of count 1 and three rows:
                // rows 0 and 1 take A; after row 1, index 1 >= 1, so headerIndex moves to 1; row 2
                // takes B. Rows past the last header's count stay on the last header because
                // headerIndex never passes size minus one.
                int index = 0;
                BusHeader selectedHeader = null;
                int headerIndex = 0;

                for (Element row : tableRow) {

                    // With no headers parsed, get(0) throws IndexOutOfBoundsException and the
                    // search ends in onError through the catch.
                    if (selectedHeader == null) {
                        selectedHeader = busHeaderList.get(headerIndex);
                        index = 0;
                    }

                    BusDetail busDetail = new BusDetail();
                    busDetail.setBusTypeName(selectedHeader.getBusType());
                    // Each field is taken by its position among the divs of one column class; for
                    // example, the second div of column-two holds the departure time. Stop names
                    // are upper-cased.
                    busDetail.setTripCodeNo(row.select("div.column-one div").eq(0).text());
                    busDetail.setDepartureTimeOrigin(row.select("div.column-two div").eq(1).text());
                    busDetail.setFromStopName(row.select("div.column-three div").eq(1).text().toUpperCase());
                    busDetail.setTillStopName(row.select("div.column-four div").eq(1).text().toUpperCase());
                    busDetail.setJourneyHours(row.select("div.column-five div").eq(2).text());
                    busDetail.setAdultFare(row.select("div.column-six div").eq(2).text());
                    // Child fare and distance are not read from the page and are set to "0".
                    busDetail.setChildFare("0");
                    busDetail.setTotalKM("0");
                    // Empty button text, or text containing "full" in any case, leaves
                    // seatAvailable empty; otherwise the button text itself is stored.
                    if (row.select("div.clearfix button") != null) {
                        String seatFullText = row.select("div.clearfix button").text();
                        if (Utils.isNullOrEmpty(seatFullText)
                                || seatFullText.toLowerCase().contains("full")) {
                            busDetail.setSeatAvailable("");
                        } else {
                            busDetail.setSeatAvailable(seatFullText);
                        }
                    }

                    busDetail.setRouteNo("");
                    busDetail.setJourneyDate("");
                    busDetail.setCorporation("");
                    busDetail.setUrl("http://www.gsrtc.in/GSRTCOnline");

                    String allRoutesText = row.select("div.column-one div font").text();
                    String[] allRoutes = null;

                    // Splits on commas when any comma is present, otherwise on spaces: "A, B, C"
                    // gives A, B and C, and "A B" gives A and B.
                    if (allRoutesText.contains(",")) {
                        allRoutes = allRoutesText.trim().split(",");
                    } else {
                        allRoutes = allRoutesText.trim().split(" ");
                    }
                    List<RouteDetail> routeList = new ArrayList<>();

                    // Each trimmed piece fills both name fields of a RouteDetail, and the third
                    // field is left empty.
                    for (String routeTitle : allRoutes) {
                        RouteDetail detail = new RouteDetail(routeTitle.trim(), routeTitle.trim(), "");
                        routeList.add(detail);
                    }
                    busDetail.setRouteList(routeList);

                    busDetailList.add(busDetail);

                    // Rows belong to the current header until its count is used up; then move to the next header
                    if (index >= selectedHeader.getCount() - 1 && headerIndex < busHeaderList.size() - 1) {
                        headerIndex++;
                        selectedHeader = null;
                    }

                    index++;
                }
                // The list keeps page order and is empty if the page had header spans but no rows.
                callback.onResponse(busDetailList);
            } else {
                callback.onError("Error in your request, please try again later");
            }
        } catch (Exception ex) {
            // Any exception, whether from the network, from parsing or from indexing, is recorded
            // to Crashlytics and reported to the caller with the generic message.
            FirebaseCrashlytics.getInstance().recordException(ex);
            callback.onError("Error in your request, please try again later");
        }
    }
}
