/*
 * Tests the bus search flow: choosing the two stops and a date on the search screen, the checks
 * that refuse an incomplete search, the recent-search history, and the loader that fetches results
 * and hands them to the listing. Stops are chosen on the city search screen, whose result is fed
 * back to the search screen with receiveResult and result code 100, so each step runs the real
 * activities. The loader is followed until it finishes, and the listing Intent it started is then
 * read for its data_fetch_status and BUS_LISTING_DATA extras. Results come from the test server,
 * either through the API or, when dataAccessPoint is INTERNAL, through the operator's search form.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.database.BusListingTableAdapter;
import com.ixtadex.gsrtc.bus.database.SearchBusHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.InBetweenBusList;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * DeviceFilter is installed as a Robolectric shadow for every test in this class.
 */
@org.robolectric.annotation.Config(shadows = DeviceFilter.class)
public class BusSearchTest extends AppTestCase {

    /**
     * Shared stops built with DataRulesTest.stop; their codes are the keys that the listing cache
     * lookups and result checks use.
     */
    static final BusStop AMD = DataRulesTest.stop(1, "Ahmedabad", "AMD");
    static final BusStop SRT = DataRulesTest.stop(2, "Surat", "SRT");
    static final BusStop BRC = DataRulesTest.stop(3, "Vadodara", "BRC");

