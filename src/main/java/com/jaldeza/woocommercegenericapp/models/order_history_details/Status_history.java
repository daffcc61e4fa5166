/*
 * One status change: its date, the status text and a status color, all strings.
 */
package com.jaldeza.woocommercegenericapp.models.order_history_details;

public class Status_history {
    private String history_date;
    private String order_status;
    private String status_color;

    public String getHistory_date() {
        return history_date;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getStatus_color() {
        return status_color;
    }
}
