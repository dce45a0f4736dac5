/*
 * Binds a list of places into cards, each showing a thumbnail loaded with Picasso, a name, an
 * address, an open/closed label, and a star rating with a review count. onBindViewHolder fills a
 * card from placeList at the given position, picks the thumbnail through getPlaceThumbImage, and
 * stores the bound place in the holder. The holder's click handler reads that stored place, logs a
 * view event through GlobalTracker and opens ExplorePlaceActivity with the place as the "PLACE"
 * extra. A null entry in the list is allowed and yields a blank card with a no-image drawable.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.ExplorePlaceActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.PlaceImage;
import com.ixtadex.gsrtc.bus.models.PlaceOpenStatus;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.List;

/**
 * The list is kept by reference with no copy, so changes the caller makes to it show up only after
 * a notify call. The activity serves both as the Picasso context and as the launcher for the
 * detail screen.
 */
public class PlaceHorizontalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Place> placeList;

    public PlaceHorizontalRecyclerAdapter(Activity activity, List<Place> placeList) {
        this.activity = activity;
        this.placeList=placeList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one layout exists, so viewType is not checked.
        return new PlaceHorizontalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_place_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof PlaceHorizontalViewHolder)
        {
            final PlaceHorizontalViewHolder placeHorizontalViewHolder = (PlaceHorizontalViewHolder)holder;
            Place place = placeList.get(position);
            // The loader is shown at the start of each bind. It is hidden once the image is
            // settled: by Picasso's callback, or directly when there is no image URL or no place.
            placeHorizontalViewHolder.placeLoader.setVisibility(View.VISIBLE);
            // The rating bar's progress drawable must be a LayerDrawable with at least three
            // layers, or the cast or getDrawable fails. The first two layers are tinted grey and
            // the third yellow, and this is repeated on every bind.
            LayerDrawable stars = (LayerDrawable) placeHorizontalViewHolder.ratingBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(Color.parseColor("#F0C600"), PorterDuff.Mode.SRC_ATOP);

            // A recycled card may still be loading the previous place's image.
            Picasso.with(activity).cancelRequest(placeHorizontalViewHolder.ivPlaceImage);
            if (place != null) {

                PlaceImage placeImage = getPlaceThumbImage(place);


                // Only a non-empty small-image URL is loaded. The image is resized to 120x80 and
                // center-cropped, and the cover drawable shows both while loading and on failure.
                if(placeImage != null && !Utils.isNullOrEmpty(placeImage.getImageSmall())){
                    Picasso.with(activity)
                            .load(placeImage.getImageSmall())
                            .placeholder(R.drawable.hot_hotel_cover)
                            .error(R.drawable.hot_hotel_cover)
                            .resize(120,80)
                            .centerCrop()
                            .into(placeHorizontalViewHolder.ivPlaceImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    placeHorizontalViewHolder.placeLoader.setVisibility(View.GONE);
                                }
                                @Override
                                public void onError() {
                                    placeHorizontalViewHolder.placeLoader.setVisibility(View.GONE);
                                }
                            });
                }
                else{
                    // Without a usable URL no Picasso callback will run, so the cover is set and
                    // the loader hidden right here.
                    placeHorizontalViewHolder.ivPlaceImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.hot_hotel_cover));
                    placeHorizontalViewHolder.placeLoader.setVisibility(View.GONE);
                }
                placeHorizontalViewHolder.txvPlaceName.setText(place.getPlaceName());
                placeHorizontalViewHolder.txvPlaceAddress.setText(place.getAddress());
                // The open status is compared with the PlaceOpenStatus codes. A code that matches
                // neither OPEN nor CLOSED hides the label, so a recycled card never keeps old
                // text.
                if(place.getOpenStatus() == PlaceOpenStatus.OPEN.getStatusCode()){
                    placeHorizontalViewHolder.txvClosingStatus.setVisibility(View.VISIBLE);
                    placeHorizontalViewHolder.txvClosingStatus.setText(R.string.txt_open);
                }else if(place.getOpenStatus() == PlaceOpenStatus.CLOSED.getStatusCode()){
                    placeHorizontalViewHolder.txvClosingStatus.setVisibility(View.VISIBLE);
                    placeHorizontalViewHolder.txvClosingStatus.setText(R.string.txt_closed);
                }else{
                    placeHorizontalViewHolder.txvClosingStatus.setVisibility(View.GONE);
                }
                // The average is shown only when there is at least one review; otherwise the stars
                // reset to 0 and the count is hidden. Example: 12 reviews averaging 4.3 show 4.3
                // stars and the text "12".
                if(place.getNoOfReviews() > 0) {
                    placeHorizontalViewHolder.ratingBar.setRating((float)place.getAvgRating());
                    placeHorizontalViewHolder.txvTotalReviews.setVisibility(View.VISIBLE);
                    placeHorizontalViewHolder.txvTotalReviews.setText(String.valueOf(place.getNoOfReviews()));
                }else{
                    placeHorizontalViewHolder.ratingBar.setRating(0);
                    placeHorizontalViewHolder.txvTotalReviews.setVisibility(View.GONE);
                }
            }
            else{
                // A null place resets every field the non-null branch sets, so nothing from the
                // card's previous place remains.
                placeHorizontalViewHolder.ivPlaceImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.noimage));
                placeHorizontalViewHolder.placeLoader.setVisibility(View.GONE);
                placeHorizontalViewHolder.txvPlaceName.setText("");
                placeHorizontalViewHolder.txvPlaceAddress.setText("");
                placeHorizontalViewHolder.txvClosingStatus.setVisibility(View.GONE);
                placeHorizontalViewHolder.ratingBar.setRating(0);
                placeHorizontalViewHolder.txvTotalReviews.setVisibility(View.GONE);
            }
            // The click handler reads this field, so it always refers to the place last bound to
            // this card, including null.
            placeHorizontalViewHolder._place=place;

        }
    }

    /**
     * Returns the first image flagged as thumb, else the first image in the list, else null when
     * the place or its image list is null or empty. Example: [A, B(thumb), C] gives B; [A, C] with
     * no thumb gives A.
     */
    private PlaceImage getPlaceThumbImage(Place place){
        PlaceImage thumbImage = null;
        if(place != null && place.getImages() != null && place.getImages().size() > 0){
            for(PlaceImage image : place.getImages()){
                if(image.isThumb()){
                    thumbImage = image;
                    break;
                }
            }
            if(thumbImage == null){
                thumbImage = place.getImages().get(0);
            }
        }
        return thumbImage;
    }

    @Override
    public int getItemCount() {
        // placeList must be non-null here.
        return placeList.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's activity.
     */
    class PlaceHorizontalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivPlaceImage;
        TextView txvClosingStatus,txvPlaceName,txvPlaceAddress,txvTotalReviews;
        ProgressBar placeLoader;
        RatingBar ratingBar;
        private Place _place;

        PlaceHorizontalViewHolder(View itemView) {
            super(itemView);
            ivPlaceImage = itemView.findViewById(R.id.placeImage);
            txvClosingStatus = itemView.findViewById(R.id.txvClosingStatus);
            placeLoader=(ProgressBar)itemView.findViewById(R.id.placeLoader);
            txvPlaceName=(TextView)itemView.findViewById(R.id.placeName);
            txvPlaceAddress=(TextView)itemView.findViewById(R.id.placeAddress);
            ratingBar=(RatingBar)itemView.findViewById(R.id.rateBar);
            txvTotalReviews=(TextView)itemView.findViewById(R.id.totalReviews);
            itemView.setTag(_place);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The event is logged before the detail screen starts. Place must be a type that an
            // Intent extra accepts for this putExtra call to compile.
            GlobalTracker.from(activity).logViewPlaceEvent(_place);
            Intent explorePlaceDetail = new Intent(activity, ExplorePlaceActivity.class);
            explorePlaceDetail.putExtra("PLACE", _place);
            activity.startActivity(explorePlaceDetail);
        }

    }

}
