/*
 * Wraps one seller page record, which is null when absent.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

public class Main_Seller {
    private Seller_info seller_info;

    public Seller_info getSeller_info() {
        return seller_info;
    }
}
