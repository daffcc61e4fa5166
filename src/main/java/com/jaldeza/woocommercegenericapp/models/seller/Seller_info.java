/*
 * Seller page data: name, address, rating, logo and banner, return and shipping policies, a review
 * switch, filter options, product cards and comments. The products reuse the home Products class,
 * so code written for home Products cards accepts these too.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

import com.jaldeza.woocommercegenericapp.models.home.Products;

/**
 * A seller's page: profile, policies, filters, products and comments.
 */
public class Seller_info {
    private String name;
    private String address;
    private String rating;
    private String logo;
    private String banner;
    private String returnPolicy;
    private String shippingPolicy;
    /**
     * The review switch is a string; its getter keeps the "is" prefix but returns the string.
     */
    private String writeReviewEnabled;
    private Filters filters;
    private Products[] products;
    private Comments[] comments;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRating() {
        return rating;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public String getReturnPolicy() {
        return returnPolicy;
    }

    public String getShippingPolicy() {
        return shippingPolicy;
    }

    public String isWriteReviewEnabled() {
        return writeReviewEnabled;
    }

    public Filters getFilters() {
        return filters;
    }

    public Products[] getProducts() {
        return products;
    }

    public Comments[] getComments() {
        return comments;
    }
}
