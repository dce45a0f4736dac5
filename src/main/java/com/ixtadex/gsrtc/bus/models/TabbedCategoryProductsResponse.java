/*
 * Read-only response model: successful and statusCode describe the call, and products holds the
 * page's items, null unless the response filled it.
 */
package com.ixtadex.gsrtc.bus.models;

import java.util.List;

/**
 * One page of a shopping tab's products.
 */
public class TabbedCategoryProductsResponse {

    private boolean successful;
    private int statusCode;
    private List<TabbedProduct> products;

    public boolean isSuccessful() {
        return successful;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<TabbedProduct> getProducts() {
        return products;
    }
}
