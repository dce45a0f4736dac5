/*
 * Shows the buses between two stops for a journey date, taking the stops, date, a fetch status and
 * an optional prefetched list from the launching Intent. managePageElements decides what to show
 * from dataFetchStatus. An empty status looks up a cached JSON listing in the local table: a hit
 * marks the status "data_available" and reruns, and a miss hands off to SearchResultLoaderActivity
 * and closes this screen. Changing the date with the arrows or the calendar clears the status and
 * reruns the same path. Sort and filter choices come back from SortAndFilterActivity and are
 * applied to the adapter, and interstitial ads follow a process-wide view counter.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.adapters.BusListingRecyclerViewAdapter;
import com.ixtadex.gsrtc.bus.database.BusListingTableAdapter;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusListingDatabaseModel;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.BusTypeEnum;
import com.ixtadex.gsrtc.bus.models.InBetweenBusList;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.Utils;
import com.ixtadex.gsrtc.bus.widget.CalendarPickerViewDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusListingActivity extends BaseActivity implements CalendarPickerViewDialogFragment.ICalendarPicker {

    // Header
    private ImageView imgPreviousDate;
    private TextView txtDate;
    private LinearLayout layoutDate;
    private FloatingActionButton fabFilter;

    // Buses List
    private RecyclerView recyclerViewBuses;
    private BusListingRecyclerViewAdapter adapter;

    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle;
    private Button btnAction;


    private BusStop busStopFrom, busStopTo;
    private Date journeyDate;

    /**
     * Drives managePageElements: null or empty means check the local cache, "no_internet",
     * "no_data_available" and "error" pick an error layout, and any other value shows
     * inBetweenBusList.
     */
    private String dataFetchStatus;
    private String dataFetchStatusMessage;
    private InBetweenBusList inBetweenBusList;

    /**
     * Replaced by handleResponse with the list from inBetweenBusList, sorted in place by
     * sortAndFilterBusDetailList, and sent to SortAndFilterActivity.
     */
    private List<BusDetail> busDetailList;
    /**
     * true sorts by time ascending, false descending.
     */
    private boolean sortOrder = true;
    /**
     * Text given to the adapter's filter: "" after a reset result, "EXP" after any other sort and
     * filter result.
     */
    private String filterStr = "";
    private Set<BusTypeEnum> busTypeEnums = new HashSet<>();

    /**
     * Read from the AD_SHOWN extra; when true this screen neither loads nor shows an interstitial.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_listing);

        busStopFrom = (BusStop) getIntent().getSerializableExtra("BUS_STOP_FROM");
        busStopTo = (BusStop) getIntent().getSerializableExtra("BUS_STOP_TO");
        journeyDate = (Date) getIntent().getSerializableExtra("JOURNEY_DATE");

        dataFetchStatus = getIntent().getStringExtra("data_fetch_status");
        dataFetchStatusMessage = getIntent().getStringExtra("data_fetch_status_message");
        inBetweenBusList = (InBetweenBusList) getIntent().getSerializableExtra("BUS_LISTING_DATA");

        adShown = getIntent().getBooleanExtra("AD_SHOWN", false);

        // Set custom action bar instead of standard one
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        TextView mTitle = toolbar.findViewById(R.id.action_bar_title);
        String title = "Buses";

        // The title stays "Buses" unless both stops arrived in the Intent.
        if (null != busStopFrom && null != busStopTo)
            title = busStopFrom.getBusStopTitle()+"-"+busStopTo.getBusStopTitle();
        mTitle.setText(title);

        // update counter variable
        BaseApplication.BUS_LISTING_SCREEN_VIEW_COUNTER = BaseApplication.BUS_LISTING_SCREEN_VIEW_COUNTER + 1;

        // calling adaptive banner unit
        Constants.initializeBottomAdUnit( BusListingActivity.this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");

        // The interstitial is loaded only when AD_SHOWN is false, on the first listing view of the
        // process or every even-numbered one. The counter is incremented just above, so the first
        // onCreate sees 1.
        if( !adShown ){
            if( BaseApplication.BUS_LISTING_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BUS_LISTING_SCREEN_VIEW_COUNTER % 2 == 0)
                loadInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }

        layoutDate = findViewById(R.id.layoutDate);
        imgPreviousDate = findViewById(R.id.imgPreviousDate);
        ImageView imgNextDate = findViewById(R.id.imgNextDate);
        txtDate = findViewById(R.id.txtDate);

        // Buses List
        recyclerViewBuses = findViewById(R.id.recyclerViewBuses);

        errorContainer = findViewById(R.id.errorContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);

        // The adapter starts over an empty list and is filled later through updateData in
        // handleResponse.
        busDetailList = new ArrayList<>();
        recyclerViewBuses.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusListingRecyclerViewAdapter(BusListingActivity.this, busDetailList);
        recyclerViewBuses.setAdapter(adapter);

        // Must follow the lookups above, because it writes both txtDate and imgPreviousDate.
        manageDates();

        fabFilter = findViewById(R.id.fabFilter);
        fabFilter.setOnClickListener(v -> {
            Intent intent = new Intent(BusListingActivity.this, SortAndFilterActivity.class);
            // Sends the current list, chosen bus types and sort order so the filter screen opens
            // with the present state; its answer returns to onActivityResult under request code
            // 100.
            intent.putExtra("KEY_BUS_LIST", (Serializable) busDetailList);
            intent.putExtra("SELECTED_BUS_TYPES", (Serializable)busTypeEnums);
            intent.putExtra("SORT_ORDER", sortOrder);
            startActivityForResult(intent, 100);
        });

        txtDate.setOnClickListener(view -> {
            CalendarPickerViewDialogFragment calendarPickerViewDialogFragment = new CalendarPickerViewDialogFragment();
            calendarPickerViewDialogFragment.setCalendarPickerInstance(BusListingActivity.this);
            calendarPickerViewDialogFragment.show(getSupportFragmentManager(), "Calendar_Fragment");
        });

        // 1 = previous date, 2 = next date
        imgPreviousDate.setOnClickListener(view -> {
            getNextOrPreviousDate(1);
        });

        imgNextDate.setOnClickListener(view -> {
            getNextOrPreviousDate(2);
        });

        // Runs last because showOrHideElements touches the error views, the date bar, the list and
        // fabFilter, all of which are looked up above.
        managePageElements();
    }

    /**
     * Moving a day resets sort to ascending and clears both filters, since the new day's list is
     * loaded fresh; clearing dataFetchStatus sends managePageElements back to the local cache
     * check for the new date.
     */
    private void getNextOrPreviousDate(int nextOrPrevious){

        sortOrder = true;
        busTypeEnums.clear();
        filterStr = "";

        if(compareDates(nextOrPrevious)) {
            dataFetchStatus = "";
            journeyDate = Utils.getNextOrPreviousDate(nextOrPrevious, journeyDate);
            manageDates();
            managePageElements();
        }
    }

    /**
     * Going back is refused when journeyDate is already today, which also hides the back arrow, so
     * days before today cannot be reached this way; going forward is always allowed and re-shows
     * the arrow.
     */
    private boolean compareDates(int nextOrPrevious) {

        if(nextOrPrevious == 1) {
            if (!Utils.isCurrentDate(journeyDate)) {
                return true;
            } else {
                imgPreviousDate.setVisibility(View.GONE);
                return false;
            }
        } else {
            imgPreviousDate.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private void manageDates(){

        // The text passes through Html.fromHtml, so any markup in the string from
        // Utils.beautifyDate is rendered rather than shown literally.
        txtDate.setText(Html.fromHtml(Utils.beautifyDate(journeyDate)));

        if (Utils.isCurrentDate(journeyDate)) {
            imgPreviousDate.setVisibility(View.GONE);
        } else {
            imgPreviousDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, "no_internet" gives showOrHideElements(false, false, false, "") and the
     * connection error layout with a retry button, while "data_available" falls to the final
     * branch and shows the list if it has entries.
     */
    private void managePageElements() {

        if (Utils.isNullOrEmpty(dataFetchStatus))
            checkIfDataAvailableInLocal();
        else if (dataFetchStatus.equalsIgnoreCase("no_internet"))
            showOrHideElements(false, false, false, "");
        else if(dataFetchStatus.equalsIgnoreCase("no_data_available"))
            showOrHideElements(true, false, true, "");
        else if (dataFetchStatus.equalsIgnoreCase("error"))
            showOrHideElements(true, true, false, dataFetchStatusMessage);
        else {
            if (inBetweenBusList != null && inBetweenBusList.getBusDetailList() != null && !inBetweenBusList.getBusDetailList().isEmpty()) {
                handleResponse(inBetweenBusList.getBusDetailList());
                showOrHideElements(true, false, false, "");
            } else
                showOrHideElements(true, false,true, "");
        }
    }

    /**
     * The cache row is keyed by both stop codes and the date formatted as dd/MM/yyyy; on a hit the
     * JSON is parsed, the status set to "data_available", and managePageElements called again,
     * which now takes its final branch, so the recursion stops after one step.
     */
    private void checkIfDataAvailableInLocal() {

        BusListingTableAdapter busListingTableAdapter = new BusListingTableAdapter(this);
        try {
            BusListingDatabaseModel busListingDatabaseModel = busListingTableAdapter.readBusListingDetails(busStopFrom.getBusStopCode(), busStopTo.getBusStopCode(), Utils.getTimestamp("dd/MM/yyyy",journeyDate));
            if (busListingDatabaseModel != null && busListingDatabaseModel.getData() != null) {
                inBetweenBusList = new Gson().fromJson(busListingDatabaseModel.getData(), InBetweenBusList.class);
                dataFetchStatus = "data_available";
                managePageElements();
            } else {
                startSearchResultLoaderActivity();
            }
        }catch (Exception e){
            startSearchResultLoaderActivity();
        }
    }

    /**
     * The status is cleared first so that a later managePageElements call goes back to the cache
     * check.
     */
    private void startSearchResultLoaderActivity() {
        dataFetchStatus = "";
        // When offline, the connection error layout is shown instead of launching the loader.
        if(!Utils.isNetworkConnected(this)){
            showOrHideElements(false, false,false, "");
            return;
        }
        Intent intent = new Intent(BusListingActivity.this, SearchResultLoaderActivity.class);
        intent.putExtra("BUS_STOP_FROM", busStopFrom);
        intent.putExtra("BUS_STOP_TO", busStopTo);
        intent.putExtra("JOURNEY_DATE", journeyDate);
        startActivity(intent);
        // This screen is closed once the loader screen is started with the same stops and date.
        finish();
    }

    /**
     * The field takes this list reference, the adapter is handed it, and then the current sort and
     * filter are applied on top.
     */
    private void handleResponse(List<BusDetail> busDetailList){
        this.busDetailList = busDetailList;

        if (this.busDetailList != null && !this.busDetailList.isEmpty()) {
            adapter.updateData(this.busDetailList);
            sortAndFilterBusDetailList();
            showOrHideElements(true, false,false, "");
        } else
            showOrHideElements(true, false,true, "");
    }

    /**
     * Content is shown only when connected, without error and not empty; any other combination
     * shows the error container and hides the date bar, list and filter button.
     */
    private void showOrHideElements(boolean isConnected, boolean isError, boolean isEmpty, String message){

        int visibility;
        if(isConnected && !isError && !isEmpty){
            visibility = View.GONE;
        }else{
            visibility = View.VISIBLE;
        }

        errorContainer.setVisibility(visibility);
        visibility = isConnected && !isError && !isEmpty ? View.VISIBLE : View.GONE;
        layoutDate.setVisibility(visibility);
        recyclerViewBuses.setVisibility(visibility);
        fabFilter.setVisibility(visibility);

        if(!isConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(view -> {
                startSearchResultLoaderActivity();
            });
        }else{
            // isEmpty is checked before isError, so a call with both true shows the empty layout,
            // whose button goes back instead of retrying.
            if(isEmpty){
                errorImage.setImageResource(R.drawable.empty_folder);
                txvTitle.setText(getString(R.string.oops));
                txvSubTitle.setText(getString(R.string.no_result_found));
                btnAction.setText(getString(R.string.btn_try_again));
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setOnClickListener(view -> {
                    onBackPressed();
                });
            }else if(isError){
                // An empty message falls back to the generic error text; a message from the error
                // extra is shown as the subtitle.
                if(Utils.isNullOrEmpty(message)){
                    txvTitle.setText(getString(R.string.txt_error_title));
                    txvSubTitle.setText(getString(R.string.error_message));
                }else{
                    txvTitle.setText(getString(R.string.txt_error_title));
                    txvSubTitle.setText(message);
                }
                errorImage.setImageResource(R.drawable.bug);
                btnAction.setText(getString(R.string.btn_try_again));
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setOnClickListener(view -> {
                    startSearchResultLoaderActivity();
                });
            }
        }
    }

    private void sortAndFilterBusDetailList() {
        // A null or empty list does nothing, so a sort or filter chosen before data arrives is
        // only stored and applied when handleResponse next runs.
        if( null != busDetailList && busDetailList.size() > 0) {

            if(sortOrder) {
                // Sort list by time in ascending order
                Collections.sort(busDetailList, BusDetail.Comparators.TIME_ASC);
            }else{
                // Sort list by time in descending order
                Collections.sort(busDetailList, BusDetail.Comparators.TIME_DESC);
            }

            // The bus type set is handed to the adapter before the text filter runs, so both take
            // part in the same filtering pass.
            adapter.addFilterRequest(busTypeEnums);
            adapter.getFilter().filter(filterStr);
            if( null != adapter )
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the route detail for the given bus, passing the stops and date along so that screen
     * has the same journey context.
     */
    public void itemClickListener(BusDetail busDetail){

        Intent intent = new Intent(BusListingActivity.this, BusRouteDetailActivity.class);
        intent.putExtra("BUS_DETAIL", busDetail);
        intent.putExtra("BUS_STOP_FROM", busStopFrom);
        intent.putExtra("BUS_STOP_TO", busStopTo);
        intent.putExtra("JOURNEY_DATE", journeyDate);
        startActivity(intent);
    }

    @Override
    public void selectedDate(Date date) {
        // A null date from the picker is ignored; unlike the arrow buttons, this path keeps the
        // current sort and filter settings and does not check against today.
        if (date != null) {
            dataFetchStatus = "";
            journeyDate = date;
            manageDates();
            managePageElements();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null Intent, such as when the filter screen returns without a result, leaves the
        // current settings untouched.
        if (requestCode == 100 && null != intent) {
            // Both branches take the bus types and sort order; only the filter text differs, ""
            // for a reset and "EXP" otherwise, and a missing SORT_ORDER defaults to descending.
            if( intent.getBooleanExtra("RESET", false)){
                busTypeEnums = (Set<BusTypeEnum>) intent.getSerializableExtra("SELECTED_BUS_TYPES");
                sortOrder = intent.getBooleanExtra("SORT_ORDER", false);
                filterStr = "";
                sortAndFilterBusDetailList();
            } else {
                busTypeEnums = (Set<BusTypeEnum>) intent.getSerializableExtra("SELECTED_BUS_TYPES");
                sortOrder = intent.getBooleanExtra("SORT_ORDER", false);
                filterStr = "EXP";
                sortAndFilterBusDetailList();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The ad is shown only if not already shown by the caller, an ad is loaded, and the
        // counter is 1 or even, matching the rule used when loading; in that case the screen is
        // not closed here.
        if(!adShown){
            InterstitialAd interstitialAd = getInterstitialAd();

            if (interstitialAd != null && ( BaseApplication.BUS_LISTING_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BUS_LISTING_SCREEN_VIEW_COUNTER % 2 == 0) ) {
                interstitialAd.show(this);
            } else {
                super.onBackPressed();
                finish();
            }
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_options, menu);
        return true;
    }

    /**
     * Every item reports as handled by returning true, including the default case after the
     * superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.action_helpline:
                startActivity(new Intent(this, HelplineActivity.class));
                break;
            // The toolbar up arrow goes through onBackPressed so it follows the same interstitial
            // rule as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }
}
