/*
 * Read-only model of the shopping tab list: successful and statusCode report the call, topBanner
 * and topBannerCallbackUrl give the banner and its link, categoryLabel names the category, and
 * items holds each tab's label and product path.
 */
package com.ixtadex.gsrtc.bus.models;

import java.util.List;

/**
 * The shopping tabs, with the top banner and its link.
 */
public class TabbedProductsResponse {

    private boolean successful;
    private int statusCode;
    private String topBanner;
    private String topBannerCallbackUrl;
    private String categoryLabel;
    private List<TabbedProductsItemResponse> items;

    public boolean isSuccessful() {
        return successful;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTopBanner() {
        return topBanner;
    }

    public String getTopBannerCallbackUrl() {
        return topBannerCallbackUrl;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public List<TabbedProductsItemResponse> getItems() {
        return items;
    }
}
