/*
 * Shows one bus trip between two stops. onCreate reads the from and to stops, the trip and the
 * journey date from the launching intent, and fills the departure and arrival header. It then
 * calls fetchRouteDetails to fill the distance, seats, fare and stop list. fetchRouteDetails uses
 * a stop list the trip already carries when it is non-empty; otherwise it requests one through
 * TaskHandler when the network is up. Either path ends in showOrHideElements, which switches
 * between the route card, the empty message and the error panel. The toolbar menu offers share,
 * helpline and up navigation, and onCreate may post a delayed rate-us dialog that onDestroy drops.
 */
package com.ixtadex.gsrtc.bus;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixtadex.gsrtc.bus.adapters.BusRoutesRecyclerViewAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.RouteDetailList;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BusRouteDetailActivity extends BaseActivity {

    /**
     * Main-thread handler used only to delay the rate-us dialog; onDestroy clears its queue.
     */
    private final Handler mHandler = new Handler();
    private TextView txvDistance, txvSeats, txvFare;
    private CardView cardViewMainContainer;
    private LinearLayout layoutErrorContainer, layoutEmptyContainer;
    private TextView txvError;
    private RecyclerView recyclerViewBusRoutes;
    private BusRoutesRecyclerViewAdapter adapter;
    /**
     * The trip passed in by the caller. handleResponse(RouteDetailList) also updates it in place
     * with the fetched fare, seats and distance, so sharing and booking see those values.
     */
    private BusDetail busDetail;
    private BusStop busStopFrom, busStopTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_detail);
        // The three extras are read before any view work. The header below dereferences
        // busStopFrom, busStopTo and busDetail without null checks, so callers must supply all
        // three.
        busStopFrom = (BusStop) getIntent().getSerializableExtra("BUS_STOP_FROM");
        busStopTo = (BusStop) getIntent().getSerializableExtra("BUS_STOP_TO");
        busDetail = (BusDetail) getIntent().getSerializableExtra("BUS_DETAIL");
        // The journey date is used only for the date label, formatted with the dd MMM pattern.
        Date date = (Date) getIntent().getSerializableExtra("JOURNEY_DATE");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Falls back to the generic title when no trip is supplied. Otherwise the trip's origin
        // and terminus names, each word capitalised by Utils, fill the route-name format.
        String title = getString(R.string.txt_route_details);
        if (busDetail != null) {
            title = getString(R.string.format_route_name,
                    Utils.getTextWordsInCaps(busDetail.getFromStopName()),
                    Utils.getTextWordsInCaps(busDetail.getTillStopName()));
        }

        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(title);


        // AD Logic
        BaseApplication.BUS_ROUTE_DETAILS_SCREEN_VIEW_COUNTER++;

        // Load Banner Ad
        Constants.initializeBottomAdUnit(BusRouteDetailActivity.this, R.id.fragment_container, "ADAPTIVE_BANNER", "ca-app-pub-0000000000000000/1111111111");
        Constants.initializeBottomAdUnit(BusRouteDetailActivity.this, R.id.betweenAd, "MEDIUM_RECTANGLE", "ca-app-pub-0000000000000000/1111111111");

        // The interstitial loads on the first visit in this process and on every third one:
        // counter values 1, 3, 6 and 9 qualify, while 2, 4 and 5 do not. onBackPressed repeats the
        // same test, so the ad is shown only on visits where it was loaded.
        if (BaseApplication.BUS_ROUTE_DETAILS_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BUS_ROUTE_DETAILS_SCREEN_VIEW_COUNTER % 3 == 0)
            loadInterstitialAd("ca-app-pub-0000000000000000/2222222222");

        TextView tvDepartureStationCode = findViewById(R.id.tv_departure_station_code);
        TextView tvDepartureTime = findViewById(R.id.tv_departure_time);
        TextView tvDepartureStationName = findViewById(R.id.tv_departure_station_name);
        TextView tvArrivalStationCode = findViewById(R.id.tv_arrival_station_code);
        TextView tvArrivalTime = findViewById(R.id.tv_arrival_time);
        TextView tvArrivalStationName = findViewById(R.id.tv_arrival_station_name);
        TextView tvDate = findViewById(R.id.tv_date);
        TextView tvType = findViewById(R.id.tv_type);
        TextView tvDuration = findViewById(R.id.tv_duration);
        Button button = findViewById(R.id.btnBookTickets);

        // Must run before the header is filled and before fetchRouteDetails, since it binds the
        // fields and the adapter those calls use.
        initRouteDetailElements();

        tvDepartureStationCode.setText(busStopFrom.getBusStopCode());
        tvDepartureStationName.setText(busStopFrom.getBusStopTitle());
        tvDepartureTime.setText(busDetail.getDepartureTimeOrigin());
        tvArrivalStationCode.setText(busStopTo.getBusStopCode());
        tvArrivalStationName.setText(busStopTo.getBusStopTitle());
        // The arrival time is computed by Utils from the departure time plus the journey-hours
        // string. The stop codes and titles come from the chosen stops, not from the trip's own
        // endpoints.
        tvArrivalTime.setText(Utils.calculateArrivalTime(busDetail.getDepartureTimeOrigin(), busDetail.getJourneyHours()));
        tvDate.setText(Utils.beautifyDateStrByPattern("dd MMM", date));
        tvType.setText(busDetail.getBusTypeName());
        tvDuration.setText(busDetail.getJourneyHours());

        // A global flag in GlobalReferenceEngine decides whether booking is offered at all.
        if (GlobalReferenceEngine.showTicketBookingOption)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);

        // Records the tap, then hands the same trip and stops to the booking screen. By then
        // busDetail may carry fare and seat values copied from the fetched route details.
        button.setOnClickListener(view -> {
           GlobalTracker.from(BusRouteDetailActivity.this).sendSelectButtonEvent("BOOK_TICKET");

            Intent intent = new Intent(BusRouteDetailActivity.this, BusBookingActivity.class);
            intent.putExtra("BUS_DETAIL", busDetail);
            intent.putExtra("BUS_STOP_FROM", busStopFrom);
            intent.putExtra("BUS_STOP_TO", busStopTo);
            startActivity(intent);
        });

        fetchRouteDetails();

        // The dialog is scheduled only when the stored count is a multiple of 4 (0, 4, 8 and so
        // on), so it comes on every fourth opening. The count is saved incremented on every
        // opening, whether or not the flag allows the dialog.
        int ratingDialogCount = PreferencesHelper.getBusDetailRatingDialogCount();
        if (GlobalReferenceEngine.showRatingDialog && (ratingDialogCount % 4) == 0) {
            // The dialog appears 3.5 s later. By then the user may have left: rateUsDialog checks
            // for that, and onDestroy drops the pending call.
            mHandler.postDelayed(this::rateUsDialog, 3500);
        }
        PreferencesHelper.setBusDetailRatingDialogCount(++ratingDialogCount);
    }

    /**
     * Binds the route-detail views and attaches an empty adapter that later results fill through
     * updateList. It also wires Retry to fetchRouteDetails.
     */
    private void initRouteDetailElements() {
        txvDistance = findViewById(R.id.tv_distance);
        txvSeats = findViewById(R.id.tv_seats);
        txvFare = findViewById(R.id.tv_fare);
        cardViewMainContainer = findViewById(R.id.cv_main_container);
        layoutErrorContainer = findViewById(R.id.ll_error_container);
        layoutEmptyContainer = findViewById(R.id.ll_empty_container);
        txvError = findViewById(R.id.tv_error);
        recyclerViewBusRoutes = findViewById(R.id.recyclerViewBusRoutes);
        recyclerViewBusRoutes.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewBusRoutes.setNestedScrollingEnabled(false);

        adapter = new BusRoutesRecyclerViewAdapter(this, new ArrayList<>());
        recyclerViewBusRoutes.setAdapter(adapter);

        findViewById(R.id.btn_retry).setOnClickListener(view -> fetchRouteDetails());
    }

    /**
     * Has three outcomes. A trip that already carries stops is shown at once with no request. With
     * a connection, the route is requested using the trip's URL and trip code plus the chosen from
     * and to stop codes. With no connection, the error panel shows the no-internet message and
     * Retry can call this again.
     */
    private void fetchRouteDetails() {
        if(busDetail != null && busDetail.getRouteList() != null && busDetail.getRouteList().size() > 0) {
            handleResponse();
        } else if (Utils.isNetworkConnected(BusRouteDetailActivity.this)) {

            Map<String, Object> map = new HashMap<>();

            map.put("url", busDetail.getUrl());
            map.put("trip_code", busDetail.getTripCodeNo());

            // Here WE are passing the From and To Codes
            map.put("from_code", busStopFrom.getBusStopCode());
            map.put("to_code", busStopTo.getBusStopCode());

            TaskHandler.newInstance().fetchRouteDetails(BusRouteDetailActivity.this, map, true, new TaskHandler.ResponseHandler<RouteDetailList>() {
                @Override
                public void onError(String errorMessage) {
                    showOrHideElements(false, false, errorMessage);
                }

                @Override
                public void onResponse(RouteDetailList response) {
                    // This visibility call is refined right away by handleResponse, which picks
                    // the list or the empty state from the response.
                    showOrHideElements(true, true, "");
                    handleResponse(response);
                }
            });
        } else {
            showOrHideElements(false, false, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Fills the summary from string values the trip already holds, then shows the stops or the
     * no-result message.
     */
    private void handleResponse() {
        if(busDetail == null) {
            fetchRouteDetails();
        } else {
            txvDistance.setText(busDetail.getTotalKM());
            txvSeats.setText(busDetail.getSeatAvailable());
            txvFare.setText(busDetail.getAdultFare());

            if (busDetail.getRouteList() != null && busDetail.getRouteList().size() > 0) {
                adapter.updateList(busDetail.getRouteList());
                showOrHideElements(true, true, "");
            } else {
                showOrHideElements(true, false, getString(R.string.no_result_found));
            }
        }
    }

    /**
     * Copies the fetched fare, child fare, seats, distance and corporation back into busDetail as
     * strings, so shareTo3rdParty and the booking screen see them, then displays them and the stop
     * list. A null response switches to the error panel with an empty message.
     */
    private void handleResponse(RouteDetailList response) {
        if (response != null) {

            busDetail.setAdultFare(String.valueOf(response.getAdultFare()));
            busDetail.setChildFare(String.valueOf(response.getChildFare()));
            busDetail.setSeatAvailable(String.valueOf(response.getSeatsAvailable()));
            busDetail.setTotalKM(String.valueOf(response.getTotalDistance()));
            busDetail.setCorporation(response.getCorporation());

            txvDistance.setText(String.valueOf(response.getTotalDistance()));
            txvSeats.setText(String.valueOf(response.getSeatsAvailable()));
            txvFare.setText(String.valueOf(response.getAdultFare()));

            if (response.getRouteList() != null && response.getRouteList().size() > 0) {
                adapter.updateList(response.getRouteList());
                showOrHideElements(true, true, "");
            } else {
                showOrHideElements(true, false, getString(R.string.no_result_found));
            }

        } else {
            showOrHideElements(false, false, "");
        }
    }

    /**
     * isSuccess picks the route card over the error panel, and hasMoreRoutes then picks the stop
     * list over the empty message inside the card. For example, (true, false) shows the card with
     * the empty message, and (false, anything) shows only the error panel with error as its text.
     * On success the error text is left untouched.
     */
    private void showOrHideElements(boolean isSuccess, boolean hasMoreRoutes, String error) {
        layoutErrorContainer.setVisibility(!isSuccess ? View.VISIBLE : View.GONE);
        cardViewMainContainer.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        layoutEmptyContainer.setVisibility(!isSuccess || hasMoreRoutes ? View.GONE : View.VISIBLE);
        recyclerViewBusRoutes.setVisibility(!isSuccess || !hasMoreRoutes ? View.GONE : View.VISIBLE);

        if (!isSuccess)
            txvError.setText(error);
    }

    public void shareTo3rdParty() {
        if (this.busDetail == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_LONG).show();
            return;
        }

        // A missing or empty seat count is shared as "0" and a missing departure time as "N/A".
        // Both fares are wrapped in the fare format before being placed in the share template.
        String seatsAvailable = (this.busDetail.getSeatAvailable() != null && !this.busDetail.getSeatAvailable().isEmpty()) ? this.busDetail.getSeatAvailable() : "0";
        String departureTime = this.busDetail.getDepartureTimeOrigin() == null ? "N/A" : this.busDetail.getDepartureTimeOrigin();
        String shareMSG = String.format(getString(R.string.share_bus_detail_txt), busStopFrom.getBusStopTitle(), busStopTo.getBusStopTitle(), busDetail.getBusTypeName(), seatsAvailable, departureTime, getString(R.string.format_fare, busDetail.getAdultFare()), getString(R.string.format_fare, busDetail.getChildFare()), getString(R.string.app_url));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMSG);
        // Opens the system chooser so the user picks which app receives the plain-text message.
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    private void rateUsDialog() {
        if (isFinishing()) {
            return;
        }
        // Touching outside does not dismiss the dialog, so the user answers through one of the two
        // buttons.
        AlertDialog alertDialog = new AlertDialog.Builder(BusRouteDetailActivity.this).create();

        alertDialog.setTitle("Loving our App?");
        alertDialog.setMessage("Hope we helped you out with getting accurate bus information, provided great look and feel of the app?");
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", (dialog, which) -> {
            GlobalTracker.from(BusRouteDetailActivity.this).sendSelectButtonEvent("RATE_APP_NO");
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "RATE US 5 STAR", (dialog, which) -> {
            GlobalTracker.from(BusRouteDetailActivity.this).sendSelectButtonEvent("RATE_APP_YES");
            if (dialog != null) {
                dialog.dismiss();
            }
            // Tries the store app first through the market scheme. If no app handles it, the code
            // falls back to the store web page and starts it only when some app can open that
            // link, so no exception escapes.
            try {
                ToastHelper.showToast(BusRouteDetailActivity.this, getString(R.string.rating_redirect_toast_message), true);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtadex.gsrtc.bus")));
            } catch (ActivityNotFoundException e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixtadex.gsrtc.bus"));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        InterstitialAd interstitialAd = getInterstitialAd();
        // When this visit loaded an interstitial, back shows the ad instead of leaving here.
        // Otherwise the screen closes normally.
        if (interstitialAd != null && (BaseApplication.BUS_ROUTE_DETAILS_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BUS_ROUTE_DETAILS_SCREEN_VIEW_COUNTER % 3 == 0))
            interstitialAd.show(BusRouteDetailActivity.this);
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_share_call_menus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same interstitial check. Every
        // item is reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_share) {
            shareTo3rdParty();
        } else if (item.getItemId() == R.id.action_helpline) {
            startActivity(new Intent(this, HelplineActivity.class));
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending rate-us call so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
