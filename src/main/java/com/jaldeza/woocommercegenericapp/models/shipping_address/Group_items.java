/*
 * A name and label pair, listed as the group_items of one address-form field.
 */
package com.jaldeza.woocommercegenericapp.models.shipping_address;

public class Group_items {
    private String name;
    private String label;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
