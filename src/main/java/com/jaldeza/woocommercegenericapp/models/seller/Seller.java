/*
 * Four read-only strings: seller id, name, banner image source and rating. The rating must be
 * parsed before any numeric use.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

/**
 * A seller in the sellers list.
 */
public class Seller {
    private String sellerId;
    private String sellerName;
    private String srcBanner;
    private String rating;

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSrcBanner() {
        return srcBanner;
    }

    public String getRating() {
        return rating;
    }
}
