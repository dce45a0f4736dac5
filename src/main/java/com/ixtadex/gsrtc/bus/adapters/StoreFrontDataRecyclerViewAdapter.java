/*
 * Builds a home screen list whose rows are picked by the integer codes in viewTypeList: 1 is a
 * card of shortcut icons, 2 a horizontal strip of top stations, 3 a strip of top places, 4 a
 * banner image, and any other value a tabbed shopping section. The owning activity creates the
 * adapter with those codes and supplies data later through setTopStationAndPlaceList,
 * noDataAvailable and setShoppingOffers. Each setter stores its data in fields and calls
 * notifyDataSetChanged, so every row rebinds from whatever the fields hold at that moment. The
 * banner row and the shopping row read one shared TabbedProductsResponse. Both rows stay hidden
 * while that response is null, unsuccessful or not status 200.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.HelplineActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.SearchBusActivity;
import com.ixtadex.gsrtc.bus.SearchBusStopActivity;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.models.Place;
import com.ixtadex.gsrtc.bus.models.Station;
import com.ixtadex.gsrtc.bus.models.TabbedLabelPath;
import com.ixtadex.gsrtc.bus.models.TabbedProductsItemResponse;
import com.ixtadex.gsrtc.bus.models.TabbedProductsResponse;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The number and order of rows come only from viewTypeList, which this adapter reads but does not
 * change.
 */
