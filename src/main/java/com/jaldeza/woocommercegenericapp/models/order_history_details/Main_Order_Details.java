/*
 * Wraps one order's details; the getter returns null if they are absent.
 */
package com.jaldeza.woocommercegenericapp.models.order_history_details;

public class Main_Order_Details {
    private Order_details order_details;

    public Order_details getOrder_details() {
        return order_details;
    }
}
