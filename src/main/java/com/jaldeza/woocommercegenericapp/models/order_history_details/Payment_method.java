/*
 * Holds only the payment method's name as a string.
 */
package com.jaldeza.woocommercegenericapp.models.order_history_details;

public class Payment_method {
    private String name;

    public String getName() {
        return name;
    }
}
