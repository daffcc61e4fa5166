/*
 * Holds one Checkout_page, which stays null until something fills the field reflectively.
 */
package com.jaldeza.woocommercegenericapp.models.checkout;

public class Main_Checkout {
    private Checkout_page checkout_page;

    public Checkout_page getCheckout_page() {
        return checkout_page;
    }
}
