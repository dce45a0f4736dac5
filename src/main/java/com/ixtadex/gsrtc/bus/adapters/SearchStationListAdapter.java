/*
 * Supplies bus-stop suggestions to a filterable list widget by querying a server each time the
 * filter runs. The filter's performFiltering runs on a worker thread and calls
 * runInputStreamRequest, which sends a Volley GET to prefixUrl plus the encoded query, blocks on a
 * latch until the success or error listener fills a one-slot holder, then maps the JSON to BusStop
 * objects with Gson. publishResults replaces the adapter's contents and tells the optional
 * IResultAvailability callback whether any stops came back. getView draws each stop's title in
 * upper case and shows either its code or an icon.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.BusStop;
import com.ixtadex.gsrtc.bus.models.BusStops;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class SearchStationListAdapter extends ArrayAdapter<BusStop> implements Filterable {
    private Activity activity;
    /**
     * The encoded query is appended directly after this value, so it must already hold everything
     * that comes before the search term.
     */
    private String prefixUrl;
    /**
     * Optional; it is called only when set through setCallback.
     */
    private IResultAvailability callback;

    public SearchStationListAdapter(Activity activity, int resource, String prefixUrl) {
        super(activity, resource);
        this.activity = activity;
        this.prefixUrl = prefixUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View container = convertView;
        // A recycled row is reused; a new one is inflated only when none is given.
        if (container == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            container = inflater.inflate(R.layout.station_list_row, parent, false);
        }
        TextView stationName = container.findViewById(R.id.tv_station_code);
        ImageView stationIcon = container.findViewById(R.id.iv_station);
        BusStop busStop = getItem(position);
        TextView stationAddress = container.findViewById(R.id.tv_station_name);
        // Locale.US keeps the upper-casing the same whatever the device locale.
        stationAddress.setText(busStop.getBusStopTitle().toUpperCase(Locale.US));
        // Stops without a code show the icon instead; both visibilities are set every time because
        // rows are recycled.
        if (Utils.isNullOrEmpty(busStop.getBusStopCode())) {
            stationName.setVisibility(View.GONE);
            stationIcon.setVisibility(View.VISIBLE);
        } else {
            stationName.setText(busStop.getBusStopCode());
            stationName.setVisibility(View.VISIBLE);
            stationIcon.setVisibility(View.GONE);
        }
        return container;
    }

    public Filter getFilter() {
        Filter myFilter = new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or whitespace-only constraint skips the network and leaves count at 0,
                // which publishResults treats as no data.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    ArrayList<BusStop> resultList = new ArrayList<>();
                    // Any exception from the request or the JSON mapping is printed, and the
                    // filter then returns an empty list with count 0.
                    try {
                        resultList.addAll(runInputStreamRequest(constraint.toString()));
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence contraint, FilterResults results) {
                // The list is filled and redrawn before the callback is told that data is
                // available.
                if (results != null && results.count > 0) {
                    clear();
                    addAll((ArrayList<BusStop>) results.values);
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.isDataAvailable(true);
                    }
                } else {
                    // On no results the callback is told first, then the list is emptied and
                    // redrawn.
                    if (callback != null) {
                        callback.isDataAvailable(false);
                    }
                    clear();
                    notifyDataSetChanged();
                }
            }
        };
        return myFilter;
    }

    private List<BusStop> runInputStreamRequest(String query) {
        // A latch of one turns the asynchronous Volley call into a blocking one; this works
        // because performFiltering runs on a worker thread, while Volley delivers responses on the
        // main thread.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        RequestQueue queue = Volley.newRequestQueue(activity);
        // A one-element array lets the anonymous listeners store their result; it ends up holding
        // either a JSONObject or a VolleyError.
        final Object[] responseHolder = new Object[1];
        List<BusStop> stations = new ArrayList<>();
        // The query is URL-encoded, so spaces and reserved characters reach the server as typed.
        String busStopQueryUrl = prefixUrl + Uri.encode(query);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                busStopQueryUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        responseHolder[0] = response;
                        countDownLatch.countDown();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseHolder[0] = error;
                        countDownLatch.countDown();
                    }
                });
        queue.add(request);
        try {
            // Has no timeout of its own, so it waits until Volley calls one of the two listeners.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // One queue a query: it is stopped once the reply is in, so its threads end.
            queue.stop();
            Object response = responseHolder[0];
            // An error reply yields an empty list, so publishResults reports that no data is
            // available.
            if (response instanceof VolleyError) {
                stations.clear();
            } else {
                JSONObject busStopJson = (JSONObject) response;
                Gson gson = new Gson();
                // The JSONObject is turned back into text so Gson can map it to BusStops, whose
                // stop list is returned.
                BusStops busStops = gson.fromJson(busStopJson.toString(), BusStops.class);
                stations.addAll(busStops.getBusStops());
            }
        }
        return stations;
    }

    public void setCallback(IResultAvailability callback) {
        this.callback = callback;
    }

    /**
     * Called after every filter pass, with true only when at least one stop was returned.
     */
    public interface IResultAvailability {
        void isDataAvailable(boolean available);
    }
}
