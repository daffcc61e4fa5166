/*
 * Per-product shipping data: the product, whether shipping is available with a message, the
 * shippings it offers and a default shipping id. Every field starts null.
 */
package com.jaldeza.woocommercegenericapp.models.checkout;

import java.io.Serializable;

public class Per_product_shipping_methods implements Serializable {
    private String product_id;
    private String product_name;
    private String shipping_available;
    private String msg;
    private Available_shippings[] available_shippings;
    private String default_shipping_id;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getShipping_available() {
        return shipping_available;
    }

    public String getMsg() {
        return msg;
    }

    public Available_shippings[] getAvailable_shippings() {
        return available_shippings;
    }

    /**
     * This is the only field with a setter, and the given string replaces the default as is, null
     * included.
     */
    public void setDefault_shipping_id(String default_shipping_id) {
        this.default_shipping_id = default_shipping_id;
    }
}
