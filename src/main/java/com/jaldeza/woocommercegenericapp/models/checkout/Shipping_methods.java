/*
 * One shipping method as code, name, price and delay text. Price is kept as a string, so any
 * arithmetic needs the caller to parse it first.
 */
package com.jaldeza.woocommercegenericapp.models.checkout;

import java.io.Serializable;

public class Shipping_methods implements Serializable {
    private String code;
    private String name;
    private String price;
    private String delay_text;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDelay_text() {
        return delay_text;
    }
}
