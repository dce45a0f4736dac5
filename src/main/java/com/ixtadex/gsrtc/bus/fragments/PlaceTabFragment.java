/*
 * Displays recently viewed places with one status panel for no connection, an error, or an empty
 * history. The host records a state with setCurrentStatus, but that state is applied only when
 * onViewCreated runs. publishData always switches between the list and the empty panel. Tapping a
 * place logs a tracking event, opens the place detail screen and remembers the row. On the next
 * onResume that row is moved to the top. Retry buttons call the host back only when it is a
 * RecentlyViewedActivity.
 */
package com.ixtadex.gsrtc.bus.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.ExplorePlaceActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.RecentlyViewedActivity;
import com.ixtadex.gsrtc.bus.adapters.IRecyclerViewClickListener;
import com.ixtadex.gsrtc.bus.adapters.RecentlyViewedItemListAdapter;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;

public class PlaceTabFragment extends Fragment implements IRecyclerViewClickListener {
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle;
    private Button btnAction;

    /**
     * Last message given to setCurrentStatus. It is shown only on the error panel, and only when
     * it is not null or empty.
     */
    private String errorMessage;

    /**
     * Captured in onAttach. It is used for the layout manager, the adapter, string lookups and
     * starting activities, so the methods that use it need the fragment to be attached.
     */
    private Context context;

    private RecentlyViewedItemListAdapter adapter;

    /**
     * Defaults mean connected with no error. setCurrentStatus changes them, and onViewCreated is
     * the only shown place that applies them.
     */
    private boolean isInternetAvailable = true, isError = false;

    /**
     * onClick reads the tapped place from this list by adapter position, and reArrangeList
     * reorders it. It is therefore expected to be in the same order as the rows on screen.
     */
    private ArrayList<Place> placeList;
    /**
     * Position of the last tapped row. 0 also means no move is needed, since moving index 0 to the
     * top leaves the list unchanged.
     */
    private int currentIndex;

    private RecyclerView recyclerViewPlaceList;

    public static PlaceTabFragment newInstance() {
        PlaceTabFragment fragment = new PlaceTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_place_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts empty, so the adapter shows no rows until publishData supplies places.
        placeList = new ArrayList<>();

        errorContainer = view.findViewById(R.id.errorContainer);
        errorImage = view.findViewById(R.id.errorImageView);
        txvTitle = view.findViewById(R.id.titleTextView);
        txvSubTitle = view.findViewById(R.id.subtitleTextView);
        btnAction = view.findViewById(R.id.actionButton);

        recyclerViewPlaceList = view.findViewById(R.id.recyclerViewPlaceList);
        LinearLayoutManager llmVertical = new LinearLayoutManager(context);
        llmVertical.setOrientation(RecyclerView.VERTICAL);
        recyclerViewPlaceList.setLayoutManager(llmVertical);
        // In "PLACES" mode the adapter gets a null station list and this place list.
        adapter = new RecentlyViewedItemListAdapter(context, this, "PLACES", null, placeList);
        recyclerViewPlaceList.setAdapter(adapter);

        // The isEmpty argument is false here, so with the default flags the list is shown even
        // though it has no rows yet. A state recorded earlier by setCurrentStatus shows the
        // matching panel instead.
        showOrHideUiElements(isInternetAvailable, isError, false, errorMessage);
    }

    /**
     * currentState must not be null, and it is matched ignoring case. Any value other than
     * "no_internet" or "error" changes nothing. The view is not refreshed here; the new state
     * appears only when onViewCreated runs again.
     */
    public void setCurrentStatus(String currentState, String errorMessage) {
        if (currentState.equalsIgnoreCase("no_internet")) {
            isInternetAvailable = false;
            isError = false;

            this.errorMessage = errorMessage;

        } else if (currentState.equalsIgnoreCase("error")) {
            isInternetAvailable = true;
            isError = true;

            this.errorMessage = errorMessage;

        }
    }

