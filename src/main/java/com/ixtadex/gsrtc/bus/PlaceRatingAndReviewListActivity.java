/*
 * Shows one place's reviews in a RecyclerView and loads further pages as the user scrolls to the
 * end. onCreate reads the place and an optional first response from the intent. fetchPlaceRating
 * and handleResponse then form a loop: each response is appended to reviewList and pushed to the
 * adapter with the server's total count. isLoading and itemStartIndex keep that paging in step
 * with the scroll listener. A chosen rating goes through showAddRatingFragment, which passes
 * through login when needed, and a successful submission replaces the whole list with the returned
 * response.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.adapters.PlaceReviewsRecyclerViewAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.reviews.PlaceSubmitReviewActivity;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of reviews for one place, the twin of CityRatingAndReviewListActivity. It starts
 * from a PLACE_RATING_REVIEW extra when one is given, and fetches otherwise; the list is built
 * once a response is in hand, since its header needs the totals.
 */
public class PlaceRatingAndReviewListActivity extends BaseActivity {
    /**
     * Place from the PLACE extra; its id keys every fetch and its name titles the toolbar.
     */
    private Place place;
    /**
     * Latest server response. Its total count decides whether more pages exist, and it is the
     * object given to the adapter at construction and to the submit screen.
     */
    private PlaceRatingAndReviews response;
    private PlaceReviewsRecyclerViewAdapter adapter;
    /**
     * All reviews loaded so far, across pages. The adapter is given this same list, and only a
     * returned submission clears it.
     */
    private final List<Review> reviewList = new ArrayList<>();
    /**
     * Page index sent to the server. It starts at 0 and is raised by one before each
     * scroll-triggered fetch, so the second page is requested with 1.
     */
    private int itemStartIndex = 0;
    /** True while a next page is requested, so scrolling asks for no other page until it ends. */
    private boolean isLoading = false;
    /**
     * Forwarded to the submit screen as KEY_OVERALL_RATING.
     */
    private float overallRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_rating_review_list);
        place = (Place) getIntent().getSerializableExtra("PLACE");
        response = (PlaceRatingAndReviews) getIntent().getSerializableExtra("PLACE_RATING_REVIEW");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        String title = getString(R.string.bus_review_header);
        if (place != null) {
            title = getString(R.string.format_bus_reviews_activity_title, place.getPlaceName());
        }
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(title);

        // Process-wide count of visits to this screen, held on BaseApplication.
        BaseApplication.PLACE_RATING_REVIEW_SCREEN_VIEW_COUNTER++;
        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "ca-app-pub-0000000000000000/1111111111");

        // When a response was passed in, no network call is made for the first page; otherwise
        // page 0 is fetched.
        if (response == null) {
            fetchPlaceRating();
        } else {
            handleResponse();
        }
    }

    private void initRatingReviewElements() {
        RecyclerView rvReviews = findViewById(R.id.rv_reviews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvReviews.setLayoutManager(layoutManager);
        // The adapter is built only here, once a response exists, because it takes the response at
        // construction; later responses reach it through updateList.
        adapter = new PlaceReviewsRecyclerViewAdapter(this, response, reviewList);
        rvReviews.setAdapter(adapter);
        rvReviews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is asked for once the last item is fully visible and more exist.
                if (!isLoading && response != null && response.gettRating() != null &&
                        reviewList.size() < response.gettRating().getCount() &&
                        layoutManager.getItemCount() - 1 == layoutManager.findLastCompletelyVisibleItemPosition()) {
                    // Both fetch callbacks and the offline branch reset this flag, so a failed
                    // page does not block later scrolls.
                    isLoading = true;
                    // After the first page (index 0) the next request asks for 1, then 2, and so
                    // on.
                    itemStartIndex = itemStartIndex + 1;
                    fetchPlaceRating();
                }
            }
        });
    }

    /**
     * With no network no request is made, and the failure path runs at once.
     */
    private void fetchPlaceRating() {
        if (Utils.isNetworkConnected(this)) {
            TaskHandler.newInstance().fetchPlaceRatingAndReviews(this, String.valueOf(place.getPlaceId()), PreferencesHelper.getSessionToken(), itemStartIndex, new TaskHandler.ResponseHandler<PlaceRatingAndReviews>() {
                @Override
                public void onError(String errorMessage) {
                    isLoading = false;
                    noDataAvailable();
                }

                @Override
                public void onResponse(PlaceRatingAndReviews response) {
                    isLoading = false;
                    // The outer field is replaced so the next scroll check compares against the
                    // newest total.
                    PlaceRatingAndReviewListActivity.this.response = response;
                    handleResponse();
                }
            });
        } else {
            isLoading = false;
            noDataAvailable();
        }
    }

    /**
     * Once the list exists the failure goes to the adapter; before that there is no list, so a
     * toast is the only feedback.
     */
    private void noDataAvailable() {
        if (adapter != null) {
            adapter.noDataAvailable();
        } else {
            ToastHelper.showToast(this, getString(R.string.technical_error), false);
        }
    }

    /**
     * Appends the current page; the count passed on is the total from the latest response.
     */
    private void handleResponse() {
        if (response != null && response.gettRating() != null) {
            // The first valid response builds the list; later ones only append to it.
            if (adapter == null) initRatingReviewElements();
            // Example: two pages of 10 with a total of 25 leave 20 items, so the scroll check
            // still allows a third request.
            reviewList.addAll(response.getReviewList());
            adapter.updateList(reviewList, response.gettRating().getCount());
        } else {
            noDataAvailable();
        }
    }

    /**
     * The rating is stored so it survives the login round trip through request 100.
     */
    public void showAddRatingFragment(float overallRating) {
        this.overallRating = overallRating;
        // When the user is not logged in, LoginActivity starts under request 100, and
        // onActivityResult continues to openSubmitReview on result 102.
        if (!Utils.isCustomerLoggedIn(Customer.getInstance())) {
            startActivityForResult(new Intent(this, LoginActivity.class), 100);
        } else {
            openSubmitReview();
        }
    }

    private void openSubmitReview() {
        Intent intent = new Intent(this, PlaceSubmitReviewActivity.class);
        // The submit screen gets the rating, the place and the current response, and its result
        // comes back under request 200.
        intent.putExtra("KEY_OVERALL_RATING", overallRating);
        intent.putExtra("KEY_PLACE_DETAIL", place);
        intent.putExtra("KEY_PLACE_RATING_REVIEW", response);
        startActivityForResult(intent, 200);
    }

    /**
     * 101: login not completed. 100/102: logged in, so the review screen opens. 200/201: the
     * submission failed. 200/202: the updated place response.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 is checked whatever the request code.
        if (resultCode == 101) {
            ToastHelper.showToast(this, "Please login to rate this place", false);
        } else if (requestCode == 100 && resultCode == 102) {
            openSubmitReview();
        } else if (requestCode == 200 && resultCode == 201) {
            ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
        } else if (requestCode == 200 && resultCode == 202) {
            PlaceRatingAndReviews saved = (PlaceRatingAndReviews) data.getSerializableExtra("KEY_PLACE_RATING_REVIEW_RESPONSE");
            if (saved == null) {
                ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
            } else {
                response = saved;
                // The returned response is treated as page 0: the list is emptied and the index
                // reset, so the reviews are shown afresh and paging restarts.
                reviewList.clear();
                itemStartIndex = 0;
                handleResponse();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, and every item reports handled by returning true, even items
        // passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }
}
