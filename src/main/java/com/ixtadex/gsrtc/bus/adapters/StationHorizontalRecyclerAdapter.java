/*
 * Shows stations as horizontal cards with a thumbnail, a title-cased name, a star rating and a
 * review count, and opens ExploreBusStopActivity when a card is tapped. onBindViewHolder fills a
 * card from the station at that position, picks its image through getStationThumbImage and shows a
 * progress spinner until Picasso finishes or fails. Each holder keeps the station last bound to it
 * in _station, which onClick logs through GlobalTracker and passes as the "STATION" intent extra.
 * A null entry in the list gets a blank card with the no-image picture.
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.ExploreBusStopActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.StationImage;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.List;

public class StationHorizontalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; its size is the item count, and null entries are allowed.
     */
    private List<Station> stationList;
    private Activity activity;

    public StationHorizontalRecyclerAdapter(Activity activity, List<Station> stations) {
        this.activity = activity;
        this.stationList = stations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_station_layout, parent, false);
        return new StationHorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StationHorizontalViewHolder) {
            final StationHorizontalViewHolder itemHolder = (StationHorizontalViewHolder) holder;
            final Station station = stationList.get(position);
            // The spinner is shown at the start of each bind and hidden in every branch below: by
            // the Picasso callback once loading ends, or at once when no image is loaded.
            itemHolder.stationLoader.setVisibility(View.VISIBLE);
            // Tints the rating bar's layers, the first two grey and the third (the filled stars)
            // yellow; the cast needs a LayerDrawable with at least three layers.
            LayerDrawable layerDrawable = (LayerDrawable) itemHolder.ratingBar.getProgressDrawable();
            layerDrawable.getDrawable(0).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
            layerDrawable.getDrawable(1).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
            layerDrawable.getDrawable(2).setColorFilter(Color.parseColor("#F0C600"), PorterDuff.Mode.SRC_ATOP);
            // A recycled card may still be loading the previous station's image.
            Picasso.with(activity).cancelRequest(itemHolder.ivStationImage);
            if (station != null) {
                StationImage stationImage = getStationThumbImage(station);
                // An image is loaded only when the station has a thumbnail or first image with a
                // non-empty small URL; otherwise the cover drawable is shown.
                if (stationImage != null && !Utils.isNullOrEmpty(stationImage.getImageSmall())) {
                    // resize(120, 80) with centerCrop scales the image to cover 120 by 80 pixels
                    // and crops what overflows; Picasso needs a target size before centerCrop.
                    Picasso.with(activity).load(stationImage.getImageSmall())
                            .placeholder(R.drawable.hot_hotel_cover).error(R.drawable.hot_hotel_cover)
                            .resize(120, 80).centerCrop()
                            .into(itemHolder.ivStationImage, new Callback() {
                                // Success and failure both hide the spinner; on failure the error
                                // drawable fills the image.
                                public void onSuccess() {
                                    itemHolder.stationLoader.setVisibility(View.GONE);
                                }
                                public void onError() {
                                    itemHolder.stationLoader.setVisibility(View.GONE);
                                }
                            });
                } else {
                    itemHolder.ivStationImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.hot_hotel_cover));
                    itemHolder.stationLoader.setVisibility(View.GONE);
                }
                itemHolder.txvStationName.setText(Utils.getTextWordsInCaps(station.getBusStopTitle()));
                // The review count is shown only when positive, and the rating is reset to zero
                // otherwise so a recycled card does not keep old stars.
                if (station.getNoOfReviews() > 0) {
                    itemHolder.ratingBar.setRating((float) station.getAvgRating());
                    itemHolder.txvTotalReviews.setVisibility(View.VISIBLE);
                    itemHolder.txvTotalReviews.setText(String.valueOf(station.getNoOfReviews()));
                } else {
                    itemHolder.ratingBar.setRating(0);
                    itemHolder.txvTotalReviews.setVisibility(View.GONE);
                }
            } else {
                // A null station clears every field so a recycled card shows nothing from its
                // previous station.
                itemHolder.ivStationImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.noimage));
                itemHolder.stationLoader.setVisibility(View.GONE);
                itemHolder.txvStationName.setText("");
                itemHolder.ratingBar.setRating(0);
                itemHolder.txvTotalReviews.setVisibility(View.GONE);
            }
            // Stored even when null, so a later click always uses the station from the latest
            // bind.
            itemHolder._station = station;
        }
    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }

    /**
     * An inner class, not static, so onClick can reach the adapter's activity.
     */
    class StationHorizontalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Station _station;
        ImageView ivStationImage;
        ProgressBar stationLoader;
        TextView txvStationName;
        RatingBar ratingBar;
        TextView txvTotalReviews;

        StationHorizontalViewHolder(View itemView) {
            super(itemView);
            ivStationImage = itemView.findViewById(R.id.stationImage);
            stationLoader = itemView.findViewById(R.id.stationLoader);
            txvStationName = itemView.findViewById(R.id.stationName);
            ratingBar = itemView.findViewById(R.id.rateBar);
            txvTotalReviews = itemView.findViewById(R.id.totalReviews);
            itemView.setTag(_station);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tap is logged before the activity starts; putExtra needs Station to be
            // Parcelable or Serializable.
            GlobalTracker.from(activity).logViewStationEvent(_station);
            Intent intent = new Intent(activity, ExploreBusStopActivity.class);
            intent.putExtra("STATION", _station);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the first image flagged as a thumbnail, otherwise the first image, and null when the
     * station or its image list is null or empty; for images [A, B thumb, C thumb] the result is
     * B.
     */
    private StationImage getStationThumbImage(Station station) {
        StationImage stationThumbImage = null;
        if (station != null && station.getImages() != null && station.getImages().size() > 0) {
            for (StationImage stationImage : station.getImages()) {
                if (stationImage.isThumb()) {
                    stationThumbImage = stationImage;
                    break;
                }
            }
            if (stationThumbImage == null) {
                stationThumbImage = station.getImages().get(0);
            }
        }
        return stationThumbImage;
    }
}
