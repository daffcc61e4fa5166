/*
 * Filter choices for a seller's products: categories and sort options, each as an array.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

public class Filters {
    private Category[] category;
    private Sort[] sort;

    public Category[] getCategory() {
        return category;
    }

    public Sort[] getSort() {
        return sort;
    }
}
