/*
 * Shows the stops of one bus route in list order, each with its city, landmark, departure time and
 * a separator bar. updateList swaps in a new stop list and redraws every row. A last row whose
 * departure time is empty or "-" reads as the end of the route and gets a white bar instead of the
 * primary-colour one.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.RouteDetail;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.List;

public class BusRoutesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Rows map one-to-one to this list, and the list's size is the item count.
     */
    private List<RouteDetail> routeList;

    public BusRoutesRecyclerViewAdapter(Context context, List<RouteDetail> routeList) {
        this.context = context;
        this.routeList = routeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RouteItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.row_bus_route, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RouteItemViewHolder) {
            RouteItemViewHolder itemHolder = (RouteItemViewHolder) holder;
            // The stop is read at the holder's current adapter position, not through the position
            // argument.
            RouteDetail routeDetail = routeList.get(holder.getAdapterPosition());
            itemHolder.txvStopName.setText(routeDetail.getCity());
            itemHolder.txvLandmark.setText(routeDetail.getLandmark());

                // The end-of-route case needs all three conditions: last position, a non-null
                // time, and that time empty or "-". Every other row goes to the else branch,
                // including a last stop with a real time, and shows its time through
                // Utils.beautifyTime.
                if (holder.getAdapterPosition() == getItemCount() - 1 &&
                        routeDetail.getDepartureTime() != null && (routeDetail.getDepartureTime().isEmpty() || routeDetail.getDepartureTime().equals("-"))) {
                    itemHolder.txvDepart.setText(context.getString(R.string.txt_ends));
                    itemHolder.viewSeparator.setBackgroundColor(ContextCompat.getColor(context, R.color.white));//Last bar requires no color
                }else {
                    itemHolder.txvDepart.setText(Utils.beautifyTime(routeDetail.getDepartureTime()));
                    itemHolder.viewSeparator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            }

    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so onCreateViewHolder always inflates row_bus_route.
        return 1;
    }


    class RouteItemViewHolder extends RecyclerView.ViewHolder {
        private TextView txvStopName, txvLandmark, txvDepart;
        private View viewSeparator;

        RouteItemViewHolder(View itemView) {
            super(itemView);
            txvStopName = itemView.findViewById(R.id.route_row_dst_name);
            txvLandmark = itemView.findViewById(R.id.route_row_landmark);
            txvDepart = itemView.findViewById(R.id.route_row_org_depart);
            viewSeparator = itemView.findViewById(R.id.iv_separator_completed);
        }

    }

    /**
     * Keeps the list reference passed in and redraws every row.
     */
    public void updateList(List<RouteDetail> routeList) {
        this.routeList = routeList;
        notifyDataSetChanged();
    }
}
