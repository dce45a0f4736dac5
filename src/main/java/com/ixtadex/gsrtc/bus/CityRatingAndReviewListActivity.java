/*
 * Lists the reviews for one station, page by page. onCreate takes the station and, optionally, a
 * first page of rating data from the intent; without that page it fetches page 0, otherwise it
 * shows the page directly. Scrolling to the last fully visible item requests the next page while
 * fewer reviews are held than the rating's total count. Each page is appended to reviewList and
 * pushed to the adapter. Adding a rating goes through login (request 100) and then the submit
 * screen (request 200), whose result replaces the data and restarts the list.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixtadex.gsrtc.bus.adapters.CityReviewsRecyclerViewAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.reviews.StationSubmitReviewActivity;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CityRatingAndReviewListActivity extends BaseActivity {
    private Station station;
    /**
     * Latest page response, replaced by each fetch and by a submitted review. Its rating count is
     * the total that the scroll listener pages toward.
     */
    private StationRatingAndReviews response;
    private CityReviewsRecyclerViewAdapter adapter;
    private List<Review> reviewList;
    /**
     * Page index sent with each request. It starts at 0 and grows by one for each extra page.
     */
    private int itemStartIndex = 0;
    /** True while a next page is requested, so scrolling asks for no other page until it ends. */
    private boolean isLoading = false;
    /**
     * Rating the user chose, kept across the login round trip so the submit screen still receives
     * it.
     */
    private float overallRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_rating_review_list);
        // The station extra is required, because fetchStationRating and the submit intents use it.
        // The rating-and-review extra is optional.
        station = (Station) getIntent().getSerializableExtra("STATION");
        response = (StationRatingAndReviews) getIntent().getSerializableExtra("STATION_RATING_REVIEW");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        String title = getString(R.string.bus_review_header);
        if (station != null) {
            title = getString(R.string.format_bus_reviews_activity_title, station.getBusStopTitle());
        }

        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(title);


        // AD Logic
        BaseApplication.CITY_RATING_REVIEW_SCREEN_VIEW_COUNTER++;

        // Load Banner Ad
        Constants.initializeBottomAdUnit(CityRatingAndReviewListActivity.this, R.id.fragment_container, "ADAPTIVE_BANNER", "ca-app-pub-0000000000000000/1111111111");
        // Same interstitial rule as the route screen: the first visit and every third one.
        if (BaseApplication.CITY_RATING_REVIEW_SCREEN_VIEW_COUNTER == 1 || BaseApplication.CITY_RATING_REVIEW_SCREEN_VIEW_COUNTER % 3 == 0)
            loadInterstitialAd("ca-app-pub-0000000000000000/2222222222");

        initRatingReviewElements();

        // A page passed in is shown without a request; otherwise the first page is fetched.
        if (response == null) {
            fetchStationRating();
        } else {
            handleResponse();
        }
    }

    private void initRatingReviewElements() {
        RecyclerView rvReviews = findViewById(R.id.rv_reviews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvReviews.setLayoutManager(layoutManager);

        reviewList = new ArrayList<>();
        // The adapter gets the initial response (null when a fetch is needed) and shares
        // reviewList with this activity.
        adapter = new CityReviewsRecyclerViewAdapter(this, response, reviewList);
        rvReviews.setAdapter(adapter);
        rvReviews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item is fully visible and more reviews exist
                if (!isLoading && response != null && response.gettRating() != null &&
                        reviewList.size() < response.gettRating().getCount() &&
                        layoutManager.getItemCount() - 1 == layoutManager.findLastCompletelyVisibleItemPosition()) {
                    isLoading = true;
                    // For example, with a total of 25 and 10 reviews held, reaching the end moves
                    // the page from 0 to 1 and requests it. Once all 25 are held, no further
                    // request is made.
                    itemStartIndex = itemStartIndex + 1;
                    fetchStationRating();
                }
            }
        });
    }

    /**
     * Every path clears isLoading so scrolling can trigger a page again. Failure and no-connection
     * both tell the adapter that no data is available.
     */
    private void fetchStationRating() {
        if (Utils.isNetworkConnected(this)) {
            // The request carries the station id, the stored session token and the current page
            // index.
            TaskHandler.newInstance().fetchStationRatingAndReviews(CityRatingAndReviewListActivity.this, station.getBusStopId(), PreferencesHelper.getSessionToken(), itemStartIndex, new TaskHandler.ResponseHandler<StationRatingAndReviews>() {
                @Override
                public void onError(String errorMessage) {
                    isLoading = false;
                    adapter.noDataAvailable();
                }

                @Override
                public void onResponse(StationRatingAndReviews response) {
                    isLoading = false;
                    CityRatingAndReviewListActivity.this.response = response;
                    handleResponse();
                }
            });
        } else {
            isLoading = false;
            adapter.noDataAvailable();
        }
    }

    /**
     * Appends the current page to the held reviews and gives the adapter the grown list with the
     * total count. A response without rating data marks no data available.
     */
    private void handleResponse() {
        if (response != null && response.gettRating() != null) {
            reviewList.addAll(CityRatingAndReviewListActivity.this.response.getReviewList());
            adapter.updateList(reviewList, CityRatingAndReviewListActivity.this.response.gettRating().getCount());
        } else {
            adapter.noDataAvailable();
        }
    }

    /**
     * Stores the chosen rating. It then opens login (request 100) when no customer is logged in,
     * or otherwise the submit screen (request 200) with the station and the current response.
     */
    public void showAddRatingFragment(float overallRating) {
        this.overallRating = overallRating;
        if (!Utils.isCustomerLoggedIn(Customer.getInstance())) {
            startActivityForResult(new Intent(this, LoginActivity.class), 100);
        } else {
            Intent intent = new Intent(this, StationSubmitReviewActivity.class);
            intent.putExtra("KEY_OVERALL_RATING", this.overallRating);
            intent.putExtra("KEY_STATION_DETAIL", station);
            intent.putExtra("KEY_STATION_RATING_REVIEW", response);
            startActivityForResult(intent, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 is honoured for any request code and asks the user to log in. After login
        // (100 with 102), the submit screen opens with the saved rating. From the submit screen,
        // 201 shows a request error and 202 carries the updated rating data.
        if (resultCode == 101) {
            ToastHelper.showToast(this, "Please login to rate this station", false);
        } else if (requestCode == 100 && resultCode == 102) {
            Intent intent = new Intent(this, StationSubmitReviewActivity.class);
            intent.putExtra("KEY_OVERALL_RATING", overallRating);
            intent.putExtra("KEY_STATION_DETAIL", station);
            intent.putExtra("KEY_STATION_RATING_REVIEW", response);
            startActivityForResult(intent, 200);
        } else if (requestCode == 200 && resultCode == 201) {
            ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
        } else if (requestCode == 200 && resultCode == 202) {
            // data is read without a null check, so a 202 result must come with an intent.
            StationRatingAndReviews selectedOption = (StationRatingAndReviews) data.getSerializableExtra("KEY_STATION_RATING_REVIEW_RESPONSE");
            if (selectedOption == null) {
                ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
            } else {
                response = selectedOption;
                // Cleared because handleResponse appends. Without this the old reviews would
                // appear twice. The list starts again from the first page.
                reviewList.clear();
                itemStartIndex = 0;
                handleResponse();
            }
        }
    }

    @Override
    public void onBackPressed() {
        InterstitialAd interstitialAd = getInterstitialAd();
        // Shows the interstitial only on visits where it was loaded; otherwise back closes the
        // screen.
        if (interstitialAd != null && (BaseApplication.CITY_RATING_REVIEW_SCREEN_VIEW_COUNTER == 1 || BaseApplication.CITY_RATING_REVIEW_SCREEN_VIEW_COUNTER % 3 == 0))
            interstitialAd.show(CityRatingAndReviewListActivity.this);
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same interstitial check.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }
}
