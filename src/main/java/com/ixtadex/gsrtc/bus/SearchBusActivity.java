/*
 * Collects an origin stop, a destination stop and a journey date, records the search, then opens
 * either a cached bus listing or a loader screen. Stops are picked in CitySearchingActivity under
 * request codes 121 and 122 and are kept as BusStop objects in the two TextViews' tags; the swap
 * button, the search and the history rows read and write those tags. The date comes back from
 * CalendarPickerViewDialogFragment through selectedDate, and when a history row opened the picker,
 * picking a date starts the search at once. Search history is reloaded from the local table on
 * create and on every resume, and it switches between a history card and a medium-rectangle ad. An
 * interstitial ad is loaded, and shown on back, only when the shared screen counter is a multiple
 * of 3.
 */
package com.ixtadex.gsrtc.bus;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.adapters.RecentSearchHistoryAdapter;
import com.ixtadex.gsrtc.bus.database.BusListingTableAdapter;
import com.ixtadex.gsrtc.bus.database.SearchBusHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.BusListingDatabaseModel;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.InBetweenBusList;
import com.ixtadex.gsrtc.bus.models.SearchBusHistory;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.Utils;
import com.ixtadex.gsrtc.bus.widget.CalendarPickerViewDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchBusActivity extends BaseActivity implements CalendarPickerViewDialogFragment.ICalendarPicker {

    private TextView txvStopFrom;
    private TextView txvStopTo;
    private EditText journeyDate;

    private TextView txvRecentSearchHistory;
    private TextView txvClearAll;

    private CardView cardViewHistories;
    private CardView cvMediumAd;

    private List<SearchBusHistory> historyList;
    private RecentSearchHistoryAdapter adapter;

    /**
     * Set true by itemClickListener and false by a tap on the date field; selectedDate reads it to
     * decide whether to search right away.
     */
    private boolean isHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bus);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView txvToolbarTitle = toolbar.findViewById(R.id.action_bar_title);
        txvToolbarTitle.setText(R.string.txt_search_bus);
        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");
        // The interstitial is loaded only when the counter is divisible by 3, for example at 0, 3
        // or 6 but not at 1 or 2; the counter is not changed in this class.
        if (BaseApplication.SEARCH_BUS_SCREEN_VIEW_COUNTER % 3 == 0) {
            String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
            loadInterstitialAd(adUnitId);
        }
        journeyDate = findViewById(R.id.etJourneyDate);
        journeyDate.setOnClickListener(view -> {
            // Reset so that a manually picked date only fills the field and does not trigger a
            // search.
            isHistory = false;
            CalendarPickerViewDialogFragment dialog = new CalendarPickerViewDialogFragment();
            dialog.setCalendarPickerInstance(this);
            dialog.show(getSupportFragmentManager(), "Calendar_Fragment");
        });

        txvStopFrom = findViewById(R.id.txvStopFrom);
        txvStopTo = findViewById(R.id.txvStopTo);
        txvRecentSearchHistory = findViewById(R.id.txvRecentSearchHistory);
        txvClearAll = findViewById(R.id.txvClearAll);
        cardViewHistories = findViewById(R.id.cardViewHistories);
        cvMediumAd = findViewById(R.id.cvMediumAd);

        RecyclerView recyclerViewSearchBusHistories = findViewById(R.id.recyclerViewSearchBusHistories);

        historyList = new ArrayList<>();
        adapter = new RecentSearchHistoryAdapter(this);
        recyclerViewSearchBusHistories.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewSearchBusHistories.setAdapter(adapter);
        recyclerViewSearchBusHistories.setNestedScrollingEnabled(false);

        Button btnSearchBuses = findViewById(R.id.btnSearchBuses);
        FloatingActionButton btnSwapStop = findViewById(R.id.btnSwapStop);

        txvStopFrom.setOnClickListener(v -> {
            Intent intent = new Intent(this, CitySearchingActivity.class);
            // The two request codes tell onActivityResult which field the returned stop fills.
            startActivityForResult(intent, 121);
        });

        txvStopTo.setOnClickListener(v -> {
            Intent intent = new Intent(this, CitySearchingActivity.class);
            startActivityForResult(intent, 122);
        });

        btnSwapStop.setOnClickListener(v -> {
            // A tag stays null until a stop has been chosen for that field, so a swap needs both.
            BusStop stopFrom = (BusStop) txvStopFrom.getTag();
            BusStop stopTo = (BusStop) txvStopTo.getTag();

            if (stopFrom == null) {
                Toast.makeText(this, getString(R.string.stop_from_error), Toast.LENGTH_SHORT).show();
            } else if (stopTo == null) {
                Toast.makeText(this, getString(R.string.stop_to_error), Toast.LENGTH_SHORT).show();
            } else {
                // Locale.US keeps the uppercasing independent of the device locale.
                txvStopFrom.setText(stopTo.getBusStopTitle().toUpperCase(Locale.US));
                txvStopFrom.setTag(stopTo);
                txvStopTo.setText(stopFrom.getBusStopTitle().toUpperCase(Locale.US));
                txvStopTo.setTag(stopFrom);

            }
        });

        btnSearchBuses.setOnClickListener(v -> btnSearchBusesClickListener());

        txvClearAll.setOnClickListener(v -> {
            new AlertDialog.Builder(this).setTitle(R.string.txt_delete_all_history)
                    .setMessage(R.string.txt_confirm_delete_all_history)
                    .setPositiveButton(R.string.txt_yes, (dialog, which) -> {
                        SearchBusHistoryTableAdapter searchBusHistoryTableAdapter = new SearchBusHistoryTableAdapter(SearchBusActivity.this);
                        // The stored rows are deleted first, then the in-memory list and adapter
                        // are cleared, and the history area gives way to the medium ad.
                        searchBusHistoryTableAdapter.deleteAllHistory(true);
                        historyList.clear();
                        adapter.notifyDataSetChanged();
                        showOrHideHistoryElements(false);

                    }).setNegativeButton(R.string.txt_no, null).show();
        });

        loadSearchBusHistories();
    }

    private void btnSearchBusesClickListener() {
        // Validation checks the displayed text, not the tags; the text is only set together with a
        // tag in this class.
        if (txvStopFrom.getText() == null || txvStopFrom.getText().toString().isEmpty() || txvStopTo.getText() == null || txvStopTo.getText().toString().isEmpty()) {
            Toast.makeText(SearchBusActivity.this, getString(R.string.txt_tip_empty_stops), Toast.LENGTH_SHORT).show();
        } else {
            // Titles are compared ignoring case, so two stops with the same title count as the
            // same stop.
            if (txvStopFrom.getText().toString().equalsIgnoreCase(txvStopTo.getText().toString())) {
                Toast.makeText(SearchBusActivity.this, getString(R.string.txt_tip_same_stops), Toast.LENGTH_SHORT).show();
            } else {
                BusStop stopFrom = (BusStop) txvStopFrom.getTag();
                BusStop stopTo = (BusStop) txvStopTo.getTag();
                GlobalTracker.from(this).logSearchBusBetweenStations(stopFrom, stopTo, journeyDate.getText().toString());
                SearchBusHistory history = new SearchBusHistory();
                history.setBusStopFrom(stopFrom);
                history.setBusStopTo(stopTo);
                history.setJourneyDate(journeyDate.getText().toString());
                SearchBusHistoryTableAdapter searchBusHistoryTableAdapter = new SearchBusHistoryTableAdapter(SearchBusActivity.this);
                // The search is stored in history before the cache lookup, so it is recorded
                // whichever screen opens next.
                searchBusHistoryTableAdapter.insertSearchBusHistory(history, true);
                BusListingTableAdapter busListingTableAdapter = new BusListingTableAdapter(SearchBusActivity.this);
                // Parses the date field back with the same pattern selectedDate writes. It is then
                // reformatted as a "dd/MM/yyyy" timestamp, which, with the two stop codes, keys
                // the cached listing.
                Date date = Utils.formatDateByPattern("E, dd MMM yy", journeyDate.getText().toString());
                InBetweenBusList inBetweenBusList = null;
                try {
                    BusListingDatabaseModel busListingDatabaseModel = busListingTableAdapter.readBusListingDetails(stopFrom.getBusStopCode(), stopTo.getBusStopCode(), Utils.getTimestamp("dd/MM/yyyy", date));
                    // A missing row or a row without data sends the user to the loader screen to
                    // fetch results.
                    if (busListingDatabaseModel == null || busListingDatabaseModel.getData() == null) {
                        startSearchResultLoaderActivity(stopFrom, stopTo, date);

                    } else {
                        Gson gson = new Gson();
                        inBetweenBusList = gson.fromJson(busListingDatabaseModel.getData(), InBetweenBusList.class);
                        startBusListingActivity(stopFrom, stopTo, date, inBetweenBusList);
                    }
                } catch (Exception e) {
                    if (inBetweenBusList == null) {
                        startSearchResultLoaderActivity(stopFrom, stopTo, date);

                    } else {
                        startBusListingActivity(stopFrom, stopTo, date, inBetweenBusList);

                    }

                }

            }
        }

    }

    /**
     * The loader receives the same three extras as the listing screen, but no data or status.
     */
    private void startSearchResultLoaderActivity(BusStop stopFrom, BusStop stopTo, Date date) {
        Intent i = new Intent(SearchBusActivity.this, SearchResultLoaderActivity.class);
        i.putExtra("BUS_STOP_FROM", stopFrom);
        i.putExtra("BUS_STOP_TO", stopTo);
        i.putExtra("JOURNEY_DATE", date);
        startActivity(i);
    }

    private void startBusListingActivity(BusStop stopFrom, BusStop stopTo, Date date, InBetweenBusList inBetweenBusList) {
        Intent i = new Intent(SearchBusActivity.this, BusListingActivity.class);
        i.putExtra("BUS_STOP_FROM", stopFrom);
        i.putExtra("BUS_STOP_TO", stopTo);
        i.putExtra("JOURNEY_DATE", date);
        // The status extra tells BusListingActivity that the listing is already supplied in
        // BUS_LISTING_DATA.
        i.putExtra("data_fetch_status", "data_available");
        i.putExtra("BUS_LISTING_DATA", inBetweenBusList);
        startActivity(i);
    }

    /**
     * The history views and the medium ad are shown in turn, never together; the medium ad unit is
     * set up only when the history is hidden.
     */
    public void showOrHideHistoryElements(boolean showHistoryElement) {
        txvClearAll.setVisibility(showHistoryElement ? View.VISIBLE : View.GONE);
        txvRecentSearchHistory.setVisibility(showHistoryElement ? View.VISIBLE : View.GONE);
        cardViewHistories.setVisibility(showHistoryElement ? View.VISIBLE : View.GONE);
        cvMediumAd.setVisibility(showHistoryElement ? View.GONE : View.VISIBLE);
        if (!showHistoryElement) {
            Constants.initializeBottomAdUnit(this, R.id.betweenAd, "MEDIUM_RECTANGLE", "YOUR_BANNER_AD_UNIT_ID");
        }
    }


    private void loadSearchBusHistories() {
        SearchBusHistoryTableAdapter searchBusHistoryTableAdapter = new SearchBusHistoryTableAdapter(this);
        // The list reference is replaced, so the adapter receives the new list through
        // updateListData. An empty or null result changes no visibility here.
        historyList = searchBusHistoryTableAdapter.getSearchBusHistoryList(true);
        GlobalTracker.from(this).logBusHistoryListLoadedEvent(historyList);
        if (historyList != null && !historyList.isEmpty()) {
            showOrHideHistoryElements(true);

            // The header shows the number of stored searches.
            txvRecentSearchHistory.setText(getString(R.string.format_total_recent_bus_search, historyList.size()));
            adapter.updateListData(historyList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSearchBusHistories();
    }

    /**
     * Fills both stops and tags from the chosen history entry, then opens the calendar with
     * isHistory set, so choosing a date runs the search directly.
     */
    public void itemClickListener(SearchBusHistory history) {
        if (history != null) {
            txvStopFrom.setText(history.getBusStopFrom().getBusStopTitle().toUpperCase(Locale.US));
            txvStopFrom.setTag(history.getBusStopFrom());
            txvStopTo.setText(history.getBusStopTo().getBusStopTitle().toUpperCase(Locale.US));
            txvStopTo.setTag(history.getBusStopTo());
            isHistory = true;
            CalendarPickerViewDialogFragment dialog = new CalendarPickerViewDialogFragment();
            dialog.setCalendarPickerInstance(this);
            dialog.show(getSupportFragmentManager(), "Calendar_Fragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 100 is ignored, so returning without a selection leaves both
        // fields unchanged.
        if (resultCode != 100) {
            return;
        }

        if (requestCode == 121) {
            // When the result code is 100, data is read without a null check and the stop is
            // written to the field matching the request code.
            if (data.hasExtra("BUS_STOP")) {
                BusStop stop = (BusStop) data.getSerializableExtra("BUS_STOP");
                txvStopFrom.setText(stop.getBusStopTitle().toUpperCase(Locale.US));
                txvStopFrom.setTag(stop);
            }
        } else if (requestCode == 122) {
            if (data.hasExtra("BUS_STOP")) {
                BusStop stop = (BusStop) data.getSerializableExtra("BUS_STOP");
                txvStopTo.setText(stop.getBusStopTitle().toUpperCase(Locale.US));
                txvStopTo.setTag(stop);
            }
        }
    }

    @Override
    public void selectedDate(Date date) {
        if (date != null) {
            // Writes the pattern that btnSearchBusesClickListener parses back; Locale.US keeps the
            // weekday and month names in English.
            SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yy", Locale.US);
            String searchJourneyDate = dateFormat.format(date);
            journeyDate.setText(searchJourneyDate);
            if (isHistory) {
                btnSearchBusesClickListener();
            }
        }

    }

    @Override
    public void onBackPressed() {
        InterstitialAd interstitialAd = getInterstitialAd();
        // Uses the same counter check as onCreate, so the ad is shown only on screens where it was
        // loaded; when it is shown, this method does not finish the activity.
        if (interstitialAd != null && BaseApplication.SEARCH_BUS_SCREEN_VIEW_COUNTER % 3 == 0) {
            interstitialAd.show(this);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }

        // Returns true for every item, even those passed to the superclass.
        return true;
    }
}
