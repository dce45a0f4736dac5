/*
 * Exercises the stop-related screens against the test backend: the helpline list, bus stop search,
 * a stop's details and rating summary, a place's details, and the paged review list. exploreIntent
 * and explore are the shared way into a stop. They open the search screen, click a popular row,
 * and start ExploreBusStopActivity with the Intent that click fired. Some tests change shared
 * state partway through, by stopping the server or pointing GlobalReferenceEngine.apiBaseUrl
 * elsewhere, and the URL is put back before the step that must reach the real API.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.database.SearchBusStopHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.reviews.StationSubmitReviewActivity;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = DeviceFilter.class)
public class StopsTest extends AppTestCase {

    /** The Intent with which the bus stop search opens a stop, found by its name. */
    static Intent exploreIntent(String popularRow) {
        SearchBusStopActivity search = start(SearchBusStopActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusStopActivity.class));
        // the started-activity list is the application's: drop what earlier screens started
        while (shadowOf(search).getNextStartedActivity() != null) ;
        clickText(search.getWindow().getDecorView(), popularRow);
        // The Intent is peeked rather than taken, so it is still queued for nextStarted on the
        // next line.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null, "the stop's details");
        return nextStarted(search);
    }

    /**
     * Starts the stop screen from the search's Intent and returns once its loading container is
     * hidden; callers then read whatever the screen settled on.
     */
    static ExploreBusStopActivity explore(String popularRow) {
        ExploreBusStopActivity explore = start(ExploreBusStopActivity.class, exploreIntent(popularRow));
        waitUntil(() -> !explore.findViewById(R.id.ll_loading_container).isShown(), "the ratings");
        return explore;
    }

    @Test
    public void helplineNumbersAreFetchedKeptSearchedAndDialled() {
        HelplineActivity helpline = start(HelplineActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelplineActivity.class));
        waitUntil(() -> screenText(helpline).contains("0261 242 4646"), "the numbers");
        ((EditText) helpline.findViewById(R.id.etSearchKeyword)).setText("raj");
        // Idling the main looper lets the filtering started by setText run before the screen is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String text = screenText(helpline);
        // The lower-case "raj" still keeps Rajkot, so matching ignores case, and Surat drops out.
        assertTrue(text, text.contains("Rajkot") && !text.contains("Surat"));
        clickText(helpline.getWindow().getDecorView(), "Rajkot");
        // The row's click starts a dial Intent, not a call, carrying the number as shown, spaces
        // included.
        Intent dial = nextStarted(helpline);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0281 222 2616", dial.getDataString());

        // With the server stopped, a new helpline screen can only show numbers kept from the fetch
        // above.
        server.stop();
        HelplineActivity cached = start(HelplineActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelplineActivity.class));
        waitUntil(() -> screenText(cached).contains("0265 279 4545"), "the kept numbers");
    }

    @Test
    public void busStopSearchSavesThePickAndOpensTheStop() {
        SearchBusStopActivity search = start(SearchBusStopActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusStopActivity.class));
        assertTrue(screenText(search).contains("GANDHINAGAR"));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("vad", false);
        // "vad" must narrow the stations to a single row, Vadodara.
        waitUntil(() -> ((android.widget.ListView) search.findViewById(R.id.lv_stations)).getAdapter().getCount() == 1, "the results");
        shadowOf((android.widget.ListView) search.findViewById(R.id.lv_stations)).performItemClick(0);
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null, "the stop's details");
        Intent explore = nextStarted(search);
        assertEquals(ExploreBusStopActivity.class.getName(), explore.getComponent().getClassName());
        // The stop travels to the details screen as a serialized Station under the STATION key.
        assertEquals("Vadodara", ((Station) explore.getSerializableExtra("STATION")).getBusStopTitle());
        // The pick is also saved: the first history entry read back from the database is Vadodara.
        assertEquals("Vadodara", new SearchBusStopHistoryTableAdapter(search).getSearchBusStopHistoryList(true).get(0).getBusStop().getBusStopTitle());
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("zzz", false);
        // A query that matches nothing shows the "No stop found" message.
        waitUntil(() -> screenText(search).contains("No stop found"), "the empty search");
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("", false);
        // Clearing the query hides both the empty message and the results list.
        assertFalse(screenText(search).contains("No stop found") || search.findViewById(R.id.lv_stations).isShown());

        // A new search screen lists the saved VADODARA above the Popular heading, so recent picks
        // come first.
        SearchBusStopActivity again = start(SearchBusStopActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchBusStopActivity.class));
        String text = screenText(again);
        assertTrue(text, text.indexOf("VADODARA") < text.indexOf("Popular"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next stop click end in the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickText(again.getWindow().getDecorView(), "SURAT");
        assertEquals("Network unavailable. Please check your connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exploreBusStopShowsItsDetailsRatingSummaryAndReviews() {
        // AHMEDABAD has seven reviews in the backend data, enough for every part of the summary to
        // appear.
        ExploreBusStopActivity explore = explore("AHMEDABAD");
        String text = screenText(explore);
        assertTrue(text, text.contains("Gujarat's largest bus port") && text.contains("Sabarmati Ashram"));
        // 7 reviews averaging 27/7; the three newest are shown, and "view all" because there are more
        assertTrue(text, text.contains("3.9") && text.contains("7 Reviews") && text.contains("View all"));
        assertTrue(text, text.contains("The new food court is great.") && text.contains("Announcements are on time.")
                && text.contains("Platforms were wet after rain.") && !text.contains("Good parking"));
        // The three category bars expect different values, so a bar wired to the wrong category
        // would fail.
        assertEquals(78, ((ProgressBar) explore.findViewById(R.id.pb_cleanliness)).getProgress());
        assertEquals(82, ((ProgressBar) explore.findViewById(R.id.pb_safety)).getProgress());
        assertEquals(66, ((ProgressBar) explore.findViewById(R.id.pb_food)).getProgress());

        clickText(explore.getWindow().getDecorView(), "View all");
        // View all opens the full list and passes the summary object, whose rating count must
        // still be 7.
        Intent all = nextStarted(explore);
        assertEquals(CityRatingAndReviewListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(7, ((StationRatingAndReviews) all.getSerializableExtra("STATION_RATING_REVIEW")).gettRating().getCount());

        // The share menu item starts a chooser whose wrapped Intent carries the text checked
        // below.
        shadowOf(explore).clickMenuItem(R.id.action_share);
        Intent chooser = nextStarted(explore);
        // The text is the stop name, then the review count with the rounded average, then the
        // store link, separated by blank lines.
        assertEquals("Ahmedabad\n\n7 People(s) Reviewed: 3.9\n\nGet the app: https://play.google.com/store/apps/details?id=com.ixtadex.gsrtc.bus",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Clicking a nearby place opens that place's own details screen.
        clickText(explore.getWindow().getDecorView(), "Kankaria Lake");
        assertEquals(ExplorePlaceActivity.class.getName(), nextStarted(explore).getComponent().getClassName());
    }

    @Test
    public void summaryRulesForOneReviewNoReviewAndAnError() {
        ExploreBusStopActivity surat = explore("SURAT");
        String text = screenText(surat);
        // With a single review the label is singular, and View all is absent because no review is
        // hidden.
        assertTrue(text, text.contains("1 Review") && !text.contains("View all"));

        ExploreBusStopActivity rajkot = explore("RAJKOT");
        // RAJKOT has no reviews: the empty container replaces the header, yet the rating bar stays
        // visible.
        assertTrue(rajkot.findViewById(R.id.ll_empty_container).isShown());
        assertFalse(rajkot.findViewById(R.id.ll_header).isShown());
        assertTrue(rajkot.findViewById(R.id.rb_rating).isShown());

        // The Intent is taken before the base URL is changed, so getting it is unaffected by the
        // change.
        Intent intent = exploreIntent("SURAT");
        String api = GlobalReferenceEngine.apiBaseUrl;
        // A path the test server does not serve makes the ratings request fail, so the error
        // container appears.
        GlobalReferenceEngine.apiBaseUrl = server.httpBase() + "/missing/";
        ExploreBusStopActivity failed = start(ExploreBusStopActivity.class, intent);
        waitUntil(() -> failed.findViewById(R.id.ll_error_container).isShown(), "the error");
        // On error the empty container is shown along with the error container.
        assertTrue(failed.findViewById(R.id.ll_empty_container).isShown());
        // The base URL must be put back before Retry is clicked; otherwise the retry hits the
        // missing path again and "1 Review" never appears.
        GlobalReferenceEngine.apiBaseUrl = api;
        clickText(failed.getWindow().getDecorView(), "Retry");
        waitUntil(() -> screenText(failed).contains("1 Review"), "the retried ratings");
    }

    @Test
    public void explorePlaceShowsItsDetailsAndAllItsReviews() {
        ExploreBusStopActivity station = explore("AHMEDABAD");
        clickText(station.getWindow().getDecorView(), "Sabarmati Ashram");
        // The place screen is started from the Intent that the stop screen fired.
        ExplorePlaceActivity place = start(ExplorePlaceActivity.class, nextStarted(station));
        waitUntil(() -> screenText(place).contains("4 Reviews"), "the place's ratings");
        String text = screenText(place);
        // Address, opening hours, phone, website path and the 4.5 rating must all appear on the
        // place screen.
        assertTrue(text, text.contains("Ashram Road, Ahmedabad") && text.contains("08:30 - 18:30") && text.contains("079 2755 7277")
                && text.contains("/sites/sabarmati-ashram") && text.contains("4.5"));

        clickText(place.getWindow().getDecorView(), "View all");
        Intent all = nextStarted(place);
        assertEquals(PlaceRatingAndReviewListActivity.class.getName(), all.getComponent().getClassName());
        // The list receives the Place itself, id 101, under the PLACE key.
        assertEquals(101, ((Place) all.getSerializableExtra("PLACE")).getPlaceId());
        PlaceRatingAndReviewListActivity list = start(PlaceRatingAndReviewListActivity.class, all);
        RecyclerView reviews = list.findViewById(R.id.rv_reviews);
        // The adapter holds five rows for the four reviews counted above.
        assertEquals(5, reviews.getAdapter().getItemCount());
        assertTrue(screenText(list).contains("The book shop is worth a visit."));
    }

    @Test
    public void allReviewsOfAStopArePagedUntilTheLastPage() {
        ExploreBusStopActivity explore = explore("AHMEDABAD");
        clickText(explore.getWindow().getDecorView(), "View all");
        CityRatingAndReviewListActivity list = start(CityRatingAndReviewListActivity.class, nextStarted(explore));
        RecyclerView reviews = list.findViewById(R.id.rv_reviews);
        assertTrue(((TextView) list.findViewById(R.id.tv_total_ratings)).getText().toString().contains("7 Reviews"));
        // the header, the first page of five and the loading row
        assertEquals(7, reviews.getAdapter().getItemCount());
        // Scrolling to row 6, the loading row, asks for the next page.
        reviews.scrollToPosition(6);
        // Eight rows means the header and all seven reviews (five, then the last two), with the
        // loading row gone because this page was the last.
        waitUntil(() -> reviews.getAdapter().getItemCount() == 8, "the last page");
        reviews.scrollToPosition(7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Scrolling to the end again fetches nothing, so the count stays at 8.
        assertEquals(8, reviews.getAdapter().getItemCount());

        // a review saved from here starts the list again at the first page, and paging goes on
        AccountsTest.signInWithGoogle("google-id-12");
        // Scrolling back to the top lays out the header row that holds the rating bar, so
        // findViewById can reach it.
        reviews.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RatingBar bar = list.findViewById(R.id.rb_rating);
        // The listener is called directly with fromUser true, as a touch would, and that starts
        // the review form for result.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        Intent submitIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // The form is started from that same Intent, so its result can be matched back to the
        // list's request.
        StationSubmitReviewActivity submit = start(StationSubmitReviewActivity.class, submitIntent);
        ((RatingBar) submit.findViewById(R.id.rb_cleanliness)).setRating(5);
        ((EditText) submit.findViewById(R.id.et_review)).setText("Clean benches and quick buses to Mumbai.");
        submit.findViewById(R.id.btnSubmit).performClick();
        waitUntil(submit::isFinishing, "the saved review");
        // receiveResult finds the list's request by that Intent and delivers the form's result
        // Intent to it.
        shadowOf(list).receiveResult(submitIntent, 202, shadowOf(submit).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Seven rows again (the header, a first page of five and the loading row), so the list
        // restarted from page one.
        assertEquals(7, reviews.getAdapter().getItemCount());
        reviews.scrollToPosition(6);
        // Nine rows means the header and all eight reviews (the seven before plus the new one),
        // with no loading row after the last page.
        waitUntil(() -> reviews.getAdapter().getItemCount() == 9, "the rest of the eight reviews");
    }
}
