/*
 * Shows a station's rating summary followed by its user reviews, with a loading row at the end
 * while more reviews are expected. Position 0 is the header, and positions 1 to n map to
 * reviewList entries 0 to n-1. One extra last row appears while totalRating is above the loaded
 * count, and updateList and noDataAvailable change that count and the list, which keeps or drops
 * the loading row. Tapping a reviewer's name opens their profile. A user change on the header's
 * rating bar asks the hosting CityRatingAndReviewListActivity to show the add-rating screen.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.CityRatingAndReviewListActivity;
import com.ixtadex.gsrtc.bus.ProfileActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class CityReviewsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private StationRatingAndReviews response;
    private List<Review> reviewList;
    /**
     * Number of reviews the station has in all. While it is larger than the loaded count, the list
     * ends in a loading row.
     */
    private int totalRating;

    public CityReviewsRecyclerViewAdapter(Context context, StationRatingAndReviews response, List<Review> reviewList) {
        this.context = context;
        this.response = response;
        this.reviewList = reviewList;
        // The count is read from the response here, so the response and its tRating must be
        // non-null when the adapter is built.
        this.totalRating = response.gettRating().getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 is the header and 2 is a review. Any other value, which getItemViewType
        // gives as 1, is the loading row.
        if (viewType == 0)
            return new ReviewsHeaderItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_station_all_reviews_header, parent, false));
        else if (viewType == 2)
            return new ReviewItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.row_rating_review_item, parent, false));
        else
            return new ProgressBarViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_review_list_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReviewsHeaderItemViewHolder) {
            ReviewsHeaderItemViewHolder itemHolder = (ReviewsHeaderItemViewHolder) holder;
            // The user's own rating goes on the bar only when present. The bar's listener ignores
            // this programmatic change because fromUser is false.
            if (response != null && response.getUserRating() != null) {
                itemHolder.rating.setRating((float) response.getUserRating().getOverallRating());
            }
            // "#.#" keeps at most one decimal and drops a trailing zero, so 3.96 shows as "4" and
            // 4.3 as "4.3".
            DecimalFormat df = new DecimalFormat("#.#");
            itemHolder.txvOverallRating.setText(df.format(response.gettRating().getOverallRating()));
            // A count of exactly 1 uses the singular string, which has no number. Any other count,
            // zero included, is formatted into the plural string.
            if (response.gettRating().getCount() == 1) {
                itemHolder.txvTotalRatings.setText(context.getString(R.string.review_text_bus));
            } else {
                itemHolder.txvTotalRatings.setText(String.format(context.getString(R.string.reviews_text_bus),
                        response.gettRating().getCount()));
            }
            // Each sub-rating is multiplied by 20 and rounded, so 5 gives 100 and 3.7 gives 74.
            itemHolder.pbCleanliness.setProgress(
                    (int) Math.round(response.gettRating().getCleanlinessRating() * 20));
            itemHolder.pbFood.setProgress(
                    (int) Math.round(response.gettRating().getFoodRating() * 20));
            itemHolder.pbSafety.setProgress(
                    (int) Math.round(response.gettRating().getSafetyRating() * 20));

        } else if (holder instanceof ReviewItemViewHolder) {
            ReviewItemViewHolder itemHolder = (ReviewItemViewHolder) holder;
            // Subtracting one skips the header at position 0.
            Review review = reviewList.get(position - 1);
            itemHolder.txvUserName.setText(review.getUserName());

            itemHolder.txvUserName.setOnClickListener((v) -> {
                Customer customer = new Customer();
                // The profile screen gets a Customer built from the review's fields. The user id
                // must parse as a long or Long.parseLong throws, and the picture value is carried
                // in the session-token field.
                customer.setCustomerId(Long.parseLong(review.getUserId()));
                customer.setCustomerName(review.getUserName());
                customer.setSessionToken(review.getUserPic());
                customer.setGender(review.getGender());
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("CUSTOMER", customer);
                context.startActivity(intent);
            });

            itemHolder.txvReviewedOn.setText(Utils.humanReadableTime(review.getReviewDate()));
            itemHolder.reviewText.setText(review.getReviewText());
            String personPhotoUrl = review.getUserPicAbsolute();
            // With no photo URL, a pending load is cancelled and the no-photo image is shown.
            if (!Utils.isNullOrEmpty(personPhotoUrl)) {
                // Picasso shows the no-photo image while loading and on error, and scales the
                // photo to 32 by 32 with a centre crop.
                Picasso.with(context).load(personPhotoUrl).placeholder(R.drawable.ic_nophoto)
                        .error(R.drawable.ic_nophoto).resize(32, 32).centerCrop().into(itemHolder.imgUser);
            } else {
                Picasso.with(context).cancelRequest(itemHolder.imgUser);
                itemHolder.imgUser.setImageResource(R.drawable.ic_nophoto);
            }
            itemHolder.txvUserAvgRating.setText(String.valueOf(review.getOverallRating()));
            itemHolder.txvUserAvgRating.setBackgroundColor(Utils.getRatingBackgroundColor(context, review));
        }
    }

    @Override
    public int getItemCount() {
        // With a total of 25 and 10 reviews loaded there are 12 rows: the header, 10 reviews and
        // the loading row. Once the loaded count reaches the total, the count is reviews plus one.
        if (isTotalRatingEquals()) return reviewList.size() + 1;
        else return reviewList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. Any other row is a review when everything is loaded or
        // when it is not the last row, so only the last row, while more reviews are expected, is
        // the loading row.
        if (position == 0)
            return 0;
        else if (isTotalRatingEquals() || !isItemCountAtPosition(position))
            return 2;
        else return 1;
    }

    private boolean isTotalRatingEquals() {
        // True once the loaded count has reached the total, or gone past it.
        return totalRating <= reviewList.size();
    }

    private boolean isItemCountAtPosition(int position) {
        return getItemCount() - 1 == position;
    }

    /**
     * Holds the loading row, which has nothing to bind.
     */
    static class ProgressBarViewHolder extends RecyclerView.ViewHolder {

        ProgressBarViewHolder(View itemView) {
            super(itemView);
        }

    }

    class ReviewsHeaderItemViewHolder extends RecyclerView.ViewHolder {
        TextView txvOverallRating, txvTotalRatings;
        ProgressBar pbFood, pbCleanliness, pbSafety;
        RatingBar rating;
        private float overallRating;

        ReviewsHeaderItemViewHolder(View itemView) {
            super(itemView);
            txvOverallRating = itemView.findViewById(R.id.tv_overall_rating);
            txvTotalRatings = itemView.findViewById(R.id.tv_total_ratings);
            pbCleanliness = itemView.findViewById(R.id.pb_cleanliness);
            pbFood = itemView.findViewById(R.id.pb_food);
            pbSafety = itemView.findViewById(R.id.pb_safety);
            rating = itemView.findViewById(R.id.rb_rating);
            rating.setOnRatingBarChangeListener((ratingBar, rating1, fromUser) -> {
                // Only a change made by the user opens the add-rating screen, with the chosen
                // value passed along. The context must be a CityRatingAndReviewListActivity for
                // the cast to work.
                if (fromUser) {
                    this.overallRating = rating1;
                    ((CityRatingAndReviewListActivity) context).showAddRatingFragment(overallRating);
                }
            });
        }
    }

    static
    class ReviewItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser;
        TextView txvUserName, txvReviewedOn, txvUserAvgRating, reviewText;

        ReviewItemViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.userImage);
            txvUserName = itemView.findViewById(R.id.userName);
            txvReviewedOn = itemView.findViewById(R.id.reviewDate);
            txvUserAvgRating = itemView.findViewById(R.id.userAvgRating);
            reviewText = itemView.findViewById(R.id.reviewText);
        }
    }

    /**
     * A total at or below the new list's size removes the loading row, and a larger total keeps
     * it.
     */
    public void updateList(List<Review> reviewList, final int totalRating) {
        this.reviewList = reviewList;
        this.totalRating = totalRating;
        notifyDataSetChanged();
    }

    /**
     * No more reviews can be loaded: the total becomes the loaded count, so the loading row goes.
     */
    public void noDataAvailable() {
        totalRating = reviewList.size();
        notifyDataSetChanged();
    }
}
