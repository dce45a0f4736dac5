/*
 * Lets the user rate a station overall and for cleanliness, safety and food, write a review, and
 * send it to the server. newInstance packs the starting overall rating, the station and any
 * earlier rating/review into the arguments. onCreate reads them back into fields, and onCreateView
 * fills the bars and text box from them and keeps the rating fields in step with the bars. The
 * submit button checks the overall rating, then submitReview checks the text and network, builds
 * the request map, hands it to TaskHandler and pops the back stack. The server's reply is passed
 * on to the callback given to setCallback.
 */
package com.ixtadex.gsrtc.bus.reviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class StationSubmitReviewFragment extends Fragment {

    /**
     * Overall rating kept in step with the top bar; 0 means not rated, and the submit click is
     * then refused.
     */
    private float overallRating;
    /**
     * Sub-ratings stay 0 unless an earlier rating or the user sets them, and are sent as they are,
     * 0 included.
     */
    private float cleanlinessRating;
    private float safetyRating;
    private float foodRating;

    private TextView txvRating;
    private EditText etReview;

    private Station station;
    /**
     * The user's earlier rating and review for this station, or null; a non-null review text turns
     * the submission into an edit.
     */
    private StationRatingAndReviews response;

    private IAddStationRatingReviewCallback callback;

    /**
     * The argument keys here must match the ones read back in onCreate.
     */
    public static StationSubmitReviewFragment newInstance(float rating, Station station, StationRatingAndReviews response) {
        StationSubmitReviewFragment f = new StationSubmitReviewFragment();
        Bundle args = new Bundle();
        args.putFloat("KEY_OVERALL_RATING", rating);
        args.putSerializable("KEY_STATION_DETAIL", station);
        args.putSerializable("KEY_STATION_RATING_REVIEW", response);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get preloaded overall rating from arguments
        overallRating = getArguments().getFloat("KEY_OVERALL_RATING");
        // submitReview reads this station's bus stop id, so the argument is expected to be
        // present.
        station = (Station) getArguments().getSerializable("KEY_STATION_DETAIL");
        response = (StationRatingAndReviews) getArguments().getSerializable("KEY_STATION_RATING_REVIEW"); // can be null if not preloaded
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_station_submit_review, container, false);
        View topView = rootView.getRootView();
        Toolbar toolbar = topView.findViewById(R.id.toolbar);

        // adding toolbar title name
        TextView title = toolbar.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.fragment_review));

        toolbar.setNavigationOnClickListener(v -> {
            // The click is ignored unless the activity is alive and the fragment is attached and
            // not being removed, so no pop is tried on a fragment that is going away.
            if (getActivity() == null || (getActivity() != null && (getActivity().isFinishing() || !isAdded() || isDetached() || isRemoving())) || getFragmentManager() == null)
                return;
            getFragmentManager().popBackStackImmediate();
        });

        //Find all the UI views
        RatingBar rbOverAll = rootView.findViewById(R.id.rb_rating);
        txvRating = rootView.findViewById(R.id.tv_rating_text);

        //Load overall rating from arguments
        rbOverAll.setRating(overallRating);
        // Each change updates both the stored overall rating and its label.
        rbOverAll.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            overallRating = rating;
            changeOverallRatingText(rating);
        });
        // The label is set once by hand because the listener was attached after setRating and so
        // missed the preloaded value.
        changeOverallRatingText(overallRating);


        RatingBar rbCleanliness = rootView.findViewById(R.id.rb_cleanliness);
        //Load existing data
        if (response != null && response.getUserRating() != null
                && response.getUserRating().getCleanlinessRating() != 0) {
            // A stored 0 is treated as unrated, so the bar keeps its layout default and the field
            // stays 0.
            rbCleanliness.setRating((float) response.getUserRating().getCleanlinessRating());
            cleanlinessRating = (float) response.getUserRating().getCleanlinessRating();
        }
        rbCleanliness.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> cleanlinessRating = rating);

        RatingBar rbSafety = rootView.findViewById(R.id.rb_safety);
        //Load existing data
        if (response != null && response.getUserRating() != null
                && response.getUserRating().getSafetyRating() != 0) {
            rbSafety.setRating((float) response.getUserRating().getSafetyRating());
            safetyRating = (float) response.getUserRating().getSafetyRating();
        }
        rbSafety.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> safetyRating = rating);

        RatingBar rbFood = rootView.findViewById(R.id.rb_food);
        //Load existing data
        if (response != null && response.getUserRating() != null
                && response.getUserRating().getFoodRating() != 0) {
            rbFood.setRating((float) response.getUserRating().getFoodRating());
            foodRating = (float) response.getUserRating().getFoodRating();
        }
        rbFood.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> foodRating = rating);

        // Review text
        etReview = rootView.findViewById(R.id.et_review);
        //Load existing data
        if (response != null && response.getUserReview() != null
                && response.getUserReview().getReviewText() != null) {
            etReview.setText(response.getUserReview().getReviewText());
        }

        Button buttonSubmit = rootView.findViewById(R.id.btnSubmit);
        // Only the overall rating is checked here; the review text and network are checked in
        // submitReview.
        buttonSubmit.setOnClickListener(v -> {
            // Validation checks
            //Overall rating
            if (overallRating == 0) {
                // The prompt goes into the same label that otherwise shows the rating word.
                txvRating.setText(this.getString(R.string.please_rate));
                return;
            }

            //After preliminary checks call method to actually send response
            submitReview();
        });

        return rootView;
    }

    private void submitReview() {
        // Trimmed so leading and trailing spaces do not count toward the 25-character minimum.
        String reviewText = etReview.getText().toString().trim();

        // For example "Clean station" has 13 characters and is rejected with a toast.
        if (Utils.isNullOrEmpty(reviewText) || reviewText.length() < 25) {
            Toast.makeText(getActivity(), "Review must be at least 25 characters long.", Toast.LENGTH_LONG).show();
            return;
        }

        if (!Utils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), this.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            return;
        }

        // ADD unless an earlier review text exists, in which case EDIT is sent with that review's
        // id as a string; for ADD the reviewId entry is put in the map as null.
        String jUsedFor = "ADD";
        String reviewId = null;
        if (response != null && response.getUserReview() != null && response.getUserReview().getReviewText() != null) {
            jUsedFor = "EDIT";
            reviewId = String.valueOf(response.getUserReview().getId());
        }

        float oRating = overallRating;
        float cleanliness = cleanlinessRating;
        float safety = safetyRating;
        float food = foodRating;
        String comment = reviewText;
        // The stored session token is sent as the objectId field.
        String objectId = PreferencesHelper.getSessionToken();

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("stationId", station.getBusStopId());
        jsonParams.put("oRating", oRating);
        jsonParams.put("cleanlinessRating", cleanliness);
        jsonParams.put("safetyRating", safety);
        jsonParams.put("foodRating", food);
        jsonParams.put("comment", comment);
        jsonParams.put("objectId", objectId);
        jsonParams.put("actionType", jUsedFor);
        jsonParams.put("reviewId", reviewId);

        //delegate to task handler to send to server
        TaskHandler.newInstance().saveOrUpdateStationRatingReviews(getContext(), jsonParams, new TaskHandler.ResponseHandler<StationRatingAndReviews>() {
            @Override
            public void onError(String error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(StationRatingAndReviews response) {
                callback.onSuccess(response);
            }
        });
        // The pop follows the TaskHandler call directly, not inside the response handler, so the
        // screen closes without waiting for the server's reply.
        try {
            if (getActivity() == null || (getActivity() != null && (getActivity().isFinishing() || !isAdded() || isDetached() || isRemoving())) || getFragmentManager() == null)
                return;
            //back to main screen
            getFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            // A failed pop is logged to Crashlytics and tried once more if a fragment manager
            // exists.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (getFragmentManager() == null)
                return;
            getFragmentManager().popBackStackImmediate();
        }
    }

    //Utility method
    private void changeOverallRatingText(float rating) {
        // The cast truncates, so 4.5 shows the "good" text and 0.5 falls to 0 and clears the
        // label.
        switch ((int) rating) {
            case 5:
                txvRating.setText(getString(R.string.txt_great));
                break;
            case 4:
                txvRating.setText(getString(R.string.txt_good));
                break;
            case 3:
                txvRating.setText(getString(R.string.txt_okay));
                break;
            case 2:
                txvRating.setText(getString(R.string.txt_poor));
                break;
            case 1:
                txvRating.setText(getString(R.string.txt_terrible));
                break;
            default:
                txvRating.setText("");

        }
    }

    /**
     * Must be called with the receiver of the server outcome; both handler methods in submitReview
     * forward to it.
     */
    public void setCallback(IAddStationRatingReviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives either the updated station rating and reviews or an error message from the server
     * request.
     */
    public interface IAddStationRatingReviewCallback {
        void onSuccess(StationRatingAndReviews response);

        void onError(String error);
    }
}
