/*
 * Loads the customer passed as CUSTOMER in a chain of callbacks: first their details, which fill
 * the name and counts, then every page of followers, and only then the two tabs. loadProfile,
 * fetchFollowers and showTabs share details and followers as state. details is always set before
 * showTabs runs, because followers are fetched only from the details callback. A completed sign-in
 * restarts the whole chain.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixtadex.gsrtc.bus.adapters.TabPagerAdapter;
import com.ixtadex.gsrtc.bus.fragments.CustomerActivityTabFragment;
import com.ixtadex.gsrtc.bus.fragments.CustomerFollowerTabFragment;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.CustomerActivity;
import com.ixtadex.gsrtc.bus.models.CustomerFollowers;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;

/**
 * A customer's profile (extra CUSTOMER, found by its session token): name and counts, an
 * activities tab and a followers tab. The followers are fetched page by page until all are in.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Customer from the intent; only its session token is sent to the server.
     */
    private Customer customer;
    /**
     * Fetched details; showTabs reads the activity list from it.
     */
    private Customer details;
    /**
     * Followers gathered across pages; each load empties it first, so a reload does not duplicate
     * them.
     */
    private final ArrayList<Customer> followers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        customer = (Customer) getIntent().getSerializableExtra("CUSTOMER");
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(customer == null ? "" : Utils.getTextWordsInCaps(customer.getCustomerName()));
        loadProfile();
    }

    private void loadProfile() {
        // Without a customer there is nothing to load, so the screen closes.
        if (customer == null) {
            finish();
            return;
        }
        // When offline only a toast is shown, and the screen stays with empty fields and no tabs.
        if (!Utils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }
        TaskHandler.newInstance().fetchCustomerDetails(this, customer.getSessionToken(), true, new TaskHandler.ResponseHandler<Customer>() {
            @Override
            public void onResponse(Customer response) {
                details = response;
                ((TextView) findViewById(R.id.txvProfileName)).setText(Utils.getTextWordsInCaps(response.getCustomerName()));
                ((TextView) findViewById(R.id.txvProfileStats)).setText(getString(R.string.format_customer_reviews_followers,
                        response.getReviewsCount(), response.getFollowersCount()));
                followers.clear();
                // Follower pages are numbered from 1.
                fetchFollowers(1);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(ProfileActivity.this, Utils.isNullOrEmpty(message) ? getString(R.string.technical_error) : message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fetchFollowers(int page) {
        TaskHandler.newInstance().fetchCustomerFollowers(this, customer.getSessionToken(), page, false, new TaskHandler.ResponseHandler<CustomerFollowers>() {
            @Override
            public void onResponse(CustomerFollowers response) {
                if (response.getFollowers() != null) followers.addAll(response.getFollowers());
                // Fetching stops when a page is empty or missing, or when the followers gathered
                // reach the server's total. Example: with a total of 45 and pages of 20, pages 1,
                // 2 and 3 are fetched and the chain stops at 45. An empty page ends the loop even
                // if the total is never reached.
                boolean more = response.getFollowers() != null && !response.getFollowers().isEmpty()
                        && followers.size() < response.getTotalFollowers();
                if (more) {
                    fetchFollowers(page + 1);
                } else {
                    showTabs();
                }
            }

            @Override
            public void onError(String message) {
                // A failed page still shows the tabs, with the followers gathered so far.
                showTabs();
            }
        });
    }

    private void showTabs() {
        // Fragments may not be added once the state is saved, so no tabs are built while the
        // activity is finishing or has saved its state.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        // A null activity list becomes an empty one, so the tab always gets a list.
        ArrayList<CustomerActivity> activities = details.getActivities() == null ? new ArrayList<>() : details.getActivities();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(CustomerActivityTabFragment.newInstance(activities), "Activities");
        // A copy is passed so that a reload, which clears followers, does not change the list the
        // tab holds.
        adapter.addFragment(CustomerFollowerTabFragment.newInstance(new ArrayList<>(followers)), "Followers");
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Sign-in asked for by a follow (request 100) or an unfollow (101) in the followers list: once
     * signed in (result 102) the profile is loaded again, with the follow states of the new user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 100 || requestCode == 101) && resultCode == 102) {
            loadProfile();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
