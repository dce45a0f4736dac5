/*
 * Shows a vertical list of customer activities passed in through the fragment arguments, or an
 * empty-state layout when that list is missing or empty. newInstance stores the list in the
 * argument Bundle, and onCreateView reads it back before inflating the layout. onViewCreated then
 * decides between the list and the empty view. onResume asks the adapter to redraw each time the
 * fragment returns to the foreground.
 */
package com.ixtadex.gsrtc.bus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.adapters.CustomerActivityListAdapter;
import com.ixtadex.gsrtc.bus.models.CustomerActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomerActivityTabFragment extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the list, and onCreateView, which reads it
     * back.
     */
    private static final String KEY_ACTIVITIES = "Activities";

    private List<CustomerActivity> activityList;
    private CustomerActivityListAdapter adapter;

    /**
     * The list travels as a Serializable inside the argument Bundle, so every CustomerActivity
     * must be serializable. onCreateView casts it back to an ArrayList.
     */
    public static CustomerActivityTabFragment newInstance(ArrayList<CustomerActivity> activities) {
        CustomerActivityTabFragment fragment = new CustomerActivityTabFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ACTIVITIES, activities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activityList = (ArrayList<CustomerActivity>) getArguments().getSerializable(KEY_ACTIVITIES);
        // The layout is not attached to the container here, since the fragment manager adds it
        // itself.
        return inflater.inflate(R.layout.fragment_customer_activity_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUI(view);
    }

    private void setUI(View view) {
        View emptyActivityList = view.findViewById(R.id.lytEmptyActivityList);

        RecyclerView lstActivity = view.findViewById(R.id.lvActivityList);
        // A layout manager is set even on the empty path, so the RecyclerView is always configured
        // before it is hidden.
        lstActivity.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is created only when there is at least one activity. With null or empty
        // input, adapter stays null and only the empty-state layout is visible.
        if (activityList != null && activityList.size() > 0) {
            lstActivity.setVisibility(View.VISIBLE);
            emptyActivityList.setVisibility(View.GONE);
            adapter = new CustomerActivityListAdapter(getActivity(), activityList);
            lstActivity.setAdapter(adapter);
        } else {
            emptyActivityList.setVisibility(View.VISIBLE);
            lstActivity.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guard skips the redraw when setUI took the empty path and never created an adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
