/*
 * Binds a list of customer activity records to RecyclerView rows, each row showing one review the
 * customer wrote plus a card for the reviewed place or bus stop. onBindViewHolder picks the card
 * by comparing the activity type string with the two constants. It then fills the review date,
 * text and score from the attached review. It also wires the card so a tap logs a tracking event
 * and opens the matching explore screen with the model as an extra. The list reference is held,
 * not copied, and updateList swaps it and redraws every row.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.ExploreBusStopActivity;
import com.ixtadex.gsrtc.bus.ExplorePlaceActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.CustomerActivity;
import com.ixtadex.gsrtc.bus.models.Review;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Activity type values compared with getActivityType in onBindViewHolder; a type matching
     * neither leaves both cards hidden.
     */
    private static final String STATION_RATING_REVIEW_CREATED = "STATION_RATING_REVIEW_CREATED";
    private static final String PLACE_RATING_REVIEW_CREATED = "PLACE_RATING_REVIEW_CREATED";
    private Context context;
    private List<CustomerActivity> listActivities;

    public CustomerActivityListAdapter(Context context, List<CustomerActivity> listActivities) {
        this.context = context;
        this.listActivities = listActivities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout exists, so viewType is ignored; getItemViewType returns 1 for every
        // position.
        return new CustomerActivityItemHolder(LayoutInflater.from(context).inflate(R.layout.row_customer_activity_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if ((holder instanceof CustomerActivityItemHolder)) {
            final CustomerActivityItemHolder itemHolder = (CustomerActivityItemHolder) holder;
            // The holder's current adapter position is read rather than the position argument, so
            // the record matches where the row sits at bind time.
            final CustomerActivity activity = listActivities.get(holder.getAdapterPosition());
            if (activity.getActivityType().equals(PLACE_RATING_REVIEW_CREATED)) {
                itemHolder.txvActivityType.setText(context.getString(R.string.txvReviewed));
                // Rows are recycled, so every branch sets visibility on both containers. With no
                // place attached, the card is hidden and the type label gets 10 px bottom padding,
                // so the row keeps some space below the text.
                if (activity.getPlaceObj() == null) {
                    itemHolder.placeContainer.setVisibility(View.GONE);
                    itemHolder.txvActivityType.setPadding(0,10,0,10);
                } else {
                    itemHolder.txvActivityType.setPadding(0,10,0,0);
                    itemHolder.txvPlaceName.setText(Utils.getTextWordsInCaps(activity.getPlaceObj().getPlaceName()));
                    itemHolder.txvPlaceAddress.setText(Utils.getTextWordsInCaps(activity.getPlaceObj().getAddress()));
                    // Picasso loads the small image asynchronously, showing the same bundled cover
                    // while loading and if the load fails.
                    Picasso.with(context)
                            .load(activity.getPlaceObj().getSmallImageUrl())
                            .placeholder(R.drawable.hot_hotel_cover)
                            .error(R.drawable.hot_hotel_cover)
                            .into(itemHolder.imgPlace);
                    itemHolder.placeContainer.setVisibility(View.VISIBLE);
                    itemHolder.placeContainer.setClickable(true);
                    // The listener captures this binding's activity and is replaced on each
                    // rebind, so a recycled row opens the record it currently shows.
                    itemHolder.placeContainer.setOnClickListener(view -> {
                        GlobalTracker.from(context).logViewPlaceEvent(activity.getPlaceObj());
                        Intent intent = new Intent(context, ExplorePlaceActivity.class);
                        intent.putExtra("PLACE", activity.getPlaceObj());
                        context.startActivity(intent);
                    });
                }
                itemHolder.stationContainer.setVisibility(View.GONE);
            } else if (activity.getActivityType().equals(STATION_RATING_REVIEW_CREATED)) {
                itemHolder.txvActivityType.setText(context.getString(R.string.txvReviewed));
                if (activity.getStationObj() == null)
                {
                    itemHolder.stationContainer.setVisibility(View.GONE);
                    itemHolder.txvActivityType.setPadding(0,10,0,10);
                }
                else
                {
                    itemHolder.txvActivityType.setPadding(0,10,0,0);
                    itemHolder.txvStationName.setText(Utils.getTextWordsInCaps(activity.getStationObj().getBusStopTitle()));
                    Picasso.with(context)
                            .load(activity.getStationObj().getSmallImageUrl())
                            .placeholder(R.drawable.hot_hotel_cover)
                            .error(R.drawable.hot_hotel_cover)
                            .into(itemHolder.imgStation);
                    // The RatingBar progress drawable is tinted layer by layer on every bind of a
                    // station row. Layers 0 and 1 (empty and secondary stars) get the grey colour,
                    // and layer 2 (filled stars) gets the highlight colour.
                    LayerDrawable stars = (LayerDrawable) itemHolder.stationRatingBar.getProgressDrawable();
                    stars.getDrawable(0).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
                    stars.getDrawable(1).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
                    stars.getDrawable(2).setColorFilter(Color.parseColor("#F0C600"), PorterDuff.Mode.SRC_ATOP);

                    // The average is shown only when the stop has at least one review; with zero
                    // reviews the bar is cleared to 0, whatever getAvgRating holds.
                    if (activity.getStationObj().getNoOfReviews() > 0) {
                        itemHolder.stationRatingBar.setRating((float) activity.getStationObj().getAvgRating());
                    } else {
                        itemHolder.stationRatingBar.setRating(0);
                    }

                    itemHolder.stationContainer.setVisibility(View.VISIBLE);
                    itemHolder.stationContainer.setClickable(true);
                    itemHolder.stationContainer.setOnClickListener(view -> {
                        GlobalTracker.from(context).logViewStationEvent(activity.getStationObj());
                        Intent intent = new Intent(context, ExploreBusStopActivity.class);
                        intent.putExtra("STATION", activity.getStationObj());
                        context.startActivity(intent);
                    });
                }
                itemHolder.placeContainer.setVisibility(View.GONE);
            } else {
                itemHolder.placeContainer.setVisibility(View.GONE);
                itemHolder.stationContainer.setVisibility(View.GONE);
            }
            // The review part is filled after and apart from the card branches, so it runs for
            // every activity type.
            Review review = activity.getuReviewObj();
            // Without a review, date and text are blanked and the score reads 0.0 on the rating_1
            // background, overwriting any values left by a recycled row.
            if (review == null) {
                itemHolder.txvReviewedOn.setText("");
                itemHolder.reviewText.setText("");
                itemHolder.txvUserAvgRating.setText("0.0");
                itemHolder.txvUserAvgRating.setBackgroundColor(ContextCompat.getColor(context,R.color.rating_1));
            } else {
                if (review.getReviewDate() == null) {
                    itemHolder.txvReviewedOn.setText("");
                } else {
                    // The stored date is parsed as yyyy-MM-dd HH:mm:ss in the device's default
                    // time zone, then shown relative to now with one-second minimum resolution.
                    // For example, a review parsed as 90 minutes old displays as 1 hour ago. An
                    // unparsable string leaves the label empty instead of failing the bind.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        Date date = simpleDateFormat.parse(review.getReviewDate());
                        long now = System.currentTimeMillis();
                        CharSequence text = DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.SECOND_IN_MILLIS);
                        itemHolder.txvReviewedOn.setText(text);
                    } catch (ParseException pe) {
                        itemHolder.txvReviewedOn.setText("");
                    }
                }
                itemHolder.reviewText.setText(review.getReviewText() != null ? review.getReviewText() : "");
                // The score is the review's overall rating as text, and its background colour
                // comes from Utils.getRatingBackgroundColor for this review.
                itemHolder.txvUserAvgRating.setText(String.valueOf(review.getOverallRating()));
                itemHolder.txvUserAvgRating.setBackgroundColor(Utils.getRatingBackgroundColor(context,review));
            }
        }
    }

    @Override
    public int getItemCount() {
        return listActivities.size();
    }

    /**
     * Replaces the list reference without copying and redraws all rows, so no per-item change
     * animations run.
     */
    public void updateList(List<CustomerActivity> listActivities) {
        this.listActivities = listActivities;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Caches the row's view references once per inflated layout, so binding avoids repeated
     * findViewById lookups; onBindViewHolder sets the package-private fields directly.
     */
    static class CustomerActivityItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout placeContainer;
        RelativeLayout stationContainer;
        TextView txvActivityType;
        ImageView imgPlace;
        TextView txvPlaceName, txvPlaceAddress, txvReviewedOn;
        TextView txvUserAvgRating, reviewText;

        ImageView imgStation;
        TextView txvStationName;
        RatingBar stationRatingBar;

        CustomerActivityItemHolder(View itemView) {
            super(itemView);
            placeContainer = itemView.findViewById(R.id.placeContainer);
            stationContainer = itemView.findViewById(R.id.stationContainer);
            txvActivityType = itemView.findViewById(R.id.activityTypeText);
            imgPlace = itemView.findViewById(R.id.placeImage);
            txvPlaceName = itemView.findViewById(R.id.placeName);
            txvPlaceAddress = itemView.findViewById(R.id.placeAddress);
            txvReviewedOn = itemView.findViewById(R.id.reviewDate);
            txvUserAvgRating = itemView.findViewById(R.id.userAvgRating);
            reviewText = itemView.findViewById(R.id.reviewText);
            imgStation = itemView.findViewById(R.id.stationImage);
            txvStationName = itemView.findViewById(R.id.stationName);
            stationRatingBar = itemView.findViewById(R.id.stationRating);
        }
    }
}
