/*
 * Lists recent bus searches with banner ad rows mixed in. updateListData takes the list and
 * inserts blank SearchBusHistory entries through pushAds, and getItemViewType treats an entry with
 * no origin stop as an ad slot. History rows store their position in the item view's tag. A tap
 * hands the entry to SearchBusActivity; a long press asks for confirmation, deletes the search
 * from two database tables, removes the row and tells the activity whether any history remains. Ad
 * rows create and load a new AdView on each bind and reveal it once an ad has loaded.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.SearchBusActivity;
import com.ixtadex.gsrtc.bus.database.BusListingTableAdapter;
import com.ixtadex.gsrtc.bus.database.SearchBusHistoryTableAdapter;
import com.ixtadex.gsrtc.bus.models.SearchBusHistory;
import com.ixtadex.gsrtc.bus.promotion.AdUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = RecentSearchHistoryAdapter.class.getSimpleName();
    private Activity context;
    private List<SearchBusHistory> historyList;
    /**
     * onCreateViewHolder builds the ad holder for any type other than the history type.
     */
    private static final int HISTORY_ITEM_VIEW_TYPE = 1;
    private static final int BANNER_AD_VIEW_TYPE = 3;

    public RecentSearchHistoryAdapter(final Activity context) {
        this.context = context;
        // Starts empty, so the item count is 0 until updateListData is called.
        historyList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HISTORY_ITEM_VIEW_TYPE) {
            return new SearchBusHistoryItemHolder(LayoutInflater.from(context).inflate(R.layout.row_search_bus_history_item, parent, false));
        } else {
            return new AdViewItemHolder(LayoutInflater.from(context).inflate(R.layout.row_banner_ad_view_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SearchBusHistoryItemHolder) {
            final SearchBusHistoryItemHolder holderCategory = (SearchBusHistoryItemHolder) holder;
            final SearchBusHistory searchBusHistory = historyList.get(holder.getAdapterPosition());

            // The text combines the titles and codes of both stops, so a history entry needs a
            // non-null origin and destination.
            holderCategory.txtStation.setText(context.getString(R.string.format_station_name, searchBusHistory.getBusStopFrom().getBusStopTitle(), searchBusHistory.getBusStopFrom().getBusStopCode(), searchBusHistory.getBusStopTo().getBusStopTitle(), searchBusHistory.getBusStopTo().getBusStopCode()));
            // This saved position is what the click and long-click handlers read back; a full
            // refresh keeps it current.
            holderCategory.itemView.setTag(holder.getAdapterPosition());
        } else if(holder instanceof AdViewItemHolder) {
            final AdViewItemHolder itemHolder = (AdViewItemHolder) holder;

            // A fresh AdView is made on every bind and stays hidden until an ad arrives, so a row
            // with no loaded ad shows no banner.
            final AdView adView = new AdView(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setVisibility(View.GONE);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdUtils.getAdSize(context));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.i(TAG, "onAdFailedToLoad errorCode: " + errorCode.getCode());
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    itemHolder.adLayout.setVisibility(View.VISIBLE);
                    itemHolder.layoutAdView.setVisibility(View.VISIBLE);
                }
            });
            // The card is cleared first so that a recycled ad row holds only the newest AdView.
            itemHolder.layoutAdView.removeAllViews();
            itemHolder.layoutAdView.addView(adView);
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with a null origin stop is an ad slot; a null entry is treated as a history
        // row.
        if (historyList.get(position) != null && historyList.get(position).getBusStopFrom() == null )
            return BANNER_AD_VIEW_TYPE;
        return HISTORY_ITEM_VIEW_TYPE;
    }

    public void updateListData(List<SearchBusHistory> data) {
        // The caller's list is kept by reference and changed in place by pushAds. It must
        // therefore be mutable, and afterwards it holds the ad entries too.
        this.historyList = data;
        pushAds();
        notifyDataSetChanged();
    }

    // Inserts an empty entry as an ad slot after every addInterval items
    private void pushAds() {
        int addInterval;
        if (historyList != null && historyList.size() > 0) {
            // Lists of more than 29 entries get an interval of 8; shorter lists get 4.
            if (historyList.size() > 29) {
                addInterval = 8;
            } else {
                addInterval = 4;
            }
            // Example with 10 entries: interval 4 and limit 13. An ad goes in at index 4 (size
            // becomes 11) and another at 8 (size 12), and the loop ends at i = 12 because the size
            // is no longer above 12. Index 0 never gets an ad because i starts at 1, and each
            // insertion shifts later entries.
            int limit = (historyList.size() / addInterval + 1) + historyList.size();
            for (int i = 1; i < limit && historyList.size() > i; ++i) {
                if (i % addInterval == 0) {
                    historyList.add(i, new SearchBusHistory());
                }
            }
        }
    }

    /**
     * The position is the one stored in the tag at the time of the long press. Confirming deletes
     * the entry from the search-history table by id and from the bus-listing table by its origin
     * and destination codes.
     */
    private void itemLongClickListener(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.txt_confirm_delete_all_history);

        builder.setPositiveButton(R.string.txt_yes, (dialog, which) -> {
            if (historyList == null || historyList.isEmpty())
                return;
            final SearchBusHistory node = historyList.get(position);
            if (node == null)
                return;
            // A database failure is printed and reported to Crashlytics, and the row is still
            // removed from the list below.
            try {
                SearchBusHistoryTableAdapter searchBusHistoryTableAdapter = new SearchBusHistoryTableAdapter(context);
                searchBusHistoryTableAdapter.deleteHistoryById(String.valueOf(node.getId()), true);

                BusListingTableAdapter busListingTableAdapter = new BusListingTableAdapter(context);
                busListingTableAdapter.deleteHistoryByArgs(node.getBusStopFrom().getBusStopCode(), node.getBusStopTo().getBusStopCode());
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // The full refresh rebinds every row, so stored tags match the shifted positions.
            // Afterwards the activity is told whether any history remains; ad slots don't count.
            historyList.remove(position);
            notifyDataSetChanged();
            boolean anyHistory = false;
            for (int i = 0; i < getItemCount(); i++) anyHistory |= getItemViewType(i) == HISTORY_ITEM_VIEW_TYPE;
            ((SearchBusActivity) context).showOrHideHistoryElements(anyHistory);
        });

        // A null listener on No only closes the dialog, so nothing is deleted.
        builder.setNegativeButton(R.string.txt_no, null)
                .show();
    }

    /**
     * Non-static so its handlers can reach the adapter's context, historyList and
     * itemLongClickListener.
     */
    class SearchBusHistoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView txtStation;

        SearchBusHistoryItemHolder(View itemView) {
            super(itemView);
            this.txtStation = itemView.findViewById(R.id.station_txt);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ((SearchBusActivity) context).itemClickListener(historyList.get(Integer.parseInt(v.getTag().toString())));
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener(Integer.parseInt(v.getTag().toString()));
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Holds the outer layout and the card that receives the AdView. Both are made visible only in
     * onAdLoaded.
     */
    static class AdViewItemHolder extends RecyclerView.ViewHolder {

        LinearLayout adLayout;
        CardView layoutAdView;

        AdViewItemHolder(View itemView) {
            super(itemView);
            this.adLayout = itemView.findViewById(R.id.adLayout);
            this.layoutAdView = itemView.findViewById(R.id.ad_card_view);
        }
    }


}
