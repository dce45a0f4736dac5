/*
 * Robolectric tests of the home screen, each starting MainActivity through home() and then
 * clicking by visible text. Most checks look only at the Intent the click starts, and launch the
 * target activity only when its content matters. Tests drive the cache, offline and error paths by
 * stopping the local server, by setting the stored fetch time through PreferencesHelper, and by
 * writing the static fields of GlobalReferenceEngine. Because that state is shared, each test sets
 * the values it depends on before calling home().
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

public class HomeTest extends AppTestCase {

    /**
     * home() waits for either the loaded places text or the error container. A failed load
     * therefore returns at once instead of timing out, and callers that need particular content
     * wait again for their own text.
     */
    static MainActivity home() {
        MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitUntil(() -> screenText(home).contains("Top Places") || home.findViewById(R.id.errorContainer).isShown(), "the home screen");
        return home;
    }

    @Test
    public void stripsOpenTheTappedStopAndPlace() {
        MainActivity home = home();
        waitUntil(() -> screenText(home).contains("Kankaria Lake"), "the places strip");
        // Tapping a station in the strip starts ExploreBusStopActivity with the Station serialized
        // under "STATION". That Intent is then started to check that the stop screen loads its own
        // content, here "Dutch Garden".
        clickText(home.getWindow().getDecorView(), "Surat");
        Intent explore = nextStarted(home);
        assertEquals(ExploreBusStopActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals("Surat", ((Station) explore.getSerializableExtra("STATION")).getBusStopTitle());
        assertTrue(screenText(start(ExploreBusStopActivity.class, explore)).contains("Dutch Garden"));

        clickText(home.getWindow().getDecorView(), "Kankaria Lake");
        Intent place = nextStarted(home);
        assertEquals(ExplorePlaceActivity.class.getName(), place.getComponent().getClassName());
        // Tapping Kankaria Lake must put a Place with id 102 in the "PLACE" extra.
        assertEquals(102, ((Place) place.getSerializableExtra("PLACE")).getPlaceId());
    }

    @Test
    public void quickActionsOpenTheirScreensAndTheTourLinkOrItsNotice() {
        MainActivity home = home();
        View root = home.getWindow().getDecorView();
        clickText(root, "Search Bus");
        assertEquals(SearchBusActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        clickText(root, "Helpline");
        assertEquals(HelplineActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        clickText(root, "Bus Stop");
        assertEquals(SearchBusStopActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // Tour Packages opens an ACTION_VIEW Intent whose URL is built from the server's http base
        // plus the tour-packages path.
        clickText(root, "Tour Packages");
        Intent link = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.httpBase() + "/sites/tour-packages", link.getDataString());

        // With the promotion link emptied, the same button must show a toast that mentions tour
        // packages.
        GlobalReferenceEngine.menuPromotionLink = "";
        clickText(root, "Tour Packages");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("tour packages"));
    }

    @Test
    public void storeFrontIsReusedForADayThenFetchedAgain() {
        // The first home() fetches the top stations and places and records the fetch time. With
        // the server then stopped, the second start can show Sabarmati Ashram only from the stored
        // copy.
        home();
        server.stop();
        MainActivity cached = home();
        assertTrue(screenText(cached).contains("Sabarmati Ashram"));

        // Setting the last fetch time 25 hours back (25 * 3600 * 1000 = 90,000,000 ms), which is
        // more than a day, forces a new fetch. Against the stopped server that fetch fails and the
        // error container shows.
        PreferencesHelper.setTopStationAndPlaceListLastFetchTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        MainActivity expired = home();
        assertTrue(expired.findViewById(R.id.errorContainer).isShown());
        assertTrue(screenText(expired).contains("Something went wrong"));
    }

    @Test
    public void offlineAndErrorStatesRetry() throws Exception {
        // The current network is saved so it can be restored later; a null active network makes
        // the app report no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = home();
        assertTrue(screenText(offline).contains("No internet connection"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, Retry must reload the screen up to the places list.
        clickText(offline.getWindow().getDecorView(), "Retry");
        waitUntil(() -> screenText(offline).contains("Sabarmati Ashram"), "the retried home screen");

        // An API error without a message shows the stock text.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This extra server answers every path with status 500 and a plain-text body, so the app
        // gets an error that carries no message of its own.
        broken.createContext("/", exchange -> {
            byte[] body = "Internal error".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            // A zero fetch time bypasses the stored copy, so the request really goes to the broken
            // server.
            PreferencesHelper.setTopStationAndPlaceListLastFetchTime(0);
            GlobalReferenceEngine.apiBaseUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/api/";
            MainActivity failed = home();
            String text = screenText(failed);
            assertTrue(text, text.contains("Something went wrong") && text.contains("We couldn't load the data. Please try again."));
            // Pointing apiBaseUrl back at the working server before "Try again" lets the retry
            // succeed on the same activity.
            GlobalReferenceEngine.apiBaseUrl = server.httpBase() + "/api/";
            clickText(failed.getWindow().getDecorView(), "Try again");
            waitUntil(() -> screenText(failed).contains("Sabarmati Ashram"), "the retried home screen");
        } finally {
            // stop(0) runs in finally, so the extra server is shut down even when an assertion
            // fails.
            broken.stop(0);
        }
    }

    @Test
    public void chosenLanguageIsSavedAppliedAndTheScreenRestarts() {
        MainActivity home = home();
        home.findViewById(R.id.actionBarLanguage).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lvList);
        // populateItems lays out the dialog's rows so that child 2 exists to be clicked; that row
        // saves the "hi" locale.
        shadowOf(languages).populateItems();
        languages.getChildAt(2).performClick();

        assertEquals("hi", PreferencesHelper.getSelectedLocale());
        // Choosing a language finishes the home screen and starts a new MainActivity. Starting
        // that Intent must show Hindi text and a first configuration locale of "hi".
        assertTrue(home.isFinishing());
        Intent restart = nextStarted(home);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = start(MainActivity.class, restart);
        assertTrue(screenText(restarted).startsWith("हिन्दी"));
        assertEquals("hi", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
