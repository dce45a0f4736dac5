/*
 * Lets a user rate and review a bus station and returns the saved result or an error to the
 * calling screen as an activity result. It follows the same flow as the place review screen, but
 * with cleanliness, safety and food sub-ratings and the station's bus stop id. onCreate reads the
 * overall rating, the station and any earlier rating and review from the intent, prefills the form
 * and links each bar to its field. submitReview validates the input, builds the request map and
 * calls saveOrUpdateStationRatingReviews, whose callbacks set the result code and finish. The
 * toolbar's home item is routed through onBackPressed.
 */
package com.ixtadex.gsrtc.bus.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtadex.gsrtc.bus.BaseActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class StationSubmitReviewActivity extends BaseActivity {

    /**
     * Values sent by submitReview. Each sub-rating stays 0 unless it is prefilled from an earlier
     * nonzero rating or changed on its bar.
     */
    private float overallRating;
    private float cleanlinessRating;
    private float safetyRating;
    private float foodRating;

    private Station station;
    private TextView txvRating;
    private EditText etReview;
    /**
     * The earlier rating and review, if passed. Non-null review text inside it switches submit to
     * edit mode.
     */
    private StationRatingAndReviews response;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_station_submit_review);


        // A missing extra gives 0, which blocks submission until the user picks stars.
        overallRating = getIntent().getFloatExtra("KEY_OVERALL_RATING", 0);
        // station is dereferenced in submitReview for its bus stop id, so the caller must supply
        // it.
        station = (Station) getIntent().getSerializableExtra("KEY_STATION_DETAIL");
        response = (StationRatingAndReviews) getIntent().getSerializableExtra("KEY_STATION_RATING_REVIEW");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        TextView toolbarTitle = toolbar.findViewById(R.id.action_bar_title);
        toolbarTitle.setText(getString(R.string.fragment_review));


        RatingBar rbRating = findViewById(R.id.rb_rating);
        txvRating = findViewById(R.id.tv_rating_text);
        rbRating.setRating(overallRating);
        rbRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            overallRating = rating;
            changeOverallRatingText(overallRating);
        });
        // The bar listener is attached after setRating, so this call shows the label for the
        // preset value.
        changeOverallRatingText(overallRating);

        RatingBar rbCleanliness = findViewById(R.id.rb_cleanliness);
        // Zero counts as no earlier rating, so the bar is left at its default.
        if (response != null && response.getUserRating() != null && response.getUserRating().getCleanlinessRating() != 0) {
            rbCleanliness.setRating((float) response.getUserRating().getCleanlinessRating());
            cleanlinessRating = (float) response.getUserRating().getCleanlinessRating();
        }
        rbCleanliness.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> cleanlinessRating = rating);

        RatingBar rbSafety = findViewById(R.id.rb_safety);
        if (response != null && response.getUserRating() != null && response.getUserRating().getSafetyRating() != 0) {
            rbSafety.setRating((float) response.getUserRating().getSafetyRating());
            safetyRating = (float) response.getUserRating().getSafetyRating();
        }
        rbSafety.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> safetyRating = rating);

        RatingBar rbFood = findViewById(R.id.rb_food);
        if (response != null && response.getUserRating() != null && response.getUserRating().getFoodRating() != 0) {
            rbFood.setRating((float) response.getUserRating().getFoodRating());
            foodRating = (float) response.getUserRating().getFoodRating();
        }
        rbFood.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> foodRating = rating);

        etReview = findViewById(R.id.et_review);
        if (response != null && response.getUserReview() != null && response.getUserReview().getReviewText() != null) {
            etReview.setText(response.getUserReview().getReviewText());
        }

        View btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view -> submitReview());
    }

    /**
     * Sends only when the overall rating is nonzero, the trimmed review is at least 25 characters
     * and the device is online. Each failed check shows a prompt or toast and sends nothing.
     */
    private void submitReview() {
        if (overallRating == 0) {
            txvRating.setText(getString(R.string.please_rate));
        } else {
            String review = etReview.getText().toString().trim();

            // For example, "Clean station, good food" is 24 characters after trimming and is
            // rejected, while one more character would pass.
            if (!Utils.isNullOrEmpty(review) && review.length() >= 25) {

                if (!Utils.isNetworkConnected(this)) {
                    ToastHelper.showToast(this, getString(R.string.no_internet_connection), false);
                } else {
                    String reviewId = null;
                    StationRatingAndReviews station = null;
                    String actionType = "ADD";
                    // Same condition as the text prefill, so edit mode always refers to the review
                    // whose text was shown.
                    if (this.response != null && this.response.getUserReview() != null && this.response.getUserReview().getReviewText() != null) {
                        actionType = "EDIT";
                        station = this.response;
                        // The review id is converted to a string for the request. For ADD it stays
                        // null and is still stored, which HashMap allows.
                        reviewId = String.valueOf(station.getUserReview().getId());
                    }

                    Map<String, Object> params = new HashMap<>();
                    // The station is identified by its bus stop id.
                    params.put("stationId", this.station.getBusStopId());
                    params.put("oRating", overallRating);
                    params.put("cleanlinessRating", cleanlinessRating);
                    params.put("safetyRating", safetyRating);
                    params.put("foodRating", foodRating);
                    params.put("comment", review);
                    params.put("objectId", PreferencesHelper.getSessionToken());
                    params.put("actionType", actionType);
                    params.put("reviewId", reviewId);

                    // The screen stays open until one of these callbacks finishes it.
                    TaskHandler.newInstance().saveOrUpdateStationRatingReviews(this, params, new TaskHandler.ResponseHandler<StationRatingAndReviews>() {
                        @Override
                        public void onError(String error) {
                            Intent result = new Intent();
                            result.putExtra("KEY_STATION_RATING_REVIEW_ERROR", error);
                            // 201 carries the error text, and 202 carries the returned model; the
                            // caller tells them apart by result code and extra key.
                            setResult(201, result);
                            finish();
                        }

                        @Override
                        public void onResponse(StationRatingAndReviews response) {
                            Intent result = new Intent();
                            result.putExtra("KEY_STATION_RATING_REVIEW_RESPONSE", response);
                            setResult(202, result);
                            finish();
                        }
                    });
                }
            } else {
                ToastHelper.showToast(this, "Review must be at least 25 characters long.", false);
            }
        }
    }

    /**
     * Truncates the rating before the switch. For example, 2.5 shows the poor label, and 0 or 0.5
     * clears the label.
     */
    private void changeOverallRatingText(float rating) {
        switch ((int) rating) {
            case 1:
                txvRating.setText(getString(R.string.txt_terrible));
                break;

            case 2:
                txvRating.setText(getString(R.string.txt_poor));
                break;

            case 3:
                txvRating.setText(getString(R.string.txt_okay));
                break;

            case 4:
                txvRating.setText(getString(R.string.txt_good));
                break;

            case 5:
                txvRating.setText(getString(R.string.txt_great));
                break;

            default:
                txvRating.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Close activity in case back button is pressed
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is handled like the back key. Every item, handled here or passed
        // to super, is reported as handled by returning true.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }
}
