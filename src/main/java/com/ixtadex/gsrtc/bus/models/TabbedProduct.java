/*
 * Read-only shopping product model, Serializable so a product can be put into an Intent or Bundle.
 * The price comes both as a raw double and as preformatted display strings, with the discount
 * given as an integer percentage; url and baseUrl are kept as received and point at the page that
 * sells the product.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

/**
 * A shopping product and the page that sells it.
 */
public class TabbedProduct implements Serializable {

    private long id;
    private String name;
    private String mainImage;
    private int loveCount;
    private double price;
    private String priceFormatted;
    private String discountPriceFormatted;
    private int discountPercentage;
    private String url;
    private String baseUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainImage() {
        return mainImage;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public String getDiscountPriceFormatted() {
        return discountPriceFormatted;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
