/*
 * Reports two delayed-shipping flags: whether the option is offered and whether it is applied.
 */
package com.jaldeza.woocommercegenericapp.models.cart;

/**
 * Delayed shipping state of the cart; flags are "1" or "0".
 */
public class Delay_shipping {
    private String available;
    private String applied;

    public String getAvailable() {
        return available;
    }

    public String getApplied() {
        return applied;
    }
}
