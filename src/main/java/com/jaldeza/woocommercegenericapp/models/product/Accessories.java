/*
 * Wraps the accessory item array; null means none were filled.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Accessories {
    private Accessories_items[] accessories_items;

    public Accessories_items[] getAccessories_items() {
        return accessories_items;
    }
}
