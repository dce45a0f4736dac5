/*
 * Shows a paged list of customers with a follow toggle, appending a loading row while fewer
 * customers are loaded than totalFollowers. Tapping a row opens that customer's profile. Tapping
 * the toggle follows at once or, after a yes/no dialog, unfollows, through followingAction and
 * unfollowAction. Those methods change the button first, send the request through TaskHandler,
 * revert the button on error and set the model's followed flag on success. The context must be an
 * AppCompatActivity, because it is cast in the constructor and used for startActivityForResult.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.LoginActivity;
import com.ixtadex.gsrtc.bus.ProfileActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.List;

public class CustomerFollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity context;
    private List<Customer> listCustomers;
    /**
     * Number of customers expected in total; while it exceeds the loaded count an extra loading
     * row is shown. It starts as the initial list size, so no loading row appears until updateList
     * supplies a larger total.
     */
    private int totalFollowers;

    public CustomerFollowListAdapter(Context context, List<Customer> listCustomers) {
        // The cast throws ClassCastException for a Context that is not an AppCompatActivity.
        this.context = (AppCompatActivity) context;
        this.listCustomers = listCustomers;
        this.totalFollowers = listCustomers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 inflates a customer row; any other type, which from getItemViewType means 1,
        // inflates the loading row.
        if (viewType == 2) {
            return new CustomerFollowerHolder(LayoutInflater.from(context).inflate(R.layout.row_customer_follow_item, parent, false));
        } else {
            return new ProgressBarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review_list_loading, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if ((holder instanceof CustomerFollowerHolder)) {
            final CustomerFollowerHolder itemHolder = (CustomerFollowerHolder) holder;
            Customer customer = listCustomers.get(holder.getAdapterPosition());
            itemHolder.txvProfileName.setText(Utils.getTextWordsInCaps(customer.getCustomerName()));
            itemHolder.txvProfileStats.setText(context.getString(R.string.format_customer_reviews_followers,customer.getReviewsCount(),customer.getFollowersCount()));
            Picasso.with(context)
                    .load(customer.getCustomerPic())
                    .placeholder(R.drawable.user_pic)
                    .error(R.drawable.user_pic)
                    .resize(36,36)
                    .centerCrop()
                    .into(itemHolder.profilePic);
            if (Utils.isCustomerSame(customer)){
                itemHolder.profileFollowBtn.setVisibility(View.GONE);
            }else {
                itemHolder.profileFollowBtn.setVisibility(View.VISIBLE);
                // The customer is stored as the button tag and read back on click, so the listener
                // acts on whichever customer this row was bound to last.
                itemHolder.profileFollowBtn.setTag(customer);
                itemHolder.profileFollowBtn.setClickable(true);
                itemHolder.profileFollowBtn.setOnClickListener(new View.OnClickListener() {
                    CustomerFollowerHolder boundHolder = itemHolder;
                    @Override
                    public void onClick(View v) {
                        final Customer customer = (Customer)v.getTag();
                        // The button's current text chooses the action: text equal to FOLLOW
                        // follows at once, and any other text asks for confirmation before
                        // unfollowing.
                        if (boundHolder.profileFollowBtn.getText().equals("FOLLOW")) {
                            followingAction(customer,boundHolder.profileFollowBtn);
                        } else {
                            new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.format_unfollow_txt,customer.getCustomerName()))
                                    .setPositiveButton(R.string.txt_yes, (dialog, which) -> {
                                        unfollowAction(customer,boundHolder.profileFollowBtn);
                                    })
                                    .setNegativeButton(R.string.txt_no, null)
                                    .show();
                        }
                    }
                });
                // The initial button state comes from the model's followed flag, which the request
                // callbacks update after a successful change.
                if (customer.isFollowedByMe()) {
                    Utils.getFollowUnFollowLayout(context, itemHolder.profileFollowBtn, "FOLLOWING");
                } else {
                    Utils.getFollowUnFollowLayout(context, itemHolder.profileFollowBtn, "FOLLOW");
                }
            }
            // CustomerFollowerHolder.onClick reads this tag to open the profile, so it must be set
            // on every bind of a customer row.
            itemHolder.itemView.setTag(customer);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the loading row while not everything is loaded; for example,
        // 20 loaded of 35 gives 21 rows, and 35 of 35 gives 35.
        return !isTotalRatingEquals() ? listCustomers.size() + 1 : listCustomers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is a loading row, and only while more remain; with 20 of 35
        // loaded, position 20 is type 1 and positions 0 to 19 are type 2.
        return isTotalRatingEquals() || !isItemCountAtPosition(position) ? 2 : 1;
    }

    private boolean isTotalRatingEquals() {
        return totalFollowers <= listCustomers.size();
    }

    private boolean isItemCountAtPosition(int position) {
        return getItemCount() - 1 == position;
    }

    /**
     * Swaps in the list and the total together, since both decide the row count and the loading
     * row; the list is not copied.
     */
    public void updateList(List<Customer> listCustomers,int totalFollowers) {
        this.listCustomers = listCustomers;
        this.totalFollowers = totalFollowers;
        notifyDataSetChanged();
    }

    static class ProgressBarViewHolder extends RecyclerView.ViewHolder {
        ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner rather than static so the click handler can use the adapter's activity to start
     * ProfileActivity.
     */
    class CustomerFollowerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView profilePic;
        TextView txvProfileName,txvProfileStats,profileFollowBtn;

        CustomerFollowerHolder(View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.profilePic);
            txvProfileName = itemView.findViewById(R.id.profileName);
            txvProfileStats = itemView.findViewById(R.id.profileStats);
            profileFollowBtn = itemView.findViewById(R.id.profileFollowBtn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final Customer customer = (Customer) v.getTag();
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("CUSTOMER", customer);
            context.startActivity(intent);
        }
    }

    /**
     * Optimistic follow: the button shows FOLLOWING before the request, onError restores FOLLOW
     * and shows the message, and onResponse only sets the model flag. Without a network only a
     * toast appears. When Utils.isCustomerLoggedIn is false, the login screen opens with request
     * code 100 and nothing is sent.
     */
    private void followingAction(final Customer customer, final TextView profileFollowBtn){
        if (Utils.isNetworkConnected(context)) {
            if (Utils.isCustomerLoggedIn(customer)){
                Utils.getFollowUnFollowLayout(context, profileFollowBtn, "FOLLOWING");
                TaskHandler.newInstance().customerFollowUnfollowAction(context, "FOLLOW", customer.getSessionToken(), new TaskHandler.ResponseHandler<String>() {
                    @Override
                    public void onError(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Utils.getFollowUnFollowLayout(context, profileFollowBtn, "FOLLOW");
                    }

                    @Override
                    public void onResponse(String message) {
                        customer.setFollowedByMe(true);
                    }
                });
            }else {
                context.startActivityForResult(new Intent(context, LoginActivity.class), 100);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirror of followingAction for UNFOLLOW: the button shows FOLLOW at once and reverts to
     * FOLLOWING on error. The login screen uses request code 101, so the caller can tell the two
     * flows apart.
     */
    private void unfollowAction(final Customer customer, final TextView profileFollowBtn){
        if (Utils.isNetworkConnected(context)) {
            if (Utils.isCustomerLoggedIn(customer)){
                Utils.getFollowUnFollowLayout(context, profileFollowBtn, "FOLLOW");
                TaskHandler.newInstance().customerFollowUnfollowAction(context, "UNFOLLOW", customer.getSessionToken(), new TaskHandler.ResponseHandler<String>() {
                    @Override
                    public void onError(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Utils.getFollowUnFollowLayout(context, profileFollowBtn, "FOLLOWING");
                    }

                    @Override
                    public void onResponse(String message) {
                        customer.setFollowedByMe(false);
                    }
                });
            }else {
                context.startActivityForResult(new Intent(context, LoginActivity.class), 101);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
        }
    }
}
