/*
 * Shows a vertical list of customers passed in through the fragment arguments, or an empty-state
 * layout when the list is missing or empty. newInstance puts the list into the argument Bundle,
 * and onCreateView reads it back before the layout is inflated. onViewCreated builds the list or
 * the empty view from it. onResume refreshes the adapter whenever the fragment becomes visible
 * again.
 */
package com.ixtadex.gsrtc.bus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.adapters.CustomerFollowListAdapter;
import com.ixtadex.gsrtc.bus.models.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerFollowerTabFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read in onCreateView; both must use this same
     * constant.
     */
    private static final String KEY_FOLLOWERS = "Followers";

    private List<Customer> followerList;

    /**
     * Stays null when the follower list is null or empty, because it is only created on the
     * non-empty path of setUI.
     */
    private CustomerFollowListAdapter followingListAdapter;

    /**
     * The customers are stored as a Serializable in the arguments, so they must be serializable
     * and are read back as an ArrayList.
     */
    public static CustomerFollowerTabFragment newInstance(ArrayList<Customer> followers) {
        CustomerFollowerTabFragment fragment = new CustomerFollowerTabFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_FOLLOWERS, followers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        followerList = (ArrayList<Customer>) getArguments().getSerializable(KEY_FOLLOWERS);
        // The inflated view is not attached to the container, because the fragment manager
        // attaches it.
        return inflater.inflate(R.layout.fragment_customer_follower_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUI(view);
    }

    private void setUI(View view) {
        View emptyFollowersList = view.findViewById(R.id.lytEmptyFollowerList);

        RecyclerView rcvFollowers = view.findViewById(R.id.lvFollowerList);
        rcvFollowers.setLayoutManager(new LinearLayoutManager(getActivity()));

        // One follower is enough to show the list. Null or an empty list hides the RecyclerView
        // and shows the empty-state layout instead.
        if (followerList != null && followerList.size() > 0) {
            rcvFollowers.setVisibility(View.VISIBLE);
            emptyFollowersList.setVisibility(View.GONE);
            followingListAdapter = new CustomerFollowListAdapter(getActivity(), followerList);
            followingListAdapter.notifyDataSetChanged();
            rcvFollowers.setAdapter(followingListAdapter);
        }else {
            emptyFollowersList.setVisibility(View.VISIBLE);
            rcvFollowers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check is needed because the adapter does not exist when setUI found no followers.
        if (followingListAdapter != null)
            followingListAdapter.notifyDataSetChanged();
    }
}
