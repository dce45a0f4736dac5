/*
 * Checks the data layer beneath the screens without starting any activity: the search and stop
 * history tables, the listing cache, the customer table, JSON-backed preferences, and TaskHandler
 * requests against the test server. The stop and search helpers build the model objects that
 * BusSearchTest also uses. TaskHandler calls reply asynchronously, so their results land in an
 * AtomicReference through handler while the test polls with waitUntil; an onError there throws an
 * AssertionError rather than leaving the reference empty.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtadex.gsrtc.bus.database.BusListingTableAdapter;
import com.ixtadex.gsrtc.bus.database.CustomerTableAdapter;
import com.ixtadex.gsrtc.bus.database.SearchBusHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.database.SearchBusStopHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.handlers.response.StationResponseHandler;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.RouteDetailList;
import com.ixtadex.gsrtc.bus.models.SearchBusHistory;
import com.ixtadex.gsrtc.bus.models.SearchBusStopHistory;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.TopStationAndPlaceList;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The rules under the screens: local tables, cached settings, and the API calls' request and reply. */
public class DataRulesTest extends AppTestCase {

    /**
     * Builds an active stop with the given id, title and code.
     */
    static BusStop stop(int id, String title, String code) {
        BusStop stop = new BusStop();
        stop.setId(id);
        stop.setBusStopTitle(title);
        stop.setBusStopCode(code);
        stop.setBusStopStatus(true);
        return stop;
    }

    /**
     * The journey date is fixed text, so two searches differ only by their stops, and the repeat
     * check below relies on that.
     */
    static SearchBusHistory search(BusStop from, BusStop to) {
        SearchBusHistory history = new SearchBusHistory();
        history.setBusStopFrom(from);
        history.setBusStopTo(to);
        history.setJourneyDate("Fri, 18 Dec 26");
        return history;
    }

    @Test
    public void historiesListNewestFirstAndARepeatMovesToTheTop() {
        BusStop amd = stop(1, "Ahmedabad", "AMD"), srt = stop(2, "Surat", "SRT"), brc = stop(3, "Vadodara", "BRC");
        SearchBusHistoryTableAdapter routes = new SearchBusHistoryTableAdapter(RuntimeEnvironment.getApplication());
        // Inserting AMD to SRT a second time keeps one row and moves it ahead of AMD to BRC, so
        // the list has two rows with Surat first.
        routes.insertSearchBusHistory(search(amd, srt), true);
        routes.insertSearchBusHistory(search(amd, brc), true);
        routes.insertSearchBusHistory(search(amd, srt), true);
        List<SearchBusHistory> list = routes.getSearchBusHistoryList(true);
        assertEquals(2, list.size());
        assertEquals("Surat", list.get(0).getBusStopTo().getBusStopTitle());
        assertEquals("Vadodara", list.get(1).getBusStopTo().getBusStopTitle());

        SearchBusStopHistoryTableAdapter stops = new SearchBusStopHistoryTableAdapter(RuntimeEnvironment.getApplication());
        // The stop history behaves the same way: picking AMD again after SRT leaves two rows with
        // AMD first.
        for (BusStop s : new BusStop[]{amd, srt, amd}) {
            SearchBusStopHistory picked = new SearchBusStopHistory();
            picked.setBusStop(s);
            picked.setSearchedOn("now");
            stops.insertSearchBusStopHistory(picked, true);
        }
        List<SearchBusStopHistory> picked = stops.getSearchBusStopHistoryList(true);
        assertEquals(2, picked.size());
        assertEquals("AMD", picked.get(0).getBusStop().getBusStopCode());
        assertEquals("SRT", picked.get(1).getBusStop().getBusStopCode());
    }

    @Test
    public void listingCacheIsKeptByStopsAndDate() {
        BusListingTableAdapter cache = new BusListingTableAdapter(RuntimeEnvironment.getApplication());
        // The key combines from code, to code and timestamp: changing the timestamp or swapping
        // the direction misses, and a miss returns an object whose data is null rather than a null
        // result.
        cache.saveBusListingDetails("AMD", "SRT", 1000L, "{\"busDetailList\":[]}");
        assertEquals("{\"busDetailList\":[]}", cache.readBusListingDetails("AMD", "SRT", 1000L).getData());
        assertNull(cache.readBusListingDetails("AMD", "SRT", 2000L).getData());
        assertNull(cache.readBusListingDetails("SRT", "AMD", 1000L).getData());
    }