public class StoreFrontDataRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Holds one entry per row, and the entry's value selects the layout in onCreateViewHolder; a
     * repeated value gives a repeated row of that kind.
     */
    private List<Integer> viewTypeList;
    /**
     * Starts as an empty list, so binding before data arrives hides the station strip instead of
     * failing. setTopStationAndPlaceList replaces it by reference.
     */
    private List<Station> stationList;
    private List<Place> placeList;
    /**
     * Handed unchanged to TabbedProductPagerAdapter; it stays null until setShoppingOffers runs.
     */
    private String basePath;

    /**
     * Null until setShoppingOffers runs, which keeps the banner and shopping rows hidden. The
     * banner click listener also reads it again at tap time.
     */
    private TabbedProductsResponse response;

    public StoreFrontDataRecyclerViewAdapter(Activity activity, List<Integer> viewTypeList) {
        this.activity = activity;
        this.viewTypeList = viewTypeList;

        stationList = new ArrayList<>();
        placeList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unknown codes such as 0 or 5 fall through to the shopping offers layout, so every code
        // yields some row.
        if(viewType == 1) {
            return new TopCardViewItemViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.template_top_card_view_main, parent, false));
        } else if(viewType == 2) {
            return new TopStationsItemViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.template_top_stations_list, parent, false));
        } else if(viewType == 3) {
            return new TopPlacesItemViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.template_top_places_list, parent, false));
        } else if(viewType == 4) {
            return new TopBannerImageItemViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.template_top_banner_image, parent, false));
        } else {
            return new ShoppingOffersItemViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.template_shopping_offers, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class reflects the view type chosen in onCreateViewHolder. A view keeps one
        // click listener at a time, so rebinding a recycled card replaces its listeners rather
        // than adding more.
        if(holder instanceof TopCardViewItemViewHolder) {
            TopCardViewItemViewHolder itemHolder = (TopCardViewItemViewHolder) holder;
            itemHolder.txvSearchBusIcon.setOnClickListener(view -> {
                activity.startActivity(new Intent(activity, SearchBusActivity.class));
            });
            itemHolder.txvBusHelplineIcon.setOnClickListener(view -> {
                activity.startActivity(new Intent(activity, HelplineActivity.class));
            });
            itemHolder.txvBusStopIcon.setOnClickListener(view -> {
                activity.startActivity(new Intent(activity, SearchBusStopActivity.class));
            });
            // The tap is logged before the link is checked. An empty promotion link shows a toast
            // instead of opening anything.
            itemHolder.txvSupportIcon.setOnClickListener(view -> {
                GlobalTracker.from(activity).sendSelectButtonEvent("TOUR_PACKAGE");
                if(Utils.isNullOrEmpty(GlobalReferenceEngine.menuPromotionLink)) {
                    Toast.makeText(activity, "We are working hard to get on board exciting tour packages. Stay tuned.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    openExternalPromotionLink();
                }
            });
        } else if(holder instanceof TopStationsItemViewHolder) {
            TopStationsItemViewHolder itemHolder = (TopStationsItemViewHolder) holder;

            // A null or empty list hides the whole strip container with GONE, so it takes no space
            // in the parent list.
            if(stationList != null && !stationList.isEmpty()) {

                itemHolder.lytTopStationsContainer.setVisibility(View.VISIBLE);

                itemHolder.topStationsRecyclerView.setTag("Top_Stations");
                // A fresh horizontal layout manager and adapter are built on every bind over the
                // current station list. A list replaced by a setter is therefore picked up on the
                // next rebind.
                itemHolder.topStationsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                StationHorizontalRecyclerAdapter stationAdapter = new StationHorizontalRecyclerAdapter(activity, stationList);
                itemHolder.topStationsRecyclerView.setAdapter(stationAdapter);
                stationAdapter.notifyDataSetChanged();
            } else
                itemHolder.lytTopStationsContainer.setVisibility(View.GONE);
        } else if(holder instanceof TopPlacesItemViewHolder) {
            TopPlacesItemViewHolder itemHolder = (TopPlacesItemViewHolder) holder;

            // Follows the same show-or-hide rule as the station strip, using the place list
            // instead.
            if(placeList != null && !placeList.isEmpty()) {
                itemHolder.lytTopPlacesContainer.setVisibility(View.VISIBLE);

                itemHolder.topPlacesRecyclerView.setTag("Top_Places");
                // A new horizontal adapter is built on every bind over the current place list,
                // mirroring the station strip.
                itemHolder.topPlacesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                PlaceHorizontalRecyclerAdapter placeAdapter = new PlaceHorizontalRecyclerAdapter(activity, placeList);
                itemHolder.topPlacesRecyclerView.setAdapter(placeAdapter);
                placeAdapter.notifyDataSetChanged();
            } else
                itemHolder.lytTopPlacesContainer.setVisibility(View.GONE);
        } else if(holder instanceof TopBannerImageItemViewHolder) {
            TopBannerImageItemViewHolder itemHolder = (TopBannerImageItemViewHolder)holder;
            // Any failed check hides the banner block and returns before loading or setting a
            // click listener. A null response shows nothing.
            if(response == null || !response.isSuccessful() || response.getStatusCode() != 200
                    || Utils.isNullOrEmpty(response.getTopBanner())) {
                itemHolder.topBannerLayout.setVisibility(View.GONE);
                return;
            }

            itemHolder.topBannerLayout.setVisibility(View.VISIBLE);
            // Picasso shows the loading placeholder, then fills the image view with the banner
            // URL. The callback runs later, after bind has returned.
            Picasso.with(activity)
                    .load(response.getTopBanner())
                    .placeholder(R.drawable.placeholder_loading)
                    .into(itemHolder.topBannerImage,new Callback() {

                        @Override
                        public void onSuccess() {
                            itemHolder.topBannerImage.setVisibility(View.VISIBLE);
                        }


                        @Override
                        public void onError() {
                            // A failed load hides the whole banner block, not only the image, so
                            // no empty frame remains.
                            itemHolder.topBannerLayout.setVisibility(View.GONE);
                            itemHolder.topBannerImage.setVisibility(View.GONE);
                        }
                    });

            // The callback URL is read when tapped, not when bound. A response swapped in later by
            // setShoppingOffers therefore decides where the tap goes.
            itemHolder.topBannerImage.setOnClickListener(v -> {
                if(response == null || Utils.isNullOrEmpty(response.getTopBannerCallbackUrl()))
                    return;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(response.getTopBannerCallbackUrl()));
                // Without the catch, a URL that no installed app can open would throw from
                // startActivity.
                try {
                    activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No app opens this link, so the tap does nothing.
                }
            });
        } else if(holder instanceof ShoppingOffersItemViewHolder) {
            ShoppingOffersItemViewHolder itemHolder = (ShoppingOffersItemViewHolder) holder;
            // Shares the banner's success and status checks, and also needs at least one item,
            // because each item becomes one tab.
            if(response == null || !response.isSuccessful() || response.getStatusCode() != 200
                    || response.getItems() == null || response.getItems().isEmpty()) {
                itemHolder.affiliatedLyt.setVisibility(View.GONE);
                return;
            }

            itemHolder.affiliatedLyt.setVisibility(View.VISIBLE);
            itemHolder.affiliatedLyt.setVisibility(View.VISIBLE);
            itemHolder.txvHeaderAffiliates.setVisibility(View.VISIBLE);
            // Rebinding must not stack listeners and tabs from the previous bind
            itemHolder.viewPager.clearOnPageChangeListeners();
            itemHolder.tabLayout.clearOnTabSelectedListeners();
            itemHolder.tabLayout.removeAllTabs();
            // This listener moves the tab indicator when the pager is swiped. The tab listener
            // added below moves the pager when a tab is tapped, so the two stay in step both ways.
            itemHolder.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(itemHolder.tabLayout));

            String categoryLabel = response.getCategoryLabel();
            // An empty or null label falls back to a fixed header text.
            itemHolder.txvHeaderAffiliates.setText(Utils.isNullOrEmpty(categoryLabel) ?
                                                    "SHOP BY CATEGORY" : categoryLabel);

            List<TabbedProductsItemResponse> items = response.getItems();
            ArrayList<TabbedLabelPath> tabs = new ArrayList<TabbedLabelPath>();
            // Tabs and pager pages are built in the same loop order, so tab position i matches
            // entry i of the tabs list. With three items, tapping the third tab (position 2) shows
            // pager page 2.
            for (TabbedProductsItemResponse item : items) {
                tabs.add(new TabbedLabelPath(item.getTabLabel(), item.getPath()));

                // The tab view is inflated without a parent because the TabLayout attaches it
                // through setCustomView.
                View tabView = LayoutInflater.from(activity).inflate(R.layout.layout_tab_view_text,null,false);
                TextView textView = tabView.findViewById(R.id.title);
                textView.setText(item.getTabLabel());
                itemHolder.tabLayout.addTab(itemHolder.tabLayout.newTab().setCustomView(tabView));
            }

            itemHolder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (itemHolder.viewPager == null) return;
                    // The tab position is used directly as the pager index, which relies on the
                    // matching order built above.
                    itemHolder.viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // A new pager adapter is created on each bind from the freshly built tab list and the
            // stored base path.
            TabbedProductPagerAdapter mAdapter = new TabbedProductPagerAdapter(activity, tabs, basePath );
            itemHolder.viewPager.setAdapter(mAdapter);
        }
    }

    /**
     * First tries to open the promotion link in any app that handles it. If none does, it falls
     * back to Constants.APP_STORE_LINK_2, starting that only when resolveActivity finds a handler;
     * otherwise the tap does nothing.
     */
    private void openExternalPromotionLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                                       Uri.parse(GlobalReferenceEngine.menuPromotionLink));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_STORE_LINK_2));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the type list, not of any data list. Rows with no data hide
        // themselves instead of disappearing.
        return viewTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored code is returned as-is; onCreateViewHolder maps it to a layout.
        return viewTypeList.get(position);
    }

    /**
     * Empties both lists in place, so the lists last passed to setTopStationAndPlaceList are
     * cleared too. It then rebinds so both strips hide.
     */
    public void noDataAvailable() {
        stationList.clear();
        placeList.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's lists by reference without copying. A null list hides its strip on bind.
     */
    public void setTopStationAndPlaceList(List<Station> stationList, List<Place> placeList) {
        this.stationList = stationList;
        this.placeList = placeList;
        notifyDataSetChanged();
    }

    /**
     * Both values are stored together and take effect in the banner and shopping rows on the
     * rebind triggered here.
     */
    public void setShoppingOffers(TabbedProductsResponse response, String basePath) {
        this.response = response;
        this.basePath = basePath;
        notifyDataSetChanged();
    }

    /**
     * Each holder looks up its views once at creation, so binding only sets content and listeners.
     */
    static class TopCardViewItemViewHolder extends RecyclerView.ViewHolder {

        TextView txvSearchBusIcon, txvBusHelplineIcon, txvBusStopIcon, txvSupportIcon;

        TopCardViewItemViewHolder(@NonNull View view) {
            super(view);

            txvSearchBusIcon = view.findViewById(R.id.search_bus_icon);
            txvBusHelplineIcon = view.findViewById(R.id.bus_helpline_icon);
            txvBusStopIcon = view.findViewById(R.id.bus_stop_icon);
            txvSupportIcon = view.findViewById(R.id.support_icon);
        }
    }

    /**
     * Holds the station strip and its container; the container is what gets hidden when there are
     * no stations.
     */
    static class TopStationsItemViewHolder extends RecyclerView.ViewHolder {
        RecyclerView topStationsRecyclerView;
        RelativeLayout lytTopStationsContainer;

        TopStationsItemViewHolder(@NonNull View view) {
            super(view);

            lytTopStationsContainer = view.findViewById(R.id.llytTopStationsContainer);
            topStationsRecyclerView = view.findViewById(R.id.topStationsRecyclerView);

        }
    }

    /**
     * Holds the place strip and its container; the container is what gets hidden when there are no
     * places.
     */
    static class TopPlacesItemViewHolder extends RecyclerView.ViewHolder {
        RecyclerView topPlacesRecyclerView;
        RelativeLayout lytTopPlacesContainer;

        TopPlacesItemViewHolder(@NonNull View view) {
            super(view);

            lytTopPlacesContainer = view.findViewById(R.id.llytTopPlacesContainer);
            topPlacesRecyclerView = view.findViewById(R.id.topPlacesRecyclerView);

        }
    }

    /**
     * The outer layout is what bind hides when the banner is unavailable or its image fails to
     * load.
     */
    static class TopBannerImageItemViewHolder extends RecyclerView.ViewHolder {
        ImageView topBannerImage;
        RelativeLayout topBannerLayout;

        TopBannerImageItemViewHolder(@NonNull View view) {
            super(view);

            topBannerLayout = view.findViewById(R.id.top_banner_image_layout);
            topBannerImage = view.findViewById(R.id.top_banner_image);
        }
    }

    /**
     * Holds the header, the tab strip and the pager that the shopping bind wires together.
     */
    static class ShoppingOffersItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout affiliatedLyt;
        TextView txvHeaderAffiliates;
        ViewPager viewPager;
        TabLayout tabLayout;

        ShoppingOffersItemViewHolder(@NonNull View view) {
            super(view);

            affiliatedLyt = view.findViewById(R.id.header_affiliates_layout);
            txvHeaderAffiliates = view.findViewById(R.id.header_affiliates);
            tabLayout = view.findViewById(R.id.tabs_affiliate_categories);
            viewPager = view.findViewById(R.id.affiliates_pager);
        }
    }

}
