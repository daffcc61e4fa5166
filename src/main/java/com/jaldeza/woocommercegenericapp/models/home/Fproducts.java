/*
 * A row title plus a product array. The getter hands back the stored array, so writes into it are
 * shared.
 */
package com.jaldeza.woocommercegenericapp.models.home;

/**
 * A titled row of products (also used for the other home product rows, which have the same shape).
 */
public class Fproducts {
    private String title;
    private Products[] products;

    public String getTitle() {
        return title;
    }

    public Products[] getProducts() {
        return products;
    }
}
