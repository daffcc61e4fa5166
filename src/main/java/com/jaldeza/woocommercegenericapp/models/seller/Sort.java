/*
 * Read-only holder for one sort option: a label, an order-by key with its own label, and an order
 * direction, all plain strings.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

public class Sort {
    private String label;
    private String order_by;
    private String order_by_label;
    private String order_way;

    public String getLabel() {
        return label;
    }

    public String getOrder_by() {
        return order_by;
    }

    public String getOrder_by_label() {
        return order_by_label;
    }

    public String getOrder_way() {
        return order_way;
    }
}
