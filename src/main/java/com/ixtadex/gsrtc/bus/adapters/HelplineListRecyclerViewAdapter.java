/*
 * Lists station helpline numbers, filters them by search text, and opens the phone dialer for a
 * tapped entry. helplineList is the list being shown, and filter edits it in place. helplineList1
 * keeps a separate full copy that filter searches or restores from, and setData resets both.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.StationHelpline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelplineListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StationHelpline> helplineList;
    /**
     * Full entry set used as the source for filtering; the constructor copies the entries into a
     * new list, so clearing the shown list does not empty it.
     */
    private List<StationHelpline> helplineList1;
    private Activity activity;

    public HelplineListRecyclerViewAdapter(Activity activity, List<StationHelpline> helplineList) {
        this.activity = activity;
        this.helplineList = helplineList;
        helplineList1 = new ArrayList<>();
        helplineList1.addAll(helplineList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelplineItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.helpline_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HelplineItemViewHolder) {
            final HelplineItemViewHolder itemHolder = (HelplineItemViewHolder) holder;
            final StationHelpline helpline = helplineList.get(holder.getAdapterPosition());
            itemHolder.txvStationName.setText(helpline.getStationName());
            itemHolder.txvStationHelplineNo.setText(helpline.getStationHelplineNo());
            // The tap logs an enquiry event, then ACTION_DIAL opens the dialer with the number
            // filled in; it does not place the call itself.
            itemHolder.parentLayout.setOnClickListener((View view) -> {
                GlobalTracker.from(activity).logHelplineEnquiryEvent(helpline.getStationName(), helpline.getStationHelplineNo());
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + helpline.getStationHelplineNo()));
                activity.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return helplineList.size();
    }

    public void setData(List<StationHelpline> helplineList) {
        // The given list object is kept and becomes the one that filter clears and refills.
        this.helplineList = helplineList;
        // The new list becomes the shown list, and its entries replace the copy that filter
        // reads.
        this.helplineList1.clear();
        this.helplineList1.addAll(helplineList);
        notifyDataSetChanged();
    }

    public void filter(String text) {
        // The query is trimmed and lower-cased with Locale.US, and an empty result restores every
        // entry. Otherwise a station matches when its lower-cased name contains the query or its
        // number contains it. For example, the input " DEPOT " becomes depot and matches a station
        // named Central Depot.
        text = text.trim().toLowerCase(Locale.US);
        if (text.length() <= 0) {
            this.helplineList.clear();
            this.helplineList.addAll(helplineList1);
        } else {
            this.helplineList.clear();
            for (StationHelpline helpline : this.helplineList1) {
                boolean isFound = helpline.getStationName().toLowerCase(Locale.US).contains(text) || helpline.getStationHelplineNo().contains(text);
                if (isFound) {
                    this.helplineList.add(helpline);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    static class HelplineItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        TextView txvStationName, txvStationHelplineNo;

        HelplineItemViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.ll_content);
            txvStationName = itemView.findViewById(R.id.station_name);
            txvStationHelplineNo = itemView.findViewById(R.id.station_helpline_no);

        }
    }
}
