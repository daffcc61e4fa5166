/*
 * Carries checkout data with two shapes of shipping choice. One is a single list of
 * shipping_methods with a default. The other is per-product methods with default selections, a
 * message and a per_products_shipping flag. The per-product array has the same type
 * PerProductShippingMethodsFragment reads from its "ppShippingMethods" argument. The class never
 * picks between the two shapes, so callers decide which one to use from the string flags.
 */
package com.jaldeza.woocommercegenericapp.models.checkout;

import com.jaldeza.woocommercegenericapp.models.cart.Products;
import com.jaldeza.woocommercegenericapp.models.cart.Total;
import com.jaldeza.woocommercegenericapp.models.cart.Vouchers;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;

/**
 * The checkout review: addresses, products, shipping choices and totals.
 */
public class Checkout_page {
    private Shipping_address shipping_address;
    /**
     * Billing and shipping addresses share the Shipping_address type.
     */
    private Shipping_address billing_address;
    private Products[] products;
    /**
     * per_products_shipping is a string flag, not a boolean.
     */
    private String per_products_shipping;
    private Pp_default_selected[] pp_default_selected;
    private Per_product_shipping_methods[] per_products_shipping_methods;
    private String pp_shipping_message;
    private String shipping_available;
    private String shipping_message;
    private Shipping_methods[] shipping_methods;
    /**
     * default_shipping is a string, so callers must match it against the listed methods
     * themselves.
     */
    private String default_shipping;
    /**
     * Totals and vouchers reuse the cart's Total and Vouchers types.
     */
    private Total[] total;
    private Vouchers[] vouchers;

    public Shipping_address getShipping_address() {
        return shipping_address;
    }

    public Shipping_address getBilling_address() {
        return billing_address;
    }

    public Products[] getProducts() {
        return products;
    }

    public String getPer_products_shipping() {
        return per_products_shipping;
    }

    public Pp_default_selected[] getPp_default_selected() {
        return pp_default_selected;
    }

    public Per_product_shipping_methods[] getPer_products_shipping_methods() {
        return per_products_shipping_methods;
    }

    public String getPp_shipping_message() {
        return pp_shipping_message;
    }

    public String getShipping_available() {
        return shipping_available;
    }

    public String getShipping_message() {
        return shipping_message;
    }

    public Shipping_methods[] getShipping_methods() {
        return shipping_methods;
    }

    public String getDefault_shipping() {
        return default_shipping;
    }

    public Total[] getTotal() {
        return total;
    }

    public Vouchers[] getVouchers() {
        return vouchers;
    }
}
