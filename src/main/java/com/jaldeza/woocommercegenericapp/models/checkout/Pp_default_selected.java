/*
 * Pairs a product id with a shipping id; both are read-only strings that stay null until filled
 * reflectively.
 */
package com.jaldeza.woocommercegenericapp.models.checkout;

public class Pp_default_selected {
    private String product_id;
    private String shipping_id;

    public String getProduct_id() {
        return product_id;
    }

    public String getShipping_id() {
        return shipping_id;
    }
}
