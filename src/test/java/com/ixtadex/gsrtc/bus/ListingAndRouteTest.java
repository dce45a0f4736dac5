/*
 * Robolectric tests of the bus listing, its sort and filter screen, moving between dates, its
 * error states, and the route detail and booking screens. searched() runs
 * SearchResultLoaderActivity through the BusSearchTest helpers and returns the Intent the loader
 * would start, and that Intent feeds BusListingActivity. Results from SortAndFilterActivity are
 * handed to the listing by hand with receiveResult and result code 100. The main looper is then
 * idled so the redrawn rows show in the screen text. Some tests set
 * GlobalReferenceEngine.dataAccessPoint or stop the server to control where the data comes from.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.InBetweenBusList;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListingAndRouteTest extends AppTestCase {

    /** The listing Intent that the loader sends after a search by the API. */
    static Intent searched(BusStop from, BusStop to, Date date) {
        // Going through the loader, instead of building the extras by hand, gives the listing the
        // same serialized data the app itself passes on.
        return BusSearchTest.listingFrom(start(SearchResultLoaderActivity.class, BusSearchTest.loaderIntent(from, to, date)));
    }

    @Test
    public void listingIsSortedAndFilteredByTheSortAndFilterScreen() {
        Intent searchedIntent = searched(BusSearchTest.AMD, BusSearchTest.BRC, BusSearchTest.tomorrow());
        BusListingActivity listing = start(BusListingActivity.class, searchedIntent);
        String text = screenText(listing);
        // Comparing where each departure time first appears in the screen text checks the default
        // ascending order: 06:00, then 14:00, then 22:30.
        assertTrue(text, text.indexOf("06:00") < text.indexOf("14:00") && text.indexOf("14:00") < text.indexOf("22:30"));
        assertTrue(text, text.contains("Ahmedabad to Vadodara") && text.contains("12 Seats") && text.contains("VOLVO"));

        listing.findViewById(R.id.fabFilter).performClick();
        Intent filterIntent = shadowOf(listing).getNextStartedActivityForResult().intent;
        SortAndFilterActivity filter = start(SortAndFilterActivity.class, filterIntent);
        String offered = screenText(filter);
        // The filter screen offers the bus types present in the listing: EXPRESS and VOLVO appear,
        // SLEEPER does not.
        assertTrue(offered, offered.contains("EXPRESS") && offered.contains("VOLVO") && !offered.contains("SLEEPER"));
        // Selecting VOLVO and EXPRESS with Descending and then Apply must reverse the order to
        // 22:30, 14:00, 06:00.
        clickText(filter.getWindow().getDecorView(), "VOLVO");
        clickText(filter.getWindow().getDecorView(), "EXPRESS");
        clickText(filter.getWindow().getDecorView(), "Descending");
        clickText(filter.getWindow().getDecorView(), "Apply");
        // Apply ends the filter screen with result code 100. The test delivers that result and its
        // Intent to the listing itself and idles the looper so the list is rebuilt.
        assertEquals(100, shadowOf(filter).getResultCode());
        shadowOf(listing).receiveResult(filterIntent, 100, shadowOf(filter).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text = screenText(listing);
        assertTrue(text, text.indexOf("22:30") < text.indexOf("14:00") && text.indexOf("14:00") < text.indexOf("06:00"));

        listing.findViewById(R.id.fabFilter).performClick();
        // The filter screen is opened again from the filtered listing. Clicking EXPRESS once more
        // and applying must keep the 22:30 bus and drop the 06:00 one.
        Intent again = shadowOf(listing).getNextStartedActivityForResult().intent;
        SortAndFilterActivity second = start(SortAndFilterActivity.class, again);
        clickText(second.getWindow().getDecorView(), "EXPRESS");
        clickText(second.getWindow().getDecorView(), "Apply");
        shadowOf(listing).receiveResult(again, 100, shadowOf(second).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text = screenText(listing);
        assertTrue(text, text.contains("22:30") && !text.contains("06:00"));

        // five buses get one ad row, with one banner in it, however often the filters are reset
        List<BusDetail> five = new ArrayList<>(((InBetweenBusList) searchedIntent.getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList());
        // The Vadodara buses are copied into a new list, and the Surat search's buses are appended
        // to it, so the first Intent's extra is left as it was.
        five.addAll(((InBetweenBusList) searched(BusSearchTest.AMD, BusSearchTest.SRT, BusSearchTest.tomorrow()).getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList());
        // The merged list replaces BUS_LISTING_DATA on a copy of the first search's Intent; the
        // other extras stay the same.
        BusListingActivity many = start(BusListingActivity.class, new Intent(searchedIntent).putExtra("BUS_LISTING_DATA", new InBetweenBusList(five, "")));
        RecyclerView rows = many.findViewById(R.id.recyclerViewBuses);
        // Each pass resets the filters, delivers the result and scrolls to position 4, so the ad
        // row is rebuilt and bound again each time.
        for (int reset = 0; reset < 2; reset++) {
            many.findViewById(R.id.fabFilter).performClick();
            Intent resetIntent = shadowOf(many).getNextStartedActivityForResult().intent;
            SortAndFilterActivity sort = start(SortAndFilterActivity.class, resetIntent);
            clickText(sort.getWindow().getDecorView(), "Reset");
            shadowOf(many).receiveResult(resetIntent, 100, shadowOf(sort).getResultIntent());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            rows.scrollToPosition(4);
        }
        // Six adapter items means the five buses plus one ad row, and the ad row sits at position
        // 4.
        assertEquals(6, rows.getAdapter().getItemCount());
        // The view holder exists only once the RecyclerView has laid out the scrolled position, so
        // the test waits for it before counting the banners.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(4) != null, "the ad row");
        assertEquals(1, ((ViewGroup) rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ad_card_view)).getChildCount());
    }

    @Test
    public void datesMoveButNeverBeforeToday() {
        // For a search dated today the previous-date arrow is hidden, and clicking it anyway must
        // leave the listing open.
        Intent intent = searched(BusSearchTest.AMD, BusSearchTest.SRT, new Date());
        BusListingActivity listing = start(BusListingActivity.class, intent);
        View previous = listing.findViewById(R.id.imgPreviousDate);
        assertFalse(previous.isShown());
        previous.performClick();
        assertFalse(listing.isFinishing());

        listing.findViewById(R.id.imgNextDate).performClick();
        // Next date starts the loader again with the following day. The dates are compared as
        // dd/MM/yyyy strings, so the time of day does not matter.
        Intent next = nextStarted(listing);
        assertEquals(SearchResultLoaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Utils.formatDateByPatternAsString("dd/MM/yyyy", BusSearchTest.tomorrow()),
                Utils.formatDateByPatternAsString("dd/MM/yyyy", (Date) next.getSerializableExtra("JOURNEY_DATE")));

        BusListingActivity tomorrow = start(BusListingActivity.class, searched(BusSearchTest.AMD, BusSearchTest.SRT, BusSearchTest.tomorrow()));
        assertTrue(tomorrow.findViewById(R.id.imgPreviousDate).isShown());

        // a date from the picker searches that date
        Date later = new Date(BusSearchTest.tomorrow().getTime() + 24 * 3600 * 1000L);
        // Tapping the date opens a picker, and idling lets it appear before pickDate chooses the
        // day after tomorrow. That choice must start a search for the picked day.
        tomorrow.findViewById(R.id.txtDate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BusSearchTest.pickDate(later);
        Intent picked = nextStarted(tomorrow);
        assertEquals(Utils.formatDateByPatternAsString("dd/MM/yyyy", later),
                Utils.formatDateByPatternAsString("dd/MM/yyyy", (Date) picked.getSerializableExtra("JOURNEY_DATE")));
    }

    @Test
    public void errorStatesAndTheHelplineMenu() {
        Intent base = new Intent(RuntimeEnvironment.getApplication(), BusListingActivity.class)
                .putExtra("BUS_STOP_FROM", BusSearchTest.AMD).putExtra("BUS_STOP_TO", BusSearchTest.SRT).putExtra("JOURNEY_DATE", BusSearchTest.tomorrow());
        // The listing is started directly with a "data_fetch_status" extra. "no_internet" and
        // "no_data_available" show fixed texts, and "error" shows the text from
        // "data_fetch_status_message".
        BusListingActivity offline = start(BusListingActivity.class, new Intent(base).putExtra("data_fetch_status", "no_internet"));
        assertTrue(screenText(offline).contains("No internet connection"));
        BusListingActivity empty = start(BusListingActivity.class, new Intent(base).putExtra("data_fetch_status", "no_data_available"));
        assertTrue(screenText(empty).contains("No results found."));
        BusListingActivity failed = start(BusListingActivity.class, new Intent(base).putExtra("data_fetch_status", "error").putExtra("data_fetch_status_message", "Server busy"));
        assertTrue(screenText(failed).contains("Server busy"));
        // "Try again" on the error state starts the loader again.
        clickText(failed.getWindow().getDecorView(), "Try again");
        assertEquals(SearchResultLoaderActivity.class.getName(), nextStarted(failed).getComponent().getClassName());

        // The helpline menu item must work even when the screen is showing the offline state.
        shadowOf(offline).clickMenuItem(R.id.action_helpline);
        assertEquals(HelplineActivity.class.getName(), nextStarted(offline).getComponent().getClassName());
    }

    @Test
    public void routeDetailFetchesItsStopsSharesAndBooks() {
        Intent searchedIntent = searched(BusSearchTest.AMD, BusSearchTest.SRT, BusSearchTest.tomorrow());
        BusListingActivity listing = start(BusListingActivity.class, searchedIntent);
        // Clicking the 06:00 bus opens the route detail, which then loads its stops from the
        // server, so the test waits until Bharuch appears.
        clickText(listing.getWindow().getDecorView(), "06:00");
        Intent routeIntent = nextStarted(listing);
        assertEquals(BusRouteDetailActivity.class.getName(), routeIntent.getComponent().getClassName());
        BusRouteDetailActivity route = start(BusRouteDetailActivity.class, routeIntent);
        waitUntil(() -> screenText(route).contains("Bharuch"), "the route stops");
        String text = screenText(route);
        assertTrue(text, text.contains("10:45") && text.contains("4:45") && text.contains("Anand bus station") && text.contains("Ends"));
        assertTrue(text, text.contains("265") && text.contains("292"));

        shadowOf(route).clickMenuItem(R.id.action_share);
        Intent chooser = nextStarted(route);
        // Share starts a chooser, so the shared text is read from the Intent wrapped under
        // EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Bus from Ahmedabad to Surat\nType: EXPRESS\nSeats available: 12\nDeparture: 06:00\nAdult fare: ₹292"));

        shadowOf(route).clickMenuItem(R.id.action_helpline);
        assertEquals(HelplineActivity.class.getName(), nextStarted(route).getComponent().getClassName());

        // showTicketBookingOption must be true here so that the Book Tickets button can be
        // clicked.
        assertTrue(GlobalReferenceEngine.showTicketBookingOption);
        clickText(route.getWindow().getDecorView(), "Book Tickets");
        Intent booking = nextStarted(route);
        assertEquals(BusBookingActivity.class.getName(), booking.getComponent().getClassName());
        BusBookingActivity book = start(BusBookingActivity.class, booking);
        WebView web = book.findViewById(R.id.redirect_fragment_web_view);
        // The booking screen loads an https URL into its WebView.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void routeStopsFromTheListingAreShownWithoutAFetch() {
        // The search runs with dataAccessPoint set to INTERNAL, then the setting goes back to
        // EXTERNAL and the server is stopped. Any stop fetch would now fail, so seeing Anand with
        // no error container means the stops came from the BusDetail passed in.
        GlobalReferenceEngine.dataAccessPoint = "INTERNAL";
        Intent listingIntent = searched(BusSearchTest.AMD, BusSearchTest.BRC, BusSearchTest.tomorrow());
        GlobalReferenceEngine.dataAccessPoint = "EXTERNAL";
        BusDetail scraped = ((InBetweenBusList) listingIntent.getSerializableExtra("BUS_LISTING_DATA")).getBusDetailList().get(0);
        server.stop();
        // buildActivity with setup keeps the controller, so the test can later take the screen
        // through pause, stop and destroy.
        ActivityController<BusRouteDetailActivity> controller = Robolectric.buildActivity(BusRouteDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusRouteDetailActivity.class)
                .putExtra("BUS_DETAIL", scraped).putExtra("BUS_STOP_FROM", BusSearchTest.AMD).putExtra("BUS_STOP_TO", BusSearchTest.BRC)
                .putExtra("JOURNEY_DATE", BusSearchTest.tomorrow())).setup();
        BusRouteDetailActivity route = controller.get();
        String text = screenText(route);
        assertTrue(text, text.contains("Anand") && !route.findViewById(R.id.ll_error_container).isShown());

        // the rating dialog that was due does not come once the screen is gone
        controller.pause().stop().destroy();
        // Advancing the main looper by 4 seconds runs anything posted with a delay up to that
        // time; no dialog may appear after destroy.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
