/*
 * Gathers one order for a details view by reusing other model types. The order summary comes from
 * order history, the addresses from the shipping address models, and the product lines, totals and
 * vouchers from the cart models. Only the shipping method, payment method, gift wrapping and
 * status history are types of this package. All fields are read-only, so the whole object is
 * filled at once and read back section by section.
 */
package com.jaldeza.woocommercegenericapp.models.order_history_details;

import com.jaldeza.woocommercegenericapp.models.cart.Products;
import com.jaldeza.woocommercegenericapp.models.cart.Total;
import com.jaldeza.woocommercegenericapp.models.cart.Vouchers;
import com.jaldeza.woocommercegenericapp.models.order_history.Order_history;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;

/**
 * One order with its addresses, products, methods, totals and status history.
 */
public class Order_details {
    private Order_history order_history;
    private Shipping_address shipping_address;
    /**
     * Billing uses the same Shipping_address type as the shipping field above.
     */
    private Shipping_address billing_address;
    /**
     * These are cart Products, not the home Products class of the same name.
     */
    private Products[] products;
    private Shipping_method shipping_method;
    private Payment_method payment_method;
    private Total[] total;
    private Vouchers[] vouchers;
    private Gift_wrapping gift_wrapping;
    private Status_history[] status_history;
    private String order_comment;

    public Order_history getOrder_history() {
        return order_history;
    }

    public Shipping_address getShipping_address() {
        return shipping_address;
    }

    public Shipping_address getBilling_address() {
        return billing_address;
    }

    public Products[] getProducts() {
        return products;
    }

    public Shipping_method getShipping_method() {
        return shipping_method;
    }

    public Payment_method getPayment_method() {
        return payment_method;
    }

    public Total[] getTotal() {
        return total;
    }

    public Vouchers[] getVouchers() {
        return vouchers;
    }

    public Gift_wrapping getGift_wrapping() {
        return gift_wrapping;
    }

    public Status_history[] getStatus_history() {
        return status_history;
    }

    public String getOrder_comment() {
        return order_comment;
    }
}
