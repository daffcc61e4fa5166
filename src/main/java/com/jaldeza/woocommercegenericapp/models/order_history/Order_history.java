/*
 * One order summary: ids, number, date, status with its color, reorder flag, cart id and total,
 * all strings. It is Serializable, so an order can be handed on as one object, and Order_details
 * reuses it for its header.
 */
package com.jaldeza.woocommercegenericapp.models.order_history;

import java.io.Serializable;

public class Order_history implements Serializable {
    private String order_id;
    private String order_number;
    private String date_added;
    private String status;
    private String status_color;
    /**
     * Reorder permission, kept as a string flag.
     */
    private String reorder_allowed;
    private String cart_id;
    private String total;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_color() {
        return status_color;
    }

    public String getReorder_allowed() {
        return reorder_allowed;
    }

    public String getCart_id() {
        return cart_id;
    }

    public String getTotal() {
        return total;
    }
}
