/*
 * Shows a recently viewed list in a RecyclerView as either station cards or place cards, chosen
 * once by the itemType string given to the constructor. getItemViewType and getItemCount both test
 * that string: "STATIONS" selects view type 1 and the station list's size, and any other value
 * selects type 2 and the place list. onCreateViewHolder inflates the row layout for the view type,
 * and onBindViewHolder fills it from the list of the same kind and tags the row view with the
 * bound model object. Row clicks go through each holder to the shared IRecyclerViewClickListener
 * with the holder's adapter position, and the two update methods swap a list and redraw every row.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.List;

public class RecentlyViewedItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private IRecyclerViewClickListener mListener;
    /**
     * Compared with equals in getItemCount and getItemViewType, so it must be non-null; only the
     * exact value "STATIONS" selects station rows.
     */
    private String itemType;
    /**
     * Only the list that matches itemType is ever read by this adapter, so the other one is never
     * touched.
     */
    private List<Station> stationList;
    private List<Place> placeList;

    public RecentlyViewedItemListAdapter(Context context, IRecyclerViewClickListener listener, String itemType,
                                         List<Station> stationList, List<Place> placeList) {
        this.context = context;
        this.mListener = listener;
        this.itemType = itemType;
        this.stationList = stationList;
        this.placeList = placeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 comes from getItemViewType when itemType is "STATIONS"; every other type falls
        // through to the place layout.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.row_recently_viewed_station_item, parent, false);
            return new StationItemViewHolder(view,mListener);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_recently_viewed_place_item, parent, false);
            return new PlaceItemViewHolder(view,mListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StationItemViewHolder) {
            // Uses the holder's adapter position, which is also what the holder's onClick reports,
            // so a click listener can index the same list.
            Station station = stationList.get(holder.getAdapterPosition());
            StationItemViewHolder stationItemViewHolder = (StationItemViewHolder) holder;
            stationItemViewHolder.txvStationName.setText(Utils.getTextWordsInCaps(station.getBusStopTitle()));
            Picasso.with(context).load(station.getSmallImageUrl())
                    .placeholder(R.drawable.hot_hotel_cover).error(R.drawable.hot_hotel_cover)
                    .into(stationItemViewHolder.imgStation);
            // Assumes the rating bar's progress drawable is a LayerDrawable with at least three
            // layers; the first two (background and secondary progress in a standard rating
            // drawable) are tinted grey and the third, the filled stars, yellow.
            LayerDrawable layerDrawable = (LayerDrawable) stationItemViewHolder.stationRatingBar.getProgressDrawable();
            layerDrawable.getDrawable(0).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
            layerDrawable.getDrawable(1).setColorFilter(Color.parseColor("#C1C1C1"), PorterDuff.Mode.SRC_ATOP);
            layerDrawable.getDrawable(2).setColorFilter(Color.parseColor("#F0C600"), PorterDuff.Mode.SRC_ATOP);
            // The rating is set in both branches because a recycled holder may still show the
            // stars of the station bound to it before; with no reviews the average rating is
            // ignored.
            if (station.getNoOfReviews() > 0) {
                stationItemViewHolder.stationRatingBar.setRating((float) station.getAvgRating());
            } else {
                stationItemViewHolder.stationRatingBar.setRating(0);
            }
            // The tag lets code that receives the clicked view get the bound Station from it.
            stationItemViewHolder.itemView.setTag(station);
        } else if (holder instanceof PlaceItemViewHolder) {
            Place place = placeList.get(holder.getAdapterPosition());
            PlaceItemViewHolder placeItemViewHolder = (PlaceItemViewHolder) holder;
            placeItemViewHolder.txvPlaceName.setText(Utils.getTextWordsInCaps(place.getPlaceName()));
            placeItemViewHolder.txvPlaceAddress.setText(Utils.getTextWordsInCaps(place.getAddress()));
            Picasso.with(context).load(place.getSmallImageUrl())
                    .placeholder(R.drawable.hot_hotel_cover).error(R.drawable.hot_hotel_cover)
                    .into(placeItemViewHolder.imgPlace);
            placeItemViewHolder.itemView.setTag(place);
        }
    }

    @Override
    public int getItemCount() {
        // Must make the same test as getItemViewType, so the count and the row layout refer to the
        // same list.
        if (itemType.equals("STATIONS")) {
            return stationList.size();
        } else {
            return placeList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemType.equals("STATIONS") ? 1 : 2;
    }

    /**
     * Keeps the given list by reference and rebinds all rows; this only changes what is shown when
     * itemType is "STATIONS".
     */
    public void updateStationList(List<Station> stationList) {
        this.stationList = stationList;
        notifyDataSetChanged();
    }

    /**
     * Rows change only when itemType is not "STATIONS", since that is the only case in which
     * placeList is read.
     */
    public void updatePlaceList(List<Place> placeList) {
        this.placeList = placeList;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once at creation so each bind only sets their content.
     */
    static class StationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgStation;
        TextView txvStationName;
        RatingBar stationRatingBar;
        IRecyclerViewClickListener mListener;

        StationItemViewHolder(View itemView, IRecyclerViewClickListener listener) {
            super(itemView);
            imgStation = itemView.findViewById(R.id.stationImage);
            txvStationName = itemView.findViewById(R.id.stationName);
            stationRatingBar = itemView.findViewById(R.id.stationRating);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row no longer has a
         * position, for example while its item is being removed.
         */
        public void onClick(View view) {
            mListener.onClick(view, getAdapterPosition());
        }
    }

    static class PlaceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgPlace;
        TextView txvPlaceName;
        TextView txvPlaceAddress;
        IRecyclerViewClickListener mListener;

        PlaceItemViewHolder(View itemView, IRecyclerViewClickListener listener) {
            super(itemView);
            imgPlace = itemView.findViewById(R.id.placeImage);
            txvPlaceName = itemView.findViewById(R.id.placeName);
            txvPlaceAddress = itemView.findViewById(R.id.placeAddress);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * Reports the clicked view and the current adapter position in the same way as the station
         * row holder.
         */
        public void onClick(View view) {
            mListener.onClick(view, getAdapterPosition());
        }
    }
}
