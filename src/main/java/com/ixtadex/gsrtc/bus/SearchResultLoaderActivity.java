/*
 * Loads the buses running between two stops on a date while a loader screen is shown, then hands
 * the result to BusListingActivity. When the loader fires its callback, the data source is chosen
 * from GlobalReferenceEngine: an internal scraper or the external API, with a scraper error
 * falling back to the API. Both paths end in handleResponse, which stores a non-empty result in
 * the bus listing table keyed by both stop codes and the date. They then end in
 * showOrHideElements, which stops the loader and shows an interstitial ad if one is loaded. Only
 * after the ad closes, fails to show, or is absent does startNextActivity pass the stops, date,
 * result and a fetch status onward and finish this screen.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.database.BusListingTableAdapter;
import com.ixtadex.gsrtc.bus.handlers.ScraperAsyncTask;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.InBetweenBusList;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.Utils;
import com.ixtadex.gsrtc.bus.widget.CustomLoaderScreen;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SearchResultLoaderActivity extends BaseActivity {

    private BusStop busStopFrom, busStopTo;
    private Date journeyDate;
    private CustomLoaderScreen customLoaderScreen;
    /**
     * Holds the parsed result passed on to the listing screen; it stays null when the fetch ends
     * before handleResponse runs, such as when offline or on an API error.
     */
    private InBetweenBusList inBetweenBusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_loader);

        busStopFrom = (BusStop) getIntent().getSerializableExtra("BUS_STOP_FROM");
        busStopTo = (BusStop) getIntent().getSerializableExtra("BUS_STOP_TO");
        journeyDate = (Date) getIntent().getSerializableExtra("JOURNEY_DATE");

        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");

        loadInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", false);

        customLoaderScreen = findViewById(R.id.customLoader);
        customLoaderScreen.setVisibility(View.VISIBLE);
        // Fetching starts only when the loader invokes this callback, not directly from onCreate.
        customLoaderScreen.setCallback(()->loadData());
    }

    /**
     * The internal scraper is used only when the access point equals "INTERNAL" (case-insensitive)
     * and a data access URL is set. Every other case, including "INTERNAL" without a URL, goes to
     * the external API.
     */
    private void loadData() {
        if (!Utils.isNullOrEmpty(GlobalReferenceEngine.dataAccessPoint) && GlobalReferenceEngine.dataAccessPoint.equalsIgnoreCase("INTERNAL") && !Utils.isNullOrEmpty(GlobalReferenceEngine.dataAccessUrl)) {
            loadInternalServerData();
        } else if (!Utils.isNullOrEmpty(GlobalReferenceEngine.dataAccessPoint) && GlobalReferenceEngine.dataAccessPoint.equalsIgnoreCase("EXTERNAL")) {
            loadExternalServerData();
        } else {
            //by default it is external
            loadExternalServerData();
        }
    }

    private void loadInternalServerData(){
        // With no connection, navigation happens at once with status no_internet and no request is
        // made.
        if (!Utils.isNetworkConnected(this)) {
            showOrHideElements(false, false, false, "");
            return;
        }

        ScraperAsyncTask scraperAsyncTask = new ScraperAsyncTask(this, busStopFrom, busStopTo, journeyDate, "", new ScraperAsyncTask.IResponseCallback() {
            @Override
            public void onNotFound() {
                // The scraper callbacks hop to the UI thread before touching views or starting
                // activities. A not-found result maps to no_data_available.
                runOnUiThread(()->showOrHideElements(true, false, true, ""));
            }

            @Override
            public void onError(String error) {
                // A scraper error is not shown to the user; the external API is tried instead.
                runOnUiThread(()->loadExternalServerData());
            }

            @Override
            public void onResponse(List<BusDetail> busDetails) {
                runOnUiThread(()->{
                    if (busDetails != null && !busDetails.isEmpty()) {
                        BusListingTableAdapter tableAdapter = new BusListingTableAdapter(SearchResultLoaderActivity.this);
                        InBetweenBusList inBetweenBusList = new InBetweenBusList(busDetails, "");
                        // The cache key is the from code, the to code and the journey date
                        // formatted with the pattern dd/MM/yyyy.
                        tableAdapter.saveBusListingDetails(busStopFrom.getBusStopCode(), busStopTo.getBusStopCode(), Utils.getTimestamp("dd/MM/yyyy", journeyDate), new Gson().toJson(inBetweenBusList));
                    }

                    // A null string with an object takes handleResponse's object path, which
                    // serializes the list back to JSON for storage.
                    handleResponse(null, new InBetweenBusList(busDetails, ""));
                });
            }
        });
        scraperAsyncTask.execute();
    }

    private void loadExternalServerData(){
        if (!Utils.isNetworkConnected(this)) {
            showOrHideElements(false, false, false, "");
            return;
        }

        TaskHandler handler = TaskHandler.newInstance();
        handler.fetchBusesInBetween(this, busStopFrom, busStopTo, journeyDate, false, new TaskHandler.ResponseHandler<JSONObject>() {
            @Override
            public void onError(String error) {
                // An API error leads to status error, and the message is forwarded to the listing
                // screen.
                showOrHideElements(true, true, false, error);
            }

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response.toString(), null);
            }
        });
    }

    /**
     * Takes exactly one of the two inputs: a JSON string from the API, which is parsed, or a list
     * object from the scraper, which is serialized. In both cases a parsed field and its JSON text
     * exist for caching.
     */
    private void handleResponse(String responseStr, InBetweenBusList inBetweenBusList) {
        if (responseStr != null) {
            this.inBetweenBusList = new Gson().fromJson(responseStr, InBetweenBusList.class);
        } else {
            this.inBetweenBusList = inBetweenBusList;
            responseStr = new Gson().toJson(inBetweenBusList, InBetweenBusList.class);
        }

        // A null or empty bus list is not cached and is reported as no_data_available.
        if (this.inBetweenBusList.getBusDetailList() != null && !this.inBetweenBusList.getBusDetailList().isEmpty()) {
            BusListingTableAdapter tableAdapter = new BusListingTableAdapter(this);
            tableAdapter.saveBusListingDetails(busStopFrom.getBusStopCode(), busStopTo.getBusStopCode(), Utils.getTimestamp("dd/MM/yyyy", journeyDate), responseStr);

            showOrHideElements(true, false, false, "");
        } else {
            showOrHideElements(true, false, true, "");
        }
    }

    /**
     * Stops the loader animation only if it actually started, then moves on to the ad step.
     */
    private void showOrHideElements(boolean internet, boolean isError, boolean isEmpty, String errorMessage){
        if (customLoaderScreen != null && customLoaderScreen.isLoadingStarted()) {
            customLoaderScreen.finishLoading();
        }

        showInterstitialAd(internet, isError, isEmpty, errorMessage);
    }

    /**
     * When an ad is loaded, navigation waits for its callback. adShown is true only when the ad
     * was dismissed, and false when it failed to show or no ad existed.
     */
    private void showInterstitialAd(boolean internet, boolean isError, boolean isEmpty, String errorMessage){
        InterstitialAd interstitialAd = getInterstitialAd();
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    startNextActivity(internet, isError, isEmpty, errorMessage, true);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    startNextActivity(internet, isError, isEmpty, errorMessage, false);
                }
            });
            interstitialAd.show(this);
        } else {
            startNextActivity(internet, isError, isEmpty, errorMessage, false);
        }
    }

    /**
     * The status is chosen in a fixed order: no internet first, then empty, then error, then data
     * available. For example, internet=true, isError=false, isEmpty=true gives no_data_available.
     * finish() removes this screen so back from the listing skips it.
     */
    private void startNextActivity(boolean internet, boolean isError, boolean isEmpty, String errorMessage, boolean adShown) {
        Intent in = new Intent(SearchResultLoaderActivity.this, BusListingActivity.class);
        in.putExtra("BUS_STOP_FROM", busStopFrom);
        in.putExtra("BUS_STOP_TO", busStopTo);
        in.putExtra("JOURNEY_DATE", journeyDate);
        in.putExtra("BUS_LISTING_DATA", inBetweenBusList);
        in.putExtra("AD_SHOWN", adShown);

        if (!internet) {
            in.putExtra("data_fetch_status", "no_internet");
        } else if (isEmpty) {
            in.putExtra("data_fetch_status", "no_data_available");
        } else if (isError) {
            in.putExtra("data_fetch_status", "error");
            in.putExtra("data_fetch_status_message", errorMessage);
        } else {
            in.putExtra("data_fetch_status", "data_available");
        }
        startActivity(in);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
