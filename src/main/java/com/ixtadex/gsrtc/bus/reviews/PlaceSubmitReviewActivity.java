/*
 * Lets a user rate and review a place, sends the rating and review to the backend, and hands the
 * outcome back to the calling screen as an activity result. onCreate reads the overall rating, the
 * place and any earlier rating and review from the intent. It prefills the rating bars and text
 * box and attaches listeners that copy each bar's value into its matching field. submitReview
 * checks the overall rating, the review length and the network, builds the request map and calls
 * TaskHandler. Its callbacks set a result code and finish the activity. changeOverallRatingText
 * turns the overall rating into a label, both at start-up and on every change.
 */
package com.ixtadex.gsrtc.bus.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtadex.gsrtc.bus.BaseActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PlaceSubmitReviewActivity extends BaseActivity {

    /**
     * Each rating field mirrors one bar and holds the value submitReview sends. Sub-ratings start
     * at 0 and stay 0 unless they are prefilled from an earlier rating or the user moves the bar.
     */
    private float overallRating;
    private float cleanlinessRating;
    private float safetyRating;
    private float staffRating;
    private float locationRating;

    private Place place;
    private TextView txvRating;
    private EditText etReview;
    /**
     * The user's earlier rating and review for this place, if the caller passed one. When it holds
     * review text, submitting edits that review instead of adding a new one.
     */
    private PlaceRatingAndReviews response;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_place_submit_review);

        // Retrieve data from intent
        overallRating = getIntent().getFloatExtra("KEY_OVERALL_RATING", 0);
        // place is dereferenced in submitReview for its id, so the caller must pass it; response
        // may be null and is null-checked wherever it is used.
        place = (Place) getIntent().getSerializableExtra("KEY_PLACE_DETAIL");
        response = (PlaceRatingAndReviews) getIntent().getSerializableExtra("KEY_PLACE_RATING_REVIEW");

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        TextView toolbarTitle = toolbar.findViewById(R.id.action_bar_title);
        toolbarTitle.setText(getString(R.string.fragment_review));

        // Overall rating
        RatingBar rbRating = findViewById(R.id.rb_rating);
        txvRating = findViewById(R.id.tv_rating_text);
        rbRating.setRating(overallRating);
        rbRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            overallRating = rating;
            changeOverallRatingText(rating);
        });
        // The listener is attached after setRating, so it did not run for the initial value; this
        // call makes the label match the preset rating.
        changeOverallRatingText(overallRating);

        // Cleanliness
        RatingBar rbCleanliness = findViewById(R.id.rb_cleanliness);
        // A stored value of 0 counts as no earlier rating, so the bar and the field keep their
        // defaults.
        if (response != null && response.getUserRating() != null && response.getUserRating().getCleanlinessRating() != 0) {
            rbCleanliness.setRating((float) response.getUserRating().getCleanlinessRating());
            cleanlinessRating = (float) response.getUserRating().getCleanlinessRating();
        }
        rbCleanliness.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> cleanlinessRating = rating);

        // Safety
        RatingBar rbSafety = findViewById(R.id.rb_safety);
        if (response != null && response.getUserRating() != null && response.getUserRating().getSafetyRating() != 0) {
            rbSafety.setRating((float) response.getUserRating().getSafetyRating());
            safetyRating = (float) response.getUserRating().getSafetyRating();
        }
        rbSafety.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> safetyRating = rating);

        // Staff
        RatingBar rbStaff = findViewById(R.id.rb_staff);
        if (response != null && response.getUserRating() != null && response.getUserRating().getStaffRating() != 0) {
            rbStaff.setRating((float) response.getUserRating().getStaffRating());
            staffRating = (float) response.getUserRating().getStaffRating();
        }
        rbStaff.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> staffRating = rating);

        // Location
        RatingBar rbLocation = findViewById(R.id.rb_location);
        if (response != null && response.getUserRating() != null && response.getUserRating().getLocationRating() != 0) {
            rbLocation.setRating((float) response.getUserRating().getLocationRating());
            locationRating = (float) response.getUserRating().getLocationRating();
        }
        rbLocation.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> locationRating = rating);

        // Review text
        etReview = findViewById(R.id.et_review);
        if (response != null && response.getUserReview() != null && response.getUserReview().getReviewText() != null) {
            etReview.setText(response.getUserReview().getReviewText());
        }

        // Submit button
        View btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view -> submitReview());
    }

    private void submitReview() {
        if (overallRating == 0) {
            txvRating.setText(getString(R.string.please_rate));
            return;
        }
        String review = etReview.getText().toString().trim();
        // The length is measured after trimming. For example, "  Nice and clean  " trims to 14
        // characters and gets the toast instead of being sent.
        if (!Utils.isNullOrEmpty(review) && review.length() >= 25) {
            if (!Utils.isNetworkConnected(this)) {
                ToastHelper.showToast(this, getString(R.string.no_internet_connection), false);
                return;
            }

            String reviewId = null;
            PlaceRatingAndReviews place = null;
            String actionType = "ADD";
            // This is the same condition used to prefill the text box, so in edit mode the text
            // the user sees came from the review being edited.
            if (this.response != null && this.response.getUserReview() != null && this.response.getUserReview().getReviewText() != null) {
                actionType = "EDIT";
                place = this.response;
                // For ADD, reviewId stays null and is still put into the map; HashMap accepts null
                // values.
                reviewId = String.valueOf(place.getUserReview().getId());
            }

            Map<String, Object> params = new HashMap<>();
            params.put("placeId", this.place.getPlaceId());
            params.put("oRating", overallRating);
            params.put("cleanlinessRating", cleanlinessRating);
            params.put("safetyRating", safetyRating);
            params.put("staffRating", staffRating);
            params.put("locationRating", locationRating);
            params.put("comment", review);
            params.put("objectId", PreferencesHelper.getSessionToken());
            params.put("actionType", actionType);
            params.put("reviewId", reviewId);

            // The outcome comes back only through these callbacks, which close the activity on
            // either path; nothing else ends the screen after a send.
            TaskHandler.newInstance().saveOrUpdatePlaceRatingReviews(this, params, new TaskHandler.ResponseHandler<PlaceRatingAndReviews>() {
                @Override
                public void onError(String error) {
                    Intent result = new Intent();
                    result.putExtra("KEY_PLACE_RATING_REVIEW_ERROR", error);
                    // Result code 201 carries the error message, and 202 carries the returned
                    // model, so the caller tells failure from success by the code.
                    setResult(201, result);
                    finish();
                }

                @Override
                public void onResponse(PlaceRatingAndReviews response) {
                    Intent result = new Intent();
                    result.putExtra("KEY_PLACE_RATING_REVIEW_RESPONSE", response);
                    setResult(202, result);
                    finish();
                }
            });

        } else {
            ToastHelper.showToast(this, "Review must be at least 25 characters long.", false);
        }
    }

    /**
     * The rating is truncated toward zero before the lookup. For example, 3.5 becomes 3 and shows
     * the okay label, and 0.5 becomes 0, which hits the default case and clears the label.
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
}
