/*
 * Wraps the array of customizable items, returned as stored.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Customization_fields {
    private Customizable_items[] customizable_items;

    public Customizable_items[] getCustomizable_items() {
        return customizable_items;
    }
}
