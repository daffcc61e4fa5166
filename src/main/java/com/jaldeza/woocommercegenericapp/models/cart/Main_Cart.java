/*
 * Holds a whole cart: products, total lines, vouchers, gift wrapping and delayed shipping state,
 * and the voucher, minimum purchase and guest checkout settings. It has only getters and never
 * fills its own fields.
 */
package com.jaldeza.woocommercegenericapp.models.cart;

public class Main_Cart {
    private Products[] products;
    /**
     * total is an array of named lines, not a single amount.
     */
    private Total[] total;
    private Vouchers[] vouchers;
    private Gift_wrapping gift_wrapping;
    private Delay_shipping delay_shipping;
    /**
     * voucher_allowed and guest_checkout_enabled are strings, not booleans.
     */
    private String voucher_allowed;
    private String voucher_html;
    private String minimum_purchase_message;
    private String guest_checkout_enabled;

    public Products[] getProducts() {
        return products;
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

    public Delay_shipping getDelay_shipping() {
        return delay_shipping;
    }

    public String getVoucher_allowed() {
        return voucher_allowed;
    }

    public String getVoucher_html() {
        return voucher_html;
    }

    public String getMinimum_purchase_message() {
        return minimum_purchase_message;
    }

    public String getGuest_checkout_enabled() {
        return guest_checkout_enabled;
    }
}
