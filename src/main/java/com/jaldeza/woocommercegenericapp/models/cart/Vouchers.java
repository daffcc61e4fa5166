/*
 * One voucher entry, with id, name and value as strings. It is Serializable, so arrays of it can
 * go into a Bundle.
 */
package com.jaldeza.woocommercegenericapp.models.cart;

import java.io.Serializable;

public class Vouchers implements Serializable {
    private String id;
    private String name;
    private String value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
