/*
 * Wraps the wishlist's entries in one Wishlist_products array with a getter.
 */
package com.jaldeza.woocommercegenericapp.models.Wishlist;

public class Main_Wishlist {
    private Wishlist_products[] wishlist_products;

    public Wishlist_products[] getWishlist_products() {
        return wishlist_products;
    }
}
