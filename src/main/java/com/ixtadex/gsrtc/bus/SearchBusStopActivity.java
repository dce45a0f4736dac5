/*
 * Lets the user pick a bus stop from three sources: a recent-history list read from the local
 * history table, a popular list parsed from a bundled JSON resource, or live search results
 * produced by filtering the adapter. The search view's text decides which one is visible. Empty
 * text shows the two offline lists, and any text shows the results pane, which the adapter
 * callback then switches between the list and a no-match view. Every selection goes through
 * chooseCity, which logs the choice and may save it to history. It then fetches the stop's details
 * over the network and opens ExploreBusStopActivity with the returned Station.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.adapters.SearchStationListAdapter;
import com.ixtadex.gsrtc.bus.database.SearchBusStopHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.BusStops;
import com.ixtadex.gsrtc.bus.models.SearchBusStopHistory;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchBusStopActivity extends BaseActivity {

    private SearchView searchView;
    /**
     * The offline wrapper is visible only while the query is empty; the popular and recent
     * sections are hidden on their own when they have nothing to show.
     */
    private LinearLayout layoutOfflineStations, layoutPopularStations, layoutRecentStations, layoutStations;
    /**
     * The result pane holds both the station list and the no-match view, and only one of them is
     * made visible at a time.
     */
    private View viewStationSearchResult, viewNoStationFound;

    private SearchStationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bus_stop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        searchView = findViewById(R.id.searchView);

        layoutOfflineStations = findViewById(R.id.ll_offline_stations);
        layoutPopularStations = findViewById(R.id.ll_popular_stations);
        layoutRecentStations = findViewById(R.id.ll_recent_stations);
        layoutStations = findViewById(R.id.ll_stations);

        ListView lvStations = findViewById(R.id.lv_stations);
        viewStationSearchResult = findViewById(R.id.view_station_search_result);
        viewNoStationFound = findViewById(R.id.view_no_station_found);
        // The adapter is given the search endpoint address, built from the API base URL and the
        // city search node.
        adapter = new SearchStationListAdapter(this, R.layout.station_list_row, GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.SEARCH_CITY_NODE));
        // The adapter reports whether filtering found anything: true shows the station list, false
        // shows the no-match view, and either way the result pane is made visible.
        adapter.setCallback(result -> {
            viewStationSearchResult.setVisibility(View.VISIBLE);
            if (result) {
                layoutStations.setVisibility(View.VISIBLE);
                viewNoStationFound.setVisibility(View.GONE);
            } else {
                layoutStations.setVisibility(View.GONE);
                viewNoStationFound.setVisibility(View.VISIBLE);
            }
        });
        lvStations.setAdapter(adapter);
        // Picks from live search results are saved to history (true), while rows from the recent
        // and popular lists pass false.
        lvStations.setOnItemClickListener((parent, view, position, id) -> chooseCity(adapter.getItem(position), true));

        activateSearchView();
        fetchRecentHistories();
        fetchPopularCities();
    }

    /**
     * A null item only shows a technical-error toast; nothing is logged, saved or fetched.
     * Otherwise the steps run in this order: log the event, optionally save history, then fetch by
     * title.
     */
    protected void chooseCity(BusStop item, boolean saveHistory) {
        if (item == null) {
            Toast.makeText(this, getString(R.string.technical_error), Toast.LENGTH_LONG).show();
            return;
        }

        GlobalTracker.from(this).logBusStopSelectedEvent(item.getBusStopTitle());
        if (saveHistory) {
            saveHistoryByObject(item);
        }
        fetchBusStopDetailsByName(item.getBusStopTitle());
    }

    private void fetchBusStopDetailsByName(String busStopName) {
        // Connectivity is checked first, so when offline the request is never made and a toast is
        // shown instead.
        if (Utils.isNetworkConnected(this)) {//checking Network available(connected)
            TaskHandler handler = TaskHandler.newInstance();
            handler.fetchBusStopDetailsByName(this, busStopName, true, new TaskHandler.ResponseHandler<Station>() {
                @Override
                public void onError(String error) {
                    // An empty error string is replaced by the generic no-network message.
                    String errorMessge = error.isEmpty() ? getString(R.string.no_network_message) : error;
                    Toast.makeText(getApplicationContext(), errorMessge, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Station stations) {
                    // A null Station shows a technical-error toast instead of opening the explore
                    // screen.
                    if (stations != null) {
                        Intent in = new Intent(SearchBusStopActivity.this, ExploreBusStopActivity.class);
                        in.putExtra("STATION", stations);
                        startActivity(in);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.technical_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the saved search history, logs the loaded list, and keeps only entries that carry a
     * bus stop. An empty history hides the recent section altogether.
     */
    private void fetchRecentHistories() {
        SearchBusStopHistoryTableAdapter tableAdapter = new SearchBusStopHistoryTableAdapter(this);
        List<SearchBusStopHistory> objList = tableAdapter.getSearchBusStopHistoryList(true);
        GlobalTracker.from(this).logBusStopHistoryListLoadedEvent(objList);

        List<BusStop> busStopList;
        if (objList.size() > 0) {
            busStopList = new ArrayList<>();
            for (SearchBusStopHistory obj : objList) {
                if (obj != null && obj.getBusStop() != null) {
                    busStopList.add(obj.getBusStop());
                }
            }
            populateAndAttachList(busStopList, layoutRecentStations);
        } else {
            layoutRecentStations.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the raw popularcities resource byte by byte into memory, then parses it with Gson
     * into BusStops. If reading fails, the stack trace is printed and whatever bytes were read so
     * far are still parsed.
     */
    private void fetchPopularCities() {
        InputStream inputStream = getResources().openRawResource(R.raw.popularcities);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int ctr;
        try {
            while ((ctr = inputStream.read()) != -1) {
                byteArrayOutputStream.write(ctr);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        BusStops busStops = new Gson().fromJson(byteArrayOutputStream.toString(), BusStops.class);
        List<BusStop> busStopList = busStops.getBusStops();

        // A null or empty popular list hides its section instead of leaving an empty header.
        if (busStopList != null && !busStopList.isEmpty()) {
            populateAndAttachList(busStopList, layoutPopularStations);
        } else {
            layoutPopularStations.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one station_list_row per non-null stop to the given layout without clearing existing
     * children, so calling it twice on the same layout adds duplicate rows. The title is
     * upper-cased with Locale.US so the result does not depend on the device language.
     */
    private void populateAndAttachList(List<BusStop> busStopList, LinearLayout linearLayout) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout parentLayout;
        TextView tvBusStopCode;
        ImageView ivBuilding;

        for (BusStop obj : busStopList) {
            if (obj != null) {
                parentLayout = (LinearLayout) inflater.inflate(R.layout.station_list_row, null, false);

                tvBusStopCode = parentLayout.findViewById(R.id.tv_station_code);
                ivBuilding = parentLayout.findViewById(R.id.iv_station);
                ((TextView) parentLayout.findViewById(R.id.tv_station_name)).setText(obj.getBusStopTitle().toUpperCase(Locale.US));
                // A stop with a code shows that code; a stop without one shows the building icon
                // instead.
                if (Utils.isNullOrEmpty(obj.getBusStopCode())) {
                    tvBusStopCode.setVisibility(View.GONE);
                    ivBuilding.setVisibility(View.VISIBLE);
                } else {
                    tvBusStopCode.setText(obj.getBusStopCode());
                    tvBusStopCode.setVisibility(View.VISIBLE);
                    ivBuilding.setVisibility(View.GONE);
                }
                // The stop is stored as the row's tag so the shared click lambda can recover it
                // from the clicked view.
                parentLayout.setTag(obj);
                parentLayout.setOnClickListener(v -> chooseCity((BusStop) v.getTag(), false));

                linearLayout.addView(parentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Expands the search view and replaces the close button's behaviour. Instead of collapsing, it
     * refreshes the adapter, clears the query and keeps the view expanded. Clearing the query
     * fires onQueryTextChange with empty text, which brings the offline lists back.
     */
    private void activateSearchView() {
        ImageView imgCross = searchView.findViewById(R.id.search_close_btn);//for close button override
        searchView.setQueryHint("Search city...");
        searchView.setIconified(false);
        searchView.setFocusable(false);

        imgCross.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            searchView.setQuery("", true);
            searchView.setIconified(false);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to SearchView's default behaviour;
                // results come only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Empty or null text returns to the offline lists and hides the result pane.
                if (Utils.isNullOrEmpty(s)) {
                    layoutOfflineStations.setVisibility(View.VISIBLE);
                    viewStationSearchResult.setVisibility(View.GONE);
                } else {
                    // Before filtering starts, the list is shown and the no-match view is hidden.
                    // The adapter callback corrects this once results arrive.
                    if (adapter != null) {
                        layoutOfflineStations.setVisibility(View.GONE);
                        viewStationSearchResult.setVisibility(View.VISIBLE);
                        viewNoStationFound.setVisibility(View.GONE);
                        layoutStations.setVisibility(View.VISIBLE);
                        adapter.getFilter().filter(s);
                    }
                }

                return false;
            }
        });
    }

    /**
     * The search time is stored as the text of Date.toString(), which uses the device's default
     * time zone.
     */
    protected void saveHistoryByObject(BusStop busStop) {
        SearchBusStopHistory searchBusStopHistory = new SearchBusStopHistory();
        searchBusStopHistory.setBusStop(busStop);
        searchBusStopHistory.setSearchedOn(new Date().toString());

        SearchBusStopHistoryTableAdapter tableAdapter = new SearchBusStopHistoryTableAdapter(this);
        tableAdapter.insertSearchBusStopHistory(searchBusStopHistory, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back. Every item is reported as handled because true
        // is always returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

}
