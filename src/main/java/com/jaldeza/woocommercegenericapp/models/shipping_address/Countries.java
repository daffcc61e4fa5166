/*
 * One country choice: an id and a display name, both read-only strings.
 */
package com.jaldeza.woocommercegenericapp.models.shipping_address;

public class Countries {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
