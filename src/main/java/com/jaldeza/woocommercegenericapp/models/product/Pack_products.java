/*
 * Wraps the array of pack items, returned as stored.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Pack_products {
    private Pack_items[] pack_items;

    public Pack_items[] getPack_items() {
        return pack_items;
    }
}
