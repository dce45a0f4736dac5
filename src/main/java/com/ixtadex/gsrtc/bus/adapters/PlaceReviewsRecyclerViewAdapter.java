/*
 * Fills a list of a place's reviews with a summary header first and, while more reviews remain, a
 * loading row last. The header shows the overall rating, the rating count and four sub-rating bars
 * from the response, and it forwards a star rating the user picks to
 * PlaceRatingAndReviewListActivity. Each review row shows the reviewer's name, photo, date, text
 * and rating, and tapping the name opens ProfileActivity. totalRating, compared with the number of
 * loaded reviews, decides whether the loading row exists; updateList and noDataAvailable change it
 * and refresh every row.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.PlaceRatingAndReviewListActivity;
import com.ixtadex.gsrtc.bus.ProfileActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class PlaceReviewsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private PlaceRatingAndReviews response;
    private List<Review> reviewList;
    private int totalRating;


    public PlaceReviewsRecyclerViewAdapter(Context context, PlaceRatingAndReviews response, List<Review> reviewList){
        this.context = context;
        this.response =response;
        this.reviewList = reviewList;
        // The response and its gettRating() must be non-null, or construction fails. The count
        // seeds totalRating, which is later compared with reviewList.size().
        totalRating = response.gettRating().getCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 0 and 2, which in practice is 1, gets the loading row.
        if(viewType == 0){
            return new ReviewsHeaderItemViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_place_all_reviews_header, parent, false));
        }else if(viewType == 2){
            return new ReviewItemViewHolder(LayoutInflater.from(context).inflate(R.layout.row_rating_review_item, parent, false));
        }else{
            return new ProgressBarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review_list_loading, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ReviewsHeaderItemViewHolder){
            ReviewsHeaderItemViewHolder reviewsHeaderItemViewHolder = (ReviewsHeaderItemViewHolder)holder;
            // The user's own rating is set only if present; otherwise the bar keeps whatever value
            // it already holds.
            if(response != null && response.getUserRating() != null)
                reviewsHeaderItemViewHolder.rating.setRating((float)response.getUserRating().getOverallRating());

            // At most one decimal place, with a trailing zero dropped: 3.84 shows "3.8" and 3.96
            // shows "4".
            DecimalFormat decim = new DecimalFormat("#.#");

            reviewsHeaderItemViewHolder.txvOverallRating.setText(decim.format(response.gettRating().getOverallRating()));

            // A count of exactly 1 uses the singular string; 0 and any larger count use the plural
            // format with the number filled in.
            if(response.gettRating().getCount() == 1){
                reviewsHeaderItemViewHolder.txvTotalRatings.setText(context.getString(R.string.review_text_bus));
            }else{
                reviewsHeaderItemViewHolder.txvTotalRatings.setText(String.format(context.getString(R.string.reviews_text_bus), response.gettRating().getCount()));
            }

            // Each sub-rating is multiplied by 20 and rounded to an int progress: 3.5 gives 70 and
            // 4.26 gives 85.
            reviewsHeaderItemViewHolder.pbCleanliness.setProgress((int) Math.round(response.gettRating().getCleanlinessRating()*20));
            reviewsHeaderItemViewHolder.pbStaff.setProgress((int)Math.round(response.gettRating().getStaffRating()*20));
            reviewsHeaderItemViewHolder.pbLocation.setProgress((int)Math.round(response.gettRating().getLocationRating()*20));
            reviewsHeaderItemViewHolder.pbSafety.setProgress((int)Math.round(response.gettRating().getSafetyRating()*20));

        }else if(holder instanceof ReviewItemViewHolder){
            ReviewItemViewHolder reviewItemViewHolder = (ReviewItemViewHolder)holder;
            // Position 0 is the header, so the review index is the position minus one: position 3
            // shows reviewList.get(2).
            Review review = reviewList.get(holder.getAdapterPosition()-1);
            reviewItemViewHolder.txvUserName.setText(review.getUserName());

            // The listener is set again on every bind and captures this row's review.
            // Long.parseLong throws NumberFormatException if the user id is not a decimal number.
            reviewItemViewHolder.txvUserName.setOnClickListener(v -> {
                final Customer customer = new Customer();
                customer.setCustomerId(Long.parseLong(review.getUserId()));
                customer.setCustomerName(review.getUserName());
                customer.setSessionToken(review.getUserPic());
                customer.setGender(review.getGender());
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("CUSTOMER", customer);
                context.startActivity(profileIntent);
            });

            reviewItemViewHolder.txvReviewedOn.setText(Utils.humanReadableTime(review.getReviewDate()));
            reviewItemViewHolder.reviewText.setText(review.getReviewText());
            String url = review.getUserPicAbsolute();

            if(!Utils.isNullOrEmpty(url)) {
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.ic_nophoto)
                        .error(R.drawable.ic_nophoto)
                        .resize(32,32)
                        .centerCrop()
                        .into(reviewItemViewHolder.imgUser);
            } else {
                // Cancelling any earlier request on this recycled view stops a late load from
                // replacing the placeholder set next.
                Picasso.with(context).cancelRequest(reviewItemViewHolder.imgUser);
                reviewItemViewHolder.imgUser.setImageResource(R.drawable.ic_nophoto);
            }
            reviewItemViewHolder.txvUserAvgRating.setText(String.valueOf(review.getOverallRating()));
            reviewItemViewHolder.txvUserAvgRating.setBackgroundColor(Utils.getRatingBackgroundColor(context, review));
        }
    }

    @Override
    public int getItemCount() {
        // Example: with totalRating 25 and 10 reviews loaded there are 12 rows, the header at 0,
        // reviews at 1–10 and the loading row at 11. Once the loaded count reaches the total, only
        // the header is added.
        if(isTotalRatingEquals()){
            return reviewList.size() +1 ;
        }
        return reviewList.size() +2;
    }

    // View types: 0 = header, 1 = loading footer, 2 = review item
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }
        // Only the last position can be the loading row, and only while more reviews remain. Every
        // other position after 0 is a review.
        if(!isTotalRatingEquals()) {
            if (isItemCountAtPosition(position))
                return 1;
        }
        return 2;
    }

    /**
     * Non-static so the rating listener can reach the adapter's context.
     */
    class ReviewsHeaderItemViewHolder extends RecyclerView.ViewHolder{

        TextView txvOverallRating, txvTotalRatings;
        ProgressBar pbCleanliness, pbLocation, pbStaff, pbSafety;
        RatingBar rating;

        private float overallRating;

        ReviewsHeaderItemViewHolder(View itemView) {
            super(itemView);

            txvOverallRating = itemView.findViewById(R.id.tv_overall_rating);
            txvTotalRatings =  itemView.findViewById(R.id.tv_total_ratings);
            pbCleanliness =  itemView.findViewById(R.id.pb_cleanliness);
            pbLocation =  itemView.findViewById(R.id.pb_location);
            pbStaff =  itemView.findViewById(R.id.pb_staff);
            pbSafety =  itemView.findViewById(R.id.pb_safety);
            rating = itemView.findViewById(R.id.rb_rating);

            // Programmatic changes, such as setRating in onBindViewHolder, arrive with fromUser
            // false and are ignored, so only a user's tap is forwarded. The context must be a
            // PlaceRatingAndReviewListActivity, or the cast throws ClassCastException.
            rating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                if (!fromUser) {
                    return;
                }
                overallRating = rating;
                ((PlaceRatingAndReviewListActivity) context).showAddRatingFragment(overallRating);
            });

        }
    }

    static class ReviewItemViewHolder extends  RecyclerView.ViewHolder{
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
     * The loading row has nothing to bind.
     */
    static class ProgressBarViewHolder extends  RecyclerView.ViewHolder{
        ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    private boolean isTotalRatingEquals()
    {
        // Uses <=, so having more reviews loaded than totalRating also counts as complete.
        return totalRating <= reviewList.size();
    }

    private boolean isItemCountAtPosition(int position)
    {
     // Depends on getItemCount, so the answer follows the current list and totalRating.
     return getItemCount()-1 == position;
    }

    public void updateList(List<Review> list,int totalRating){
        // The old list reference is replaced, not appended to, so the list passed must hold every
        // review to show. The refresh rebinds the header as well.
        this.reviewList=list;
        this.totalRating=totalRating;
        notifyDataSetChanged();
    }

    /**
     * No more reviews can be loaded: the total becomes the loaded count, so the loading row goes.
     */
    public void noDataAvailable(){
        // Example: 10 loaded with totalRating 25 becomes totalRating 10, so the item count drops
        // from 12 to 11.
        totalRating = reviewList.size();
        notifyDataSetChanged();
    }

}
