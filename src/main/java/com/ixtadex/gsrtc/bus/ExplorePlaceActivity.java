/*
 * Shows one place passed in the intent under "PLACE": a toolbar title, a cover image whose muted
 * palette colour tints the collapsing toolbar and status bar, detail cards that appear only when
 * their field has text, and a ratings and reviews section loaded through TaskHandler. onCreate
 * runs setupCoverUi and then setUI. setUI binds the rating views into fields and only then calls
 * fetchPlaceRating, whose callbacks update those views through handleResponse and
 * showOrHideRatingReviewElements. The last response is kept in a field and forwarded to the review
 * list and review form screens. Touching the rating bar leads to login (request 100) or the review
 * form (request 200), and onActivityResult turns a successful login into the form.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.CustomerObjectViewLogger;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.reviews.PlaceSubmitReviewActivity;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class ExplorePlaceActivity extends BaseActivity {
    private RatingBar rating;
    private Button btnViewAll;
    /**
     * Latest rating and review result; it stays null until the first response arrives. It is
     * stored even when its rating summary is missing, and it gates the header tap and is sent as
     * an extra to the list and submit screens.
     */
    private PlaceRatingAndReviews response;
    private Place place;
    /**
     * Star value the user picked on the rating bar. It is kept here so it can still be sent to the
     * review form after a detour through login.
     */
    private float overallRating;
    private LinearLayout layoutReviews, layoutHeader, layoutLoadingContainer, layoutErrorContainer, layoutEmptyContainer;
    private ProgressBar pbCleanliness, pbLocation, pbStaff, pbSafety;
    private CardView cardViewMainContainer;
    private TextView txvError, txvOverallRating, txvTotalRatings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_place);

        // The extra may be missing, so place can be null. The title then falls back to "N/A", and
        // both setupCoverUi and setUI return early.
        place = (Place) getIntent().getSerializableExtra("PLACE");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        TextView tvActionBarTitle = toolbar.findViewById(R.id.action_bar_title);
        if(place != null && place.getPlaceName() != null && !place.getPlaceName().isEmpty())
            tvActionBarTitle.setText(place.getPlaceName());
        else
            tvActionBarTitle.setText("N/A");

        // The counter is a static field on BaseApplication, so it counts opens across instances of
        // this screen. It is incremented before the test, so the first open sees 1. Opens 1, 2, 3,
        // 4 load an interstitial on 1, 2 and 4 but not 3, and onBackPressed repeats the same test.
        BaseApplication.EXPLORE_PLACE_SCREEN_VIEW_COUNTER++;
        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "ca-app-pub-0000000000000000/0000000000");
        //Interstitial Ad is loaded on the first view and on every second view
        if(BaseApplication.EXPLORE_PLACE_SCREEN_VIEW_COUNTER == 1 || BaseApplication.EXPLORE_PLACE_SCREEN_VIEW_COUNTER % 2 == 0)
            loadInterstitialAd("ca-app-pub-0000000000000000/1111111111");

        //Log this place to the customer account
        CustomerObjectViewLogger.logPlaceToCustomerAccount(this, place);

        setupCoverUi();
        setUI();
    }

    private void setUI() {

        // Returning here skips everything below, so the rating view fields stay null and no fetch
        // is made.
        if(place == null) {
            Toast.makeText(this, getString(R.string.technical_error), Toast.LENGTH_LONG).show();
            return;
        }

        Constants.initializeBottomAdUnit(this, R.id.betweenAd, "MEDIUM_RECTANGLE", "ca-app-pub-0000000000000000/0000000000");

        //Show in-between Ad if at least place contact details, website or timing is available
        if(Utils.isNullOrEmpty(place.getContactDetail()) && Utils.isNullOrEmpty(place.getWebsite()) && Utils.isNullOrEmpty(place.getTiming()))
            findViewById(R.id.betweenAdContainer).setVisibility(View.GONE);
        else {
            findViewById(R.id.betweenAdContainer).setVisibility(View.VISIBLE);
            Constants.initializeBottomAdUnit(this, R.id.betweenAd1, "MEDIUM_RECTANGLE", "ca-app-pub-0000000000000000/0000000000");
        }

        //Setup all views
        TextView txvAboutPlaceDescription = findViewById(R.id.txvAboutPlaceDescription);
        TextView txvPlaceAddress = findViewById(R.id.txvPlaceAddress);
        TextView txvPlaceFee = findViewById(R.id.txvPlaceFee);
        TextView txvPlaceTiming = findViewById(R.id.txvPlaceTiming);
        TextView txvPlaceWebsite = findViewById(R.id.txvPlaceWebsite);
        TextView txvPlaceContactDetails = findViewById(R.id.txvPlaceContactDetails);
        CardView cvPlaceFee = findViewById(R.id.cv_place_fee);
        CardView cvPlaceTiming = findViewById(R.id.cv_place_timing);
        CardView cvPlaceWebsite = findViewById(R.id.cv_place_website);
        CardView cvPlaceContactDetails = findViewById(R.id.cv_place_contact_details);

        //Initialize all views with data
        txvAboutPlaceDescription.setText(place.getDescription());
        txvPlaceAddress.setText(Utils.getValidatedString(place.getAddress()));

        //Set Timing
        if(Utils.isNullOrEmpty(place.getTiming())) {
            cvPlaceTiming.setVisibility(View.GONE);
        } else {
            cvPlaceTiming.setVisibility(View.VISIBLE);
            txvPlaceTiming.setText(Utils.getValidatedString(place.getTiming()));
        }

        //Set Fee
        if(Utils.isNullOrEmpty(place.getFee())) {
            cvPlaceFee.setVisibility(View.GONE);
        } else {
            cvPlaceFee.setVisibility(View.VISIBLE);
            txvPlaceFee.setText(Utils.getValidatedString(place.getFee()));
        }

        //Set website
        if(Utils.isNullOrEmpty(place.getWebsite())) {
            cvPlaceWebsite.setVisibility(View.GONE);
        } else {
            cvPlaceWebsite.setVisibility(View.VISIBLE);
            txvPlaceWebsite.setText(Utils.getValidatedString(place.getWebsite()));
        }

        //Set Contact
        if(Utils.isNullOrEmpty(place.getContactDetail())) {
            cvPlaceContactDetails.setVisibility(View.GONE);
            txvPlaceContactDetails.setText(Utils.getValidatedString(place.getContactDetail()));
        } else {
            cvPlaceContactDetails.setVisibility(View.VISIBLE);
            txvPlaceContactDetails.setText(Utils.getValidatedString(place.getContactDetail()));
        }

        //Setup place rating
        cardViewMainContainer = findViewById(R.id.cv_main_container);

         // These fields are read later by handleResponse, loadReviews and
         // showOrHideRatingReviewElements from the network callbacks. They must be assigned before
         // fetchPlaceRating runs at the end of this method.
         layoutLoadingContainer = findViewById(R.id.ll_loading_container);
         layoutErrorContainer = findViewById(R.id.ll_error_container);
         layoutEmptyContainer = findViewById(R.id.ll_empty_container);
         layoutHeader = findViewById(R.id.ll_header);
         layoutReviews = findViewById(R.id.ll_reviews);

         txvError = findViewById(R.id.tv_error);
         txvOverallRating = findViewById(R.id.tv_overall_rating);
         txvTotalRatings = findViewById(R.id.tv_total_ratings);

         btnViewAll = findViewById(R.id.btn_view_all);
         pbCleanliness = findViewById(R.id.pb_cleanliness);
         pbLocation = findViewById(R.id.pb_location);
         pbStaff = findViewById(R.id.pb_staff);
         pbSafety = findViewById(R.id.pb_safety);
         rating = findViewById(R.id.rb_rating);

        Button btnRetry = findViewById(R.id.btn_retry);
        // Retry repeats the whole fetch, including its connectivity check, so offline it only
        // shows the error again.
        btnRetry.setOnClickListener(view -> fetchPlaceRating());

        // A header tap opens the full list only after a response exists and its count is above 3.
        // This matches the threshold that shows the View All button.
        layoutHeader.setOnClickListener(view -> {
            if(response != null && response.gettRating().getCount() > 3) {
                Intent intent = new Intent(this, PlaceRatingAndReviewListActivity.class);
                intent.putExtra("PLACE", place);
                intent.putExtra("PLACE_RATING_REVIEW", response);
                startActivity(intent);
            }
        });

        btnViewAll.setOnClickListener(view -> {
            Intent intent = new Intent(this, PlaceRatingAndReviewListActivity.class);
            intent.putExtra("PLACE", place);
            intent.putExtra("PLACE_RATING_REVIEW", response);
            startActivity(intent);
        });

        // The third argument is the fromUser flag. The programmatic setRating in handleResponse
        // that pre-fills the user's earlier rating therefore does not start the review flow.
        rating.setOnRatingBarChangeListener((ratingBar, v, b) -> {
            if (b) {
                overallRating = v;
                showAddRatingFragment();
            }
        });

        //Fetch place rating and reviews
        fetchPlaceRating();
    }

    private void fetchPlaceRating() {

        // With no connection, the error state is shown with a generic message and no request is
        // sent.
        if (!Utils.isNetworkConnected(ExplorePlaceActivity.this)){
            showOrHideRatingReviewElements(false, false, getString(R.string.something_went_wrong));
            return;
        }

        // The place id is sent as a string along with the stored session token. Both callbacks
        // feed this screen's views, which setUI has already bound.
        TaskHandler.newInstance().fetchPlaceRatingAndReviews(this, String.valueOf(place.getPlaceId()), PreferencesHelper.getSessionToken(), 0, new TaskHandler.ResponseHandler<PlaceRatingAndReviews>() {
            @Override
            public void onError(String errorMessage) {
                showOrHideRatingReviewElements(false, false, errorMessage);
            }

            @Override
            public void onResponse(PlaceRatingAndReviews response) {
                handleResponse(response);
            }
        });
    }

    private void handleResponse(PlaceRatingAndReviews response) {
        // The response is stored before any checks, so later taps see it even when its summary is
        // null. The user's own earlier rating is copied onto the bar when present.
        this.response = response;
        if (response != null && response.getUserRating() != null) {
            rating.setRating((float)response.getUserRating().getOverallRating());
        }

        // A null response or a null summary counts as a successful call with no data: the empty
        // container and main card show, while the header and View All stay hidden.
        if (response == null || response.gettRating() == null) {
            showOrHideRatingReviewElements(true, false,  "");
            return;
        }

        // The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 4.0 prints "4"
        // and 3.67 prints "3.7".
        DecimalFormat f = new DecimalFormat("#.#");
        txvOverallRating.setText(f.format(response.gettRating().getOverallRating()));
        // A count of exactly 1 uses the singular string; any other count is formatted into the
        // plural string.
        if (response.gettRating().getCount() == 1)
            txvTotalRatings.setText(getString(R.string.review_text_bus));
        else
            txvTotalRatings.setText(String.format(getString(R.string.reviews_text_bus), response.gettRating().getCount()));

        loadReviews(response);

        // Each category rating is multiplied by 20 and rounded to set the bar progress, so 3.6
        // gives 72 and 5 gives 100.
        pbCleanliness.setProgress((int) Math.round(response.gettRating().getCleanlinessRating() * 20.0));
        pbLocation.setProgress((int) Math.round(response.gettRating().getLocationRating() * 20.0));
        pbStaff.setProgress((int) Math.round(response.gettRating().getStaffRating() * 20.0));
        pbSafety.setProgress((int) Math.round(response.gettRating().getSafetyRating() * 20.0));

        // This call makes View All visible whenever data exists. The count check after it must
        // come second so the button is hidden again for 3 or fewer ratings.
        showOrHideRatingReviewElements(true, true, "");

        //Show View All button only when there are more than 3 ratings
        if(response.gettRating().getCount() > 3)
            btnViewAll.setVisibility(View.VISIBLE);
        else
            btnViewAll.setVisibility(View.GONE);
    }

    /**
     * Loading is always hidden here. (false, false, msg) shows the error and empty containers with
     * msg, and hides the header, button and main card. (true, false) shows only the empty
     * container inside a visible main card. (true, true) shows the header, button and main card.
     */
    private void showOrHideRatingReviewElements(boolean isSuccess, boolean isDataAvailable, String message) {
        layoutLoadingContainer.setVisibility(View.GONE);

        //Show Error Container
        layoutErrorContainer.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        //Show Empty Container
        layoutEmptyContainer.setVisibility(isDataAvailable ? View.GONE : View.VISIBLE);
        //Show Rating & Reviews header and View All button only when data is available
        layoutHeader.setVisibility((isSuccess && isDataAvailable) ? View.VISIBLE : View.GONE);
        btnViewAll.setVisibility((isSuccess && isDataAvailable) ? View.VISIBLE : View.GONE);
        //Show Main Container
        cardViewMainContainer.setVisibility(isSuccess ? View.VISIBLE : View.GONE);

        if (!isSuccess) {
            txvError.setText(message);
        }
    }

    private void loadReviews(PlaceRatingAndReviews response) {
        // With no summary or a zero count the method returns before clearing, so rows already
        // shown stay in place.
        if (response.gettRating() == null || response.gettRating().getCount() <= 0)
            return;

        // Old rows are removed first so a repeat call, such as after a submitted review, does not
        // stack duplicates.
        layoutReviews.removeAllViews();

        List<Review> reviewList = response.getReviewList();

        //Show at most 3 reviews
        for (int i = 0; i < 3; i++) {
            // Stops early when the list is shorter than three. With 2 reviews, rows 0 and 1 are
            // added and the method returns at i = 2.
            if (reviewList.size() < (i + 1)) {
                return;
            }
            Review review = reviewList.get(i);
            // The row is inflated against layoutReviews without attaching, so it gets that
            // parent's layout params and is added once at the end of the iteration.
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.row_rating_review_item, layoutReviews, false);

            ImageView userImage = view.findViewById(R.id.userImage);
            TextView tvUserName = view.findViewById(R.id.userName);
            TextView tvReviewTime = view.findViewById(R.id.reviewDate);
            TextView tvUserAvgRating = view.findViewById(R.id.userAvgRating);
            TextView tvReviewText = view.findViewById(R.id.reviewText);

            tvUserName.setText(review.getUserName());
            // Each listener captures its own review and builds a Customer from it for
            // ProfileActivity. The user id must parse as a long, or parseLong throws.
            tvUserName.setOnClickListener(v -> {
                Customer customer = new Customer();
                customer.setCustomerId(Long.parseLong(review.getUserId()));
                customer.setCustomerName(review.getUserName());
                customer.setSessionToken(review.getUserPic());
                customer.setGender(review.getGender());

                Intent intent = new Intent(ExplorePlaceActivity.this, ProfileActivity.class);
                intent.putExtra("CUSTOMER", customer);
                startActivity(intent);
            });
            tvReviewTime.setText(Utils.humanReadableTime(review.getReviewDate()));
            tvReviewText.setText(review.getReviewText());

            String imageUrl = review.getUserPicAbsolute();
            // The avatar is fetched only when an absolute URL exists. Otherwise the row keeps the
            // image from its layout. Both placeholder and error use the no-photo drawable, cropped
            // to 32 by 32.
            if (!Utils.isNullOrEmpty(imageUrl))
                Picasso.with(ExplorePlaceActivity.this).load(imageUrl).placeholder(R.drawable.ic_nophoto).error(R.drawable.ic_nophoto).resize(32, 32).centerCrop().into(userImage);

            tvUserAvgRating.setText(String.valueOf(review.getOverallRating()));
            // The badge colour for this review comes from Utils.getRatingBackgroundColor.
            int color = Utils.getRatingBackgroundColor(this, review);
            tvUserAvgRating.setBackgroundColor(color);

            layoutReviews.addView(view);
        }
    }

    private void setupCoverUi() {
        if (place == null) {
            return;
        }
        ImageView placeImage = findViewById(R.id.ivPlaceImage);
        // The image is loaded once through the place's image helper and then again through Picasso
        // below, because only the Picasso request carries a callback that reports when the bitmap
        // is ready.
        place.getIxtadexImageFull(this).loadImageToView(this, R.drawable.hot_hotel_cover, placeImage);
        //Once image is loaded, need to align the toolbar color accordingly
        Picasso.with(this).load(place.getIxtadexImageFull(this).getUrl()).placeholder(R.drawable.hot_hotel_cover).error(R.drawable.hot_hotel_cover).into(placeImage, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    // The cast needs the loaded drawable to be a BitmapDrawable. Any exception
                    // here is caught and printed, and the toolbar keeps its default colours.
                    Palette palette = Palette.from(((BitmapDrawable) placeImage.getDrawable()).getBitmap()).generate();
                    // Uses the palette's muted colour, falling back to colorPrimary when the
                    // palette finds no muted swatch.
                    onPlaceImageLoaded(palette.getMutedColor(ContextCompat.getColor(ExplorePlaceActivity.this, R.color.colorPrimary)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a failed load nothing is tinted, so the default toolbar and status bar colours
            // remain.
            @Override
            public void onError() {
            }
        });
    }

    /**
     * One colour is applied to the collapsed toolbar scrim, the status bar scrim and the window
     * status bar, so all three match the cover.
     */
    private void onPlaceImageLoaded(int color) {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.lytCollapsingToolbar);
        collapsingToolbarLayout.setContentScrimColor(color);
        collapsingToolbarLayout.setStatusBarScrimColor(color);
        Utils.changeStatusBarColor(this, color);
    }

    private void showAddRatingFragment() {

        // Guests go to login with request 100, and logged-in users go straight to the form with
        // request 200. Both paths end in onActivityResult.
        if (!Utils.isCustomerLoggedIn(Customer.getInstance())) {
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivityForResult(intent1, 100);
        } else {
            Intent intent1 = new Intent(this, PlaceSubmitReviewActivity.class);
            intent1.putExtra("KEY_OVERALL_RATING", overallRating);
            intent1.putExtra("KEY_PLACE_DETAIL", place);
            intent1.putExtra("KEY_PLACE_RATING_REVIEW", response);
            startActivityForResult(intent1, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 101 is checked first and for any request code, so it shows the login prompt toast
        // whatever screen returned it.
        if (resultCode == 101) {
            ToastHelper.showToast(this, "Please login to rate this place", false);
        } else if (requestCode == 100 && resultCode == 102) {
            Intent intent = new Intent(this, PlaceSubmitReviewActivity.class);
            intent.putExtra("KEY_OVERALL_RATING", overallRating);
            intent.putExtra("KEY_PLACE_DETAIL", place);
            intent.putExtra("KEY_PLACE_RATING_REVIEW", response);
            startActivityForResult(intent, 200);
        } else if (requestCode == 200 && resultCode == 201) {
            ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
        } else if (requestCode == 200 && resultCode == 202) {
            // On a successful submit, the returned result only rebuilds the review rows through
            // loadReviews. A missing result is reported as a request error.
            PlaceRatingAndReviews response = (PlaceRatingAndReviews) data.getSerializableExtra("KEY_PLACE_RATING_REVIEW_RESPONSE");
            if (response == null) {
                ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
                return;
            }
            loadReviews(response);
        }
    }

    /**
     * Share place details to third party applications
     */
    public void shareTo3rdParty(Place place) {
        if(place == null) {
            Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_LONG).show();
            return;
        }
        String webShareString = "";
        DecimalFormat df = new DecimalFormat("#.#");
        // The review line is added only when the place has reviews. For example, 12 reviews
        // averaging 4.4 add two newlines and "12 People(s) Reviewed: 4.4".
        if(place.getNoOfReviews() > 0)
            webShareString = "\n\n"+place.getNoOfReviews()+" People(s) Reviewed: "+df.format(place.getAvgRating());

        // The arguments fill the share template in order: name, address, the optional review line,
        // then the app link.
        String shareString = String.format(getString(R.string.share_place), place.getPlaceName(), place.getAddress(), webShareString, getString(R.string.app_url));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    @Override
    public void onBackPressed() {
        InterstitialAd interstitialAd = getInterstitialAd();
        // Uses the same counter test as the load in onCreate, so the ad is shown only on the opens
        // where one was requested. When it shows, the default back handling is skipped here.
        if(interstitialAd != null && (BaseApplication.EXPLORE_PLACE_SCREEN_VIEW_COUNTER == 1 || BaseApplication.EXPLORE_PLACE_SCREEN_VIEW_COUNTER % 2 == 0)) {
            interstitialAd.show(this);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_menus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item returns true, including the default branch after delegating to the
        // superclass.
        switch (item.getItemId())
        {
            //Back button
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                shareTo3rdParty(place);
                break;

            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }
}
