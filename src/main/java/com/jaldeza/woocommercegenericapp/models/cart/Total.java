/*
 * One named line of a totals list, with its value kept as text. It is Serializable so it can be
 * passed along with cart data.
 */
package com.jaldeza.woocommercegenericapp.models.cart;

import java.io.Serializable;

public class Total implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
