/*
 * Shows a list of bus services in a RecyclerView, with banner-ad rows mixed in after filtering.
 * The constructor and updateData point both the source list and the shown list at the same list,
 * so no ad rows appear until a filter pass runs. A filter pass keeps the services whose type name
 * matches one of the types given to addFilterRequest and puts them in a new list. pushAds then
 * inserts placeholder entries into that list at an interval set by its size. getItemViewType turns
 * each entry without a route number into an ad row, and a tap on a service row is passed to the
 * hosting BusListingActivity.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixtadex.gsrtc.bus.BusListingActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusTypeEnum;
import com.ixtadex.gsrtc.bus.promotion.AdUtils;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BusListingRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    /**
     * busDetailList is the unfiltered source, and filteredList is what the rows show. After a
     * filter pass they are separate lists, and the shown one also holds ad placeholders, so
     * adapter positions index into filteredList, not into the source.
     */
    private List<BusDetail> busDetailList, filteredList;
    /**
     * Bus types to keep. This stays null until addFilterRequest is called, and while it is null or
     * empty a filter pass keeps every service.
     */
    private Set<BusTypeEnum> busTypeEnums;
    private static final int ITEM_VIEW_TYPE = 1;
    private static final int BANNER_AD_VIEW_TYPE = 3;

    public BusListingRecyclerViewAdapter(Context context, List<BusDetail> busDetailList) {
        this.context = context;
        this.busDetailList = busDetailList;
        this.filteredList = busDetailList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than ITEM_VIEW_TYPE gets the ad layout.
        if (viewType == ITEM_VIEW_TYPE) {
            return new BusItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.row_bus_detail_item, parent, false));
        } else {
            return new AdViewItemHolder(LayoutInflater.from(context).inflate(R.layout.row_ad_view_item,
                    parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BusItemViewHolder) {
            BusItemViewHolder itemHolder = (BusItemViewHolder) holder;
            // The entry is read at the holder's current adapter position in the shown list, not
            // through the position argument.
            BusDetail busDetail = filteredList.get(holder.getAdapterPosition());
            itemHolder.routeName.setText(context.getString(R.string.format_route_name,
                    Utils.getTextWordsInCaps(busDetail.getFromStopName()),
                    Utils.getTextWordsInCaps(busDetail.getTillStopName())));

            if (busDetail.getDepartureTimeOrigin() == null) {
                itemHolder.departureTime.setText("N/A");
            } else {
                itemHolder.departureTime.setText(busDetail.getDepartureTimeOrigin());
            }

            // A non-numeric seat value is shown as given, and a numeric one such as "23" goes
            // through the total_seats format. A null or empty value is formatted as 0.
            if (busDetail.getSeatAvailable() != null && !busDetail.getSeatAvailable().isEmpty()) {
                if (!Utils.isNumeric(busDetail.getSeatAvailable()))
                    itemHolder.seatAvailable.setText(busDetail.getSeatAvailable());
                else
                    itemHolder.seatAvailable.setText(context.getString(R.string.total_seats,
                            Integer.parseInt(busDetail.getSeatAvailable())));
            } else {
                itemHolder.seatAvailable.setText(context.getString(R.string.total_seats, 0));
            }

            itemHolder.busTypeName.setText(busDetail.getBusTypeName());
            // The position stored as the tag is what onClick reads back to find the tapped
            // service.
            itemHolder.itemView.setTag(holder.getAdapterPosition());
        } else if (holder instanceof AdViewItemHolder) {//Banner Ad means AdMob
            AdViewItemHolder adViewItemHolder = (AdViewItemHolder) holder;
            // A new AdView is created and a new ad requested on every bind of an ad row.
            AdView adView = new AdView(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setVisibility(View.GONE); //Don't auto show ad, wait until ad is loaded
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdUtils.getAdSize(context));

            AdRequest adRequestListing = new AdRequest.Builder().build();
            adView.loadAd(adRequestListing);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.i("BusListingRecyclerViewAdapter", "onAdFailedToLoad errorCode: " + errorCode.getCode());
                }

                @Override
                public void onAdLoaded() {
                    // The ad and both containers are made visible only here. When loading fails,
                    // the listener only logs the error code and the AdView stays GONE.
                    adView.setVisibility(View.VISIBLE);
                    adViewItemHolder.adLayout.setVisibility(View.VISIBLE);
                    adViewItemHolder.layoutAdView.setVisibility(View.VISIBLE);
                }
            });

            // Clearing the card first keeps a recycled holder from collecting one AdView per bind.
            adViewItemHolder.layoutAdView.removeAllViews();
            adViewItemHolder.layoutAdView.addView(adView);
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with a route number is a service. A non-null entry without one, such as a
        // placeholder inserted by pushAds, becomes an ad row.
        if (filteredList.get(position) == null || filteredList.get(position).getRouteNo() != null)
            return ITEM_VIEW_TYPE;
        else
            return BANNER_AD_VIEW_TYPE;
    }

    static class AdViewItemHolder extends RecyclerView.ViewHolder {
        LinearLayout adLayout;
        CardView layoutAdView;

        AdViewItemHolder(View itemView) {
            super(itemView);
            adLayout = itemView.findViewById(R.id.adLayout);
            layoutAdView = itemView.findViewById(R.id.ad_card_view);
        }
    }

    class BusItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView routeName;
        TextView departureTime;
        TextView busTypeName;
        TextView seatAvailable;

        BusItemViewHolder(View itemView) {
            super(itemView);
            routeName = itemView.findViewById(R.id.routeName);
            departureTime = itemView.findViewById(R.id.departureTime);
            busTypeName = itemView.findViewById(R.id.busTypeName);
            seatAvailable = itemView.findViewById(R.id.seatAvailable);

            itemView.setOnClickListener(this);
        }

        /**
         * The tag set in onBindViewHolder is parsed back into a position in the shown list. The
         * context must be a BusListingActivity, or the cast fails.
         */
        @Override
        public void onClick(View v) {
            ((BusListingActivity) context).itemClickListener(filteredList
                    .get(Integer.parseInt(v.getTag().toString())));
        }
    }

    /**
     * Both references point at the new list again, which drops ad placeholders from an earlier
     * filter pass until the filter runs again.
     */
    public void updateData(List<BusDetail> busDetailList) {
        this.busDetailList = busDetailList;
        this.filteredList = busDetailList;
        notifyDataSetChanged();
    }

    /**
     * This only stores the set, so the rows change only when getFilter().filter(...) runs
     * afterwards. A null or empty constraint still keeps every service.
     */
    public void addFilterRequest(Set<BusTypeEnum> busTypeEnums) {
        this.busTypeEnums = busTypeEnums;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Filter runs this method off the UI thread. The local list shadows the field, so the
            // shown list is left alone here, and publishResults swaps the result in.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<BusDetail> filteredList = new ArrayList<>();

                if (constraint == null || constraint.toString().isEmpty() || busTypeEnums == null || busTypeEnums.size() <= 0) {
                    // A copy of the source list, so pushAds inserts its placeholders into the
                    // shown list only.
                    filteredList = new ArrayList<>(busDetailList);
                } else {
                    // A service is kept when its type name equals, ignoring case, the name of any
                    // selected type. The break stops at the first match, so each service is added
                    // at most once.
                    for (BusDetail busDetail : busDetailList) {
                        if (busTypeEnums != null && busTypeEnums.size() > 0) {
                            for (BusTypeEnum bte : busTypeEnums) {
                                if (bte.name().equalsIgnoreCase(busDetail.getBusTypeName())) {
                                    filteredList.add(busDetail);
                                    break;
                                }
                            }
                        }
                    }
                }

                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This assigns the field, on the UI thread, and ad placeholders are inserted only
                // into a non-empty result.
                filteredList = (List<BusDetail>) results.values;
                if(results.count > 0 ) {
                    pushAds();
                }
                notifyDataSetChanged();
            }
        };
    }

    // Inserts empty BusDetail placeholders (shown as ads) at a size-dependent interval
    private void pushAds() {
        int adLoadingInterval = 0;
        if(null != filteredList && filteredList.size() > 0) {
            if(filteredList.size() < 29){ adLoadingInterval = 4; }
            else if(filteredList.size() >= 29 && filteredList.size() < 72){ adLoadingInterval = 8; }
            else if(filteredList.size() >= 72 && filteredList.size() < 150){ adLoadingInterval = 14; }
            else {adLoadingInterval = 18;}

            // For 10 entries the interval is 4, totalAds is 3 and totalValue is 13. The loop
            // inserts at index 4 (size 11) and at index 8 (size 12), then stops at i = 12 because
            // the size is no longer larger than i, which leaves two ad rows.
            int totalAds = (filteredList.size()/adLoadingInterval) + 1;
            int totalValue = filteredList.size() + totalAds;
            for(int i = 1; i < totalValue; i++ ){
                // Each insertion shifts later entries right, so the indexes counted here include
                // the placeholders already added. The loop ends once i reaches the list size.
                if( filteredList.size() > i) {
                    if (i % adLoadingInterval == 0) {
                        filteredList.add(i, new BusDetail());
                    }
                }else{break;}
            }

        }
    }
}
