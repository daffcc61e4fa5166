/*
 * Holds just the shipping method's name, which is null until filled.
 */
package com.jaldeza.woocommercegenericapp.models.order_history_details;

public class Shipping_method {
    private String name;

    public String getName() {
        return name;
    }
}
