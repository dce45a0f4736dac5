/*
 * Shows one bus station passed in as the serialized "STATION" extra: its title, a cover image that
 * tints the collapsing toolbar, its description, nearby places, and a ratings-and-reviews card
 * loaded from the server. onCreate runs setupCoverUi and then setUI, which binds the views and
 * calls fetchStationRating. That request feeds handleResponse, which fills the card through
 * loadReviews and showOrHideRatingReviewElements. The fields _station, response and overallRating
 * are shared by the click handlers, the rating flow and onActivityResult. Touching the rating bar
 * starts a login or submit-review round trip keyed by request codes 100 and 200, and a shared
 * visit counter decides when an interstitial ad is loaded and shown on back.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.adapters.PlaceHorizontalRecyclerAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.CustomerObjectViewLogger;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.reviews.StationSubmitReviewActivity;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class ExploreBusStopActivity extends BaseActivity {
	/**
	 * Read once in onCreate and possibly null; setupCoverUi and setUI both return early on null,
	 * and sharing then shows an error toast.
	 */
	private Station _station;

	private CardView cardViewMainContainer;
	private LinearLayout layoutLoadingContainer;
	private LinearLayout layoutErrorContainer;
	private LinearLayout layoutEmptyContainer;
	private LinearLayout layoutHeader;
	private LinearLayout layoutReviews;
	private Button btnViewAll;
	private ProgressBar pbCleanliness;
	private ProgressBar pbFood;
	private ProgressBar pbSafety;
	private RatingBar rating;
	private TextView txvError;
	private TextView txvOverallRating;
	private TextView txvTotalRatings;
	/**
	 * Last star value the user picked on the rating bar; it is forwarded to the submit-review
	 * screen, including after a login round trip.
	 */
	private float overallRating;

	/**
	 * Last server result stored by handleResponse; it is null until a response arrives and is
	 * passed on to the list and submit-review screens.
	 */
	private StationRatingAndReviews response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_bus_stop);

		_station = (Station) getIntent().getSerializableExtra("STATION");
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		TextView txvActionBarTitle = toolbar.findViewById(R.id.action_bar_title);
		// Falls back to "N/A" when there is no station or its title is null or empty.
		if (_station != null && _station.getBusStopTitle() != null && !_station.getBusStopTitle().isEmpty()) {
			txvActionBarTitle.setText(_station.getBusStopTitle());
		} else {
			txvActionBarTitle.setText("N/A");
		}

		// The counter is incremented before the ad checks, so the first visit reads 1; visits 1,
		// 2, 4 and 6 qualify for an interstitial, while 3 and 5 do not.
		BaseApplication.EXPLORE_BUS_STOP_SCREEN_VIEW_COUNTER++;

		Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");

		if (BaseApplication.EXPLORE_BUS_STOP_SCREEN_VIEW_COUNTER == 1 || BaseApplication.EXPLORE_BUS_STOP_SCREEN_VIEW_COUNTER % 2 == 0) {
			loadInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
		}

		CustomerObjectViewLogger.logStationToCustomerAccount(this, _station);

		// The cover is set up before setUI; both tolerate a null station on their own.
		setupCoverUi();

		setUI();
	}

	private void setUI() {
		// Returning here skips all view lookups and the fetch, so the ratings card keeps its
		// layout-defined state.
		if (_station == null) {
			Toast.makeText(this, getString(R.string.technical_error), Toast.LENGTH_LONG).show();
			return;
		}

		Constants.initializeBottomAdUnit(this, R.id.betweenAd, "MEDIUM_RECTANGLE", "YOUR_BANNER_AD_UNIT_ID");

		TextView txvBusStopDescription = findViewById(R.id.txvAboutStationDescription);
		txvBusStopDescription.setText(_station.getDescription());

		LinearLayout llytStationPlacesContainer = findViewById(R.id.llytStationPlacesContainer);
		// The places strip is shown only for a non-empty list; the RecyclerView is tagged with the
		// station and scrolls horizontally.
		if (_station.getPlaces() != null && _station.getPlaces().size() > 0) {
			llytStationPlacesContainer.setVisibility(View.VISIBLE);
			RecyclerView placesRecyclerView = findViewById(R.id.placesRecyclerView);
			placesRecyclerView.setTag(_station);
			placesRecyclerView.setLayoutManager(new LinearLayoutManager(ExploreBusStopActivity.this, LinearLayoutManager.HORIZONTAL, false));
			PlaceHorizontalRecyclerAdapter placesRecyclerAdapter = new PlaceHorizontalRecyclerAdapter(ExploreBusStopActivity.this, _station.getPlaces());
			placesRecyclerView.setAdapter(placesRecyclerAdapter);
			placesRecyclerAdapter.notifyDataSetChanged();
		} else {
			llytStationPlacesContainer.setVisibility(View.GONE);
		}

		// These lookups must finish before fetchStationRating, because its callbacks write into
		// these views.
		cardViewMainContainer = findViewById(R.id.cv_main_container);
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
		pbFood = findViewById(R.id.pb_food);
		pbSafety = findViewById(R.id.pb_safety);
		rating = findViewById(R.id.rb_rating);
		Button btnRetry = findViewById(R.id.btn_retry);

		/**
		 * When user click on retry, we will refetch the rating and reviews.
		 */
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchStationRating();
			}
		});
		/**
		 * When user click on this view and there are more than three ratings, we will open the full rating and review list.
		 */
		layoutHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full list only when there are more than three ratings, the same rule
				// that shows btnViewAll, since up to three are already previewed below.
				if (ExploreBusStopActivity.this.response != null && ExploreBusStopActivity.this.response.gettRating().getCount() > 3) {
					Intent intent = new Intent(ExploreBusStopActivity.this, CityRatingAndReviewListActivity.class);
					intent.putExtra("STATION", _station);
					intent.putExtra("STATION_RATING_REVIEW", ExploreBusStopActivity.this.response);
					startActivity(intent);
				}
			}
		});

		btnViewAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExploreBusStopActivity.this, CityRatingAndReviewListActivity.class);
				intent.putExtra("STATION", _station);
				intent.putExtra("STATION_RATING_REVIEW", response);
				startActivity(intent);
			}
		});

		/**
		 * Whenever user rates this station, we will redirect user to rate this station Activity.
		 */
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// fromUser separates a user touch from the programmatic setRating in
				// handleResponse, which would otherwise open the submit screen on every load.
				if (fromUser) {
					overallRating = rating;
					showAddRatingFragment();
				}
			}
		});

		// Fetched last, after every field and listener the callbacks rely on is in place.
		fetchStationRating();
	}

	private void fetchStationRating () {
		// Without a connection, no request is made and the error state is shown with the generic
		// message; the retry button calls this method again.
		if (Utils.isNetworkConnected(this)) {
			/**
			 * Fetching Reviews from server.
			 */
			TaskHandler.newInstance().fetchStationRatingAndReviews(this, _station.getBusStopId(), PreferencesHelper.getSessionToken(), 0, new TaskHandler.ResponseHandler<StationRatingAndReviews>() {
				@Override
				public void onError(String message) {
					showOrHideRatingReviewElements(false, false, message);
				}

				@Override
				public void onResponse(StationRatingAndReviews result) {
					handleResponse(result);
				}
			});
		} else {
			showOrHideRatingReviewElements(false, false, getString(R.string.something_went_wrong));
		}
	}

	/**
	 * The result is kept in the field first so that the header, view-all and rating flows can
	 * reuse it.
	 */
	private void handleResponse(StationRatingAndReviews response) {
		this.response = response;
		/**
		 * Setting user personal rating for this station if reviews exists.
		 */
		if (response != null && response.getUserRating() != null) {
			// Prefills the user's own earlier rating; because this is not fromUser, the change
			// listener ignores it.
			rating.setRating((float) response.getUserRating().getOverallRating());
		}

		/**
		 * If reviews exist for this station, we are setting overall reviews count and reviews in the list.
		 */
		if (response != null && response.gettRating() != null) {
			// "#.#" keeps at most one decimal and drops a trailing zero, e.g. 4.27 becomes "4.3"
			// and 3.0 becomes "3".
			DecimalFormat df = new DecimalFormat("#.#");
			txvOverallRating.setText(df.format(response.gettRating().getOverallRating()));

			// A count of exactly one uses the singular string; any other count, including zero, is
			// formatted into the plural string.
			if (response.gettRating().getCount() == 1) {
				txvTotalRatings.setText(getString(R.string.review_text_bus));
			} else {
				txvTotalRatings.setText(String.format(getString(R.string.reviews_text_bus), response.gettRating().getCount()));
			}

			loadReviews(response);

			/**
			 * Setting percentage (0%-100%) ratings for review.
			 */
			pbCleanliness.setProgress((int) Math.round(response.gettRating().getCleanlinessRating() * 20.0));
			pbFood.setProgress((int) Math.round(response.gettRating().getFoodRating() * 20.0));
			pbSafety.setProgress((int) Math.round(response.gettRating().getSafetyRating() * 20.0));

			// This call makes btnViewAll visible, so the count check below must come after it to
			// hide the button for three or fewer ratings.
			showOrHideRatingReviewElements(true, true, "");

			if (response.gettRating().getCount() > 3) {
				btnViewAll.setVisibility(View.VISIBLE);
			} else {
				btnViewAll.setVisibility(View.GONE);
			}
		} else {
			// The request succeeded but has no aggregate rating, so the card shows its empty
			// container and hides the header.
			showOrHideRatingReviewElements(true, false, "");

		}
	}

	private void loadReviews(StationRatingAndReviews response) {
		// With a missing aggregate or a zero count, nothing is rendered and any existing rows are
		// left as they were.
		if (response.gettRating() == null || response.gettRating().getCount() <= 0) {
			return;
		}

		// Clearing first keeps a retry or a post-submit reload from stacking duplicate rows.
		layoutReviews.removeAllViews();

		// Only the first three reviews are previewed here.
		final List<Review> reviews = response.getReviewList();
		// Renders at most three rows; with two reviews, rows 0 and 1 are added and the size check
		// returns at i = 2.
		for (int i = 0; i < 3; i++) {
			if (reviews.size() < (i+1)) {
				return;
			}

			final Review tReview = reviews.get(i);

			LinearLayout llytReviewRow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.row_rating_review_item, layoutReviews, false);

			ImageView userImage = llytReviewRow.findViewById(R.id.userImage);
			TextView userName = llytReviewRow.findViewById(R.id.userName);
			TextView reviewDate = llytReviewRow.findViewById(R.id.reviewDate);
			TextView userRating = llytReviewRow.findViewById(R.id.userAvgRating);
			TextView reviewText = llytReviewRow.findViewById(R.id.reviewText);

			userName.setText(tReview.getUserName());
			userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The profile screen receives a Customer assembled only from the fields this
					// review carries.
					Customer customer = new Customer();
					customer.setCustomerId(Long.parseLong(tReview.getUserId()));
					customer.setCustomerName(tReview.getUserName());
					customer.setSessionToken(tReview.getUserPic());
					customer.setGender(tReview.getGender());

					Intent intent = new Intent(ExploreBusStopActivity.this, ProfileActivity.class);
					intent.putExtra("CUSTOMER", customer);
					startActivity(intent);
				}
			});
			reviewDate.setText(Utils.humanReadableTime(tReview.getReviewDate()));
			reviewText.setText(tReview.getReviewText());

			String imageURL = tReview.getUserPicAbsolute();
			// The avatar is fetched only for a non-empty URL; otherwise the row keeps its layout
			// image. Placeholder and error both use the no-photo drawable.
			if (!Utils.isNullOrEmpty(imageURL)) {
				Picasso.with(ExploreBusStopActivity.this)
					.load(imageURL)
					.placeholder(R.drawable.ic_nophoto)
					.error(R.drawable.ic_nophoto)
					.resize(32, 32)
					.centerCrop()
					.into(userImage);
			}

			userRating.setText(String.valueOf(tReview.getOverallRating()));
			// The badge colour comes from Utils based on this review.
			userRating.setBackgroundColor(Utils.getRatingBackgroundColor(ExploreBusStopActivity.this, tReview));

			layoutReviews.addView(llytReviewRow);
		}
	}

	/**
	 * Loading is hidden after every outcome. (true, true) shows the header, the view-all button
	 * and the card; (true, false) shows the card with its empty container; requestSuccess false
	 * hides the card and shows the error container with the message.
	 */
	private void showOrHideRatingReviewElements(boolean requestSuccess, boolean hasOverallRating, String errorMessage) {
		layoutLoadingContainer.setVisibility(View.GONE);
		layoutErrorContainer.setVisibility(requestSuccess ? View.GONE : View.VISIBLE);
		layoutEmptyContainer.setVisibility(hasOverallRating ? View.GONE : View.VISIBLE);
		layoutHeader.setVisibility((requestSuccess && hasOverallRating) ? View.VISIBLE : View.GONE);
		btnViewAll.setVisibility((requestSuccess && hasOverallRating) ? View.VISIBLE : View.GONE);
		cardViewMainContainer.setVisibility(requestSuccess ? View.VISIBLE : View.GONE);

		// Error text is written only for a failed request; the success paths pass an empty string
		// that is never used.
		if (requestSuccess) {
			return;
		}

		txvError.setText(errorMessage);
	}

	private void setupCoverUi() {
		if (_station == null) {
			return;
		}
		final ImageView _stationImage = findViewById(R.id.ivStationImage);
		// A Picasso load into the same view follows; its callback is what drives the palette
		// colouring.
		_station.getIxtadexImageFull(this).loadImageToView(this, com.ixtadex.gsrtc.bus.R.drawable.hot_hotel_cover, _stationImage);

		Picasso.with(this)
				.load(_station.getIxtadexImageFull(this).getUrl())
				.placeholder(com.ixtadex.gsrtc.bus.R.drawable.hot_hotel_cover)
				.error(com.ixtadex.gsrtc.bus.R.drawable.hot_hotel_cover)
				.into(_stationImage, new Callback() {
					@Override
					public void onSuccess() {
						try {
							// The cast throws if the loaded drawable is not a BitmapDrawable; the
							// catch then leaves the toolbar colours unchanged.
							BitmapDrawable bitmapDrawable = ((BitmapDrawable) _stationImage.getDrawable());
							// The muted swatch falls back to colorPrimary when the palette has
							// none.
							int mutedColor = Palette.from(bitmapDrawable.getBitmap()).generate()
									.getMutedColor(ContextCompat.getColor(ExploreBusStopActivity.this, R.color.colorPrimary));
							onStationImageLoaded(mutedColor);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// On failure the error drawable stays in place and the toolbar colours are not
					// changed.
					@Override
					public void onError() {

					}
				});
	}

	/**
	 * Applies one colour to the collapsed toolbar scrim, the status-bar scrim and the status bar
	 * so that they match the cover.
	 */
	private void onStationImageLoaded(int mutedColor) {
		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.lytCollapsingToolbar);
		collapsingToolbarLayout.setContentScrimColor(mutedColor);
		collapsingToolbarLayout.setStatusBarScrimColor(mutedColor);
		Utils.changeStatusBarColor(this, mutedColor);
	}

	private void showAddRatingFragment() {
		// A logged-out user is sent to login with request code 100; a 102 result then resumes the
		// rating flow in onActivityResult.
		if (!Utils.isCustomerLoggedIn(Customer.getInstance())) {
			startActivityForResult(new Intent(this, LoginActivity.class), 100);
		} else {
			Intent intent = new Intent(this, StationSubmitReviewActivity.class);
			intent.putExtra("KEY_OVERALL_RATING", overallRating);
			intent.putExtra("KEY_STATION_DETAIL", _station);
			intent.putExtra("KEY_STATION_RATING_REVIEW", response);
			startActivityForResult(intent, 200);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result 101 is checked before the request code, so it shows the login prompt for either
		// flow.
		if (resultCode == 101) {
			ToastHelper.showToast(this, "Please login to rate this station", false);
			return;
		}

		// After a successful login, the submit screen opens with the same extras that
		// showAddRatingFragment would have sent.
		if (requestCode == 100 && resultCode == 102) {
			Intent rateIntent = new Intent(this, StationSubmitReviewActivity.class);
			rateIntent.putExtra("KEY_OVERALL_RATING", this.overallRating);
			rateIntent.putExtra("KEY_STATION_DETAIL", _station);
			rateIntent.putExtra("KEY_STATION_RATING_REVIEW", response);
			startActivityForResult(rateIntent, 200);
		} else if (requestCode == 200 && resultCode == 201) {
			ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
		} else if (requestCode == 200 && resultCode == 202) {
			// On 202, the submit screen's returned aggregate is used to redraw the preview rows; a
			// missing extra shows the request-error toast instead.
			StationRatingAndReviews response = (StationRatingAndReviews) intent.getSerializableExtra("KEY_STATION_RATING_REVIEW_RESPONSE");
			if (response == null) {
				ToastHelper.showToast(this, getString(R.string.txt_request_error), false);
				return;
			}
			loadReviews(response);
		}
	}

	public void shareTo3rdParty(Station station) {
		if (station == null) {
			Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_LONG).show();
		} else {
			String reviewDetail = "";

			DecimalFormat decimalFormat = new DecimalFormat("#.#");

			// The review line is appended only when the station has at least one review, with the
			// average rating in the same one-decimal format.
			if (station.getNoOfReviews() > 0) {
				reviewDetail = "\n\n" + station.getNoOfReviews() + " People(s) Reviewed: " + decimalFormat.format(station.getAvgRating());
			}

			// The shared text is the share_station template filled with the title, the optional
			// review line and the app URL, sent as plain text through a chooser.
			String STATION_INFO = String.format(getString(R.string.share_station),
					station.getBusStopTitle(), reviewDetail, getString(R.string.app_url));
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, STATION_INFO);
			startActivity(Intent.createChooser(sharingIntent, "Share with"));
		}
	}

	@Override
	public void onBackPressed() {
		InterstitialAd interstitialAd = getInterstitialAd();
		// Uses the same visit rule as ad loading; when an ad is available, it is shown instead of
		// leaving, otherwise the screen closes.
		if (interstitialAd != null && (BaseApplication.EXPLORE_BUS_STOP_SCREEN_VIEW_COUNTER == 1 || BaseApplication.EXPLORE_BUS_STOP_SCREEN_VIEW_COUNTER % 2 == 0)) {
			interstitialAd.show(this);
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_menus, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is routed through onBackPressed so that the ad rule also applies to the up button;
		// true is returned for every item.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_share:
				shareTo3rdParty(_station);
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		return true;
	}
}
