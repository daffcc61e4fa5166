/*
 * Wraps one Product, which is null when none was filled.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Main_Product {
    private Product product;

    public Product getProduct() {
        return product;
    }
}
