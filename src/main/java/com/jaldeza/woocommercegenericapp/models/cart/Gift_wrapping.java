/*
 * Reports whether gift wrapping is offered and applied, with its cost and a message. The cost is
 * kept as display text, not as a number.
 */
package com.jaldeza.woocommercegenericapp.models.cart;

/**
 * Gift wrapping state of the cart; flags are "1" or "0".
 */
public class Gift_wrapping {
    private String available;
    private String cost_text;
    private String applied;
    private String message;

    public String getAvailable() {
        return available;
    }

    public String getCost_text() {
        return cost_text;
    }

    public String getApplied() {
        return applied;
    }

    public String getMessage() {
        return message;
    }
}