    /**
     * Tomorrow by the device calendar, so the picked journey date lies in the future whatever day
     * the test runs.
     */
    static Date tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Picks the date in the open date picker. */
    static void pickDate(Date date) {
        // The cast assumes the latest dialog is the date picker and fails otherwise.
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the month is
        // passed on unchanged.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the app's listener, and the idle lets the app
        // act on it before the caller goes on.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Puts the same extras the search screen puts on its loader Intent, so the loader can be
     * started directly without going through the search screen.
     */
    static Intent loaderIntent(BusStop from, BusStop to, Date date) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchResultLoaderActivity.class)
                .putExtra("BUS_STOP_FROM", from).putExtra("BUS_STOP_TO", to).putExtra("JOURNEY_DATE", date);
    }

    @Test
    public void stopsArePickedBySearchOrPopularListAndTheSearchLandsInHistory() {
        SearchBusActivity search = start(SearchBusActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusActivity.class));
        // Tapping From starts the city picker for a result; the test starts that picker itself
        // from the captured Intent and returns its result by hand.
        search.findViewById(R.id.txvStopFrom).performClick();
        Intent pickFrom = shadowOf(search).getNextStartedActivityForResult().intent;
        CitySearchingActivity picker = start(CitySearchingActivity.class, pickFrom);
        clickText(picker.getWindow().getDecorView(), "AHMEDABAD");
        assertTrue(picker.isFinishing());
        // The picker finishes with result code 100 and the chosen stop in its result Intent under
        // BUS_STOP.
        assertEquals(100, shadowOf(picker).getResultCode());
        shadowOf(search).receiveResult(pickFrom, 100, shadowOf(picker).getResultIntent());

        search.findViewById(R.id.txvStopTo).performClick();
        Intent pickTo = shadowOf(search).getNextStartedActivityForResult().intent;
        CitySearchingActivity typed = start(CitySearchingActivity.class, pickTo);
        ((SearchView) typed.findViewById(R.id.searchView)).setQuery("sur", false);
        ListView results = typed.findViewById(R.id.lv_stations);
        waitUntil(() -> results.getAdapter().getCount() == 1, "the search results");
        shadowOf(results).performItemClick(0);
        assertEquals("SRT", ((BusStop) shadowOf(typed).getResultIntent().getSerializableExtra("BUS_STOP")).getBusStopCode());
        shadowOf(search).receiveResult(pickTo, 100, shadowOf(typed).getResultIntent());

        // The date picker shows only after the looper runs, which is why the idle comes before
        // pickDate.
        search.findViewById(R.id.etJourneyDate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pickDate(tomorrow());
        search.findViewById(R.id.btnSearchBuses).performClick();

        // A valid search starts the loader with the chosen stops and date, and also records
        // exactly one history row, which is read back from the table.
        Intent loader = nextStarted(search);
        assertEquals(SearchResultLoaderActivity.class.getName(), loader.getComponent().getClassName());
        assertEquals("AMD", ((BusStop) loader.getSerializableExtra("BUS_STOP_FROM")).getBusStopCode());
        assertEquals(Utils.formatDateByPatternAsString("dd/MM/yyyy", tomorrow()),
                Utils.formatDateByPatternAsString("dd/MM/yyyy", (Date) loader.getSerializableExtra("JOURNEY_DATE")));
        List<?> history = new SearchBusHistoryTableAdapter(search).getSearchBusHistoryList(true);
        assertEquals(1, history.size());
    }

    @Test
    public void emptyOrSameStopsAreRefused() {
        SearchBusActivity search = start(SearchBusActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusActivity.class));
        // With neither stop set, search and swap give different toasts.
        search.findViewById(R.id.btnSearchBuses).performClick();
        assertEquals("Please select both From and To stops.", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.btnSwapStop).performClick();
        assertEquals("Please select the From stop.", ShadowToast.getTextOfLatestToast());

        // Setting both stops to AMD passes the empty check but trips the same-stop check.
        search.findViewById(R.id.txvStopFrom).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, 100, new Intent().putExtra("BUS_STOP", AMD));
        search.findViewById(R.id.txvStopTo).performClick();
        Intent pickTo = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(pickTo, 100, new Intent().putExtra("BUS_STOP", AMD));
        search.findViewById(R.id.btnSearchBuses).performClick();
        assertEquals("From and To stops cannot be the same.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyItemWithADateSearchesACachedListingOpensAtOnceAndHistoryClears() {
        // Seeds one history row and a cached listing for AMD to BRC; the cache key is the
        // dd/MM/yyyy timestamp of tomorrow, so a later lookup for that same day finds the row.
        SearchBusHistoryTableAdapter table = new SearchBusHistoryTableAdapter(RuntimeEnvironment.getApplication());
        table.insertSearchBusHistory(DataRulesTest.search(AMD, BRC), true);
        new BusListingTableAdapter(RuntimeEnvironment.getApplication()).saveBusListingDetails("AMD", "BRC",
                Utils.getTimestamp("dd/MM/yyyy", tomorrow()), "{\"busDetailList\":[{\"tripCodeNo\":\"X-1\"}]}");
        SearchBusActivity search = start(SearchBusActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusActivity.class));
        String text = screenText(search);
        assertTrue(text, text.contains("Recent Searches (1)") && text.contains("Ahmedabad (AMD) → Vadodara (BRC)"));

        // Tapping the history row asks for a date; since the listing for that date is cached, the
        // search screen opens the listing directly instead of the loader, carrying the cached X-1
        // trip.
        clickText(search.getWindow().getDecorView(), "Ahmedabad (AMD) → Vadodara (BRC)");
        pickDate(tomorrow());
        Intent listing = nextStarted(search);
        assertEquals(BusListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("X-1", ((InBetweenBusList) listing.getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList().get(0).getTripCodeNo());

        // Clear all asks for confirmation; after the positive button the table is empty and the
        // history card is hidden.
        search.findViewById(R.id.txvClearAll).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(table.getSearchBusHistoryList(true).isEmpty());
        assertFalse(search.findViewById(R.id.cardViewHistories).isShown());

        // five searches have an ad row among them; deleting one leaves one banner in it
        BusStop[][] routes = {{AMD, BRC}, {AMD, SRT}, {BRC, SRT}, {SRT, AMD}, {BRC, AMD}};
        // Five rows give six adapter items because one ad row sits among them; a long press on the
        // first row and a confirm delete that row.
        for (BusStop[] route : routes) table.insertSearchBusHistory(DataRulesTest.search(route[0], route[1]), true);
        SearchBusActivity five = start(SearchBusActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusActivity.class));
        RecyclerView rows = five.findViewById(R.id.recyclerViewSearchBusHistories);
        assertEquals(6, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the delete, position 3 holds the ad row, and its card must contain exactly one
        // child view.
        assertEquals(1, ((ViewGroup) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ad_card_view)).getChildCount());
    }

    /**
     * Waits for the loader to finish, then returns the Intent it started, failing unless that
     * Intent targets the listing screen.
     */
    static Intent listingFrom(SearchResultLoaderActivity loader) {
        waitUntil(loader::isFinishing, "the loader to finish");
        Intent listing = nextStarted(loader);
        assertEquals(BusListingActivity.class.getName(), listing.getComponent().getClassName());
        return listing;
    }

    @Test
    public void resultsComeFromTheApiAndAreCached() {
        Date date = tomorrow();
        // The API route AMD to SRT returns two trips; the first trip's fields are checked, and so
        // is the cache row stored under the date's timestamp.
        Intent listing = listingFrom(start(SearchResultLoaderActivity.class, loaderIntent(AMD, SRT, date)));
        assertEquals("data_available", listing.getStringExtra("data_fetch_status"));
        List<BusDetail> buses = ((InBetweenBusList) listing.getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList();
        assertEquals(2, buses.size());
        assertEquals("GJ-1001", buses.get(0).getTripCodeNo());
        assertEquals("06:00", buses.get(0).getDepartureTimeOrigin());
        assertEquals("4:45", buses.get(0).getJourneyHours());
        assertTrue(new BusListingTableAdapter(RuntimeEnvironment.getApplication())
                .readBusListingDetails("AMD", "SRT", Utils.getTimestamp("dd/MM/yyyy", date)).getData().contains("GJ-1002"));

        // A route with no trips still reaches the listing screen, but flagged no_data_available.
        Intent none = listingFrom(start(SearchResultLoaderActivity.class, loaderIntent(SRT, DataRulesTest.stop(4, "Rajkot", "RJT"), date)));
        assertEquals("no_data_available", none.getStringExtra("data_fetch_status"));
    }

    @Test
    public void resultsComeFromTheOperatorsSearchFormWhenRemoteConfigSaysSo() {
        // INTERNAL switches the loader to the operator's search form; the static is set back to
        // EXTERNAL at the end of the test.
        GlobalReferenceEngine.dataAccessPoint = "INTERNAL";
        Intent listing = listingFrom(start(SearchResultLoaderActivity.class, loaderIntent(AMD, BRC, tomorrow())));
        assertEquals("data_available", listing.getStringExtra("data_fetch_status"));
        List<BusDetail> buses = ((InBetweenBusList) listing.getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList();
        // grouped by type: two EXPRESS rows under the first header, then the VOLVO row
        assertEquals(3, buses.size());
        assertEquals("EXPRESS", buses.get(0).getBusTypeName());
        assertEquals("GJ-1001", buses.get(0).getTripCodeNo());
        assertEquals("EXPRESS", buses.get(1).getBusTypeName());
        assertEquals("VOLVO", buses.get(2).getBusTypeName());
        // The VOLVO row has no seat count on the form, and this comes through as an empty string.
        assertEquals("", buses.get(2).getSeatAvailable());
        assertEquals("AHMEDABAD", buses.get(0).getFromStopName());
        assertEquals(3, buses.get(0).getRouteList().size());
        assertEquals("Anand", buses.get(0).getRouteList().get(1).getCity());

        Intent none = listingFrom(start(SearchResultLoaderActivity.class, loaderIntent(SRT, DataRulesTest.stop(4, "Rajkot", "RJT"), tomorrow())));
        assertEquals("no_data_available", none.getStringExtra("data_fetch_status"));

        // a page with no buses on it is not kept
        GlobalReferenceEngine.dataAccessUrl = server.httpBase() + "/search";
        Intent blank = listingFrom(start(SearchResultLoaderActivity.class, loaderIntent(AMD, SRT, tomorrow())));
        assertEquals("no_data_available", blank.getStringExtra("data_fetch_status"));
        // getData is null for a key that was never saved, which shows the empty page was not
        // written to the cache.
        assertNull(new BusListingTableAdapter(RuntimeEnvironment.getApplication())
                .readBusListingDetails("AMD", "SRT", Utils.getTimestamp("dd/MM/yyyy", tomorrow())).getData());

        // A URL that yields nothing usable makes the loader fall back to the API, which returns
        // its two AMD to SRT trips.
        GlobalReferenceEngine.dataAccessUrl = server.httpBase() + "/api/nothing";
        Intent fallback = listingFrom(start(SearchResultLoaderActivity.class, loaderIntent(AMD, SRT, tomorrow())));
        assertEquals(2, ((InBetweenBusList) fallback.getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList().size());
        GlobalReferenceEngine.dataAccessPoint = "EXTERNAL";
    }
}
