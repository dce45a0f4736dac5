/*
 * Triggers loading of the next batch of products for one tab's horizontal list. It keeps
 * references to the pager adapter, the list's RecyclerView, its adapter, the product list and the
 * tab's label path. loadMore hands all of them back to the pager adapter together with the tab's
 * path.
 */
package com.ixtadex.gsrtc.bus.helpers;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.gsrtc.bus.adapters.TabbedProductHorizontalRecyclerAdapter;
import com.ixtadex.gsrtc.bus.adapters.TabbedProductPagerAdapter;
import com.ixtadex.gsrtc.bus.models.TabbedLabelPath;
import com.ixtadex.gsrtc.bus.models.TabbedProduct;

import java.util.ArrayList;

public class LoadProductsObserver implements PageIndexInterface  {

    private TabbedProductPagerAdapter parentAdapter;
    private RecyclerView recyclerView;
    private TabbedProductHorizontalRecyclerAdapter productAdapter;
    private ArrayList<TabbedProduct> productList;
    private TabbedLabelPath instance;

    public LoadProductsObserver(TabbedProductPagerAdapter pagerAdapter, RecyclerView recyclerViewParam, TabbedProductHorizontalRecyclerAdapter tabbedProductHorizontalRecyclerAdapter, ArrayList<TabbedProduct> productListParam, TabbedLabelPath tabbedLabelPath) {
        parentAdapter = pagerAdapter;
        recyclerView = recyclerViewParam;
        productAdapter = tabbedProductHorizontalRecyclerAdapter;
        productList = productListParam;
        instance = tabbedLabelPath;
    }

    @Override
    public void loadMore() {
        // Sends a request only when the adapter reports more products and no load is running, so
        // repeated loadMore calls during a running request start no second one.
        if (productAdapter.isMoreProducts() && productAdapter.isLoading() == false) {
            parentAdapter.loadProductsByUrl(recyclerView, productList, productAdapter, instance.getPath());
        }
    }
}
