/*
 * A seller shown on a product: id, name, rating and review switch. The switch getter returns its
 * string despite the "is" prefix.
 */
package com.jaldeza.woocommercegenericapp.models.product;

import java.io.Serializable;

public class Seller_details implements Serializable {
    private String seller_id;
    private String name;
    private String rating;
    private String writeReviewEnabled;

    public String getSeller_id() {
        return seller_id;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String isWriteReviewEnabled() {
        return writeReviewEnabled;
    }
}