    /**
     * Both paths call showOrHideUiElements, which touches views and context, so this must run
     * after onViewCreated. Null or empty input shows the empty panel and keeps the previous list.
     * It passes fixed flags rather than the fields, so a recorded error does not hide fresh data.
     */
    public void publishData(ArrayList<Place> placeList) {
        if (placeList == null || placeList.isEmpty()) {
            showOrHideUiElements(true, false, true, "");
            return;
        }

        this.placeList = placeList;
        adapter.updatePlaceList(this.placeList);
        showOrHideUiElements(true, false, false, "");
    }

    /**
     * The parameters shadow the fields of the same names. The checks run in priority order: no
     * internet, then empty, then error. For example, isInternetAvailable false with isEmpty true
     * still shows the wifi panel.
     */
    private void showOrHideUiElements(boolean isInternetAvailable, boolean isError, boolean isEmpty, String errorMessage) {
        errorContainer.setVisibility((!isInternetAvailable || isError || isEmpty)? View.VISIBLE : View.GONE);
        recyclerViewPlaceList.setVisibility((!isInternetAvailable || isError || isEmpty)? View.GONE : View.VISIBLE);
        if (!isInternetAvailable) {
            errorImage.setImageResource(R.drawable.wifi);

            txvTitle.setText(context.getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(context.getString(R.string.txt_connection_error_subtitle));

            btnAction.setText(context.getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);

            btnAction.setOnClickListener(view -> {
                // The retry click does nothing unless the host activity is a
                // RecentlyViewedActivity.
                if (context != null && context instanceof RecentlyViewedActivity) {
                    ((RecentlyViewedActivity) context).fetchRecentlyViewedHistories();
                }
            });

        } else if (isEmpty) {
            errorImage.setImageResource(R.drawable.ic_india_gate);
            txvTitle.setText(context.getString(R.string.oops));
            txvSubTitle.setText(context.getString(R.string.no_places_viewed));
            btnAction.setVisibility(View.GONE);

        } else if (isError) {
            // A null or empty message falls back to the generic error text; the title is the same
            // in both cases.
            if (Utils.isNullOrEmpty(errorMessage)) {
                txvTitle.setText(context.getString(R.string.txt_error_title));
                txvSubTitle.setText(context.getString(R.string.error_message));
            } else {
                txvTitle.setText(context.getString(R.string.txt_error_title));
                txvSubTitle.setText(errorMessage);
            }
            errorImage.setImageResource(R.drawable.bug);
            btnAction.setText(context.getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(view -> {
                if (context != null && context instanceof RecentlyViewedActivity) {
                    ((RecentlyViewedActivity) context).fetchRecentlyViewedHistories();
                }
            });
        }
    }

    // Moves the item at selectedPosition to the top, shifting the preceding items down by one
    private void reArrangeList(int selectedPosition) {
        // An out-of-range position, such as one from a list that was replaced since the tap,
        // leaves the order unchanged.
        if (placeList != null && placeList.size() > 0 && selectedPosition < placeList.size()) {
            Place temp = placeList.get(selectedPosition);
            // Each set() stores the carried item and returns the one it displaced, which then
            // moves down one slot. For example, with [A,B,C,D] and position 2, temp starts as C.
            // After i=0 the list is [C,B,C,D] and temp is A. After i=1 it is [C,A,C,D] and temp is
            // B.
            for (int i = 0; i < selectedPosition; i++) {
                temp = placeList.set(i,temp);
            }
            // The last displaced item fills the selected slot. In the example, B lands at index 2,
            // giving [C,A,B,D].
            placeList.set(selectedPosition,temp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the last clicked place to the top when returning from its detail screen.
        // currentIndex is reset, so a later resume without a new click keeps the order.
        reArrangeList(currentIndex);
        currentIndex = 0;
        // A full redraw is used because the move can shift every row above the tapped one.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view, int position) {
        // The position is recorded before the null check, so even a null entry is moved to the top
        // on the next resume.
        currentIndex = position;
        Place place = placeList.get(position);
        if (place == null) {
            return;
        }
        // The view event is logged before the detail screen is started.
        GlobalTracker.from(context).logViewPlaceEvent(place);
        Intent intent = new Intent(context, ExplorePlaceActivity.class);
        intent.putExtra("PLACE", place);
        context.startActivity(intent);
    }
}
