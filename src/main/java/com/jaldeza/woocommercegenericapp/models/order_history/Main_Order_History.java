/*
 * The account's personal info alongside the array of past orders; both are read-only once filled.
 */
package com.jaldeza.woocommercegenericapp.models.order_history;

public class Main_Order_History {
    private Personal_info personal_info;
    private Order_history[] order_history;

    public Personal_info getPersonal_info() {
        return personal_info;
    }

    public Order_history[] getOrder_history() {
        return order_history;
    }
}
