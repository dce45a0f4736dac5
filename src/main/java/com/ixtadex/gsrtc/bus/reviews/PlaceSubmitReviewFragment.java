/*
 * Shows the same place review form as a fragment. It receives its inputs as arguments and reports
 * the outcome through a callback interface instead of an activity result. newInstance packs the
 * overall rating, the place and any earlier rating and review into a Bundle, and onCreate unpacks
 * them into fields. onCreateView builds the form, prefills it and wires the listeners and the
 * toolbar's back navigation. submitReview validates the input, sends the request through
 * TaskHandler, and then pops this fragment off the back stack right away. The host learns the
 * result later through the callback given to setCallback.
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
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PlaceSubmitReviewFragment extends Fragment {

    private float overallRating;
    private float cleanlinessRating;
    private float safetyRating;
    private float staffRating;
    private float locationRating;

    private Place place;
    private TextView txvRating;
    private EditText etReview;
    private PlaceRatingAndReviews response;

    /**
     * Receives the save outcome from submitReview's response handler. It must be set through
     * setCallback before a response arrives, because the handler calls it directly.
     */
    private IAddPlaceRatingReviewCallback callback;

    /**
     * The framework uses this constructor when it recreates the fragment. All state comes from the
     * arguments, so instances should be built with newInstance.
     */
    public PlaceSubmitReviewFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the inputs into the arguments Bundle so they survive the framework recreating the
     * fragment. place and response must be Serializable to be stored this way.
     */
    public static PlaceSubmitReviewFragment newInstance(float overallRating, Place place, PlaceRatingAndReviews response) {
        PlaceSubmitReviewFragment fragment = new PlaceSubmitReviewFragment();
        Bundle args = new Bundle();
        args.putFloat("KEY_OVERALL_RATING", overallRating);
        args.putSerializable("KEY_PLACE_DETAIL", place);
        args.putSerializable("KEY_PLACE_RATING_REVIEW", response);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must have arguments, as
        // newInstance provides. A missing rating key reads as 0.
        overallRating = getArguments().getFloat("KEY_OVERALL_RATING");
        place = (Place) getArguments().getSerializable("KEY_PLACE_DETAIL");
        response = (PlaceRatingAndReviews) getArguments().getSerializable("KEY_PLACE_RATING_REVIEW");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_submit_review, container, false);

        // The toolbar is found through the inflated view's root view, and it must contain an
        // action_bar_title view for the title lookup below.
        Toolbar toolbar = (Toolbar) view.getRootView().findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.action_bar_title);
        toolbarTitle.setText(getString(R.string.fragment_review));
        // Back navigation pops the back stack only while the activity is not finishing and this
        // fragment is attached and not being removed; otherwise the click does nothing.
        toolbar.setNavigationOnClickListener(view1 -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (isAdded() && !isDetached() && !isRemoving()) {
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStackImmediate();
                    }
                }
            }
        });

        RatingBar rbRating = view.findViewById(R.id.rb_rating);
        txvRating = view.findViewById(R.id.tv_rating_text);
        rbRating.setRating(overallRating);
        rbRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            overallRating = rating;
            changeOverallRatingText(overallRating);
        });
        // The listener only reacts to later changes, so this call sets the label for the initial
        // rating.
        changeOverallRatingText(overallRating);

        RatingBar rbCleanliness = view.findViewById(R.id.rb_cleanliness);
        // A stored value of 0 is treated as no earlier rating, and the bar keeps its default.
        if (response != null && response.getUserRating() != null && response.getUserRating().getCleanlinessRating() != 0) {
            rbCleanliness.setRating((float) response.getUserRating().getCleanlinessRating());
            cleanlinessRating = (float) response.getUserRating().getCleanlinessRating();
        }
        rbCleanliness.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            cleanlinessRating = rating;
        });

        RatingBar rbSafety = view.findViewById(R.id.rb_safety);
        if (response != null && response.getUserRating() != null && response.getUserRating().getSafetyRating() != 0) {
            rbSafety.setRating((float) response.getUserRating().getSafetyRating());
            safetyRating = (float) response.getUserRating().getSafetyRating();
        }
        rbSafety.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            safetyRating = rating;
        });

        RatingBar rbStaff = view.findViewById(R.id.rb_staff);
        if (response != null && response.getUserRating() != null && response.getUserRating().getStaffRating() != 0) {
            rbStaff.setRating((float) response.getUserRating().getStaffRating());
            staffRating = (float) response.getUserRating().getStaffRating();
        }
        rbStaff.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            staffRating = rating;
        });

        RatingBar rbLocation = view.findViewById(R.id.rb_location);
        if (response != null && response.getUserRating() != null && response.getUserRating().getLocationRating() != 0) {
            rbLocation.setRating((float) response.getUserRating().getLocationRating());
            locationRating = (float) response.getUserRating().getLocationRating();
        }
        rbLocation.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            locationRating = rating;
        });

        etReview = view.findViewById(R.id.et_review);
        if (response != null && response.getUserReview() != null && response.getUserReview().getReviewText() != null) {
            etReview.setText(response.getUserReview().getReviewText());
        }

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view1 -> submitReview());

        return view;
    }

    /**
     * Runs the same checks as the activity version in the same order: overall rating, then trimmed
     * length of at least 25, then network. Only when all three pass is a request sent.
     */
    private void submitReview() {
        if (overallRating == 0) {
            txvRating.setText(getString(R.string.please_rate));
        } else {
            String review = etReview.getText().toString().trim();

            if (!Utils.isNullOrEmpty(review) && review.length() >= 25) {

                if (!Utils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    String reviewId = null;
                    PlaceRatingAndReviews place = null;
                    String actionType = "ADD";
                    // Edit mode uses the same condition as the text prefill, so the review id
                    // belongs to the review whose text was shown.
                    if (this.response != null && this.response.getUserReview() != null && this.response.getUserReview().getReviewText() != null) {
                        actionType = "EDIT";
                        place = this.response;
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

                    // The request uses getContext(); the response handler only forwards to the
                    // callback and does not touch this fragment's views.
                    TaskHandler.newInstance().saveOrUpdatePlaceRatingReviews(getContext(), params, new TaskHandler.ResponseHandler<PlaceRatingAndReviews>() {
                        @Override
                        public void onError(String error) {
                            callback.onError(error);
                        }

                        @Override
                        public void onResponse(PlaceRatingAndReviews response) {
                            callback.onSuccess(response);
                        }
                    });

                    // The pop runs as soon as the request has been started, not after its
                    // response, so the form closes whatever the outcome; the outcome reaches the
                    // host only through the callback.
                    try {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (isAdded() && !isDetached() && !isRemoving()) {
                                if (getFragmentManager() != null) {
                                    getFragmentManager().popBackStackImmediate();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The exception is recorded to Crashlytics, then the pop is tried again
                        // with only a null check on the fragment manager.
                        FirebaseCrashlytics.getInstance().recordException(e);

                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Review must be at least 25 characters long.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Truncates before the lookup. For example, 4.5 shows the good label, and any value below 1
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

    public void setCallback(IAddPlaceRatingReviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to receive either the error message or the saved rating and review
     * returned by the backend.
     */
    public interface IAddPlaceRatingReviewCallback {
        void onError(String error);

        void onSuccess(PlaceRatingAndReviews response);
    }
}
