/*
 * Wraps the offered Payment_methods in one array field with a getter.
 */
package com.jaldeza.woocommercegenericapp.models.Payment;

public class Main_Payment_methods {
    private Payment_methods[] payment_methods;

    public Payment_methods[] getPayment_methods() {
        return payment_methods;
    }
}