    @Test
    public void signedInCustomerRowIsFoundBySessionToken() {
        Customer customer = new Customer();
        customer.setCustomerId(7);
        customer.setCustomerName("asha patel");
        customer.setEmail("asha@mail.test");
        customer.setSessionToken("tok-7");
        customer.setFollowersCount(2);
        // The session token in preferences decides which row readCustomerDetails returns; after
        // the read, Customer.getInstance reports the same name.
        PreferencesHelper.setSessionToken("tok-7");
        CustomerTableAdapter table = new CustomerTableAdapter(RuntimeEnvironment.getApplication());
        table.saveOrUpdateCustomerDetails(customer);

        Customer read = table.readCustomerDetails();
        assertEquals(7, read.getCustomerId());
        assertEquals("asha@mail.test", read.getEmail());
        assertEquals(2, read.getFollowersCount());
        assertEquals("asha patel", Customer.getInstance().getCustomerName());

        // With a different token no row matches, and the read gives a customer with id 0 rather
        // than null.
        PreferencesHelper.setSessionToken("other");
        assertEquals(0, table.readCustomerDetails().getCustomerId());
    }

    @Test
    public void preferencesKeepObjectsAsJsonAndTheUserAgentIsNullUntilSet() {
        // Both values are null on a fresh install, before anything has been stored.
        assertNull(PreferencesHelper.getTopStationAndPlaceListResponse());
        assertNull(PreferencesHelper.getUserAgent());
        TopStationAndPlaceList list = new com.google.gson.Gson().fromJson(
                "{\"stationList\":[{\"busStopId\":\"1\",\"busStopTitle\":\"Ahmedabad\"}],\"showDTashion\":true,\"dtashionProductsBasePath\":\"https://shop\"}",
                TopStationAndPlaceList.class);
        // The object is stored as JSON and parsed back, so the nested station list and the other
        // fields survive the round trip.
        PreferencesHelper.setTopStationAndPlaceListResponse(list);
        TopStationAndPlaceList read = PreferencesHelper.getTopStationAndPlaceListResponse();
        assertEquals("Ahmedabad", read.getStationList().get(0).getBusStopTitle());
        assertTrue(read.isShowDTashion());
        assertEquals("https://shop", read.getDtashionProductsBasePath());
    }

    @Test
    public void getSendsItsDataAsAQueryAndPostAsAJsonBody() {
        Map<String, Object> route = new HashMap<>();
        // The trip URL already carries its date query; the remaining entries go along as request
        // data, which a GET call sends in the query string.
        route.put("url", server.httpBase() + "/trips/GJ-1001?date=18/12/2026");
        route.put("trip_code", "GJ-1001");
        route.put("from_code", "AMD");
        route.put("to_code", "BRC");
        AtomicReference<RouteDetailList> routes = new AtomicReference<>();
        TaskHandler.newInstance().fetchRouteDetails(RuntimeEnvironment.getApplication(), route, false, handler(routes));
        waitUntil(() -> routes.get() != null, "the route");
        assertEquals("112", routes.get().getTotalDistance());
        assertEquals(3, routes.get().getRouteList().size());
        assertEquals("18/12/2026 07:15:00", routes.get().getRouteList().get(1).getDepartureTime());

        AtomicReference<Customer> customer = new AtomicReference<>();
        // authenticateUser sends its provider and token as a JSON body and gets the customer back.
        TaskHandler.newInstance().authenticateUser(RuntimeEnvironment.getApplication(), "GOOGLE", "id-token-1", handler(customer));
        waitUntil(() -> customer.get() != null, "the customer");
        assertEquals("google user 4", customer.get().getCustomerName());
    }

    /**
     * Wraps an AtomicReference as a ResponseHandler: a reply is stored for waitUntil to see, and
     * an error throws an AssertionError carrying the message.
     */
    static <T> TaskHandler.ResponseHandler<T> handler(AtomicReference<T> result) {
        return new TaskHandler.ResponseHandler<T>() {
            @Override
            public void onResponse(T response) {
                result.set(response);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        };
    }

    @Test
    public void responseHandlerParsesTheModelAndPassesErrorsOn() throws Exception {
        AtomicReference<Object> delivered = new AtomicReference<>();
        TaskHandler.ResponseHandler<Station> target = new TaskHandler.ResponseHandler<Station>() {
            @Override
            public void onResponse(Station response) {
                delivered.set(response);
            }

            @Override
            public void onError(String message) {
                delivered.set("error: " + message);
            }
        };
        // StationResponseHandler parses the JSON into a Station and passes it to the target, or
        // reports a parse failure through onError.
        StationResponseHandler handler = new StationResponseHandler(target);
        handler.onResponse(new JSONObject("{\"busStopId\":\"2\",\"busStopTitle\":\"Surat\",\"noOfReviews\":3,\"avgRating\":4.5}"));
        Station station = (Station) delivered.get();
        assertEquals("2", station.getBusStopId());
        assertEquals(4.5, station.getAvgRating(), 0);

        // A busStopId that is an object rather than text cannot be parsed, so the target receives
        // onError instead of a Station.
        handler.onResponse(new JSONObject("{\"busStopId\":{\"not\":\"text\"}}"));
        assertTrue(String.valueOf(delivered.get()).startsWith("error: "));
        // An error from the request is passed through to the target with its message unchanged.
        handler.onError("No bus stop named X");
        assertEquals("error: No bus stop named X", delivered.get());
    }
}
