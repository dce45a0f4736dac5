/*
 * Builds one ViewPager page per TabbedLabelPath, each holding a horizontal RecyclerView of
 * products fetched ten at a time from that entry's path. instantiateItem inflates the page, wires
 * a TabbedProductHorizontalRecyclerAdapter and a LoadProductsObserver to the same product list,
 * then starts the first load. loadProductsByUrl appends ten null placeholder rows, and
 * makeRequestAndParseResponse overwrites them in place with priced products from the response. The
 * adapter's page count, product list index and loading flag hold the paging state that links one
 * load to the next. Leftover nulls are stripped, and the list is refreshed through a posted
 * notify.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.LoadProductsObserver;
import com.ixtadex.gsrtc.bus.models.TabbedCategoryProductsResponse;
import com.ixtadex.gsrtc.bus.models.TabbedLabelPath;
import com.ixtadex.gsrtc.bus.models.TabbedProduct;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabbedProductPagerAdapter extends PagerAdapter {

    /**
     * Tab entries, one page per entry; when null, getCount reports zero pages.
     */
    private ArrayList<TabbedLabelPath> list;
    private Activity activity;
    /**
     * Passed unchanged to every horizontal product adapter this pager creates.
     */
    private String dtashionBasePath;

    /**
     * Only stores references; the list is read again on every getCount and instantiateItem call.
     */
    TabbedProductPagerAdapter(Activity activity, ArrayList<TabbedLabelPath> list, String dtashionBasePath) {
        this.activity = activity;
        this.list = list;
        this.dtashionBasePath = dtashionBasePath;
    }

    /**
     * The page number is read from the adapter here, before the request, and the adapter's counter
     * is advanced only after the request is queued. The same four objects are handed to
     * LoadProductsObserver, so later loads run through this method too.
     */
    public void loadProductsByUrl(final RecyclerView recyclerView, final ArrayList<TabbedProduct> products, final TabbedProductHorizontalRecyclerAdapter adapter, final String url) {
        int mPage = adapter.getPageCount();
        // placeholders shown while the page is loading
        for (int i = 0; i < 10; i++) {
            // The ten placeholders match the page size of 10 requested below, so each accepted
            // product can take one reserved slot.
            products.add(null);
        }
        notifyDataSetChanged(recyclerView, adapter);
        makeRequestAndParseResponse(mPage, recyclerView, products, adapter, url);
    }

    private void makeRequestAndParseResponse(int mPage, final RecyclerView recyclerView, final ArrayList<TabbedProduct> products, final TabbedProductHorizontalRecyclerAdapter adapter, String offerUrl) {
        // Without a connection nothing is requested: the placeholders stay in the list and the
        // loading flag is left as it was.
        if (Utils.isNetworkConnected(activity)) {
            TaskHandler.newInstance().fetchDTashionOffers(activity, false, offerUrl, mPage, 10, new TaskHandler.ResponseHandler<TabbedCategoryProductsResponse>() {
                @Override
                public void onError(String message) {
                    Log.d("MainContentFragment", "TabbedCategoryProducts Response: ERROR");
                    // Clears the loading flag so a later load can start; this branch leaves the
                    // placeholders in the list.
                    adapter.setLoading(false);
                }

                @Override
                public void onResponse(@NonNull TabbedCategoryProductsResponse response) {
                    // Only a successful response with status 200 fills the list; any other
                    // response just clears the loading flag.
                    if (response != null && response.isSuccessful() && response.getStatusCode() == 200) {
                        List<TabbedProduct> responseProducts = response.getProducts();
                        int size = responseProducts.size();
                        for (int i = 0; i < size; i++) {
                            TabbedProduct product = responseProducts.get(i);
                            // Null items and items with a price of zero or less are skipped, so
                            // their slots stay null and are dropped below. Example: 20 loaded
                            // items plus 10 placeholders, index 20, and a response of 10 items
                            // with 2 unpriced: slots 20 to 27 are filled, the index becomes 28,
                            // and slots 28 to 29 are removed, leaving 28.
                            if (product != null && product.getPrice() > 0) {
                                // productListIndex is the next slot to fill, so it must point at
                                // this page's first placeholder for products to land in the right
                                // rows.
                                products.set(adapter.getProductListIndex(), product);
                                adapter.setProductListIndex(adapter.getProductListIndex() + 1);
                            }
                        }
                        // A page shorter than 10, including an empty one, marks the end of the
                        // data; the size is counted before price filtering.
                        if (size == 0 || size < 10) {
                            adapter.noMoreProducts();
                        }
                        // Removes every null still in the list, not only the placeholders of this
                        // page.
                        products.removeAll(Collections.singleton(null));
                        notifyDataSetChanged(recyclerView, adapter);
                        adapter.setLoading(false);
                    } else {
                        adapter.setLoading(false);
                    }

                }
            });
            // Runs as soon as the request is queued, before either callback, so the page count
            // advances whether or not the request succeeds.
            adapter.setPageCount(mPage + 1);
            // Each callback branch above sets this flag back to false.
            adapter.setLoading(true);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View mainLayout = inflater.inflate(R.layout.offer_layout, container, false);
        RecyclerView offerRecyclerView = mainLayout.findViewById(R.id.offerRecyclerView);
        TabbedLabelPath labelPath = list.get(position);
        // The tab entry is kept on the RecyclerView as its tag so other code can find which entry
        // the view shows.
        offerRecyclerView.setTag(labelPath);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        offerRecyclerView.setLayoutManager(layoutManager);

        ArrayList<TabbedProduct> productLists = new ArrayList<>();
        final TabbedProductHorizontalRecyclerAdapter adapter = new TabbedProductHorizontalRecyclerAdapter(activity, productLists, dtashionBasePath);
        // The observer gets the same pager, view, adapter, list and label path that
        // loadProductsByUrl takes, which lets it request further pages.
        adapter.setLoadProductsIndicator(new LoadProductsObserver(this, offerRecyclerView, adapter, productLists, labelPath));
        offerRecyclerView.setAdapter(adapter);

        // Each instantiation builds a fresh list and adapter, so a page recreated after
        // destroyItem starts its fetch from the new adapter's page count.
        loadProductsByUrl(offerRecyclerView, productLists, adapter, labelPath.getPath());

        // Add the page layout to the ViewPager
        container.addView(mainLayout);
        // The inflated layout itself is the page key that destroyItem and isViewFromObject
        // receive.
        return mainLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the layout that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Posting runs the notify from the view's message queue instead of inline in the caller, which
     * here may be a response callback.
     */
    private void notifyDataSetChanged(final RecyclerView recyclerView, final TabbedProductHorizontalRecyclerAdapter adapter) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
