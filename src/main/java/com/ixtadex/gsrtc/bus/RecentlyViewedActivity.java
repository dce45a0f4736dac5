/*
 * Shows recently viewed stations and places in two swipeable tabs and fills both tabs from one
 * network fetch. onCreate sets up the toolbar and a bottom banner and ties page swipes to the
 * TabLayout. It then calls prepareTabsContent, which builds the two fragments, attaches them
 * through a TabPagerAdapter and starts fetchRecentlyViewedHistories. The fetch pushes a status
 * string ("no_internet", "error" or "data_available") to both fragments and, on success, their
 * lists. The nested listener sends tab taps back to the pager, so the two directions of syncing
 * are split between it and the page-change listener.
 */
package com.ixtadex.gsrtc.bus;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixtadex.gsrtc.bus.adapters.TabPagerAdapter;
import com.ixtadex.gsrtc.bus.fragments.PlaceTabFragment;
import com.ixtadex.gsrtc.bus.fragments.StationTabFragment;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.RecentViewHistories;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

public class RecentlyViewedActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept as fields because the fetch callbacks update these fragments after the adapter has
     * taken them.
     */
    private StationTabFragment stationTabFragment;
    private PlaceTabFragment placeTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_viewed);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView txvToolbarTitle = toolbar.findViewById(R.id.action_bar_title);
        txvToolbarTitle.setText(R.string.activity_recently_viewed);
        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        // Covers swipe-to-tab only; tab-to-page is handled by OnTabSelectedListener, added in
        // prepareTabsContent.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        prepareTabsContent();

    }

    private void prepareTabsContent() {
        stationTabFragment = StationTabFragment.newInstance();
        placeTabFragment = PlaceTabFragment.newInstance();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(stationTabFragment, getString(R.string.cities));
        adapter.addFragment(placeTabFragment, getString(R.string.places));
        // With only two pages, a limit of 2 keeps both fragments alive while the other is shown,
        // so either can take the fetch result.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        Utils.applyBoldFont(this, tabLayout);
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListener(this));
        // Must run after both fragment fields are assigned above, since the callbacks dereference
        // them.
        fetchRecentlyViewedHistories();

    }

    /**
     * Without a connection no request is made, and both tabs get "no_internet" with an empty
     * message.
     */
    public void fetchRecentlyViewedHistories() {
        if (!Utils.isNetworkConnected(this)) {
            stationTabFragment.setCurrentStatus("no_internet", "");
            placeTabFragment.setCurrentStatus("no_internet", "");
            return;
        }

        // The request carries the session token from PreferencesHelper; both callbacks update the
        // two tabs in the same order.
        TaskHandler.newInstance().fetchRecentlyViewedHistories(this, PreferencesHelper.getSessionToken(), true, new TaskHandler.ResponseHandler<RecentViewHistories>() {
            @Override
            public void onError(String errorMessage) {
                stationTabFragment.setCurrentStatus("error", errorMessage);
                placeTabFragment.setCurrentStatus("error", errorMessage);
            }

            @Override
            public void onResponse(RecentViewHistories histories) {
                stationTabFragment.setCurrentStatus("data_available", "");
                // Stations are published with an extra false flag, while places use the
                // single-argument publishData.
                stationTabFragment.publishData(histories.getStationList(), false);

                placeTabFragment.setCurrentStatus("data_available", "");
                placeTabFragment.publishData(histories.getPlaceList());

            }
        });
    }

    /**
     * Static, so it holds the activity only through the explicit reference; it can read the
     * private viewPager because it is nested in the activity.
     */
    public static class OnTabSelectedListener implements TabLayout.OnTabSelectedListener {

        private final RecentlyViewedActivity activity;

        OnTabSelectedListener(RecentlyViewedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The guard skips the page change if the pager has not been assigned.
            if (activity.viewPager == null) {
                return;
            }
            activity.viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }

        // Returns true for every item, including those passed to the superclass.
        return true;
    }

}
